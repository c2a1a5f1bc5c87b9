// Stand-in for the AppLovin SDK: an app-open ad (see FullscreenAd).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends FullscreenAd<MaxAdListener> {

    public MaxAppOpenAd(String adUnitId, Context context) {
    }

    /**
     * The placement is ignored here, unlike the real SDK, which reports it with the ad.
     */
    public void showAd(String placement) {
        show();
    }
}
