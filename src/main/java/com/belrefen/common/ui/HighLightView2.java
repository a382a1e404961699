/*
 * Runs a step-by-step guide overlay. show() adds this full-screen view to the target's root view.
 * Each step is painted into one bitmap that fills the screen with the background colour, erases
 * the target's area, draws an arrow image, and adds a white-outlined rounded box with white label
 * text centred across the root. Chained setters fill parallel per-step arrays, which refreshStep
 * reads at currentIndex. A tap that starts and ends inside the box advances the step, or removes
 * the overlay after the last step.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.common.R;

/**
 * 气泡高亮引导控件
 */
public class HighLightView2 extends View {

	private final Context context;
	private final Paint paint;
	private static final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	private View rootView;

	private Bitmap arrowBitmap;
	private RectF bubbleRect;

	/**
	 * 蒙版Bitmap
	 */
	private Bitmap maskBitmap;

	/**
	 * 按钮文本
	 */
	private String buttonText;
	/**
	 * 文本坐标
	 */
	private float textX;
	private float textY;
	private OnClickListener clickListener;

	private int bgColor;

	/**
	 * 标记是否接收了单击事件
	 */
	private boolean touchStarted;
	/**
	 * 抠区圆角
	 */
	private int cornerRadius;
	/**
	 * 箭头
	 * 1 下  2 上
	 */
	private int arrowDirection;
	private int centerX;
	private int centerY;
	private int halfWidth;

	/**
	 * Per-step gap in dp from the target to the label baseline; the default direction reads it
	 * unchecked, so it needs an entry for every step.
	 */
	private int[] textOffsets;
	/**
	 * Per-step horizontal shift in pixels that moves only the arrow; the label and the box stay
	 * centred on the root.
	 */
	private int[] xOffsets;
	private int[] arrowDirections;

	private Rect highlightRect = new Rect();
	private int currentIndex = 0;
	private int[] imageResIds;
	/**
	 * No setter assigns texts, cornerRadii or arrowDirections, so refreshStep always falls back to
	 * the default label, a square cutout and direction 1.
	 */
	private String[] texts;
	private int[] cornerRadii;
	private View[] targetViews;
	/**
	 * 处理完成后，当前操作指向的 View
	 */
	private View targetView;

