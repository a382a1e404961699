/*
 * Draws a two-pixel vertical divider down the middle of the view: a line in the left colour just
 * left of centre, and a line in the right colour beside it. The colours default to opaque black
 * and a grey, and setColors can replace them.
 */
package com.belrefen.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BarrierView extends View {

	private Paint paint;
	private int leftColor, rightColor;

	public BarrierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private final void initPaint() {
		paint = new Paint();
		setColors(0xFF000000, 0xFF575961);
	}

	public final void setColors(int left, int right) {
		leftColor = left;
		rightColor = right;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// For a width of 10, hw is 4, so the two lines land at x 4 and x 5.
		int hw = (getWidth() >> 1) - 1;
		int vh = getHeight();
		paint.setColor(leftColor);
		canvas.drawLine(hw, 0, hw, vh, paint);
		paint.setColor(rightColor);
		canvas.drawLine(hw + 1, 0, hw + 1, vh, paint);
	}
}
