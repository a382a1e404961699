/*
 * init makes the status bar translucent, then attaches one global layout listener to the
 * activity's content view. On each layout the listener compares the window's visible frame with
 * the root height and sets the content's height to the visible part or to MATCH_PARENT. It needs
 * the content frame's first child, so it does nothing when called before setContentView.
 */
package com.belrefen.util.data;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.belrefen.common.util.StatusBarUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * For screens with text input whose content draws beneath a see-through status bar. A window laid
 * out that way no longer shrinks for the soft keyboard, so the content view is resized to the part
 * of the window the keyboard leaves visible.
 */
public class StatusBarHelper {
    /**
     * Marks views that already have the listener, so calling init again adds no second one; weak
     * keys let a view be collected with its activity.
     */
    private static final Map<View, Boolean> resized = new WeakHashMap<>();

    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarUtil.setTranslucentStatus(activity, true);
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        final View content = frame == null ? null : frame.getChildAt(0);
        if (content == null || resized.containsKey(content)) {
            return;
        }
        resized.put(content, Boolean.TRUE);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                // e.g. root 1920 and visible bottom 1100 leave a gap of 820, over 480, so the
                // height becomes 1100 minus the content's top.
                int full = content.getRootView().getHeight();
                // A keyboard covers more than a quarter of the window; smaller gaps are the
                // system bars, where the content keeps its full height.
                int height = full - visible.bottom > full / 4
                        ? visible.bottom - location[1] : ViewGroup.LayoutParams.MATCH_PARENT;
                // A height change causes another layout pass; comparing with lastHeight (0 at
                // first) keeps that from looping.
                if (height != lastHeight) {
                    lastHeight = height;
                    content.getLayoutParams().height = height;
                    content.requestLayout();
                }
            }
        });
    }
}
