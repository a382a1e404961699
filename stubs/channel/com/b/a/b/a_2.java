// Stand-in for the channel reader that reads the distribution channel packed into the APK: a build
// made here packs none, so the channel comes from the manifest's "CHANNEL" meta-data, or is null.
package com.b.a.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class a_2 {
    public static String a(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString("CHANNEL");
    }
}
