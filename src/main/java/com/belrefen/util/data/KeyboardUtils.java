/*
 * Works out how far the navigation bar covers the window. getBottomInset combines the window's
 * layout flags with hasNavigationBar, and returns the platform's bar height only when both say the
 * window is drawn under a visible bar.
 */
package com.belrefen.util.data;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Sizes of the system bars at the bottom of the screen, used to keep text fields and pages clear
 * of the navigation bar and the soft keyboard.
 */
public class KeyboardUtils {

    /**
     * Whether the screen shows a software navigation bar, seen as a part of the display the
     * window can't use.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // Real metrics include the system bars and plain metrics leave them out; e.g. a real
        // height of 1920 with 1794 usable gives true. Width is checked too, for a bar at the side
        // in landscape.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    /** The system's navigation bar height in pixels, 0 when it has none. */
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // Looks up the platform dimension by name; getIdentifier gives 0 when the platform has no
        // such resource, and that maps to 0 here.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * How much of the window's bottom the navigation bar covers: its height when the window is
     * laid out beneath it, otherwise 0.
     */
    public static int getBottomInset(Activity activity) {
        int windowFlags = activity.getWindow().getAttributes().flags;
        int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        boolean beneath = (windowFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
                || (uiFlags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0;
        if (!beneath || !hasNavigationBar(activity)) {
            return 0;
        }
        return getNavigationBarHeight(activity);
    }
}
