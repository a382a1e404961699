package com.belrefen.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belrefen.account.model.Subject;

import java.util.List;

/**
 * Screen density, version and channel of the running app, filled once by init().
 */
public class DensityUtil {
    public static Context appContext;
    public static float density = 1f;
    public static String VERSION_NAME = "";
    public static int VERSION_CODE;
    public static String channel;
    public static List<Subject> subjectList;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        density = context.getResources().getDisplayMetrics().density;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_NAME = info.versionName;
            VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
