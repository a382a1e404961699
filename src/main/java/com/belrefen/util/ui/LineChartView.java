/*
 * Custom view that draws values as bars, with a label under each bar, a scale on the left and
 * optional dashed reference lines. setData stores the series and starts a 600 ms animator.
 * onMeasure sizes the drawing rectangles, and computePoints turns the values into bar x positions
 * and a polyline. onDraw measures that polyline up to the animated fraction and draws only the
 * bars whose x has been reached, so the bars appear from left to right. Bar heights and the scale
 * are based on maxTime, not on the polyline's range.
 */
package com.belrefen.util.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.media.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 线形图表（柱状图）
 */
public class LineChartView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Used to calculate screen specific positions and sizes.
     */
    private float density;
    /**
     * 建议线值
     */
    private int recommendLineValue;
    /**
     * Caption drawn at the end of the recommended line; it is skipped when null.
     */
    private String recommendText;
    /**
     * 平均线值
     */
    private int averageLineValue;
    /**
     * Caption for the average line. It is drawn without a null check, so it must be set whenever
     * averageLineValue is positive.
     */
    private String averageText;
    /**
     * 特殊Item
     */
    private int specialPosition;

    /**
     * contentRect is the chart area inside the insets and padding. plotRect narrows it by inset on
     * the left, top and right, and shares its bottom.
     */
    private Rect contentRect;
    private Rect plotRect;

    /**
     * Polyline through the points. It is never drawn; pathMeasure measures it so its length can
     * pace the reveal.
     */
    private Path linePath;
    private PathMeasure pathMeasure;
    private float pathLength;
    private List<Point> points;

    private Paint axisPaint;
    private Paint textPaint;
    private Paint barPaint;
    private Paint shadowPaint;

    private int inset;
    /**
     * 顶部距离
     */
    private int topInset;
    /**
     * 底部距离
     */
    private int bottomInset;
    private int lineStrokeWidth;
    /**
     * 线条颜色
     */
    private int lineColor = 0xffe6e6e6;
    private int labelTextSize;
    private int itemSpacing;
    private float[] values;
    /**
     * 图表label
     */
    private String[] labels;

    /**
     * Animator progress from 0 to 1. It stays 0 for a single value, and onDraw still draws that
     * one bar.
     */
    private float animatedFraction;
    private int animationDuration = 600;

    private int viewWidth;
    private int viewHeight;
    private Path segmentPath;
    private Path scratchPath;
    /**
     * 最大时间
     */
    private int maxTime;

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LineChartView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Prints whole numbers without a fraction: 3.0 gives "3", 2.5 gives "2.5".
     */
    private String formatValue(float value) {
        int intS = (int) value;
        if (intS == value) {
            return "" + intS;
        } else {
            return "" + value;
        }
    }

    private void computePoints() {
        if (values == null || values.length == 0) {
            return;
        }

        linePath.reset();
        points.clear();
        if(values.length == 1){
            // A single value gets a window 20 wide, ending at the next multiple of 20: 35 gives
            // max 40 and min 20, so the point sits 15/20 of the plot height above the bottom. No
            // line path is built in this case.
            int max = ((int)((values[0] + 20) / 20)) * 20;
            int min = max - 20;
            if(max == values[0]){
                max += 20;
                min -= 20;
            }
            float vdistance = (plotRect.bottom - plotRect.top) * 1f / (max - min);
            int y = plotRect.bottom - (int)((values[0] - min) * vdistance);
            points.add(new Point(plotRect.left, y));
            return;
        }
        // Tracks the integer range around all values, rounding the maximum up and the minimum
        // down.
        int max = (int) Math.ceil(values[0]);
        int min = (int) Math.floor(values[0]);
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = (int) Math.ceil(values[i]);
            } else if (values[i] < min) {
                min = (int) Math.floor(values[i]);
            }
        }
        logDebug("max = " + max + "; min = " + min);
        // Widens the range to multiples of 20. Values 12.5, 47 and 30 give 12..47, then 0..60, so
        // one unit is plotHeight/60 px.
        max = ((int) Math.ceil(max / 20f)) * 20;
        min = ((int) Math.floor(min / 20f)) * 20;

        float distance = (plotRect.bottom - plotRect.top) * 1f / (max - min);   // y轴单位间所占距离
        // The step is the plot width split into n-1 gaps, minus 10 px. A width of 600 with 7
        // values gives 90, so points sit at left + 90·i and the last one ends 60 px short of the
        // right edge.
        float idistance = (plotRect.right - plotRect.left) * 1f / (values.length - 1) - 10;

        for (int i = 0; i < values.length; i++) {
            int x = (int) (idistance * i) + plotRect.left;
            int y = plotRect.bottom - (int) ((values[i] - min) * distance);
            points.add(new Point(x, y));
            if (i == 0) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }
        }

        // Passing false measures the path open, without a closing segment; onDraw scales this
        // length by animatedFraction.
        pathMeasure.setPath(linePath, false);
        pathLength = pathMeasure.getLength();
    }

    private void init(Context context) {
        density = getResources().getDisplayMetrics().density;

        inset = dpToPx(20);
        topInset = dpToPx(12);
        bottomInset = dpToPx(26);
        setLabelTextSize(12).setItemSpacing(4).setLineStrokeWidth(2);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.STROKE);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(lineColor);
        barPaint.setStrokeWidth(20);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x20000000);

        points = new ArrayList<>(6);
        linePath = new Path();
        pathMeasure = new PathMeasure();
        segmentPath = new Path();
        scratchPath = new Path();

        contentRect = new Rect();
        plotRect = new Rect();
    }

    private void logDebug(String msg) {
    }

    private int dpToPx(int dp) {
        // Adds 0.5 before truncating: 12 dp at density 2.75 is 33.0 px, plus 0.5 gives 33.5, which
        // truncates to 33.
        return (int) (dp * density + 0.5f);
    }

    public LineChartView setLineStrokeWidth(int strokeWidth) {
        this.lineStrokeWidth = dpToPx(strokeWidth);
        return this;
    }

    public LineChartView setItemSpacing(int spacing) {
        this.itemSpacing = dpToPx(spacing);
        return this;
    }

    public LineChartView setLabelTextSize(int textSizeDip) {
        this.labelTextSize = dpToPx(textSizeDip);
        return this;
    }

    public void setData(float[] values, String[] labels) {
        // Rejects null arrays, an empty series and arrays of different lengths, leaving the
        // previous data in place.
        if (values == null || labels == null || values.length <= 0 || values.length != labels.length) {
            return;
        }

        this.values = values;
        this.labels = labels;

        // Only a series of more than one value animates. requestLayout leads to onMeasure, which
        // recomputes the points for the new values.
        if (values.length > 1) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(this);
            animator.start();
        }

        requestLayout();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedFraction = (Float) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

        axisPaint.setStrokeWidth(2);
        axisPaint.setColor(0xffe6e6e6);
        canvas.drawLine(contentRect.left, contentRect.bottom, contentRect.right, contentRect.bottom, axisPaint);  // 画底部横线
        textPaint.setColor(0xffc7c7c7);
        textPaint.setTextSize(20);
        int itemCount = points.size();
        int hight = contentRect.bottom - contentRect.top;
        Paint leftFontPaint = new Paint();
        leftFontPaint.setStyle(Paint.Style.STROKE);
        leftFontPaint.setColor(0xffe6e6e6);
        leftFontPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        // With no maximum set, defaults apply: maxTime 7200 and a recommended line at 4320. In
        // this case a recommended value set earlier is overwritten.
        if (maxTime < 1) {
            maxTime = 120 * 60;
            recommendLineValue = 72 * 60;
        }
        // left time font
        int maxCount = 5;
        // Draws six scale labels from 0 to maxTime, each divided by 60. With 7200 the step is
        // 1440, and the labels read 0, 24, 48, 72, 96 and 120, spaced hight/5 px apart from the
        // bottom up.
        int unit = maxTime / maxCount;
        for (int i = 0; i < maxCount + 1; i++) {
            int left = contentRect.left - 24;
            int top = contentRect.top + 5 + hight / maxCount * (maxCount - i);
            canvas.drawText(unit * i / 60 + "", left, top, textPaint);
        }

        leftFontPaint.setTextSize(20);

        if (recommendLineValue > 0 && maxTime > 0) {
            // 推荐学习
            leftFontPaint.setColor(0xffffb6b2);
            Path leftLine1 = new Path();
            // y is measured up from the content bottom: with hight 500, a value of 4320 out of
            // 7200 gives 500 - 300, so the line sits 200 px below contentRect.top.
            int top1 = hight - recommendLineValue * hight / maxTime + contentRect.top;
            leftLine1.moveTo(contentRect.left, top1);
            leftLine1.lineTo(contentRect.right - contentRect.left, top1);
            canvas.drawPath(leftLine1, leftFontPaint);
            if (recommendText != null) {
                canvas.drawText(recommendText, contentRect.right - contentRect.left, top1, leftFontPaint);
            }
        }
        if (averageLineValue > 0 && maxTime > 0) {
            // 平均线
            leftFontPaint.setColor(0xffffbf30);
            Path leftLine1 = new Path();
            int top1 = hight - averageLineValue * hight / maxTime + contentRect.top;
            leftLine1.moveTo(contentRect.left, top1);
            leftLine1.lineTo(contentRect.right - contentRect.left, top1);
            canvas.drawPath(leftLine1, leftFontPaint);
            canvas.drawText(averageText, contentRect.right - contentRect.left, top1 + 10, leftFontPaint);
        }

        // Apply the animation fraction to the length of the path.

        axisPaint.setStrokeWidth(lineStrokeWidth);
        axisPaint.setColor(lineColor);
        // Distance reached along the polyline. pos receives the point at that distance, and its x
        // decides which bars are visible.
        float dis = pathLength * animatedFraction;

        segmentPath.reset();
        pathMeasure.getSegment(0, dis, segmentPath, true);
        float[] pos = new float[]{0, 0};
        pathMeasure.getPosTan(dis, pos, null);

        scratchPath.reset();

        textPaint.setTextAlign(Paint.Align.CENTER);
        int color = getResources().getColor(R.color.txt_color4);
        textPaint.setColor(color);
        textPaint.setTextSize(labelTextSize);

        // Draw a bar, its value and its label for each point reached by the animation.
        for (int i = 0; i < itemCount; i++) {
            Point point = points.get(i);

            // The 1 px slack allows for float rounding in the measured position, so a bar exactly
            // at the reached x is still drawn.
            if (itemCount == 1 || point.x <= pos[0] + 1) {
                // 绘制柱子
                Paint sbarPaint = new Paint();
                int bgColor = 0xffffcb40;
                if (i == specialPosition) {
                    bgColor = 0xffffd43a;
                } else {
                    bgColor = 0xffffcb40;
                }
                sbarPaint.setColor(bgColor);
                Path barPath = new Path();
                // Height scales with maxTime, not with the polyline range: 3600 out of 7200 in a
                // 500 px area gives a bar 250 px tall.
                int top = (int) (contentRect.bottom - hight * values[i] / maxTime);
                // A bar taller than the area is clamped to 2 px above the top; the value label
                // below checks for that exact y.
                if (top < contentRect.top) {
                    top = contentRect.top - 2;
                }
                RectF rectF = new RectF(point.x, top, point.x + (int) (density * 10), contentRect.bottom);
                // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the top corners are rounded, by 5 dp.
                float[] radiu = {5 * density, 5 * density, 5 * density, 5 * density, 0, 0, 0, 0};
                barPath.addRoundRect(rectF, radiu, Path.Direction.CCW);
                sbarPaint.setShader(new LinearGradient(point.x, top, point.x + (int) (density * 10), contentRect.bottom,
                        new int[]{0xffffe15e, 0xffffcb40, 0xffffbf30}, null, Shader.TileMode.CLAMP));
                canvas.drawPath(barPath, sbarPaint);
                sbarPaint.setShader(null);
                textPaint.setColor(bgColor);
                // A clamped bar gets its label just inside the top. Other bars are labelled 10 px
                // above the bar only when the value is at least 60. The label is the integer part
                // of value/60: 150 shows 2.
                if (top == contentRect.top - 2) {
                    int hours = (int) values[i] / 60;
                    canvas.drawText(formatValue(hours), point.x + (int) (density * 5), top + 2, textPaint);
                } else if (values[i] / 60 >= 1) {
                    int hours = (int) values[i] / 60;
                    float timeY = top - 10;
                    canvas.drawText(formatValue(hours), point.x + (int) (density * 5), timeY, textPaint);
                }
                if (i == specialPosition) {
                    textPaint.setColor(bgColor);
                } else {
                    textPaint.setColor(color);
                }
                // With CENTER alignment and x at 5 dp into the 10 dp bar, labels sit centred under
                // each bar. specialPosition defaults to 0, so the first bar is highlighted unless
                // it is set.
                canvas.drawText(labels[i], point.x + (density * 5), viewHeight - 16, textPaint);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Example at density 2 in a 1080x600 view with no padding: contentRect is 40,24 to
        // 1040,548, and plotRect is 80,64 to 1000,548.
        contentRect.set(inset + getPaddingLeft(),
                topInset + getPaddingTop(),
                viewWidth - inset - getPaddingRight(),
                viewHeight - bottomInset - getPaddingBottom());

        plotRect.set(contentRect.left + inset,
                contentRect.top + inset,
                contentRect.right - inset,
                contentRect.bottom);
        // Points depend on plotRect, so they are recomputed on every measure pass.
        computePoints();
    }

    public void setAverageLineValue(int value) {
        this.averageLineValue = value;
    }

    public void setAverageText(String averageText) {
        this.averageText = averageText;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setRecommendLineValue(int value) {
        this.recommendLineValue = value;
    }

    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }

    public void setSpecialPosition(int specialPosition) {
        this.specialPosition = specialPosition;
    }
}
