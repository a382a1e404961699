/*
 * Animates by redrawing itself. Each onDraw paints three bars from the current frame and, while
 * the view is visible and attached, advances the frame and schedules the next draw 120 ms later.
 * Once the view is hidden or detached the loop stops, and the next draw requested by the system
 * starts it again.
 */
package com.belrefen.zhibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "on air" mark of a live row: three bars rising and falling while the view is shown.
 */
public class LivingIndicatorView extends View {

    private static final long FRAME_MS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;

    public LivingIndicatorView(Context context) {
        this(context, null);
    }

    public LivingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xff, 0x5a, 0x4a));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The width is split into fifths, with bars at fifths 0, 2 and 4 and gaps between them: a
        // 50 px wide view gets 10 px bars at 0, 20 and 40.
        float barWidth = w / 5f;
        for (int i = 0; i < 3; i++) {
            // Each bar runs through 6 heights, a third of the cycle after the one before it.
            int step = (frame + i * 2) % 6;
            // Steps 0 to 5 give heights of 1/3, 2/3, 1, 1, 2/3 and 1/3 of the height; at frame 0
            // the three bars stand at 1/3, 1 and 2/3.
            float level = (step < 3 ? step + 1 : 6 - step) / 3f;
            float left = getPaddingLeft() + barWidth * (i * 2);
            float bottom = getPaddingTop() + h;
            canvas.drawRect(left, bottom - h * level, left + barWidth, bottom, paint);
        }
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            frame++;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
