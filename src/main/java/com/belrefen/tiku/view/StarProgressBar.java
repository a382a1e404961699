/*
 * Custom view that draws a row of identical star bitmaps. The star count, bitmap resource, extra
 * padding and drawing direction are all set through setters. onMeasure sizes the width from the
 * star count, spacing and padding, and keeps the height the parent allows. onDraw centres the
 * stars vertically and places them from the left for direction 1, or counting down from slot 4 for
 * direction 2.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StarProgressBar extends View {
    private Paint paint;
    private Bitmap starBitmap;
    private Resources resources;
    private float density;

    // 设置星星绘制的边距
    private int statPadding;

    // 方向
    private int drawDirection;

    // 星星数量
    private int numStars;

    // 每颗星星的宽度
    private static double starSpacing;

    // 星星图片ID
    private int drawId;

    public StarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        resources = getResources();
        density = resources.getDisplayMetrics().density;
        starSpacing = 13.7 * density;
        drawDirection = 1;
    }

    public void setDrawId(int id) {
        drawId = id;
    }

    public void setDrawDirection(int direction) {
        // 1绘制正向进度
        // 2绘制反向进度
        drawDirection = direction;
    }

    public void setNumStars(int numStars) {
        this.numStars = numStars;
    }

    public void setStatPadding(int padding) {
        statPadding = padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, with density 2, 5 stars and padding 4: 5 × 27.4 + 4 × 2 × 4 = 137 + 32 =
        // 169 px before resolveSize applies the spec.
        int width = (int) ((numStars * starSpacing) + (statPadding * density * (numStars - 1)));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until both a positive star count and a resource id have been set.
        if (numStars < 1 || drawId < 1) {
            return;
        }

        int high = getHeight();
        int width = getWidth();
        double highF = 0.0;

        if (starBitmap == null) {
            // Decoded once and cached, so calling setDrawId after the first draw does not change
            // the bitmap.
            starBitmap = BitmapFactory.decodeResource(resources, drawId);
        }

        if (high > 1) {
            // Centres the bitmap vertically in the view's height.
            highF = (high - starBitmap.getHeight()) / 2;
        }

        // 正向绘制
        if (drawDirection == 1) {
            for (int i = 0; i < numStars; i++) {
                canvas.drawBitmap(starBitmap, (float) (i * (starSpacing + statPadding * density)), (float) highF, paint);
            }
        }
        // 反向绘制
        else if (drawDirection == 2) {
            // Fills slots 4 down to 5 − numStars. For example, 3 stars occupy slots 4, 3 and 2,
            // which right-aligns them within five slot positions.
            for (int i = 4; i >= 5 - numStars; i--) {
                canvas.drawBitmap(starBitmap, (float) (i * (starSpacing + statPadding * density)), (float) highF, paint);
            }
        }
    }
}
