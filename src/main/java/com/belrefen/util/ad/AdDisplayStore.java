/*
 * Writes an int into the private "home_ad_display" preferences under the key "display-" plus
 * displayIndex, using the application context when none is passed.
 */
package com.belrefen.util.ad;

import android.content.Context;

import com.ixberix.tiku.funds.JjcyApplication;

public class AdDisplayStore {
    private static int displayIndex;

    public static final void saveDisplayState(Context context, int value) {
        if (context == null) {
            context = JjcyApplication.getInstance().getApplicationContext();
        }
        context.getSharedPreferences("home_ad_display", 0).edit().putInt("display-" + displayIndex, value).commit();
    }
}
