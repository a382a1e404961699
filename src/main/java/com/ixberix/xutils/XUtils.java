/*
 * Static entry point that returns the shared DownloadManager for the caller's application; the
 * private constructor means it is never instantiated.
 */
package com.ixberix.xutils;

import android.content.Context;

/**
 * Entry to the app's download records: the one DownloadManager that keeps them (in the
 * GDOWNLOAD_INFO table) and runs the downloads.
 */
public final class XUtils {

    private XUtils() {
    }

    public static DownloadManager getDbManager(Context context) {
        return DownloadManager.getInstance(context);
    }
}
