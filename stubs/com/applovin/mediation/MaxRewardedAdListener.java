// Stand-in for the AppLovin SDK: events of a rewarded ad; the two video callbacks have default bodies,
// kept in rewarded.RewardedVideoHelper.
package com.applovin.mediation;

import rewarded.RewardedVideoHelper;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    default void onRewardedVideoStarted(MaxAd ad) {
        RewardedVideoHelper.onRewardedVideoStarted(this, ad);
    }

    default void onRewardedVideoCompleted(MaxAd ad) {
        RewardedVideoHelper.onRewardedVideoCompleted(this, ad);
    }
}
