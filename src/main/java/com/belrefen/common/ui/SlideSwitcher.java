/*
 * Draws an on/off switch and turns touches into state changes. onTouchEvent tells a tap from a
 * drag, and both end in settle, which records the new state, animates position toward 0 or 1 and
 * tells the listener only when the state really changed. onDraw reads position for both the track
 * colour and the knob offset, so every path that moves position calls invalidate. setOpen bypasses
 * settle, cancelling any running animation first so it cannot overwrite the new position.
 */
package com.belrefen.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belrefen.common.R;

/**
 * On/off switch with a sliding knob. A tap flips it, a drag moves the knob and it settles on the
 * nearer side; each change made by the user is reported to the SlideListener. setOpen changes the
 * state without reporting it.
 */
public class SlideSwitcher extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onColor;
    private final int touchSlop;
    /**
     * Committed state; during a drag or an animation it can differ from position, which is only
     * where the knob is drawn.
     */
    private boolean open;
    /** Knob position from 0 (off, left) to 1 (on, right). */
    private float position;
    private float downX;
    /**
     * Position at ACTION_DOWN; drag offsets are added to it, so a drag that starts on the on side
     * moves relative to 1, not 0.
     */
    private float downPosition;
    private boolean dragging;
    /**
     * Running settle animation, if any; kept so a later settle or setOpen can cancel it before it
     * writes stale positions.
     */
    private ValueAnimator animator;
    private SlideListener slideListener;

    public SlideSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = ContextCompat.getColor(context, R.color.app_main_color);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    public void setOpen(boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        this.open = open;
        position = open ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Preferred size is 50 x 30 dp plus padding; resolveSize lets an exact or at-most spec
        // from the parent override it.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float radius = track.height() / 2;
        // The track colour moves from the fixed off colour toward the app colour as the knob
        // moves, halfway at position 0.5.
        paint.setColor(blend(0xffdddddd, onColor, position));
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = Math.max(2f, track.height() * 0.07f);
        float knobRadius = radius - inset;
        // The knob centre travels from left + radius to right - radius. Example: a 100 x 60 px
        // track has radius 30, so cx goes from 30 to 70, and position 0.5 puts it at 50.
        float cx = track.left + radius + (track.width() - 2 * radius) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Pixels of drag that move the knob from 0 to 1: content width minus the view height, at
        // least 1 so the division below never divides by zero. Example: 100 px wide, 60 px high
        // and no padding gives 40, so a 20 px drag shifts position by 0.5.
        float travel = Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = position;
                dragging = false;
                // Keeps a scrolling parent from taking over the gesture once the finger starts
                // moving.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // The slide starts only after movement beyond the touch slop; once started it
                // stays a drag even if the finger returns near downX. Position is clamped to 0..1.
                if (dragging || Math.abs(dx) > touchSlop) {
                    dragging = true;
                    position = Math.max(0f, Math.min(1f, downPosition + dx / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag settles on the nearer side, with exactly 0.5 counting as on; a release
                // without a drag is handled as a tap.
                if (dragging) {
                    settle(position >= 0.5f);
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture animates back to the committed state, so nothing is
                // reported.
                settle(open);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A tap flips the switch.
     */
    @Override
    public boolean performClick() {
        settle(!open);
        return super.performClick();
    }

    private void settle(final boolean target) {
        // Computed before open is overwritten; a drag released on the side it started from
        // animates back without calling the listener.
        final boolean changed = target != open;
        open = target;
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current position, so the knob continues from wherever a drag or an
        // earlier animation left it.
        animator = ValueAnimator.ofFloat(position, target ? 1f : 0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // The listener is called right after the animation starts, not when it ends.
        if (changed && slideListener != null) {
            slideListener.onSlide(this, target);
        }
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel is interpolated linearly; a channel going from 0 to 200 at fraction 0.5
        // gives 100.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    public interface SlideListener {
        void onSlide(SlideSwitcher switcher, boolean open);
    }
}
