/*
 * Plain holder for one move animation: the target view, width and height scale factors, left and
 * top offsets, and a duration that defaults to 300.
 */
package com.obderix.chinesetranslate.animation.core;

import android.view.View;

public class MoveData {
    public View toView;
    public float heightScale;
    public float widthScale;
    public int topDelta;
    public int leftDelta;
    public int duration = 300;
}
