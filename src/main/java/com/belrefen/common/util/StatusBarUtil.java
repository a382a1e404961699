/*
 * Sets a screen's status bar colour, the shade of its icons, and whether the content draws beneath
 * the bar. Every call checks the running API level and does nothing where the platform lacks the
 * feature. setStatusBarColor pairs setColor with setDarkIcons, and setStatusBarMode uses that pair
 * for the white-bar case. setTranslucentStatus works on the same window flags and system UI bits,
 * so the last call made on a window decides which state it ends in.
 */
package com.belrefen.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon colour of a screen. Colours need API 21, dark icons API 23; on older
 * systems those calls leave the bar as the theme draws it.
 */
public class StatusBarUtil {

    /**
     * With dark true, a white status bar with dark icons, for screens with a white title bar;
     * false gives the icons their light colour back.
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        if (dark) {
            setStatusBarColor(activity, true, Color.WHITE);
        } else {
            // With dark false only the icons change, and the bar keeps whatever colour an earlier
            // call gave it.
            setDarkIcons(activity.getWindow(), false);
        }
    }

    /** Lets the screen's content draw beneath a see-through status bar, or takes that back. */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The old translucent flag must be off on API 21 and up, or the window draws its own
            // tinted bar and ignores setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (on) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The two layout flags are OR-ed into the current bits so the light-icon bit set
                // by setDarkIcons survives, and turning the mode off removes only these two bits.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | layoutFlags);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~layoutFlags);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (on) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /** Paints the status bar in a colour, leaving its icons as they are. */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Paints the status bar in a colour with dark (true) or light (false) icons. */
    public static void setStatusBarColor(Activity activity, boolean dark, int color) {
        setColor(activity, color);
        setDarkIcons(activity.getWindow(), dark);
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR means dark icons on a light bar and exists from API 23, so
     * on API 21 and 22 a white bar keeps light icons.
     */
    private static void setDarkIcons(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The current bits are read first so the layout flags from setTranslucentStatus are
            // kept, and only the light-bar bit is flipped.
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
