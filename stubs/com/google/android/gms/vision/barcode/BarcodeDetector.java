// Stand-in for the mobile vision barcode detector: a frame's text is the code it holds.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
        super(frame -> new Barcode(frame.trim()));
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** Every format is read; the frames hold only text. */
        public Builder setBarcodeFormats(int formats) {
            // The formats are ignored here, while the library detects only the formats set.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
