/*
 * Draws a horizontal track over an integer range, with dots at both ends and at chosen marks, a
 * label under each dot, a bitmap thumb at the current value and a rounded value bubble above the
 * thumb. onMeasure sets the height from the thumb, text and optional bubble sizes. It also derives
 * startX, endX and pixelsPerUnit, which onDraw and onTouchEvent use to convert between values and
 * x positions. A press near the thumb drags it and reports each change. A press elsewhere that
 * lasts 100 ms jumps the value to the tapped spot on release. setProgress and setProgressSmoth set
 * the value from code, the latter animating it over 300 ms.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrefen.tiku.R;

/**
 * 带标注滑动条
 */
public class MarkedSeekBar extends View {

    /**
     * Results of onMeasure; measuredWidth also sets where endX lies.
     */
    private int measuredWidth, measuredHeight;

    // 普通状态的颜色
    private int normalColor = 0xff9f9f9f;

    // 选中状态的颜色
    private int highlightColor = 0xfffd9669;

    // 最小值
    private int min = 1;

    // 最大值
    private int max = 60;

    /**
     * When false, the end dots and the min and max labels are skipped; mark dots and labels are
     * still drawn.
     */
    private boolean showLabels = true;
    // 标注集
    private int[] marks = new int[]{5, 10, 20, 30};

    // 标注文字集
    private String[] labels;
    // 当前进度
    private int progress = 30;

    private Paint textPaint;

    private Paint linePaint;

    private float density;

    /**
     * The roll_circle drawable scaled so its width is 2 * radius pixels.
     */
    private Bitmap thumbBitmap;

    /**
     * Thumb radius in pixels. It also sets the bubble height, the track inset of 1.5 * radius at
     * each end and the touch area around the thumb.
     */
    private int radius;

    private int textMargin;
    private int textSize;
    private int dotRadius;
    /**
     * 线的宽度
     */
    private int lineStrokeWidth;

    private int startX, endX;

    private int trackLength;

    /**
     * Used in both directions: value to x in onDraw, and x to value in onTouchEvent.
     */
    private float pixelsPerUnit;

    private OnProgressChangedListener listener;

    /**
     * Adds bubbleHeight to the measured height and lowers the track by the same amount, making
     * room above the thumb for the bubble.
     */
    private boolean withBubble;

    private Paint pathPaint;

    // 气泡路径
    private Path bubblePath;

    // 气泡矩形
    private RectF bubbleRect;
    // 气泡高度
    private int bubbleHeight;

    /**
     * Label line height (descent minus ascent), set in onMeasure; drawLabel adds it to y, so the
     * baseline sits one line below the given top.
     */
    private int textHeight;

    /**
     * 滑动条事件监听器。
     */
    public interface OnProgressChangedListener {

        /**
         * 触摸开始
         *
         * @param seekBar
         */
        public void onTouchStart(MarkedSeekBar seekBar);

        /**
         * 进度改变时回调。
         *
         * @param seekBar
         * @param progress
         */
        public void onProgressChanged(MarkedSeekBar seekBar, int progress);

        /**
         * 拖动时触发事件。
         *
         * @param seekBar
         * @param progress
         * @param fromUser
         */
        public void onProgressDragged(MarkedSeekBar seekBar, int progress, boolean fromUser);

        /**
         * 触摸结束
         *
         * @param seekBar
         */
        public void onTouchEnd(MarkedSeekBar seekBar);
    }

    /**
     * 是否拖拽
     */
    private boolean dragging = false;

    /**
     * 是否长按
     */
    private boolean longPressed = false;

    /**
     * X of the current press, used for the thumb hit test, for cancelling the long press and for
     * the tapped value.
     */
    private float downX;

    public MarkedSeekBar(Context context) {
        super(context);
        this.init(context);
    }

    public MarkedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public MarkedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        this.density = getResources().getDisplayMetrics().density;
        // These setters convert dp with density, so density must be set first. setTextSize finds
        // textPaint still null here, and the size is applied when textPaint is created below.
        this.setRadius(10).setDotRadius(4).setTextMargin(4).setTextSize(12);
        this.lineStrokeWidth = this.dpToPx(1);

