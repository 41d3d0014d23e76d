/*
 * Rotates the whole view through its animated rotation property, and keeps the last requested
 * degree for getTargetDegree.
 */
package com.miterix.binoculars35x.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/** An ImageView that turns its image against the device orientation, so that it stays upright. */
public class RotateImageViewN extends ImageView {
    private static final int ANIMATION_DURATION = 300;

    private int targetDegree;

    public RotateImageViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns to the device orientation, 0, 90 or 270, as the camera screen's other views do. */
    public void setDegree(int degree) {
        targetDegree = degree;
        // The view turns opposite the device: 90 gives -90, and 270 gives 90 rather than -270, so
        // the turn from 0 is a quarter, not three quarters. Each call animates from the current
        // angle over 300 ms.
        animate().rotation(degree == 270 ? 90 : -degree).setDuration(ANIMATION_DURATION)
                .setInterpolator(new LinearInterpolator()).start();
    }

    public int getTargetDegree() {
        return targetDegree;
    }
}
