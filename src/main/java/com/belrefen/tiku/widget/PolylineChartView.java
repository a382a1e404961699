/*
 * Draws an animated line chart of numeric values with a text label under each point, or an
 * empty-state picture and message when there is no data. setData, called directly or through
 * setValuesWithTimes, stores the values and labels. When there are at least two values it also
 * starts a 0-to-1 animator, and in every case it requests layout. onMeasure then sizes chartRect
 * and plotRect and calls updatePoints, which maps the values to pixel points and builds linePath.
 * onDraw reveals linePath up to the animated fraction of its length, fills the area under the
 * revealed part with a vertical gradient, and draws markers and labels only for points the line
 * has already reached.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.tiku.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PolylineChartView extends View implements ValueAnimator.AnimatorUpdateListener {

	// 水平内边距
	private int horizontalMargin;
	// 上内边距
	private int topMargin;
	// 下内边距
	private int bottomMargin;
	// 总的绘图区域
	private Rect chartRect;
	// 绘图区域（图表数据的显示区域）
	private Rect plotRect;
	// 线宽
	private int lineWidth;
	// 折点半径
	private int pointRadius;
	// 标签文字字号
	private int labelTextSize;

	// 当前折线颜色
	private int lineColor;

	private Paint linePaint;
	private Paint axisTextPaint;
	private Paint valueTextPaint;
	private Paint pointPaint;
	private Paint innerPaint;
	private Paint gradientPaint;

	// 图表数值
	private float[] values;
	// X坐标标签
	private String[] labels;

	// 数值转换成坐标点
	private List<Point> points;
	/**
	 * Closed region under the revealed part of the line; it is rebuilt every frame and filled with
	 * the gradient.
	 */
	private Path fillPath;
	private Path linePath;
	/**
	 * The part of linePath drawn in the current frame, cut from pathMeasure.
	 */
	private Path segmentPath;
	/**
	 * Measures linePath as set by updatePoints; onDraw uses it for both the visible segment and
	 * the position of the line tip.
	 */
	private PathMeasure pathMeasure;

	// 动画持续时间
	private int animDuration = 600;
	// 当前绘制进展
	private float animatedFraction;
	// 折线按顺序绘制的长度
	private float pathLength;

	// 当前密度
	private float density;

	/**
	 * Measured size from onMeasure; onDraw uses viewHeight as the base for the label baselines.
	 */
	private int viewWidth;
	private int viewHeight;

	// 日期时间转换工具
	private SimpleDateFormat dateFormat;

	public PolylineChartView(Context context) {
		super(context);
		init(context);
	}

	public PolylineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PolylineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void log(String msg) {
	}

	/**
	 * density must be read before any toPx call, including the chained setters below, because toPx
	 * multiplies by it.
	 */
	private void init(Context context) {
		Resources res = getResources();
		density = res.getDisplayMetrics().density;

		horizontalMargin = toPx(20);
		topMargin = toPx(12);
		bottomMargin = toPx(36);
		lineColor = 0xffffb6b2;

		setLabelTextSize(13).setPointRadius(4).setLineWidth(2);

		axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisTextPaint.setColor(0xff333333);
		axisTextPaint.setTextSize(toPx(14));

		valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueTextPaint.setColor(0xffff6060);
		valueTextPaint.setTextSize(toPx(12));
		valueTextPaint.setTextAlign(Paint.Align.CENTER);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);

		lineWidth = toPx(3);
		
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(0xffff6060);
		pointPaint.setStrokeWidth(toPx(10));
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setColor(0xffffffff);
		innerPaint.setStrokeWidth(toPx(2));
		
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint.setColor(0xffffffff);
		gradientPaint.setStrokeWidth(toPx(8));

		// The capacity of 6 is only an initial size; the list grows with the number of values.
		points = new ArrayList<Point>(6);

		linePath = new Path();
		pathMeasure = new PathMeasure();
		segmentPath = new Path();
		fillPath = new Path();
		chartRect = new Rect();
		plotRect = new Rect();
	}

	/**
	 * Rounds half up. For example, 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
	 */
	private int toPx(int dp) {
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 将动画时长限制在合理范围中
	 */
	public PolylineChartView setAnimDuration(int duration) {
		// Durations under 600 ms are raised to 600. The value only affects animators started by
		// later setData calls.
		this.animDuration = (duration < 600) ? 600 : duration;
		return this;
	}

	/**
	 * 设置折线图的数值和绘图时间
	 */
	public void setValuesWithTimes(float[] vals, long[] times) {
		// Empty or mismatched arrays are ignored, so the previous chart stays in place.
		if (vals == null || times == null || vals.length <= 0 || vals.length != times.length) {
			return;
		}
		if (dateFormat == null) {
			// The formatter is created once and reused, giving a month/day label for each time.
			dateFormat = new SimpleDateFormat("M/d");
		}
		String[] its = new String[times.length];
		for (int i = 0; i < times.length; i++) {
			// Times are treated as seconds since the epoch and scaled to milliseconds for Date.
			its[i] = dateFormat.format(new Date(times[i] * 1000));
		}
		setData(vals, its);
	}

	/**
	 * 直接设置折线图数值，有动画效果
	 */
	public void setData(float[] vals, String[] its) {
		if (vals == null || its == null || vals.length <= 0 || vals.length != its.length) {
			return;
		}
		this.values = vals;
		this.labels = its;

		// A single value gets no animator, because onDraw's one-point branch does not read
		// animatedFraction.
		if (values.length > 1) {
			ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
			anim.setDuration(animDuration);
			anim.addUpdateListener(this);
			anim.start();
		}
		// Layout leads to onMeasure and updatePoints, which map the new values against the current
		// plotRect. Without this, the points would stay those of the old data.
		requestLayout();
	}

	public PolylineChartView setLineWidth(int lineWidth) {
		this.lineWidth = toPx(lineWidth);
		return this;
	}

	public PolylineChartView setPointRadius(int pointRadius) {
		this.pointRadius = toPx(pointRadius);
		return this;
	}

	public PolylineChartView setLabelTextSize(int textSize) {
		this.labelTextSize = toPx(textSize);
		return this;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Each frame stores the fraction and schedules onDraw, which reveals that share of the
		// path length.
		animatedFraction = (Float) animation.getAnimatedValue();
		postInvalidate();
	}

	/**
	 * Rebuilds points and linePath from values and plotRect. It must run after plotRect is set,
	 * which is why onMeasure calls it.
	 */
	private void updatePoints() {
		if (values == null || values.length == 0) {
			return;
		}
		//这儿如果data 为空的话，就不加载了
		linePath.reset();
		points.clear();
		
		if (values.length == 1) {
			// One value is placed in a 20-wide band just above it. For example, 45 gives
			// (int)(65/20) = 3, so max is 60 and min is 40, and the point sits a quarter of the
			// plot height above the bottom, at plotRect.left.
			int max = (int) ((values[0] + 20f) / 20f) * 20;
			int min = max - 20;
			if(max == values[0]){
				max += 20;
				min -= 20;
			}
			// 计算放大比例
			float kHeight = (plotRect.bottom - plotRect.top) * 1.0f / (max - min);
			int left = plotRect.left;
			int top = plotRect.bottom - (int) ((values[0] - min) * kHeight);
			Point point = new Point(left, top);
			points.add(point);
			return;
		}

		// 获取数值的峰值
		int max = (int) Math.ceil(values[0]);
		int min = (int) Math.floor(values[0]);
		// A new maximum cannot also be a new minimum, so the else branch loses nothing.
		for (int i = 1; i < values.length; i++) {
			if (values[i] > max) {
				max = (int) Math.ceil(values[i]);
			} else if (values[i] < min) {
				min = (int) Math.floor(values[i]);
			}
		}
		log("max = " + max + "; min = " + min);
		// The range is widened outward to multiples of 20. For example, values {33, 58, 71} give
		// 20..80, and 58 then sits (58 − 20) / 60 ≈ 63% up from plotRect.bottom. For negative
		// values, floor(-7 / 20) gives -20.
		max = ((int) Math.ceil(max / 20f)) * 20;
		min = ((int) Math.floor(min / 20f)) * 20;

		int left, top;

		// 计算放大比例
		float kHeight = (plotRect.bottom - plotRect.top) * 1.0f / (max - min);
		// There are n − 1 gaps, so the first point lands on plotRect.left and the last on
		// plotRect.right. With three values, x is at the left edge, the centre and the right edge.
		float kWidth = (plotRect.right - plotRect.left) * 1.0f / (values.length - 1);

		// 计算坐标点
		for (int i = 0; i < values.length; i++) {
			// 绘制路线按照绘图顺序进行
			left = (int) (kWidth * i) + plotRect.left;
			// top = bottom - 目标高度
			top = plotRect.bottom - (int) ((values[i] - min) * kHeight);
			Point point = new Point(left, top);
			points.add(point);
			if (i == 0) {
				linePath.moveTo(left, top);
			} else {
				linePath.lineTo(left, top);
			}
		}

		// The length is measured once per layout so that each frame only multiplies it by the
		// fraction.
		pathMeasure.setPath(linePath, false);
		pathLength = pathMeasure.getLength();
	}

	/**
	 * @return 当前值转换为字符串
	 */
	private String format(float value) {
		// Whole values drop the decimal part: 12.0 prints as "12", while 12.5 stays "12.5".
		int intVal = (int) value;
		if (intVal == value) {
			return intVal + "";
		}
		return value + "";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		linePaint.setStrokeWidth(2.0f);
		linePaint.setColor(0xffff6060);
		// With no points, the empty state is drawn around chartRect.bottom / 2. It has five
		// markers spaced (width − 20) / 4 apart, from x = 10 to x = width − 10.
		if (points.size() == 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.abilitys_empty_icon);
			canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2, chartRect.bottom / 2 - bitmap.getHeight() - 20, linePaint);
			linePaint.setStrokeWidth(toPx(3));
			linePaint.setColor(0xffff6060);
			canvas.drawLine(0, chartRect.bottom / 2, getWidth(), chartRect.bottom / 2, linePaint);
			int distence = (getWidth() - 20) / 4;
			for (int i = 0; i < 5; i++) {
				canvas.drawCircle(distence * i + 10, chartRect.bottom / 2, 10f, pointPaint);
				canvas.drawCircle(distence * i + 10, chartRect.bottom / 2, 6f, innerPaint);
			}
			axisTextPaint.setTextSize(28);
			axisTextPaint.setColor(0xffff6060);
			axisTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(getResources().getString(R.string.tk_ablity_weak_empty), plotRect.centerX(), getHeight() / 2+60, axisTextPaint);
			return;
		}
		// One point is drawn at once, with no animation, and its label baseline is 12 px above the
		// bottom.
		if (points.size() == 1) {
			axisTextPaint.setTextSize(labelTextSize);
			axisTextPaint.setTextAlign(Paint.Align.CENTER);
			Point point = points.get(0);
			
			canvas.drawCircle(point.x, point.y, 10f, pointPaint);
			canvas.drawCircle(point.x, point.y, 6f, innerPaint);
			
			canvas.drawText(values[0] + "", point.x, point.y - 20, valueTextPaint);
			canvas.drawText(labels[0], point.x, viewHeight - 12, axisTextPaint);
			return;
		}

		/***** 计算绘制路线 ****/
		linePaint.setStrokeWidth(toPx(3));
		linePaint.setColor(lineColor);
		segmentPath.reset();
		// The revealed length is the fraction of the whole. For example, a 900 px path at a
		// fraction of 0.5 shows its first 450 px.
		float tp1 = pathLength * animatedFraction;
		pathMeasure.getSegment(0, tp1, segmentPath, true);
		// 根据线的动画效果绘制
		canvas.drawPath(segmentPath, linePaint);

		/*** 绘制渐变背景色 ****/
		// 获取第一个点的x坐标
		Point point = points.get(0);
		float[] xyTangent = new float[] { 0.0f, 0.0f };
		// Finds the tip of the revealed line. Its x bounds the fill and decides which markers are
		// shown.
		pathMeasure.getPosTan(tp1, xyTangent, null);
		fillPath.reset();
		// At fraction 0 the tip x equals the first point's x, so no fill is drawn.
		if (xyTangent[0] > point.x) {
			fillPath.set(segmentPath);
			// 顺时针绘制，开始绘制背景
			fillPath.lineTo(xyTangent[0], plotRect.bottom);
			fillPath.lineTo(plotRect.left, plotRect.bottom);
			fillPath.lineTo(plotRect.left, point.y);
			//绘制渐变色
			LinearGradient linearGradient = new LinearGradient(0, 0, 0, plotRect.bottom, new int[] { 0xf0fe806d, getResources()
					.getColor(R.color.white)  }, null, Shader.TileMode.MIRROR);
			gradientPaint.setShader(linearGradient);
			canvas.drawPath(fillPath, gradientPaint);
		}

		/**** 标点数值说明 ****/
		axisTextPaint.setTextAlign(Paint.Align.CENTER);
		axisTextPaint.setTextSize(labelTextSize);
		for (int i = 0, count = points.size(); i < count; i++) {
			point = points.get(i);
			// The 1 px allowance absorbs the float error of the measured tip, so a marker appears
			// as soon as the line reaches it.
			if (point.x <= xyTangent[0] + 1) {
				canvas.drawCircle(point.x, point.y, pointRadius, pointPaint);
				canvas.drawCircle(point.x, point.y, pointRadius - 4, innerPaint);
				canvas.drawText(format(values[i]), point.x, point.y - 20, valueTextPaint);
				canvas.drawText(labels[i], point.x, viewHeight - 32, axisTextPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// chartRect is the view minus the fixed margins and the vertical padding.
		chartRect.set(horizontalMargin, topMargin + getPaddingTop(), viewWidth - horizontalMargin, viewHeight
				- bottomMargin - getPaddingBottom());
		// The plot area sits 20 raw px above the chart bottom and horizontalMargin − 20 px below
		// its top, which leaves room for value text above the points and labels below. At density
		// 2, horizontalMargin is 40, so the plot top is 20 px under the chart top.
		plotRect.set(chartRect.left, chartRect.top + horizontalMargin - 20, chartRect.right, chartRect.bottom - 20);
		// Recomputing here keeps the points in step with every size change and with each setData's
		// requestLayout.
		updatePoints();
	}
}
