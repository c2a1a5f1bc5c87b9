/*
 * Shows an AppLovin MAX app-open ad whenever the whole app comes to the foreground. The
 * constructor registers with the process lifecycle, reads the "applovin"/"open" unit id from
 * AppDatabaseHelper, and starts the first load. On each process ON_START, showAdIfReady shows the
 * ad if it is loaded and the SDK is initialized, and otherwise requests a load. After a display
 * failure or a dismissal, the listener loads the next ad.
 */
package com.cyrizo.verikode.tools.adaptor.ads.applovin;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

import app.db.AppDatabaseHelper;

import java.util.HashMap;

public class AppLovinOpenAdManager implements LifecycleObserver, MaxAdListener {
    private final Context context;
    private final MaxAppOpenAd appOpenAd;

    public AppLovinOpenAdManager(Context ctx) {
        // If the process is already started, adding the observer can deliver ON_START at once.
        // appOpenAd is still null at that point, so showAdIfReady returns at its null check.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        context = ctx;

        AppDatabaseHelper config = new AppDatabaseHelper(ctx);
        HashMap openConfig = config.getAdsContain("applovin", "open");

        appOpenAd = new MaxAppOpenAd((String) openConfig.get("unit"), ctx);
        appOpenAd.setListener(this);
        appOpenAd.loadAd();

    }
    private void showAdIfReady() {
        // If the SDK is not initialized, nothing is loaded or shown, and the next ON_START tries
        // again.
        if (appOpenAd == null || !AppLovinSdk.getInstance(context).isInitialized()) return;

        if (appOpenAd.isReady()) {
            appOpenAd.showAd("\u00abtest_placement\u00bb");
        } else {
            appOpenAd.loadAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        showAdIfReady();
    }

    /**Muat ulang iklan bila gagal ditampilkan.*/
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Queues a new ad so a later foreground event has one to show.
        appOpenAd.loadAd();
    }
    /**Muat ulang iklan setelah ditutup.*/
    @Override
    public void onAdHidden(MaxAd ad) {
        appOpenAd.loadAd();
    }
    /**No implementation*/
    @Override
    public void onAdClicked(MaxAd ad) {}
    /**No implementation*/
    @Override
    public void onAdLoaded(MaxAd ad) {}
    /**No implementation*/
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {}
    /**No implementation*/
    @Override
    public void onAdDisplayed(MaxAd ad) {}
}
