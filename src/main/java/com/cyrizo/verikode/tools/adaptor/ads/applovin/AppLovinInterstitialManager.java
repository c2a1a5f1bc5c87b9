package com.cyrizo.verikode.tools.adaptor.ads.applovin;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import app.db.AppDatabaseHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Loads an AppLovin interstitial only when the ads status config is "1". It reloads after display,
 * click, close and any failure.
 */
public class AppLovinInterstitialManager implements MaxAdListener{
    public MaxInterstitialAd interstitialAd;
    private int retryCount = 0;
    HashMap statusConfig;

    public void loadInterstitial(Activity context){
        // Load data konfig iklan
        AppDatabaseHelper config = new AppDatabaseHelper(context);
        statusConfig = config.getAdsStatus();

        // Status konfig iklan
        String status = (String) statusConfig.get("status");
        if(status.equals("1")) {
            HashMap openConfig = config.getAdsContain("applovin", "inter");

            interstitialAd = new MaxInterstitialAd((String) openConfig.get("unit"), context);
            interstitialAd.setListener(this);
            interstitialAd.loadAd();
        }

    }
    /**When clicking interstitial ad, load more ad.*/
    @Override
    public void onAdClicked(MaxAd ad) {
        interstitialAd.loadAd();
    }
    /**when ad loader failed.*/
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Hitung interval waktu untuk retry dengan eksponensial backoff
        retryCount++;
        // The delay doubles with each failure and is capped at 2^6: retry 1 waits 2 s, retry 3
        // waits 8 s, and retry 6 or later waits 64 s.
        long retryInterval = (long) (TimeUnit.SECONDS.toMillis((long) Math.pow(2, (long) Math.min(6, retryCount))));

        // Tambahkan delay sebelum mencoba load ulang
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry runs on the Looper of the thread that delivered onAdLoadFailed.
                interstitialAd.loadAd();
            }
        }, retryInterval);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        interstitialAd.loadAd();
    }

    /**
     * Resetting the count here makes the next failure wait 2 s again.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        // Reset retry count setelah berhasil load iklan
        retryCount = 0;
    }
    /**Muat iklan berikutnya saat iklan ditampilkan.*/
    @Override
    public void onAdDisplayed(MaxAd ad) {
        interstitialAd.loadAd();
    }
    /**Muat ulang iklan setelah ditutup.*/
    @Override
    public void onAdHidden(MaxAd ad) {
        interstitialAd.loadAd();
    }
}
