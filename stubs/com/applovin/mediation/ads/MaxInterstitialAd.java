// Stand-in for the AppLovin SDK: an interstitial (see FullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd<MaxAdListener> {

    public MaxInterstitialAd(String adUnitId, Context context) {
    }

    public void showAd() {
        show();
    }

    /**
     * The activity is ignored here, so this acts exactly like showAd(); the real SDK shows the ad
     * over that activity.
     */
    public void showAd(Activity activity) {
        show();
    }
}
