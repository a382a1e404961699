/*
 * Runs a step-by-step guide overlay. show() adds this full-screen view to the target's root view.
 * Each step is painted into one bitmap that covers the screen in the background colour, cuts a
 * rounded hole over that step's target, and adds an arrow image and a white pill with a label. The
 * chained setters fill parallel per-step arrays, and refreshStep reads them at currentIndex. A tap
 * that starts and ends inside the pill moves to the next step, or on the last step removes the
 * overlay.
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
public class HighLightView extends View {

	private final Context context;
	private final Paint paint;
	/**
	 * DST_OUT erases the destination wherever the source is drawn, which is how the cutout becomes
	 * see-through.
	 */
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
	 * Per-step gap in dp between the target and the label baseline; it is read without a null
	 * check for directions 1 and 2, so it needs an entry for every step.
	 */
	private int[] textOffsets;
	private int[] xOffsets;
	private int[] arrowDirections;

	private Rect highlightRect = new Rect();
	/**
	 * Indexes every per-step array at once, so any non-empty optional array needs an entry for
	 * each step.
	 */
	private int currentIndex = 0;
	private int[] imageResIds;
	private String[] texts;
	private int[] cornerRadii;
	private View[] targetViews;
	/**
	 * 处理完成后，当前操作指向的 View
	 */
	private View targetView;

	public HighLightView(Context context) {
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
	 * Rounds to the nearest pixel: 10dp at density 1.75 is 17.5 + 0.5, truncated to 18.
	 */
	private int dp2px(Context context, float dpValue) {
		final float dd = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * dd + 0.5f);
	}

	private boolean hitTestBubble(PointF ptxy) {
		return (ptxy.x > this.bubbleRect.left && ptxy.x < this.bubbleRect.right)
				&& (ptxy.y > this.bubbleRect.top && ptxy.y < this.bubbleRect.bottom);
	}

	/**
	 * Rebuilds everything for currentIndex into a fresh maskBitmap; a null or empty optional array
	 * falls back to a fixed default label, no corner rounding, or direction 1.
	 */
	private void refreshStep() {
		targetView = targetViews[currentIndex];
		//获得按钮文本
		buttonText = texts != null && texts.length > 0 ? texts[currentIndex] : "知道了";
		//设置文字X轴偏移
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
		// Subtracting the root's window position makes the cutout root-relative: a 200×80 target
		// at (100, 400) under a root at (0, 75) gives left 100, top 325, right 300, bottom 405.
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
		// Cleared right after the cutout; otherwise the arrow, bubble and label would also erase
		// the mask.
		paint.setXfermode(null);

		//画上箭头
		float x = (rootView.getWidth() - arrowBitmap.getWidth()) / 2 + xOffset;
		float y = 0;
		if (arrowDirection == 1) { //下
			y = hostViewLoc[1] + targetView.getHeight();
		} else if (arrowDirection == 2) { //上
			y = hostViewLoc[1] - arrowBitmap.getHeight();
		}
		bitmapCanvas.drawBitmap(arrowBitmap, x, y, paint);

		//目标View中心附近的区域
		highlightRect.set(centerX - halfWidth, centerY - heightHalf, centerX + halfWidth, centerY + heightHalf);

		//文本位置
		textX = (rootView.getWidth() - paint.measureText(buttonText)) / 2 + xOffset;
		// textY is the label baseline: offset 20 at density 2 puts it 60px below the target for
		// direction 1, or (20 − 10) × 2 = 20px above it for direction 2.
		if (arrowDirection == 1) { //下
			textY = bottom + dp2px(context, textOffsets[currentIndex] + 10);
		} else if (arrowDirection == 2) { //上
			textY = top - dp2px(context, textOffsets[currentIndex] - 10);
		}

		int fontBottom = paint.getFontMetricsInt().bottom;
		int fontTop = paint.getFontMetricsInt().top;
		// Font top is negative and bottom positive, so middleY moves from the baseline to the
		// middle of the text, which becomes the bubble's vertical centre.
		int middleY = (fontBottom + fontTop) / 2;
		float bubbleCenterY = textY + middleY;
		float bubbleTop = bubbleCenterY - dp2px(context, 20);
		float bubbleBottom = bubbleCenterY + dp2px(context, 20);
		// The bubble is 120dp by 40dp, centred on the root plus xOffset: on a 1080px root at
		// density 2 with no offset, x runs from 420 to 660.
		bubbleRect = new RectF(rootView.getWidth() / 2 - dp2px(context, 60) + xOffset, bubbleTop, rootView.getWidth() / 2 + dp2px(context, 60) + xOffset, bubbleBottom);

		//白色气泡
		paint.setColor(Color.WHITE);
		bitmapCanvas.drawRoundRect(bubbleRect, dp2px(context,20), dp2px(context,20), paint);

		paint.setColor(getResources().getColor(R.color.txt_color6));
		bitmapCanvas.drawText(buttonText, textX, textY , paint);

	}

	public HighLightView setClickListener(OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public HighLightView setImageResIds(int[] ids) {
		this.imageResIds = ids;
		return this;
	}

	public HighLightView setTargetViews(View[] targetViews) {
		this.targetViews = targetViews;
		return this;
	}

	public HighLightView setTexts(String[] texts) {
		this.texts = texts;
		return this;
	}

	/**
	 * targetViews and imageResIds must be set first; posting defers the build, so the target's
	 * size and position are read later rather than during the caller's code.
	 */
	public void show() {
		targetView = targetViews[currentIndex];
		targetView.post(new Runnable() {

			@Override
			public void run() {
				//targetView的RootView就是页面的根布局
				rootView = targetView.getRootView();
				// Built before addView so maskBitmap exists at the first onDraw; a root that is
				// not a ViewGroup never gets the overlay.
				refreshStep();
				if (rootView instanceof ViewGroup) {
					//添加到页面
					ViewGroup root = (ViewGroup) rootView;
					root.addView(HighLightView.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
		});

	}

	/**
	 * 设置圆角半径
	 *
	 * @param radii 单位（dp）
	 */
	public HighLightView setCornerRadii(int[] radii) {
		this.cornerRadii = radii;
		return this;
	}

	public HighLightView setArrowDirections(int[] directions) {
		this.arrowDirections = directions;
		return this;
	}


	public HighLightView setTextOffsets(int[] offsets) {
		this.textOffsets = offsets;
		return this;
	}

	public HighLightView setXOffsets(int[] xOffsets) {
		this.xOffsets = xOffsets;
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(maskBitmap, 0, 0, null);
	}

	/**
	 * A step counts as tapped only when down and up both land in the bubble; every event returns
	 * true, so the overlay consumes all touches.
	 */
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
							// Nothing advances unless a click listener is set; the last step is
							// judged by the length of imageResIds.
							if (currentIndex == imageResIds.length - 1) {
								ViewGroup vg = (ViewGroup) getParent();
								vg.removeView(HighLightView.this);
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

		return true;
	}

}
