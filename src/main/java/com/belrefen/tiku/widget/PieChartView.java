/*
 * Draws an animated pie chart, one slice per data value, starting at 12 o'clock and going
 * clockwise. setDatas turns the values into angle slices and starts a ValueAnimator that moves
 * animatedSweep from 0 to 360. onDraw draws each slice that fits entirely within the current
 * sweep, plus part of the first one that does not, so the pie grows around the circle. onMeasure
 * sets the square bounding box that every arc is drawn in.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.belrefen.tiku.R;

import java.text.NumberFormat;

public class PieChartView extends View implements AnimatorUpdateListener {
	private int measuredHeight;
	private int measuredWidth;

	/**
	 * 圆形使用矩形包围，该参数指定用于构建矩形的正方向
	 */
	private RectF bounds;

	/**
	 * 可用颜色集合，依次用于绘制各扇形
	 */
	private static final int[] colors = { 0xffffb6b2, 0xffffe98f, 0xffffd949, 0xffffcb00, 0xfffeb900, 0xfffeb000 };

	/**
	 * 圆心
	 */
	private PointF center;

	private Paint fillPaint, strokePaint;

	private float density;

	/**
	 * 动画总时长
	 */
	private int animationDuration = 600;

	/**
	 * 总比例——数据总值
	 */
	private float[] datas;
	/**
	 * 展示圆形比例
	 */
	private float animatedSweep;

	/**
	 * 显示比率字体大小
	 */
	private int labelTextSize;

	/**
	 * 半径
	 */
	private float radius;

	private PathMeasure pathMeasure;

	private Path arcPath;

	/**
	 * 饼切块——每个百分比
	 */
	private PieSlice[] slices;

	public PieChartView(Context context) {
		super(context);
		initPaints(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * 计算个百分比
	 */
	private void computeSlices() {
		if (null == datas || datas.length <= 0) {
			slices = null;
			return;
		}

		int length = datas.length;
		slices = new PieSlice[length];
		// -90 degrees is 12 o'clock in Canvas arc angles, which run clockwise from 3 o'clock.
		float startAngle = -90f;
		float total = 0f;
		for (float f : datas) {
			total += f;
		}
		for (int i = 0; i < length; i++) {
			// Example: datas {1, 3} gives total 4. The first slice has ratio 0.25 and sweeps 90
			// degrees (from -90 to 0), and the second has ratio 0.75 and sweeps 270 (from 0 to
			// 270). A total of zero makes every ratio 0/0, which is NaN.
			float ratio = datas[i] / total;
			logMessage("computeData: ratio = " + ratio);
			float sweepAngle = 360 * ratio;
			slices[i] = new PieSlice(startAngle, startAngle + sweepAngle, sweepAngle, ratio);
			startAngle += sweepAngle;
		}
	}

	private void initPaints(Context context) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;

		labelTextSize = dpToPx(14);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(colors[0]);

		bounds = new RectF();

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.YELLOW);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);

		center = new PointF();

		arcPath = new Path();
		pathMeasure = new PathMeasure();
	}

	@SuppressWarnings("unused")
	private void logMessage(String msg) {
	}

	private int dpToPx(int dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 2.5, 14dp is 35.5,
		// which becomes 35.
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * 设置-绘制动画时长
	 * 
	 * @param animationDuration
	 */
	public PieChartView setAnimationDuration(int animationDuration) {
		final int minDuration = 600;
		// Values below 600 ms are raised to 600. Only animations started by later setDatas calls
		// use the new length. Returns this so calls can be chained.
		this.animationDuration = (animationDuration < minDuration ? minDuration : animationDuration);
		return this;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		animatedSweep = (Float) animation.getAnimatedValue();
		// postInvalidate only schedules a redraw, so onDraw sees the latest animatedSweep on the
		// next frame.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == slices || slices.length <= 0) {
			return;
		}

		int length = slices.length;
		float startAngle = -90f;
		float accumulatedAngle = 0;
		for (int i = 0; i < length; i++) {
			boolean breakDraw = false;
			fillPaint.setColor(colors[i % colors.length]);
			// Example: slices of 90 and 270 degrees with animatedSweep at 200. The first slice
			// fits and is drawn in full, then the second gets only the remaining 110 degrees and
			// the loop stops.
			if (accumulatedAngle + slices[i].sweepAngle <= animatedSweep) {
				canvas.drawArc(bounds, startAngle, slices[i].sweepAngle, true, fillPaint);
				startAngle += slices[i].sweepAngle;
				accumulatedAngle += slices[i].sweepAngle;
			} else {
				canvas.drawArc(bounds, startAngle, animatedSweep - accumulatedAngle, true, fillPaint);
				breakDraw = true;
			}
			strokePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(center.x, center.y, 0, strokePaint);

			if (breakDraw) {
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();

		float cx = measuredWidth / 2f;
		float cy = measuredHeight / 2f;
		// The pie is a square the size of the smaller side, centred in the view. For 400x300, size
		// is 300 and bounds run from x 50 to 350 and y 0 to 300. size / 2 is integer division, so
		// an odd size loses half a pixel.
		int size = Math.min(measuredWidth, measuredHeight);
		bounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		center.set(cx, cy);
		radius = size / 2f;

		arcPath.reset();
		arcPath.addArc(bounds, -90, 270);
		pathMeasure.setPath(arcPath, false);
	}

	/**
	 * 给定总比例——数据总值
	 * 
	 * @param data
	 */
	public void setDatas(float[] data) {
		// Null or empty input skips both slice computation and animation, so the slices from a
		// previous call are left in place. Every non-empty call restarts the sweep from 0.
		datas = data;
		if (null != datas && datas.length > 0) {
			computeSlices();
			ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
			animator.setDuration(animationDuration);
			animator.addUpdateListener(this);
			animator.start();
		}
	}

	/**
	 * 扇形百分比内部类
	 */
	class PieSlice {
		/**
		 * PieSlice is an inner class because its paints read the view's resources and
		 * labelTextSize. startAngle and endAngle are in Canvas degrees, starting from -90.
		 */
		float startAngle, endAngle, sweepAngle;

		/**
		 * 占总值的比例
		 */
		private float ratio;
		private float centerX, centerY; // 矩形中心点坐标
		private Paint textPaint, borderPaint;
		private NumberFormat numberFormat;
		private Path path;

		public PieSlice(float startAngle, float endAngle, float sweepAngle, float ratio) {
			this.startAngle = startAngle;
			this.endAngle = endAngle;
			this.sweepAngle = sweepAngle;
			this.ratio = ratio;

			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(getResources().getColor(R.color.white));
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(4);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(labelTextSize);
			textPaint.setColor(getResources().getColor(R.color.white));

			path = new Path();
			numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setMaximumFractionDigits(1);

			logMessage("centerX = " + centerX + "; centerY = " + centerY);
		}
	}
}
