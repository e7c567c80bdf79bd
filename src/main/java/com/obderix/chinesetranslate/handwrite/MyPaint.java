package com.obderix.chinesetranslate.handwrite;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A stroke of the handwriting pad: the path drawn and the paint it is drawn with.
 */
public class MyPaint {
    /**
     * Both are null until set; the setters keep the given objects, so later changes to them show
     * in the stroke.
     */
    private Path path;
    private Paint paint;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
