// Stand-in for the mobile vision text recognizer: a frame's text is what it reads, as one block.
package text;

import android.content.Context;

import vision.Detector;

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
