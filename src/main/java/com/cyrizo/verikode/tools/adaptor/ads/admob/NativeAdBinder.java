/*
 * Copies a native ad's headline, body and call-to-action text into three views found in the given
 * NativeAdView, then registers those views with it.
 */
package com.cyrizo.verikode.tools.adaptor.ads.admob;

import android.widget.TextView;

import com.cyrizo.verikode.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Fills the ads_native_media layout with a loaded native ad.
 */
public class NativeAdBinder {

    public void bind(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);

        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        // setNativeAd comes last, so every asset view is already registered when the ad view takes
        // the ad.
        adView.setNativeAd(nativeAd);
    }
}
