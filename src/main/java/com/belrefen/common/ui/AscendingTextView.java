package com.belrefen.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * Shows a number counting up from 0, alone or inside a string resource with one %s. The setters
 * chain and setNumber starts the count.
 * <p/>
 * The highlight is given in positions of the string resource where the %s counts as one
 * character standing for the whole number: in "共练习了%s道题", (4, 1) colors the number and
 * (4, 3) the number and "道题".
 */
public class AscendingTextView extends AppCompatTextView {

    private long duration = 1000;
    private String template;
    private int textSizePx;
    private int highlightStart = -1;
    private int highlightLength;
    private int highlightColor;
    private ValueAnimator animator;

    public AscendingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AscendingTextView setAnimDuration(long millis) {
        this.duration = millis;
        return this;
    }

    public AscendingTextView setTextRes(int resId) {
        this.template = getResources().getString(resId);
        return this;
    }

    /**
     * Size of the highlighted part, in pixels.
     */
    public AscendingTextView setTextSizePx(int px) {
        this.textSizePx = px;
        return this;
    }

    public AscendingTextView setHighlight(int start, int length, int color) {
        this.highlightStart = start;
        this.highlightLength = length;
        this.highlightColor = color;
        return this;
    }

    public AscendingTextView setNumber(int number) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(number == 0 ? 0 : duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Integer) animation.getAnimatedValue());
            }
        });
        show(0);
        animator.start();
        return this;
    }

    private void show(int value) {
        String number = String.valueOf(value);
        int placeholder = template == null ? -1 : template.indexOf("%s");
        if (placeholder < 0) {
            setText(number);
            return;
        }
        String text = template.substring(0, placeholder) + number + template.substring(placeholder + 2);
        SpannableString spannable = new SpannableString(text);
        if (highlightStart >= 0 && highlightLength > 0) {
            // Template positions count %s as one unit; units after it shift by the number's length.
            int units = text.length() - number.length() + 1;
            int endUnit = Math.min(highlightStart + highlightLength, units);
            int start = toTextIndex(highlightStart, placeholder, number.length());
            int end = toTextIndex(endUnit, placeholder, number.length());
            if (start < end) {
                spannable.setSpan(new ForegroundColorSpan(highlightColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (textSizePx > 0) {
                    spannable.setSpan(new AbsoluteSizeSpan(textSizePx), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(spannable);
    }

    private static int toTextIndex(int unit, int placeholder, int numberLength) {
        return unit <= placeholder ? unit : unit - 1 + numberLength;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
