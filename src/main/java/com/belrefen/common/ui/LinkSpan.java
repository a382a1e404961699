package com.belrefen.common.ui;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn in a given color and pixel size without an underline. The TextView needs
 * LinkMovementMethod for taps to arrive.
 */
public class LinkSpan extends ClickableSpan {

    private final int color;
    private final float textSizePx;
    private final View.OnClickListener listener;

    public LinkSpan(int color, float textSizePx, View.OnClickListener listener) {
        this.color = color;
        this.textSizePx = textSizePx;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setTextSize(textSizePx);
        ds.setUnderlineText(false);
    }
}