        Log.d("ProgressView", "init: mRadius = " + this.radius + "; mDotRadius = " + this.dotRadius + "; lineStrokeWidth = " + this.lineStrokeWidth + "; textMargin = " + this.textMargin + "; textSize = " + this.textSize);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(normalColor);
        textPaint.setTextSize(this.textSize);

        this.bubbleRect = new RectF();
        this.bubblePath = new Path();
        this.pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.buildThumb();
    }

    private void drawLabel(Canvas canvas, String text, int x, int y, boolean reached) {
        this.textPaint.setColor(reached ? this.highlightColor : this.normalColor);
        // x is the text's centre because textPaint is centre aligned.
        canvas.drawText(text, x, y + this.textHeight, this.textPaint);
    }

    private void buildThumb() {
        Bitmap origin = BitmapFactory.decodeResource(getResources(),
                R.drawable.roll_circle);
        Matrix matrix = new Matrix();
        // Example: a radius of 30 px and a source 120 px wide give scale 0.5.
        float scale = 2f * this.radius / origin.getWidth();
        matrix.postScale(scale, scale);
        this.thumbBitmap = Bitmap.createBitmap(origin, 0, 0,
                origin.getWidth(), origin.getHeight(), matrix, true);
    }

    private int dpToPx(int dp) {
        return (int) (dp * this.density + 0.5f);
    }

    public MarkedSeekBar setRadius(int radius) {
        this.radius = this.dpToPx(radius);
        // bubbleHeight covers the bubble rectangle plus its 10-px pointer: radius 30 px gives 68,
        // which leaves a 58-px-tall rectangle in onDraw.
        this.bubbleHeight = this.radius * 2 + 8;
        this.buildThumb();
        return this;
    }

    public MarkedSeekBar setRange(int min, int max) {
        // Equal bounds are rejected because pixelsPerUnit divides by max - min; a progress outside
        // the new range resets to min, not to the nearest bound.
        if (min >= max) {
            throw new IllegalArgumentException("min max less than max");
        }
        this.min = min;
        this.max = max;
        if (this.progress < min || this.progress > max) {
            this.progress = min;
        }
        return this;
    }

    public MarkedSeekBar setWithBubble(boolean bubble) {
        this.withBubble = bubble;
        return this;
    }

    /**
     * labels are used only when their length matches marks; otherwise onDraw prints the mark
     * values.
     */
    public MarkedSeekBar setMarks(int[] marks, String[] labels) {
        this.marks = marks;
        this.labels = labels;
        return this;
    }

    public void refresh() {
        // Needed after changing the range, radius or text settings, because startX, endX,
        // pixelsPerUnit and the height are only recomputed in onMeasure.
        this.requestLayout();
    }

    public MarkedSeekBar setDotRadius(int dotRadius) {
        this.dotRadius = this.dpToPx(dotRadius);
        return this;
    }

    public MarkedSeekBar setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        return this;
    }

    public MarkedSeekBar setLineStrokeWidth(int lineStrokeWidth) {
        this.lineStrokeWidth = this.dpToPx(lineStrokeWidth);
        return this;
    }

    public MarkedSeekBar setTextMargin(int textMargin) {
        this.textMargin = this.dpToPx(textMargin);
        return this;
    }

    public MarkedSeekBar setTextSize(int textSize) {
        this.textSize = this.dpToPx(textSize);
        if (this.textPaint != null) {
            this.textPaint.setTextSize(this.textSize);
        }
        return this;
    }

    public MarkedSeekBar setInitialProgress(int initialProgress) {
        this.progress = ((initialProgress < this.min || initialProgress > this.max) ? this.min : initialProgress);
        return this;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingTop = this.getPaddingTop();

        // Track centre line: one thumb radius below the top padding, lowered by bubbleHeight when
        // the bubble is enabled.
        int centerY = paddingTop + this.radius;

        // 是否有气泡
        if (this.withBubble) {
            centerY += this.bubbleHeight;
        }

        this.linePaint.setStrokeWidth(this.lineStrokeWidth);
        this.linePaint.setColor(Color.LTGRAY);

        // 绘制底边
        canvas.drawLine(this.startX, centerY, this.endX, centerY, this.linePaint);

        // Labels start below the thumb's lower edge plus textMargin.
        int labelPaddingTop = centerY + this.radius + this.textMargin;

        // 是否显示标注信息
        if (this.showLabels) {
            // The end dots are inset by dotRadius so they stay within startX..endX.
            canvas.drawCircle(this.startX + this.dotRadius, centerY, this.dotRadius, this.linePaint);
            canvas.drawCircle(this.endX - this.dotRadius, centerY, this.dotRadius, this.linePaint);

            // A label is highlighted only when progress equals its value exactly.
            this.drawLabel(canvas, this.min + "", this.startX + this.dotRadius, labelPaddingTop, this.progress == this.min);
            this.drawLabel(canvas, this.max + "", this.endX - this.dotRadius, labelPaddingTop, this.progress == this.max);
        }

        if (this.marks != null) {

            // 绘制标注圆点
            this.linePaint.setColor(Color.LTGRAY);
            for (int i = 0; i < this.marks.length; i++) {
                int mark = this.marks[i];
                // Example: startX 45, pixelsPerUnit 10 and min 1 place mark 20 at 45 + 10 * 19 =
                // 235.
                int markX = (int) (this.startX + this.pixelsPerUnit * (mark - this.min));
                canvas.drawCircle(markX, centerY, this.dotRadius, this.linePaint);
                String text = null;
                if (this.labels != null && this.labels.length == this.marks.length) {
                    text = this.labels[i];
                } else {
                    text = mark + "";
                }
                this.drawLabel(canvas, text, markX, labelPaddingTop, this.progress == mark);
            }
        }

        // The thumb uses the same value-to-x mapping as the marks, so progress 30 with those
        // numbers sits at x 335.
        int x = (int) (this.startX + this.pixelsPerUnit * (this.progress - this.min));
        canvas.drawBitmap(this.thumbBitmap, x - this.radius, centerY - this.radius, null);

        // 绘制气泡
        this.bubblePath.reset();
        // The path begins with a small triangle, 12 px wide and 10 px tall, pointing down to the
        // thumb's top edge at x; the rounded rectangle is then added above it.
        this.bubblePath.moveTo(x - 6, centerY - this.radius - 10);
        this.bubblePath.lineTo(x + 6, centerY - this.radius - 10);
        this.bubblePath.lineTo(x, centerY - this.radius);
        this.bubblePath.lineTo(x - 6, centerY - this.radius - 10);
        // The rectangle is 3 * radius wide and centred on x. It runs from bubbleHeight above the
        // thumb's top down to the base of the pointer.
        this.bubbleRect.set(x - this.radius * 1.5f, centerY - this.radius - this.bubbleHeight, x + this.radius * 1.5f, centerY - this.radius - 10);

        this.bubblePath.addRoundRect(this.bubbleRect, 8, 8, Path.Direction.CW);

        // The gradient spans the whole view, so the bubble's colour changes as the thumb moves.
        Shader mshader = new LinearGradient(0, 0, getWidth(), getHeight(),
                new int[]{
                        Color.parseColor("#FEC5B1"),
                        Color.parseColor("#FEB7B0"),
                        Color.parseColor("#FFA3AE")
                },
                null, Shader.TileMode.MIRROR);
        this.pathPaint.setShader(mshader);

        canvas.drawPath(this.bubblePath, this.pathPaint);

        this.textPaint.setColor(0xffffffff);
        // For example, bubbleHeight 48 gives (38 * 2) / 3 = 25. The label size is restored on
        // textPaint after the bubble text is drawn.
        this.textPaint.setTextSize((this.bubbleHeight - 10) * 2 / 3);
        Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
        // Places the baseline so that the middle of the font's top..bottom extent falls on the
        // middle of bubbleRect.
        int bubbleTextY = (int) (this.bubbleRect.bottom + this.bubbleRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        canvas.drawText(this.progress + "", x, bubbleTextY, this.textPaint);
        this.textPaint.setTextSize(this.textSize);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
        // Measured before the height because the label line is part of it.
        this.textHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        this.measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height is the padding, the thumb diameter, the label gap and line, plus 4 px, with
        // bubbleHeight added when enabled; heightMeasureSpec is not read.
        this.measuredHeight = this.getPaddingTop() + this.getPaddingBottom() + this.radius * 2 + this.textMargin + this.textHeight + 4;
        if (this.withBubble) {
            this.measuredHeight += this.bubbleHeight;
        }
        this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
        // Insetting by 1.5 * radius lets the bubble, 3 * radius wide and centred on the thumb, fit
        // even at the ends of the track.
        this.startX = (int) (this.getPaddingLeft() + 1.5f * this.radius);
        this.endX = (int) (this.measuredWidth - this.getPaddingRight() - 1.5f * this.radius);
        this.trackLength = this.endX - this.startX;
        // Example: width 680, no padding and radius 30 give startX 45, endX 635 and trackLength
        // 590; over the range 1..60 that is 590 / 59 = 10 px per unit.
        this.pixelsPerUnit = this.trackLength * 1.0f / (this.max - this.min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        // Stops a scrolling parent from taking the gesture once this view receives the touch.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = 0f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                /*
                 * 如果点击在拖块上
				 */
                x = (this.progress - this.min) * this.pixelsPerUnit + this.startX;
                // A press counts as on the thumb within 2 * radius horizontally, so a radius of 30
                // accepts presses up to 60 px on either side.
                if (Math.abs(this.downX - x) <= this.radius * 2) {
                    this.dragging = true;
                    if (this.listener != null) {
                        this.listener.onTouchStart(this);
                    }
                } else {
                    // 启动长按事件判断
                    postDelayed(this.longPressRunnable, 100);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                if (this.dragging) {
                    if (x < this.startX) {
                        x = this.startX;
                    } else if (x > this.endX) {
                        x = this.endX;
                    }

                    // The cast truncates: with startX 45 and 10 px per unit, x 339 gives 29.4 + 1
                    // = 30.4, so 30.
                    this.progress = (int) ((x - this.startX) / this.pixelsPerUnit + this.min);
                    invalidate();

                    // 调用滑块拖动事件
                    if (this.listener != null) {
                        this.listener.onProgressDragged(this, this.progress, true);
                    }
                } else {
                    // 如果是拖动，则取消长按判断
                    if (x - this.downX > this.radius * 2) {
                        removeCallbacks(this.longPressRunnable);
                        this.longPressed = false;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // 拖动结束
                if (this.dragging) {
                    // 调用触摸结束事件
                    if (this.listener != null) {
                        this.listener.onTouchEnd(this);
                    }
                    this.dragging = false;
                } else if (this.longPressed) {
                    this.longPressed = false;
                    // 移动到指定位置
                    x = this.downX - this.startX + this.pixelsPerUnit / 2;
                    this.progress = (int) (x / this.pixelsPerUnit) + this.min;
                    // Clamping is needed because a tap left of startX or right of endX maps to a
                    // value outside the range.
                    if (this.progress < this.min) {
                        this.progress = this.min;
                    } else if (this.progress > this.max) {
                        this.progress = this.max;
                    }
                    invalidate();

                    // 调用进度改变事件
                    if (this.listener != null) {
                        // A tap-to-jump reports onProgressChanged, while dragging reports
                        // onProgressDragged.
                        this.listener.onProgressChanged(this, this.progress);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * 长按回调
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            // Only sets the flag; the jump itself happens on ACTION_UP.
            longPressed = true;
        }
    };

    /**
     * 设置滑动条监听事件
     *
     * @param onProgressChangedListener
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.listener = onProgressChangedListener;
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Out-of-range values reset to min rather than to the nearest bound, and listeners get
        // onProgressDragged with fromUser false.
        if (progress < this.min || progress > this.max) {
            progress = this.min;
        }
        this.progress = progress;
        postInvalidate();
        if (this.listener != null) {
            this.listener.onProgressDragged(this, progress, false);
        }
    }

    /**
     * 以动画方式设置进度
     *
     * @param progress
     */
    public void setProgressSmoth(int progress) {
        int oldProgress = this.progress;
        if (progress < this.min || progress > this.max) {
            progress = this.min;
        }

        // Starts from the current value; each frame writes progress directly and redraws, and the
        // listener is not told about the values in between.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldProgress, progress);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MarkedSeekBar.this.progress = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        valueAnimator.start();

        // Called once, right after the animation starts, with the target value rather than the
        // animated ones.
        if (this.listener != null) {
            this.listener.onProgressDragged(this, progress, false);
        }
    }
}
