/*
 * Shows a SingleWheelFrameLayout in a dialog pinned to the bottom of the screen at full screen
 * width. The layout is built in the constructor, so callers can reach it through getWheelLayout
 * and attach a listener before the dialog is shown. onCreate sets the content view and registers
 * show, dismiss and cancel listeners that run slide-and-fade animations on that layout. It then
 * resizes and positions the window.
 */
package com.belrefen.common.ui.wheel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.belrefen.common.R;
import com.belrefen.common.util.AppUtils;

public class SingleWheelDialog extends Dialog implements View.OnClickListener {

    private SingleWheelFrameLayout wLayout;
    /**
     * Kept so onCreate can read the screen size when it sizes the window.
     */
    private final Context context;

    public SingleWheelDialog(Context context, String[] data, int position) {
        super(context, R.style.MMTheme);
        this.context = context;
        wLayout = new SingleWheelFrameLayout(context, data, position);

    }

    public SingleWheelFrameLayout getWheelLayout() {
        return wLayout;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(wLayout);
        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                animateIn(dialog);
            }
        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                animateOut(dialog);
            }
        });
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                animateOutOnCancel(dialog);
            }
        });

        // The window attributes are edited in place (full screen width from AppUtils, bottom
        // gravity) and then handed to onWindowAttributesChanged so the window applies them.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        Point p = AppUtils.getScreenSize(context.getApplicationContext());
        wl.width = p.x;
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);

    }

    /**
     * Over 300 ms the layout rises from 200 px below its place to its rest position while fading
     * from transparent to opaque. Both animators run together.
     */
    private void animateIn(DialogInterface dialog) {
        float beginValue = 200f;
        float endValue = 0.0f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(wLayout, "translationY", beginValue, endValue).setDuration(300), ObjectAnimator.ofFloat(wLayout, "alpha", 0.f, 1.f).setDuration(300));
        set.start();
    }

    /**
     * The reverse of animateIn with a longer drop: over 300 ms the layout moves 500 px down while
     * fading out.
     */
    private void animateOut(DialogInterface dialog) {
        float beginValue = 0.0f;
        float endValue = 500f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(wLayout, "translationY", beginValue, endValue).setDuration(300), ObjectAnimator.ofFloat(wLayout, "alpha", 1.f, 0.f).setDuration(300));
        set.start();
    }

    /**
     * Runs on cancel and uses the same values as animateOut.
     */
    private void animateOutOnCancel(DialogInterface dialog) {
        float beginValue = 0.0f;
        float endValue = 500f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(wLayout, "translationY", beginValue, endValue).setDuration(300), ObjectAnimator.ofFloat(wLayout, "alpha", 1.f, 0.f).setDuration(300));
        set.start();
    }

    @Override
    public void onClick(View v) {
    }

}
