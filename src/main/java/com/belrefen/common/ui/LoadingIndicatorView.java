/*
 * Draws a looping loading indicator: two 270° wedges rotate in opposite directions around the
 * centre while a dot slides from the right edge to the middle and fades. The inner IndicatorDrawer
 * owns four 650ms value animators; each update stores its current value and requests a redraw.
 * onDraw then paints the arcs and the dot from those values. The animators start on first layout
 * and are cancelled on detach, and the started flag keeps them from starting twice.
 */
package com.belrefen.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LoadingIndicatorView extends View {

	Paint paint;

	IndicatorDrawer drawer;

	/**
	 * True while the animators run; cleared on detach so a reattach can restart them.
	 */
	private boolean started;
	int color;

	public LoadingIndicatorView(Context context) {
		super(context);

		initPaint();
	}

	public LoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaint();
	}

	public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
	}

	/**
	 * Density is cast to int before multiplying, so density 2.75 gives 2 × 72 = 144 for the
	 * default size.
	 */
	private int dp2px(int dp) {
		return ((int) getContext().getResources().getDisplayMetrics().density) * dp;
	}

	/**
	 * EXACTLY takes the spec size, AT_MOST caps the default (144 against 100 gives 100), and any
	 * other mode keeps the default.
	 */
	private int measureSize(int defaultSize, int measureSpec) {
		int result = defaultSize;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private void initPaint() {
		color = 0xffffffff;
		paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		drawer = new IndicatorDrawer();
	}

	void start() {
		drawer.startAnimations();
	}

	void drawIndicator(Canvas canvas) {
		drawer.draw(canvas, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawIndicator(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Started at first layout, because the dot range reads getWidth(), which is 0 before
		// layout. Later size changes do not update that range.
		if (!started) {
			started = true;
			start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Restarts after a detach; the first start still waits for layout.
		if (!started && getWidth() > 0) {
			started = true;
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		drawer.stopAnimations();
		started = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(dp2px(72), widthMeasureSpec);
		int height = measureSize(dp2px(72), heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	class IndicatorDrawer {

		private int alpha;
		private float dotX;

		private float startRotation;
		private float endRotation;

		private final List<ValueAnimator> animators = new ArrayList<>();

		/**
		 * Each wedge is 270° with useCenter set, so it is drawn as a pie slice; the two start 90°
		 * apart and swing between 0° and ±45°.
		 */
		private void drawArcs(Canvas canvas, Paint paint) {
			int centerX = getWidth() / 2;
			int centerY = getHeight() / 2;

			canvas.save();
			canvas.translate(centerX, centerY);
			canvas.rotate(startRotation);
			paint.setAlpha(255);
			// The oval spans the centre offsets divided by 1.7, so a 144×144 view gets a radius of
			// about 42px.
			canvas.drawArc(new RectF(-centerX / 1.7f, -centerY / 1.7f, centerX / 1.7f, centerY / 1.7f), 0, 270, true,
					paint);
			canvas.restore();

			canvas.save();
			canvas.translate(centerX, centerY);
			canvas.rotate(endRotation);
			paint.setAlpha(255);
			canvas.drawArc(new RectF(-centerX / 1.7f, -centerY / 1.7f, centerX / 1.7f, centerY / 1.7f), 90, 270, true,
					paint);
			canvas.restore();
		}

		private void drawDot(Canvas canvas, Paint paint) {
			// Integer division: a 144px width gives a 13px dot radius.
			float circleSize = getWidth() / 11;
			paint.setAlpha(alpha);
			canvas.drawCircle(dotX, getHeight() / 2, circleSize, paint);
		}

		public void startAnimations() {

			// The dot's range is fixed here from the current width: at 144px it slides from 131 to
			// 72 and repeats.
			float circleSize = getWidth() / 11;
			ValueAnimator anim = ValueAnimator.ofFloat(getWidth() - circleSize, getWidth() / 2);
			anim.setDuration(650);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(ValueAnimator.INFINITE);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					dotX = (float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			animators.add(anim);
			anim.start();

			// Alpha falls from 255 to 122 in step with the dot's slide, then jumps back with it.
			anim = ValueAnimator.ofInt(255, 122);
			anim.setDuration(650);
			anim.setRepeatCount(ValueAnimator.INFINITE);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					alpha = (int) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			animators.add(anim);
			anim.start();

			// Going 0 → 45 → 0 returns each cycle to the rest angle, so the repeats join without a
			// jump.
			anim = ValueAnimator.ofFloat(0, 45, 0);
			anim.setDuration(650);
			anim.setRepeatCount(ValueAnimator.INFINITE);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					startRotation = (float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			animators.add(anim);
			anim.start();

			anim = ValueAnimator.ofFloat(0, -45, 0);
			anim.setDuration(650);
			anim.setRepeatCount(ValueAnimator.INFINITE);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					endRotation = (float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			animators.add(anim);
			anim.start();
		}

		/**
		 * Cancelling and then clearing lets a later start build a fresh set without leaving old
		 * animators running.
		 */
		public void stopAnimations() {
			for (ValueAnimator animator : animators) {
				animator.cancel();
			}
			animators.clear();
		}

		/**
		 * The arcs reset alpha to 255 each frame before drawDot applies the animated alpha, so the
		 * fade affects only the dot.
		 */
		public void draw(Canvas canvas, Paint paint) {
			drawArcs(canvas, paint);
			drawDot(canvas, paint);
		}
	}
}