	public HighLightView2(Context context) {
		super(context);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dp2px(this.context, 16));
		bgColor = getResources().getColor(R.color.bg_pop);
		setFilterTouchesWhenObscured(false);
	}

	/**
	 * Rounds to the nearest pixel: 20dp at density 1.5 is 30 + 0.5, truncated to 30.
	 */
	private int dp2px(Context context, float dpValue) {
		final float dd = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * dd + 0.5f);
	}

	/**
	 * Strict bounds: a touch exactly on the box edge misses.
	 */
	private boolean hitTestBubble(PointF ptxy) {
		return (ptxy.x > this.bubbleRect.left && ptxy.x < this.bubbleRect.right)
				&& (ptxy.y > this.bubbleRect.top && ptxy.y < this.bubbleRect.bottom);
	}

	/**
	 * Rebuilds the whole frame for currentIndex into a new maskBitmap and recomputes bubbleRect,
	 * which onTouchEvent then tests.
	 */
	private void refreshStep() {
		targetView = targetViews[currentIndex];
		//获得按钮文本
		buttonText = texts != null && texts.length > 0 ? texts[currentIndex] : "知道了";
		//设置箭头X轴偏移
		int xOffset = 0;
		if (xOffsets != null && xOffsets.length > 0) {
			xOffset = xOffsets[currentIndex];
		}
		//圆角半径
		if (cornerRadii != null && cornerRadii.length > 0) {
			cornerRadius = dp2px(context, cornerRadii[currentIndex]);
		} else {
			cornerRadius = 0;
		}
		arrowBitmap = BitmapFactory.decodeResource(getResources(), imageResIds[currentIndex]);

		if (arrowDirections != null && arrowDirections.length > 0) {
			arrowDirection = arrowDirections[currentIndex];
		} else {
			arrowDirection = 1;
		}

		//获取根布局左上角坐标
		int[] rootViewLoc = new int[2];
		// Window positions minus the root's give root-relative bounds: a 300×100 target at (0,
		// 600) under a root at (0, 60) spans top 540 to bottom 640.
		rootView.getLocationInWindow(rootViewLoc);

		//获取目标View左上角坐标
		int[] hostViewLoc = new int[2];
		targetView.getLocationInWindow(hostViewLoc);

		final int heightHalf = targetView.getHeight() / 2;
		final int widthHalf = targetView.getWidth() / 2;
		halfWidth = (int) (targetView.getWidth() * (1.0f / 3));
		centerX = hostViewLoc[0] - rootViewLoc[0] + widthHalf;
		centerY = hostViewLoc[1] - rootViewLoc[1] + heightHalf;

		//目标View区域的左上右下坐标
		float left = hostViewLoc[0] - rootViewLoc[0];
		float right = hostViewLoc[0] - rootViewLoc[0] + targetView.getWidth();
		float top = hostViewLoc[1] - rootViewLoc[1];
		float bottom = hostViewLoc[1] - rootViewLoc[1] + targetView.getHeight();

		//创建一个和根布局同大小的mask bitmap
		maskBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
		//在上面创建canvas
		Canvas bitmapCanvas = new Canvas(maskBitmap);
		//填充颜色
		bitmapCanvas.drawColor(bgColor);
		//设置镂空Xfermode
		paint.setXfermode(xfermode);
		//镂空目标View区域
		bitmapCanvas.drawRoundRect(new RectF(left, top, right, bottom), cornerRadius, cornerRadius, paint);
		// Reset right after the cutout, or the arrow, outline and text would erase the mask
		// instead of painting on it.
		paint.setXfermode(null);

		//画上箭头
		float x = (rootView.getWidth() - arrowBitmap.getWidth()) / 2 + xOffset;
		float y = 0;
		if (arrowDirection == 1) { //下
			// For direction 1, the arrow starts 20dp below the target's bottom edge.
			y = hostViewLoc[1] + targetView.getHeight() + dp2px(context,20);
		} else if (arrowDirection == 2) { //上
			y = hostViewLoc[1] - arrowBitmap.getHeight();
		}
		bitmapCanvas.drawBitmap(arrowBitmap, x, y, paint);

		//目标View中心附近的区域
		highlightRect.set(centerX - halfWidth, centerY - heightHalf, centerX + halfWidth, centerY + heightHalf);

		//文本位置
		textX = (rootView.getWidth() - paint.measureText(buttonText)) / 2 ;
		// Baseline for direction 1 at density 3 with offset 10: bottom + (10 + 10) × 3 = bottom +
		// 60.
		if (arrowDirection == 1) { //下
			textY = bottom + dp2px(context, textOffsets[currentIndex] + 10);
		} else if (arrowDirection == 2) { //上
			textY = top - dp2px(context, textOffsets[currentIndex] - 10);
		}

		int fontBottom = paint.getFontMetricsInt().bottom;
		int fontTop = paint.getFontMetricsInt().top;
		// Half the sum of font top (negative) and font bottom gives the text's middle relative to
		// the baseline; the box is 40dp tall around it.
		int middleY = (fontBottom + fontTop) / 2;
		float bubbleCenterY = textY + middleY;
		float bubbleTop = bubbleCenterY - dp2px(context, 20);
		float bubbleBottom = bubbleCenterY + dp2px(context, 20);
		// The box is 120dp wide, centred on half the root width with no offset applied.
		bubbleRect = new RectF(rootView.getWidth() / 2 - dp2px(context, 60), bubbleTop, rootView.getWidth() / 2 + dp2px(context, 60), bubbleBottom);

		//文本边框
		paint.setColor(Color.WHITE);
		// A 2px white stroke outlines the box, and the label is then drawn while the style is
		// still STROKE.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		bitmapCanvas.drawRoundRect(bubbleRect, dp2px(context,20), dp2px(context,20), paint);

		paint.setColor(getResources().getColor(R.color.white));
		bitmapCanvas.drawText(buttonText, textX, textY , paint);

		// Restored because the next step's cutout uses the same paint; left at STROKE, it would
		// erase only an outline.
		paint.setStyle(Paint.Style.FILL);
	}

	public HighLightView2 setClickListener(OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public HighLightView2 setImageResIds(int[] ids) {
		this.imageResIds = ids;
		return this;
	}

	public HighLightView2 setTargetViews(View[] targetViews) {
		this.targetViews = targetViews;
		return this;
	}

	/**
	 * targetViews and imageResIds must be set first; posting defers the build to a later turn of
	 * the target's message queue.
	 */
	public void show() {
		targetView = targetViews[currentIndex];
		targetView.post(new Runnable() {

			@Override
			public void run() {
				//targetView的RootView就是页面的根布局
				rootView = targetView.getRootView();
				// refreshStep runs before addView so maskBitmap exists before the first onDraw; a
				// root that is not a ViewGroup gets no overlay.
				refreshStep();
				if (rootView instanceof ViewGroup) {
					//添加到页面
					ViewGroup root = (ViewGroup) rootView;
					root.addView(HighLightView2.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
		});

	}

	public HighLightView2 setTextOffsets(int[] offsets) {
		this.textOffsets = offsets;
		return this;
	}

	public HighLightView2 setXOffsets(int[] xOffsets) {
		this.xOffsets = xOffsets;
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(maskBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (hitTestBubble(new PointF(event.getX(), event.getY()))) {
					touchStarted = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touchStarted) {
					if (hitTestBubble(new PointF(event.getX(), event.getY()))) {
						if (clickListener != null) {
							// Advancing needs a click listener to be set; on the last step, judged
							// by the length of imageResIds, the overlay removes itself.
							if (currentIndex == imageResIds.length - 1) {
								ViewGroup vg = (ViewGroup) getParent();
								vg.removeView(HighLightView2.this);
							} else {
								currentIndex++;
								refreshStep();
								invalidate();
							}
						}
					}
					touchStarted = false;
					return true;
				}
				break;
		}

		// Returns true for every event, so the overlay consumes all touches.
		return true;
	}

}
