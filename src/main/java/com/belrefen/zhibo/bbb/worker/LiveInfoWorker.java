/*
 * Runs in the background task's onDoing. It reads the whiteboard's current slide and downloads the
 * slide's thumbnail to its pptPath, but only when that file is missing, then sends event 37. The
 * download is written through save, which writes a sibling .part file and renames it over the
 * target. So a cache file is either whole or absent, and a later run tries again after one that
 * failed.
 */
package com.belrefen.zhibo.bbb.worker;

import com.belrefen.util.http.HttpUtil;
import com.belrefen.util.task.BackgroundTask;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.state.SlideInfo;
import com.belrefen.zhibo.bbb.state.Whiteboard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches the image of the whiteboard's current slide into its cache file (kept when it is
 * there already) and reports 37 when the slide can be shown; a slide with no image (no valid key)
 * is reported too, to show the strokes on white. A failed download reports nothing.
 */
public final class LiveInfoWorker extends BackgroundTask {

    private final Whiteboard whiteboard;

    public LiveInfoWorker(TaskCallback cb, Whiteboard whiteboard) {
        super(cb, (short) 83);
        this.whiteboard = whiteboard;
    }

    @Override
    protected void onDoing() {
        SlideInfo slide = whiteboard.getSlide();
        String url = slide.thumbnailUrl;
        String path = slide.pptPath;
        // Both keys must be set for a download; with either one null the fetch is skipped and 37
        // is still sent. An existing file counts as cached and is not fetched again.
        if (url != null && path != null && !new File(path).isFile()) {
            byte[] image = HttpUtil.fetchBytesWithCookies(url, null);
            // A null body or a failed write ends the run without an event.
            if (image == null || !save(image, new File(path))) {
                return;
            }
        }
        sendEvent((short) 37);
    }

    private static boolean save(byte[] data, File file) {
        // For a path a.png the bytes go to a.png.part first, so a half-written image is never
        // taken as the cached file.
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(part);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // The result is the rename's: true only when the image now sits under the final name.
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }
}
