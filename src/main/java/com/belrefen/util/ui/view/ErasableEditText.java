/*
 * Text field that shows an erase icon in the right compound-drawable slot while it is focused,
 * enabled and non-empty, and clears the text when that icon is tapped. Focus and text changes
 * toggle the icon through setClearIconVisible, which also records clearIconWidth, and onTouchEvent
 * uses that width to hit-test taps. An optional listener gets code 5 before each change, then 3
 * when text remains or 4 when it is empty.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrefen.util.ui.gesture.CategoryListener;

/**
 * 右侧带删除图标的输入框
 *
 */
public class ErasableEditText extends AppCompatEditText implements TextWatcher {
    /**
     * 删除图标
     */
    private Drawable clearIcon;
    /**
     * Zero means the icon is taken from the right drawable set in the layout.
     */
    private int clearIconResId;
    /**
     * Icon width while shown, 0 while hidden; onTouchEvent hit-tests only when it is positive.
     */
    private int clearIconWidth;
    private CategoryListener eventListener;


    public ErasableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
        // The resource id is still 0 here, so any right drawable from XML becomes the icon and is
        // hidden at once.
        updateClearIcon();
    }

    @Override
    public final void afterTextChanged(Editable arg0) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (eventListener != null) {
            eventListener.onEvent(ErasableEditText.this, 5);
        }
    }

    @Override
    protected final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // On focus gain the icon appears only if text is already present.
        boolean result = focused && getText().length() > 0 && isEnabled();
        setClearIconVisible(result);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean result = s.length() > 0 && hasFocus() && isEnabled();
        setClearIconVisible(result);
        if (null != eventListener) {
            int code = (s.length() > 0) ? 3 : 4;
            eventListener.onEvent(ErasableEditText.this, code);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isFocused() || !isEnabled() || clearIconWidth <= 0) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int paddingRight = getPaddingRight();
        // Hit zone runs from the icon's left edge to halfway into the right padding; with width
        // 400, icon 40 and padding 20, x must be between 340 and 390.
        if (x > getWidth() - clearIconWidth - paddingRight && x < getWidth() - (paddingRight >> 1)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clears only on ACTION_UP; down and move events inside the zone also return true,
                // so the view keeps the gesture and the cursor does not move.
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public final void setEventListener(CategoryListener listener) {
        eventListener = listener;
    }

    public final void setResID(int resID) {
        clearIconResId = resID;
        updateClearIcon();
    }

    /**
     * 更新删除图标{@link #clearIcon}
     */
    private void updateClearIcon() {
        if (clearIconResId != 0) {
            // Once clearIcon is set it is kept, so only the first non-zero id loads a drawable.
            if (null == clearIcon) {
                clearIcon = getResources().getDrawable(clearIconResId);
            }
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                    clearIcon.getIntrinsicHeight());
        } else if (getCompoundDrawables()[2] == null) {
            if (null != clearIcon) {
                // Zero bounds make an existing icon draw nothing.
                clearIcon.setBounds(0, 0, 0, 0);
            }
        } else {
            clearIcon = getCompoundDrawables()[2];
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                    clearIcon.getIntrinsicHeight());
        }
        // The icon always starts hidden until focus and text show it.
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        if (clearIcon != null) {
            Drawable[] drawables = getCompoundDrawables();
            if (visible) {
                // Only slot 2 is replaced, so the left, top and bottom drawables are kept.
                drawables[2] = clearIcon;
                clearIconWidth = clearIcon.getIntrinsicWidth();
            } else {
                drawables[2] = null;
                clearIconWidth = 0;
            }
            setCompoundDrawables(drawables[0], drawables[1], drawables[2],
                    drawables[3]);
            return;
        }
        // With no icon, the width stays 0 and onTouchEvent never intercepts.
        clearIconWidth = 0;
    }
}
