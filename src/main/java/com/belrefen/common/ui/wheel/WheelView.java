/*
 * Keeps a single scroll value, position, in pixels. A drag changes it directly; flings and the
 * final snap are run by an OverScroller, which computeScroll reads each frame. settleIfStopped
 * moves the nearest row to the center once motion ends. onDraw turns position into the handful of
 * rows around the center. The adapter supplies the item count and strings, and the cyclic flag
 * decides whether indices wrap or are clamped at both ends.
 */
package com.belrefen.common.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.belrefen.common.R;

/**
 * Vertical picker wheel: a drag or fling turns it, and it settles with one item centered between
 * two lines. Items fade toward the edges; a cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    /** Text size of the items in pixels; each row is twice as tall. */
    public int textSize;

    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    private int visibleItems = 5;
    /** Scroll position in pixels: item i is centered at i * row height. */
    private float position;
    private float lastY;
    private VelocityTracker velocityTracker;
    private final OverScroller scroller;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        // The default text size is 20 sp converted to pixels, so the default row height is 40 sp.
        textSize = (int) (20 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(ContextCompat.getColor(context, R.color.app_main_color));
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Changing the adapter returns to the first item. requestLayout is needed because the
        // measured width depends on the widest item.
        position = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        // clampIndex keeps the index within the items, even on a cyclic wheel. With no items, min
        // gives -1 and max raises it to 0.
        position = clampIndex(index) * rowHeight();
        invalidate();
    }

    public int getCurrentItem() {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest row: a position of 130 with 80 px rows gives 1.625, which rounds
        // to 2. On a cyclic wheel, -1 with five items wraps to 4.
        int index = Math.round(position / rowHeight());
        return cyclic ? wrap(index, count) : clampIndex(index);
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int rowHeight() {
        return Math.max(1, textSize * 2);
    }

    private static int wrap(int index, int count) {
        // Java's % keeps the sign of the dividend, so a second modulo is needed: -1 % 5 is -1,
        // plus 5 is 4, and 4 % 5 is 4.
        return (index % count + count) % count;
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(index, itemCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        float widest = 0;
        for (int i = 0; i < itemCount(); i++) {
            widest = Math.max(widest, textPaint.measureText(adapter.getItem(i)));
        }
        // The width is the widest item plus one row height of side room (twice the text size),
        // plus padding.
        int width = (int) widest + textSize * 2 + getPaddingLeft() + getPaddingRight();
        int height = visibleItems * rowHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        int row = rowHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - row / 2f, getWidth() - getPaddingRight(), centerY - row / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + row / 2f, getWidth() - getPaddingRight(), centerY + row / 2f, linePaint);
        if (count == 0) {
            return;
        }
        textPaint.setTextSize(textSize);
        // Extra rows are included at both ends so partly visible rows get drawn. With 5 visible
        // items, 80 px rows and a position of 160: first = 2 - 2 - 1 = -1 and last = 6. Rows too
        // far from the center are skipped below.
        int first = (int) Math.floor(position / row) - visibleItems / 2 - 1;
        int last = first + visibleItems + 2;
        // Rows at least this far from the center are not drawn; with 5 visible items and 80 px
        // rows, this is 3 * 80 = 240.
        float half = (visibleItems / 2f + 0.5f) * row;
        for (int i = first; i <= last; i++) {
            if (!cyclic && (i < 0 || i >= count)) {
                continue;
            }
            float y = centerY + i * row - position;
            float distance = Math.abs(y - centerY);
            if (distance >= half) {
                continue;
            }
            // Centered text is dark, and it fades with the distance from the center.
            int alpha = (int) (255 * (1 - distance / half * 0.8f));
            // A row within half a row of the center is dark; the others are grey. Alpha falls from
            // 255 at the center to 51 at distance half.
            textPaint.setColor(distance < row / 2f ? 0xff333333 : 0xff999999);
            textPaint.setAlpha(alpha);
            String text = adapter.getItem(wrap(i, count));
            // Subtracting half of descent plus ascent moves the baseline so the text is centered
            // vertically on y.
            canvas.drawText(text, centerX, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the gesture while the wheel is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down makes the delta positive and lowers position, which
                // brings earlier items to the center.
                position = limit(position - (event.getY() - lastY));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // A cyclic wheel gets half the int range as fling bounds, which leaves it
                // practically unbounded. A non-cyclic wheel stops between the first item and the
                // last.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (itemCount() - 1) * rowHeight();
                // Velocity is negated because position runs opposite to the finger. Passing
                // position as an int drops its fraction.
                scroller.fling(0, (int) position, 0, -velocity, 0, 0, min, max);
                recycleTracker();
                // If the fling ended at once, as with zero velocity, this snaps right away;
                // otherwise computeScroll snaps when the fling finishes.
                settleIfStopped();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                settleIfStopped();
                break;
        }
        return true;
    }

    private float limit(float value) {
        return cyclic ? value : Math.max(0, Math.min(value, (itemCount() - 1) * rowHeight()));
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Once the fling ends, scrolls the nearest item to the center.
     */
    private void settleIfStopped() {
        if (!scroller.isFinished()) {
            invalidate();
            return;
        }
        int row = rowHeight();
        // Snaps to the nearest multiple of the row height: with a position of 130 and 80 px rows,
        // the target is 160, reached by a 30 px scroll over 200 ms.
        int target = Math.round(position / row) * row;
        if (Math.abs(target - position) >= 1) {
            // Less than a pixel away, the position is set exactly, which ends the chain of snaps.
            scroller.startScroll(0, (int) position, 0, target - (int) position, 200);
        } else {
            position = target;
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies the non-cyclic bounds to every scroller frame, including the snap scroll.
            position = limit(scroller.getCurrY());
            if (scroller.isFinished()) {
                // A fling ending on this frame goes straight into the snap scroll. When that snap
                // also finishes, settleIfStopped finds the position within a pixel of the target
                // and sets it exactly.
                settleIfStopped();
            }
            invalidate();
        } else if (position % rowHeight() != 0 && velocityTracker == null) {
            // Catches a position left between rows with no scroll running, for example after a
            // gesture that ended with no fling. A null tracker means no touch is in progress, so a
            // row is never snapped while a finger holds the wheel.
            settleIfStopped();
        }
    }
}
