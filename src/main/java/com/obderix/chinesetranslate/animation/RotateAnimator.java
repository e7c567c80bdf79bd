package com.obderix.chinesetranslate.animation;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

/**
 * One full turn of the view, for the swap and rotate icons; the served YoYo library has no plain
 * rotation technique.
 */
public class RotateAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "rotation", 0, 360));
    }
}
