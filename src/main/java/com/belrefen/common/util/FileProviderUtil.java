package com.belrefen.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uris of the app's files for other apps (camera, installer). From Android 7 they go through the
 * FileProvider with authority "&lt;package&gt;.fileprovider", which the manifest declares; before
 * that a file Uri is used.
 */
public class FileProviderUtil {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
