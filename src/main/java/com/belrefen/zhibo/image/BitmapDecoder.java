/*
 * Decodes an image file scaled down to roughly a 360x640 target. A first pass reads only the
 * dimensions, and a second pass decodes with the sample size computed from them.
 */
package com.belrefen.zhibo.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    /**
     * Stays 1 unless a side exceeds the target. For example, 1080x1920 against 360x640 gives
     * ratios 3 and 3, so 3; for 400x600, both ratios round to 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int deviceWidth, int deviceHeight) {
        int bitmapHeight = options.outHeight;
        int bitmapWidth = options.outWidth;
        int inSampleSize = 1;
        if (bitmapHeight > deviceHeight || bitmapWidth > deviceWidth) {
            int heightRatio = Math.round((float) bitmapHeight / (float) deviceHeight);
            int widthRatio = Math.round((float) bitmapWidth / (float) deviceWidth);
            // use the smaller of both ratios
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // 360 is the width bound and 640 the height bound.
        options.inSampleSize = calculateInSampleSize(options, 360, 640);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imagePath, options);
    }
}
