// Stand-in for play-services-vision's com.google.android.gms.vision.text.TextBlock: one block of
// recognised text. The public constructor replaces the recogniser that makes these on a device.
package com.google.android.gms.vision.text;

public class TextBlock {

    private final String value;

    public TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
