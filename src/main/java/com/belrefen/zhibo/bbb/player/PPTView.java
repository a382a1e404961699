/*
 * Draws a slide image scaled to fit the view and centred, with the leftover area filled dark grey,
 * then the strokes and a red pointer dot on top of it. Callers push state through setSlideImage,
 * setStrokes and setPointer, and each of these ends in postInvalidate. onDraw computes drawBounds,
 * the rectangle the image actually occupies, and the strokes and pointer are placed relative to
 * it. The flags redrawPending and redrawAfterDraw merge pointer and stroke updates that arrive
 * before the next frame. When not fullscreen, onMeasure derives the height from the width.
 */
package com.belrefen.zhibo.bbb.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.zhibo.bbb.state.Stroke;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public final class PPTView extends View {
    private ArrayList<Stroke> strokes;

    // measured view size
    private Point contentSize = new Point();

    // fields
    private float pointerX, pointerY;

    // the source rectangle.
    private Rect imageBounds = new Rect();
    // the target rectangle.
    private Rect drawBounds = new Rect();

    private Bitmap slideBitmap;

    private Paint paint = new Paint();

    // start internal fields
    // flag
    private boolean fullscreen;
    private boolean redrawPending;
    private boolean redrawAfterDraw;

    // constructor
    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);

        fullscreen = false;
        redrawPending = false;
        redrawAfterDraw = false;
    }

    /**
     * onMeasure always passes y as 0, so there it takes the 16:9 branch: a width of 1080 gives
     * 1080*9/16 = 607 after integer division.
     */
    private int computeHeight(Point siz) {
        if ((siz.y != 0) && !((float) siz.y / siz.x > 1.5F)) {
            return siz.x * 5 / 11;
        } else {
            // keep 16:9
            return siz.x * 9 / 16;
        }
    }

    /**
     * Setting the flag before posting makes later setPointer calls skip posting again until onDraw
     * clears it.
     */
    private final void scheduleRedraw() {
        redrawPending = true;
        postInvalidate();
    }

    public final void setPointer(float x, float y) {
        pointerX = x;
        pointerY = y;

        // While a frame is pending, only the coordinates are stored, and that frame reads the
        // latest values.
        if (!redrawPending) {
            scheduleRedraw();
        }
    }

    /**
     * A null path, a missing file or any exception while decoding leaves bmp null, because the
     * exception is swallowed.
     */
    public final void setSlideImage(String imgFilePath) {
        Bitmap bmp = null;

        try {
            // load image from file
            if (imgFilePath != null) {
                File imgFile = new File(imgFilePath);

                if (imgFile.exists()) {
                    FileInputStream bis = new FileInputStream(imgFile);
                    bmp = BitmapFactory.decodeStream(bis);
                    bis.close();
                }
            }
        } catch (Exception ex) {
        }

        // imageBounds is both the source rectangle for drawBitmap and the divisor for the fit
        // ratios in onDraw; with no bitmap it just spans the current view size.
        slideBitmap = bmp;
        imageBounds.setEmpty();

        if (bmp != null) {
            imageBounds.left = 0;
            imageBounds.top = 0;
            imageBounds.right = bmp.getWidth();
            imageBounds.bottom = bmp.getHeight();
        } else {
            imageBounds.right = getWidth();
            imageBounds.bottom = getHeight();
        }

        // totally repaint
        postInvalidate();
    }

    /**
     * The list is kept by reference and read on every draw. With immediateRedraw false it is only
     * picked up by the next frame that something else triggers.
     */
    public final void setStrokes(ArrayList<Stroke> colStrokes, boolean immediateRedraw) {
        strokes = colStrokes;

        if (immediateRedraw) {
            if (!redrawPending) {
                scheduleRedraw();
            } else {
                // onDraw sees this after clearing redrawPending and schedules one more frame.
                redrawAfterDraw = true;
            }
        }
    }

    // event procedures
    @Override
    protected final void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        // With no usable bitmap the strokes and pointer map onto the whole view over a white
        // background.
        if ((slideBitmap == null) || (slideBitmap.isRecycled())) {
            drawBounds.setEmpty();
            drawBounds.right = width;
            drawBounds.bottom = height;

            canvas.drawColor(0xFFFFFFFF);
        } else {
            canvas.drawColor(0xFF333333);
            // compute actual image drawing area.
            float wRatio, hRatio;

            wRatio = (float) width / imageBounds.width();
            hRatio = (float) height / imageBounds.height();

            int imageWidth, imageHeight;

            // Whichever axis has the smaller ratio fills the view. For example, a 1000x600 view
            // and an 800x600 image give wRatio 1.25 and hRatio 1.0, so the height fills and the
            // image is 800x600 at left (1000-800)>>1 = 100.
            if (wRatio < hRatio) {
                // 上下留边
                imageWidth = width;
                imageHeight = (int) (wRatio * imageBounds.height());
            } else {
                // 左右留边
                imageWidth = (int) (hRatio * imageBounds.width());
                imageHeight = height;
            }

            // build drawing rectangle.
            drawBounds.left = width - imageWidth >> 1;
            // Subtraction binds tighter than the shift, so this halves the leftover space, as the
            // line above does.
            drawBounds.top = height - imageHeight >> 1;
            drawBounds.right = drawBounds.left + imageWidth;
            drawBounds.bottom = drawBounds.top + imageHeight;

            // draw image
            canvas.drawBitmap(slideBitmap, imageBounds, drawBounds, paint);
        }

        // draw strokes
        if (strokes != null) {
            for (int index = 0; index < strokes.size(); index++) {
                Stroke stroke = strokes.get(index);
                // Each stroke maps its percent coordinates into drawBounds, so strokes stay
                // aligned with the image and not the view.
                stroke.draw(canvas, drawBounds);
            }
        }

        // draw cursor
        if ((pointerX > 0) && (pointerY > 0)) {
            // Pointer values are fractions of drawBounds, so 0.5 lands at its centre; a value of
            // zero or below on either axis hides the dot.
            int centerX =
                    drawBounds.left + (int) (pointerX * drawBounds.width());
            int centerY =
                    drawBounds.top + (int) (pointerY * drawBounds.height());

            canvas.drawCircle(centerX, centerY, 8, paint);
        }

        // reset flag
        redrawPending = false;

        // draw again
        if (redrawAfterDraw) {
            // redrawPending is already cleared here, so scheduleRedraw posts a fresh frame for the
            // stroke update that arrived while one was pending.
            redrawAfterDraw = false;
            scheduleRedraw();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullscreen) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Keeps the low 16 bits of the spec as the width, dropping the mode bits held in the
            // top of the int.
            contentSize.x = widthMeasureSpec & 0x0000ffff;
            contentSize.y = 0;

            contentSize.y = computeHeight(contentSize);
            setMeasuredDimension(contentSize.x, contentSize.y);

            // A zero width yields a zero height, and then no redraw is posted.
            if (contentSize.y > 0) {
                postInvalidate();
            }
        }
    }

    /**
     * Only stores the flag; it takes effect at the next measure pass.
     */
    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
