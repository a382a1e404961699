/*
 * Captures the activity's whole window view into a bitmap, keeps only the top rows, and writes
 * them as PNG to report.png in the app's img directory. Everything happens in one static call. It
 * must run after layout, because a window that has not been measured yet has zero size and the
 * call returns false without writing anything.
 */
package com.belrefen.tiku.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belrefen.common.util.AppDirUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享成绩前截取报告页顶部（分数区域）保存为 img/report.png，供分享时作为图片。
 */
public final class ShareChecker {

    private ShareChecker() {
    }

    /**
     * @param height 截取的高度（像素），0 或超出页面时截取整页
     * @return 图片是否已写好
     */
    public static Boolean prepareShare(Activity activity, int height) {
        if (activity == null) {
            return false;
        }
        View page = activity.getWindow().getDecorView();
        int width = page.getWidth();
        int pageHeight = page.getHeight();
        // A zero-sized bitmap cannot be created, so an unmeasured window ends here.
        if (width <= 0 || pageHeight <= 0) {
            return false;
        }
        // Example: with a 1920-pixel-tall page, a height of 600 captures rows 0–599, while 0 or
        // 2500 captures all 1920 rows. The bitmap is shorter than the view, so draw clips
        // everything below it.
        int shotHeight = height > 0 && height < pageHeight ? height : pageHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, shotHeight, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        File file = new File(AppDirUtil.getDir(activity, "img"), "report.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is the compress call's own success flag. PNG is lossless, so the quality
            // value 90 does not change the output.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            // Recycled in finally, so the pixel memory is freed on success and on failure alike.
            // The bitmap must not be used after this point.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
