/*
 * Text button that paints its own rounded-rectangle background. onDraw picks the disabled, pressed
 * or normal color from the current state, fills a rounded rect over the whole view, and then lets
 * TextView draw the text on top. setPressed forces a redraw so the pressed color shows.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆角矩形背景文本按钮
 *
 */
public class RoundRectButton extends TextView {

    /**
     * 密度
     */
    private float density;

    /**
     * 一般场景颜色
     */
    private int normalColor;

    /**
     * 按压场景颜色
     */
    private int pressedColor;

    /**
     * 不可用场景颜色
     */
    private int disabledColor;

    /**
     * 圆角像素
     */
    private int cornerRadius;
    private RectF rect;
    private Paint paint;

    public RoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Must follow init, because setCorner multiplies by density, which is 0 until init sets
        // it.
        setCorner(20);
    }

    /**
     * 初始化配置
     */
    private final void init() {
        density = getContext().getResources().getDisplayMetrics().density;
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        // A transparent background leaves the rounded rect as the only fill.
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param normal   一般场景颜色
     * @param pressed  按压场景颜色
     * @param disabled 不可用场景颜色
     */
    public final void setColors(int normal, int pressed, int disabled) {
        // All three colors stay 0, which is fully transparent, until this method or setBgColor
        // sets them.
        normalColor = normal;
        pressedColor = pressed;
        disabledColor = disabled;
    }

    /**
     * 设置按钮圆角
     *
     * @param value 单位：dp
     */
    public final void setCorner(int value) {
        // 20 dp at density 2.0 gives 40 px; the cast truncates any fraction.
        cornerRadius = (int) (value * density);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Recomputed on each draw so the rect follows size changes.
        rect.set(0, 0, getWidth(), getHeight());
        if (!isEnabled()) {
            paint.setColor(disabledColor);
        } else {
            paint.setColor((isPressed()) ? pressedColor : normalColor);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        super.onDraw(canvas);
    }

    /**
     * 设置背景色
     *
     * @param color
     */
    public final void setBgColor(int color) {
        disabledColor = pressedColor = normalColor = color;
    }

    @Override
    public final void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Schedules onDraw so it reads the new isPressed state and switches colors.
        postInvalidate();
    }
}
