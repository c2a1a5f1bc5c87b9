// Stand-in for the mobile vision barcode: what a frame's code holds; url is set when that text is a web address.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public final String rawValue;
    /**
     * A String here, while the library's url is a UrlBookmark object.
     */
    public final String url;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
        this.url = rawValue.matches("(?i)https?://\\S+") ? rawValue : null;
    }
}
