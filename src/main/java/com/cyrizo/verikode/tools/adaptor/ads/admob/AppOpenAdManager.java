package com.cyrizo.verikode.tools.adaptor.ads.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.db.AppDatabaseHelper;

import java.util.Date;
import java.util.HashMap;

/**
 * Shows an AdMob app open ad when the process comes to the foreground. It keeps at most one loaded
 * ad, which counts as stale after 4 hours.
 */
public class AppOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final Application application;
    private Activity currentActivity;
    /**
     * This flag is static, so every instance shares it.
     */
    private static boolean isShowingAd = false;
    private long loadTime = 0;

    public AppOpenAdManager(Application application) {
        this.application = application;
        // Activity callbacks keep currentActivity pointing at the latest started or resumed
        // activity, which show() needs.
        this.application.registerActivityLifecycleCallbacks(this);
        //Shows app open ad when user brings the app to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Cek apakah iklan dimuat dalam numHours jam terakhir.
     * @param numHours Jumlah jam yang digunakan untuk cek waktu muat iklan
     * @return boolean Nilai Kembalian.
     * */
    private boolean isLoadedWithin(long numHours){
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // For 4 hours the limit is 4 × 3,600,000 = 14,400,000 ms. An ad loaded exactly that long
        // ago already counts as stale.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Muat app open ad bila belum tersedia.
     * */
    public void loadAd() {
        // Jika ad tersedia maka dihentikan.
        if (isAdAvailable()) {
            // Only a held, fresh ad stops a new load. A load still in progress is not tracked, so
            // repeated calls can start several loads.
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback(){
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Simpan iklan dan waktu iklan dimuat.
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };

        AppDatabaseHelper config = new AppDatabaseHelper(application);
        HashMap openConfig = config.getAdsContain("admob", "open");

        AdRequest request = createAdRequest();
        // The unit id is read from the database on every load, and the ad is requested in portrait
        // orientation.
        AppOpenAd.load(application, (String) openConfig.get("unit"), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

    }
    /** Memeriksa apakah ad tersedia. */
    public boolean isAdAvailable(){
        // Memeriksa apakah app open ad dimuat dalam 4 jam terakhir.
        return (appOpenAd != null) && isLoadedWithin(4);
    }

    /** Tampilkan iklan bila tersedia, bila tidak muat iklan baru.*/
    public void showAdIfAvailable() {
        // If no fresh ad is held, or one is already showing, a load starts so that a later
        // foreground event can show an ad.
        if(!isShowingAd && isAdAvailable()){
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback(){
                // Panggilan async.
                @Override
                public void onAdDismissedFullScreenContent(){
                    // Kasih tau aplik kalo AppOpen sudah ditutup.
                    appOpenAd = null;
                    isShowingAd = false;

                    // Dismissal clears the ad and the flag before the next load begins.
                    loadAd();
                }

                // Panggilan async.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError){
                    // The ad that failed is dropped and a fresh one is loaded, as after dismissal.
                    appOpenAd = null;
                    isShowingAd = false;
                    loadAd();
                }

                // Panggilan async.
                @Override
                public void onAdShowedFullScreenContent(){
                    // isShowingAd becomes true only once the SDK reports that the ad is on screen.
                    isShowingAd = true;
                }
            };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            loadAd();
        }
    }

    /** Tunjukan app open ad saat app di foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        showAdIfAvailable();
    }

    /**No implementation*/
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle saveInstanceState) {}
    /**Simpan activity yang sedang aktif.*/
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }
    /**Simpan activity yang sedang aktif.*/
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }
    /**ActivityLifecycleCallback kosong method..*/
    @Override
    public void onActivityPaused(@NonNull Activity activity) {}
    /**ActivityLifecycleCallback kosong method..*/
    @Override
    public void onActivityStopped(@NonNull Activity activity) {}
    /**ActivityLifecycleCallback kosong method..*/
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity,  @NonNull Bundle bundle) {}
    /**Lepas referensi activity.*/
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {currentActivity = null;}
}
