package com.cyrizo.verikode.tools.adaptor.ads.admob;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowMetrics;

import com.google.android.gms.ads.AdSize;

public class AdSizeHelper {
    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int adWidthPixels = displayMetrics.widthPixels;

        // On API 30+, use the current window width instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
          Rect bounds = windowMetrics.getBounds();
          adWidthPixels = bounds.width();
        }

        float density = displayMetrics.density;
        // Converts pixels to dp and truncates the result: 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
