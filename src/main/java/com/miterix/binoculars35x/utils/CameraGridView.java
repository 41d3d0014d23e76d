/*
 * Draws, at its own size, a circle with a cross at the centre. Unless setShowOnlyTarget(true) was
 * called, it also draws the two vertical and two horizontal thirds lines. All strokes share one
 * paint that is 1 dp wide.
 */
package com.miterix.binoculars35x.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The overlay over the preview: a target in the centre, and rule-of-thirds lines unless hidden. */
public class CameraGridView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showOnlyTarget;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99ffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        // Redraw now, since onDraw reads the flag.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!showOnlyTarget) {
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 place lines at one and two thirds; a 900-pixel width puts them at x
                // = 300 and 600.
                canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, paint);
                canvas.drawLine(0, height * i / 3f, width, height * i / 3f, paint);
            }
        }
        // Example: a 1080 × 1920 view gives a radius of 90, so the cross arms reach 45 pixels each
        // way from the centre.
        float radius = Math.min(width, height) / 12f;
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        canvas.drawLine(width / 2f - radius / 2, height / 2f, width / 2f + radius / 2, height / 2f, paint);
        canvas.drawLine(width / 2f, height / 2f - radius / 2, width / 2f, height / 2f + radius / 2, paint);
    }
}
