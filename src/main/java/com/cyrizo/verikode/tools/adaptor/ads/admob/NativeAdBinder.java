package com.cyrizo.verikode.tools.adaptor.ads.admob;

import android.view.View;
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
        adView.setHeadlineView(headline);

        // Body and call to action are optional in a native ad; their views hide when absent.
        if (nativeAd.getBody() == null) {
            body.setVisibility(View.INVISIBLE);
        } else {
            body.setVisibility(View.VISIBLE);
            body.setText(nativeAd.getBody());
        }
        adView.setBodyView(body);

        if (nativeAd.getCallToAction() == null) {
            callToAction.setVisibility(View.INVISIBLE);
        } else {
            callToAction.setVisibility(View.VISIBLE);
            callToAction.setText(nativeAd.getCallToAction());
        }
        adView.setCallToActionView(callToAction);

        adView.setNativeAd(nativeAd);
    }
}
