/*
 * Each gesture rebuilds the image matrix from two parts: a fit-center matrix that maps the
 * drawable's size onto the view's size, then a zoom matrix in view coordinates. Pinching scales
 * the zoom matrix around the fingers' focus, and dragging translates it. The running scale kept
 * beside the matrix holds zoom inside its range and allows dragging only while zoomed.
 */
package com.belrefen.util.ui.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * An ImageView that zooms with two fingers (1x to 4x), pans while zoomed and reports a single tap to
 * its listener as event 3345.
 */
public class PhotoView extends ImageView {
    private final Matrix zoom = new Matrix();
    /**
     * Total zoom that the zoom matrix holds; 1 means no zoom.
     */
    private float scale = 1f;
    private UIEventListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total, then turns it into a step from the current total. At 3.5
                // with a detector factor of 1.5, the total 5.25 is clamped to 4, so the step is 4
                // / 3.5, about 1.14.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x the matrix is cleared, so translation left over from panning cannot
                // keep the image off center.
                if (scale == 1f) {
                    zoom.reset();
                }
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.update((short) 3345);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // The scroll distances run opposite to the finger's motion, so they are
                    // negated to move the image with the finger.
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    public void setIUIEventListener(UIEventListener listener) {
        this.listener = listener;
    }

    private void apply() {
        setScaleType(ScaleType.MATRIX);
        Matrix fit = new Matrix();
        if (getDrawable() != null) {
            fit.setRectToRect(new android.graphics.RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                    new android.graphics.RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Zoom is applied after fitting, so its focus points and translations stay in view pixels.
        fit.postConcat(zoom);
        setImageMatrix(fit);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to both detectors.
        return true;
    }
}
