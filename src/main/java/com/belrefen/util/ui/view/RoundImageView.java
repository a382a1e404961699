/*
 * Draws the image clipped to a centred circle. On each onDraw, drawMask sizes an offscreen bitmap
 * to the content area, paints a white circle, then draws the drawable over it with SRC_IN through
 * the image matrix, so only pixels inside the circle remain. onDraw then copies that bitmap at the
 * padding offset instead of letting ImageView draw.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像显示
 */
public final class RoundImageView extends ImageView {
    /**
     * 遮罩区域图片
     */
    private Bitmap maskBitmap;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP makes getImageMatrix scale the image to cover the whole content area.
        setScaleType(ScaleType.CENTER_CROP);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        int opacity = drawable.getOpacity();
        // Bitmap.createBitmap throws if the intrinsic width or height is not positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                opacity != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 设置遮罩
     */
    private final void drawMask() {
        int width = getWidth();
        int height = getHeight();

        width -= getPaddingLeft() + getPaddingRight();
        height -= getPaddingTop() + getPaddingBottom();
        int centerX = (width >> 1);
        int centerY = (height >> 1);

        // Holds the shorter side, used as the diameter: a 200x150 content area gives centre
        // (100,75) and circle radius 75.
        int radius = width < height ? width : height;
        int bmpWidth = (null == maskBitmap) ? 0 : maskBitmap.getWidth();
        int bmpHeight = (null == maskBitmap) ? 0 : maskBitmap.getHeight();
        // A size change allocates a new bitmap; an unchanged zero size returns before drawing; an
        // unchanged non-zero size reuses the bitmap after clearing it.
        if (width != bmpWidth || height != bmpHeight) {
            maskBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        } else if (width == 0 || height == 0) {
            return;
        } else {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }

        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, (radius >> 1), paint);

        // SRC_IN keeps drawable pixels only where the circle already has alpha.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        Drawable drawable = getDrawable();
        if (null != drawable) {
            Bitmap destBitmap = drawableToBitmap(drawable);
            // The image matrix is relative to the content origin, which matches the padding offset
            // used in onDraw.
            canvas.drawBitmap(destBitmap, getImageMatrix(), paint);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The mask is rebuilt on every frame, and super.onDraw is not called, so this bitmap is
        // the only thing drawn.
        drawMask();
        if (null != maskBitmap) {
            canvas.drawBitmap(maskBitmap, getPaddingLeft(), getPaddingTop(), null);
        }
    }
}
