/*
 * Clips a RotateImageViewN's drawing to a rounded rectangle of its own size, so the image keeps
 * rounded corners as the view rotates.
 */
package com.miterix.binoculars35x.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/** A RotateImageViewN with rounded corners, for the gallery thumbnail. */
public class RoundedRotateImageView extends RotateImageViewN {
    private final Path clip = new Path();
    private final float radius;

    public RoundedRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8 dp corner radius in pixels.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // Rebuilt on each draw, so a new size is followed.
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
