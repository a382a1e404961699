package com.belrefen.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads pictures from the network into views with Glide. The placeholder shows while loading and
 * when loading fails; 0 means none.
 */
public class ImageLoader {

    public static void load(Context context, ImageView view, String url, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    /** Loads the picture cropped to the view with corners rounded by radius pixels. */
    public static void loadRounded(Context context, ImageView view, String url, int placeholder, int radius) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
                .transform(new RoundedCornerTransform(context, radius)).into(view);
    }
}
