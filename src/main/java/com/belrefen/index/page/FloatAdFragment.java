/*
 * Shows the stored advert over the page. onInit reads its four values from the "ad" prefs, each
 * defaulting to empty or false, then loads the picture and wires the taps. onClick opens the link
 * only for a tap on the picture of a link advert, and every tap closes the page.
 */
package com.belrefen.index.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppUtils;
import com.bumptech.glide.Glide;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

import java.io.File;

/**
 * 浮层广告 (CustomDialogActivity 4): the advert the splash screen stored (prefs "ad": url, pic,
 * path, isUrl), shown over the page; a tap opens its link when it has one, and any tap closes it.
 * Finishes at once when no advert is stored.
 */
public class FloatAdFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read in onInit for use in onClick. A link opens only when isUrl is set and url is not empty.
     */
    private String url;
    private boolean isUrl;

    @Override
    protected int getBody() {
        return R.layout.fragment_home_ad2;
    }

    @Override
    public void onInit() {
        super.onInit();
        SharedPreferences sp = mActivity.getSharedPreferences("ad", Context.MODE_PRIVATE);
        String path = sp.getString("path", "");
        String pic = sp.getString("pic", "");
        url = sp.getString("url", "");
        isUrl = sp.getBoolean("isUrl", false);
        ImageView image = (ImageView) root.findViewById(R.id.iv_bg);
        // The downloaded picture first, else its address.
        if (!AppUtils.isNullOrEmpty(path) && new File(path).exists()) {
            Glide.with(this).load(new File(path)).into(image);
        } else if (!AppUtils.isNullOrEmpty(pic)) {
            Glide.with(this).load(pic).into(image);
        } else {
            // Returns before the listeners are set, since the page is closing anyway.
            finish();
            return;
        }
        image.setOnClickListener(this);
        root.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_bg && isUrl && !AppUtils.isNullOrEmpty(url)) {
            WebViewActivity.startAdvert(url, "float", "index", mActivity);
        }
        // Runs for the picture and the close button alike, after any link has been opened.
        finish();
    }
}
