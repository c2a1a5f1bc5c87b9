// Stand-in for the AppLovin SDK: a rewarded ad, one instance per ad unit (see FullscreenAd); a show reports one
// reward between displayed and hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd<MaxRewardedAdListener> {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd();
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void showAd(Activity activity) {
        show();
    }

    @Override
    void rewardUser() {
        // The reward is always type "reward", amount 1 here, unlike the real SDK, which reports
        // the ad unit's configured reward.
        handler.post(() -> listener.onUserRewarded(ad, new MaxReward("reward", 1)));
    }
}
