// Stand-in for the AppLovin SDK: a banner view. It is a plain empty view: loading and refreshing show nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    /**
     * In this stub the ad unit id is ignored, unlike the real SDK, which loads ads for that unit.
     */
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void loadAd() {
    }

    public void startAutoRefresh() {
    }
}
