/*
 * Subclasses fill three hooks: onInit once per view, onSetData on every bind, onClose on each
 * detach. setData calls onInit before it stores the position, so onInit runs while mPosition is
 * still 0.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * Base of the list rows and item views built on a LinearLayout. setData looks the child views up
 * once (onInit), then binds the item (onSetData); onClose runs when the view leaves the window.
 */
public abstract class AbsLinearLayout extends LinearLayout {

    protected Context mContext;
    protected UIEventListener mUIEventListener;
    /**
     * Protected, so subclasses read it directly; AbsRelativeLayout keeps its position private
     * behind getPosition.
     */
    protected int mPosition;
    /**
     * Set once and never cleared, so a recycled row only rebinds through onSetData.
     */
    protected boolean isInited;

    public AbsLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public AbsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AbsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    protected abstract void onInit();

    protected abstract void onSetData(Object data);

    protected abstract void onClose();

    public void setData(Object data, int position) {
        if (!isInited) {
            onInit();
            isInited = true;
        }
        mPosition = position;
        onSetData(data);
    }

    public void setUIEventListener(UIEventListener listener) {
        mUIEventListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the parent's detach, and again on every later detach, so onClose must allow
        // repeated calls.
        onClose();
    }
}
