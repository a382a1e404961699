/*
 * Draws a square ring progress indicator. onMeasure shrinks the view to a square and stores its
 * side in width and height. onDraw then paints a white background, a full thin grey ring and a
 * thicker blue arc for the current progress. setProgress stores the value, read as a percent by
 * drawRing, and requests a redraw with postInvalidate, so it can be called from threads other than
 * the UI thread.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条
 */
public class CircleProgressView extends View {

    /**
     * 宽度和高度
     */
    private int width, height;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * Read by drawRing as a percent of the full ring; setProgress stores it unchanged, with no
     * clamping.
     */
    private float progress;

    public CircleProgressView(Context context) {
        super(context);
        initPaint();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 绘制圆环
     *
     * @param canvas
     */
    private void drawRing(Canvas canvas) {
        paint.setColor(0xFFC8D0DF);//弧线的颜色设置
        paint.setStrokeWidth(8);//弧线的宽度
        paint.setStyle(Paint.Style.STROKE);//弧线的风格为描边
        //大圆形区域的范围，外接矩形的左上角坐标(left,top)，右下角坐标(right,bottom)
        RectF ovalRf = new RectF(8, 8, width - 8, height - 8);
        canvas.drawArc(ovalRf, 0, 360, false, paint);//绘制大圆弧
        paint.setColor(0xFF9ACFF4);//弧线的颜色设置
        paint.setStrokeWidth(16);//弧线的宽度
        //绘制弧形，-90：圆弧的起点从-90度开始，progress*-3.6是进度变换成度数（360/100=3.6）
        canvas.drawArc(ovalRf, -90, progress * -360 / 100, false, paint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        //绘制圆环
        drawRing(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        //保证控件是正方形
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
            // The fields and the measured size both take the smaller side, so 300 x 200 becomes
            // 200 x 200 and drawRing's oval is a circle.
            setMeasuredDimension(min, min);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
}
