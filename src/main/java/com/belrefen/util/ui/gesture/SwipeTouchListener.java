/*
 * Turns raw touch events into one gesture code and a per-step distance, both kept in public
 * fields. A press clears the state, and moves smaller than a density-scaled slop are ignored. The
 * first larger move locks a vertical or horizontal axis, and later moves report the step along
 * that axis. Every event is consumed.
 */
package com.belrefen.util.ui.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the gesture of a touch sequence: 1 for a tap, 11-14 for a swipe
 * up, down, left or right together with its step distance, and 2 once a
 * swipe is released.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private int direction;
    public int gesture;
    public int swipeDistance;

    private int touchSlop;
    private float density;

    public SwipeTouchListener(View view) {
        this.density = view.getContext().getResources().getDisplayMetrics().density;
        // A slop of 4 dp in pixels: a density of 2.0 gives 8.
        this.touchSlop = (int) (4 * density);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                gesture = 0;
                direction = 0;
                swipeDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A gesture still at 0 means no swipe step was recorded. It is a tap only if the
                // last recorded position lies within the slop of the press, and a move that only
                // locked an axis ends with gesture 0.
                if (gesture == 0) {
                    if ((Math.abs(lastX - downX) <= touchSlop) && (Math.abs(lastY - downY) <= touchSlop)) {
                        gesture = 1;
                        // A recorded tap is also reported as a click on the view.
                        view.performClick();
                    }
                    break;
                }
                gesture = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                // Distances are measured from the last recorded position, not from the press.
                int dx = Math.abs(lastX - moveX);
                int dy = Math.abs(lastY - moveY);
                if (dx <= touchSlop && dy <= touchSlop) {
                    // Returning here skips updating lastX and lastY, so small moves add up until
                    // one passes the slop.
                    return true;
                }
                if (direction == 0) {
                    // Vertical (2) wins ties. The first move past the slop only locks the axis and
                    // reports nothing.
                    direction = dy >= dx ? 2 : 1;
                    break;
                } else {
                    // Only the locked axis counts: with a vertical lock, lastY 400 and moveY 370
                    // give swipeDistance 30 and gesture 11, because screen y grows downward.
                    int type;
                    if (direction == 2) {
                        if (moveY < lastY) {
                            swipeDistance = lastY - moveY;
                            type = 11;
                        } else {
                            swipeDistance = moveY - lastY;
                            type = 12;
                        }
                    } else {
                        if (moveX < lastX) {
                            swipeDistance = lastX - moveX;
                            type = 13;
                        } else {
                            swipeDistance = moveX - lastX;
                            type = 14;
                        }
                    }
                    gesture = type;
                    break;
                }
        }

        // Recorded after each event that reaches here, including the press and the release.
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        return true;
    }
}
