// Stand-in for play-services-vision's com.google.android.gms.vision.text.TextRecognizer: the
// on-device text recogniser (a device part); it finds text only in the results given to
// Detector.deliverDetections.
package com.google.android.gms.vision.text;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
