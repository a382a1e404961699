// Stand-in for ExoPlayer 1.x's util.Util (not served by any registry): the called members.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/** Miscellaneous helpers. */
public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** "<name>/<app version> (Linux;Android <release>) ExoPlayerLib/1.5.16" */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/1.5.16";
    }
}
