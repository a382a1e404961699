/*
 * Called by CourseDownloadCtrl.resume when a download's record no longer exists.
 */
package com.belrefen.db.download;

/**
 * A screen that downloads: CourseDownloadCtrl asks it to download again once the user allowed
 * downloading over the mobile network.
 */
public interface DownloadDelegate {

    void download();
}
