// Stand-in for the mobile vision text recognizer: a frame's text is what it reads, as one block.
package com.google.android.gms.vision.text;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class TextRecognizer extends Detector<TextBlock> {
    private TextRecognizer() {
        super(TextBlock::new);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
