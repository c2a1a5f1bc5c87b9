/*
 * Keeps an AppLovin MAX rewarded ad loaded. loadRewardedAd reads the ad status from
 * AppDatabaseHelper, and only when it is "1" does it fetch the "applovin"/"reward" unit id, get
 * the MaxRewardedAd, set this object as its listener and load it. A failed load retries after an
 * exponential delay tracked by retryCount, which is reset on success. A display failure or a
 * dismissal triggers a new load, and the reward callback does nothing.
 */
package com.cyrizo.verikode.tools.adaptor.ads.applovin;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import app.db.AppDatabaseHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppLovinRewardedManager implements MaxRewardedAdListener{
    HashMap statusConfig;
    public MaxRewardedAd rewardedAd;
    /**
     * Counts failed loads in a row and sets the next retry delay.
     */
    public int retryCount = 0;

    public void loadRewardedAd(Activity context){
        AppDatabaseHelper config = new AppDatabaseHelper(context);
        statusConfig = config.getAdsStatus();

        // Status konfig iklan
        String status = (String) statusConfig.get("status");
        // With any other status, no ad is requested and rewardedAd keeps its earlier value, which
        // may be null.
        if(status.equals("1")){
            HashMap rewardedConfig = config.getAdsContain("applovin", "reward");
            // MAX returns one shared instance per unit id, so setListener replaces any listener
            // set before.
            rewardedAd = MaxRewardedAd.getInstance((String) rewardedConfig.get("unit"), context);
            rewardedAd.setListener(this);
            rewardedAd.loadAd();
        }
    }
    /**Reset jumlah percobaan setelah iklan dimuat.*/
    @Override
    public void onAdLoaded(MaxAd ad) {
        // After a success, the next run of failures starts again at a 2-second delay.
        retryCount = 0;
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        rewardedAd.loadAd();
    }

    /**No implementation*/
    @Override
    public void onAdDisplayed(MaxAd ad) {
    }
    /**Muat ulang iklan setelah ditutup.*/
    @Override
    public void onAdHidden(MaxAd ad) {
        rewardedAd.loadAd();
    }
    /**No implementation*/
    @Override
    public void onAdClicked(MaxAd ad) {
    }
    /**Coba muat ulang dengan jeda eksponensial.*/
    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        retryCount++;
        // 2 to the power of the retry count, in seconds, capped at 6: retryCount 1 gives 2000 ms,
        // 3 gives 8000 ms, and 6 or more gives 64000 ms.
        long retryInterval = (long) (TimeUnit.SECONDS.toMillis((long) Math.pow(2, (long) Math.min(6, retryCount))));
        // The no-argument Handler uses the calling thread's Looper, so this callback must run on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();

            }
        }, retryInterval);

    }
    /**No implementation*/
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
    }
    /**Teruskan ke MaxRewardedAdListener.*/
    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        // Start and completion events go to the listener's own default handling.
        MaxRewardedAdListener.super.onRewardedVideoStarted(ad);
    }
    /**Teruskan ke MaxRewardedAdListener.*/
    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        MaxRewardedAdListener.super.onRewardedVideoCompleted(ad);
    }
}
