/*
 * Custom view that draws a collapse/expand indicator bitmap centered in its bounds. Both bitmaps
 * are decoded once in the constructor. onDraw picks one by the expanded flag and scales it from
 * the full indicator source rectangle into a square of 15 dp less twice inset. A bitmap is drawn
 * only when highlighted is true; inset, highlighted and expanded start at 0 or false.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;

/**
 * 折叠/展开指示view.
 * 
 */
public final class ExamCallapseView extends View {
	/** 指示器bitmap. */
	private Bitmap indicatorBitmap;
	/** 展开状态的bitmap. */
	private Bitmap expandBitmap;
	/** 绘制区域. */
	private RectF drawRect;
	/**
	 * Source rectangle covering the whole indicator bitmap, reused in every onDraw.
	 */
	private Rect bounds = new Rect();

	/** 偏移量. */
	private int inset;
	/** 画笔. */
	private Paint paint;
	/** 是否绘制图标. */
	private boolean highlighted;

	/** 是否为展开状态. */
	private boolean expanded;

	public ExamCallapseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tk_group_indicator);
		expandBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tk_icon_expand);
		bounds.set(0, 0, this.indicatorBitmap.getWidth(),
				this.indicatorBitmap.getHeight());

		inset = 0;
		highlighted = false;
		expanded = false;

		paint = new Paint();
		paint.setColor(0xffffb457);
		// Anti-aliasing and bitmap filtering smooth the image when drawRect scales it.
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		drawRect = new RectF();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int w = getWidth();
		final int h = getHeight();
		if (highlighted) {
			// With inset 0 the side is 15 dp; each unit of inset takes 2 dp off it.
			final int size = AppUtils.dpToPx(getContext(),
					15 - inset - inset);
			// The shift binds looser than the minus, so this is (w - size) / 2; w 60, size 30 gives 15,
			// which centers the icon.
			final int left = w - size >> 1;
			final int top = h - size >> 1;
			bounds.width();
			// drawRect is reused across draws, so onDraw allocates nothing.
			drawRect.left = left;
			drawRect.top = top;
			drawRect.right = drawRect.left + size;
			drawRect.bottom = drawRect.top + size;
			canvas.drawBitmap(expanded ? expandBitmap : indicatorBitmap, bounds,
					drawRect, paint);
		} else {
			// Only positions drawRect on a 13 dp square; no bitmap is drawn on this branch.
			final int size = AppUtils.dpToPx(getContext(),
					13 - inset - inset);
			final int left = w - size >> 1;
			final int top = h - size >> 1;
			drawRect.left = left;
			drawRect.top = top;
			drawRect.right = drawRect.left + size;
			drawRect.bottom = drawRect.top + size;
		}
	}
}
