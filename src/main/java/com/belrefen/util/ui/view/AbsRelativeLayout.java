/*
 * Same bind flow as AbsLinearLayout: onInit on the first setData only, onSetData on every call,
 * onClose on each detach. Here the position and the init flag are private, so subclasses read the
 * position through getPosition.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * Base of the list rows and item views built on a RelativeLayout. setData looks the child views up
 * once (onInit), then binds the item (onSetData); onClose runs when the view leaves the window.
 */
public abstract class AbsRelativeLayout extends RelativeLayout {

    protected Context mContext;
    protected UIEventListener mUIEventListener;
    private int position;
    /**
     * Private, so a subclass cannot reset it; onInit runs once for the life of the view.
     */
    private boolean isInited;

    public AbsRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public AbsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AbsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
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
        // Stored after onInit, so onInit sees 0 on the first bind while onSetData sees the new
        // value.
        this.position = position;
        onSetData(data);
    }

    public void setUIEventListener(UIEventListener listener) {
        mUIEventListener = listener;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs again each time a re-attached view is detached.
        onClose();
    }
}
