// Stand-in for the AppLovin SDK: what its full-screen ads share. loadAd() always readies a placeholder ad and
// reports it on the main thread; a show uses it up and reports it displayed, then hidden, each to the listener
// set at that moment.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

abstract class FullscreenAd<L extends MaxAdListener> {
    final Handler handler = new Handler(Looper.getMainLooper());
    final MaxAd ad = new MaxAd();
    L listener;
    private boolean ready;

    public void setListener(L listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, this requests nothing and never calls onAdLoadFailed; every load succeeds on
     * the main thread.
     */
    public void loadAd() {
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    void show() {
        ready = false;
        handler.post(() -> listener.onAdDisplayed(ad));
        rewardUser();
        handler.post(() -> listener.onAdHidden(ad));
    }

    /** Between displayed and hidden; only a rewarded ad reports something there. */
    void rewardUser() {
    }
}
