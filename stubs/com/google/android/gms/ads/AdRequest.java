// Stand-in for the AdMob SDK: an ad request (no targeting is used, so it carries nothing).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
