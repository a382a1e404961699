/*
 * Draws one segment of a vertical timeline: a dashed line of short strokes down the view's centre
 * and a circular marker near the top. The setters configure its colour, marker style, dash start
 * offset and whether it is the last segment. None of the setters calls invalidate, so their
 * changes appear only on the next redraw.
 */
package com.belrefen.glive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.common.util.DensityUtil;

/**
 * 时间线图形样式
 */

public class GliveVerticalPointLineView extends View {
    private Paint paint=new Paint();
    private Paint.Style style;
    private int dotsColor;
    private boolean last;
    private int startY;
    /**
     * Both sizes are computed from DensityUtil.density once, when the view is built; at a density
     * of 2, dotSpacing is 6 and circleY is 26 pixels.
     */
    private int dotSpacing= (int) (DensityUtil.density*3f);
    private int circleY= (int) (DensityUtil.density*13f);


    public GliveVerticalPointLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w= getWidth();
        int h= getHeight();
        // For the last segment the dashes run only down to the circle's centre height; other
        // segments span the full height.
        int key_h= last ?circleY:h;
        int r=w/2;
        int dot_h= dotSpacing;
        // Each dash step takes dot_h pixels, half stroke and half gap, so a height of 60 with
        // spacing 6 gives 10 dashes. A height below one spacing draws nothing at all, not even the
        // circle.
        int dot_count =  key_h/dot_h;
        if(dot_count<1){
            return;
        }
        // The dashes are skipped only when this is the last segment and startY is positive.
        if(startY<=0||!last){
            paint.setColor(0xFFC7C7C7);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < dot_count; i++) {
                canvas.drawLine(r,startY+i*dot_h,r,startY+dot_h/2+i*dot_h,paint);
            }
        }
        // A white disc is drawn first over any dashes under the marker, then the coloured marker
        // goes on top of it.
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        canvas.drawCircle(r,circleY,r,paint);
        paint.setStyle(style);
        paint.setColor(dotsColor);
        if (style == Paint.Style.FILL) {
            paint.setStrokeWidth(0f);
            canvas.drawCircle(r,circleY,r,paint);
        } else {
            paint.setStrokeWidth(DensityUtil.density);
            canvas.drawCircle(r,circleY,r- DensityUtil.density/2f,paint);
        }
    }

    public void setDotsColor(int dotsColor) {
        this.dotsColor = dotsColor;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }
}
