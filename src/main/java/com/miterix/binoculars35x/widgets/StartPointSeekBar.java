/*
 * Draws a horizontal track and a thumb offset from the centre, and turns a horizontal drag into
 * listener calls. Each move reports the raw pixel change first, then the clamped value. Releasing
 * or cancelling puts the thumb back and reports only value 0. The listener is optional and may be
 * set at any time.
 */
package com.miterix.binoculars35x.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider whose thumb rests at its start point, the middle. Dragging reports each move's signed
 * change in pixels, and the thumb's value from -100 (left end) through 0 to 100 (right end); on
 * release the thumb returns to the start point.
 */
public class StartPointSeekBar extends View {
    public interface OnValueChangeListener {
        void onValueChange(StartPointSeekBar seekBar, double value);

        void onValueChange(double change);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener listener;
    private float lastX;
    private float offset;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xaaffffff);
        trackPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(0xffffcc00);
    }

    public void setOnSeekBarChangeListener(OnValueChangeListener onValueChangeListener) {
        this.listener = onValueChangeListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view receive the following moves.
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The change is measured from the previous event, so it keeps arriving even when
                // the thumb is already at an end.
                float change = event.getX() - lastX;
                lastX = event.getX();
                float half = getWidth() / 2f;
                // Example: a width of 200 gives half 100; at offset 80 a move of +50 is clamped to
                // 100 and the value is 100, while the change reported is still 50.
                offset = Math.max(-half, Math.min(half, offset + change));
                if (listener != null) {
                    listener.onValueChange(change);
                    // Before layout the width is 0, and this reports 0 instead of dividing by
                    // zero.
                    listener.onValueChange(this, half == 0 ? 0 : offset / half * 100);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                if (listener != null) listener.onValueChange(this, 0);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY, getWidth(), centerY, trackPaint);
        // The thumb's radius is a third of the height, and it is centred at the middle plus the
        // offset.
        canvas.drawCircle(getWidth() / 2f + offset, centerY, getHeight() / 3f, thumbPaint);
    }
}
