// Stand-in for the AdMob SDK: listener for an AdLoader's load events; callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
