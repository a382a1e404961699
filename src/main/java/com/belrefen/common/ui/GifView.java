/*
 * Decodes the GIF once, in the constructor, from the android:src resource named in the layout
 * attributes, using Movie. onMeasure requests the GIF's natural size plus padding. onDraw picks
 * the frame from the time elapsed since the first draw, scales the frame uniformly to fit the
 * content area, centers it, and posts another invalidate while the view is visible. Each draw
 * therefore schedules the next one, which keeps the loop running.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays the animated GIF named by the layout's android:src in a loop, scaled to fit the view.
 */
public class GifView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private Movie movie;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a bitmap canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // View does not read src itself, so the raw attribute is looked up in the android
        // namespace. A missing attribute gives 0, which leaves movie null and the view empty.
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId != 0) {
            InputStream in = getResources().openRawResource(resId);
            movie = Movie.decodeStream(in);
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = movie == null ? 0 : movie.width();
        int h = movie == null ? 0 : movie.height();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF that reports no duration, such as a single frame, is treated as a 1000 ms loop, so
        // the modulo below never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Elapsed time modulo the duration picks the frame: with an 800 ms GIF and 2000 ms
        // elapsed, the time is set to 400 ms.
        movie.setTime((int) ((now - movieStart) % duration));
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio makes the whole GIF fit. A 100x50 GIF in a 300x300 area scales by
        // min(3, 6) = 3, giving 300x150, shifted down by (300 - 150) / 2 = 75.
        float scale = Math.min((float) width / movie.width(), (float) height / movie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (width - movie.width() * scale) / 2,
                getPaddingTop() + (height - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws are only requested while the view is VISIBLE; a later invalidate resumes the
        // loop, with time still counted from the first draw.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
