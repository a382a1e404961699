/*
 * Card that shows one banner image and reports taps on it to the shared UI event listener. onInit
 * looks up the child views and registers the image click handler. onSetData stores the bean and
 * starts loading its picture, and onClose drops the bean reference. A tap sends event code 254
 * with whatever bean is currently held, which is null once onClose has run.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.util.RoundedCornerTransform;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.ixberix.tiku.funds.R;

public class ADItemView extends AbsRelativeLayout implements View.OnClickListener {

    private ImageView adImageView;
    private ImageView liveTagImageView;

    public ADItemView(Context context) {
        super(context);
    }

    public ADItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView adTitleView;
    private HomePageBean.BannerTikuBean bannerBean;

    @Override
    public void onInit() {
        adImageView = (ImageView) findViewById(R.id.ad_item_img);
        adImageView.setOnClickListener(this);
        liveTagImageView = (ImageView) findViewById(R.id.ad_live_tag_img);
        adTitleView = (TextView) findViewById(R.id.ad_title);
    }

    @Override
    public void onSetData(Object o) {
        // The cast requires a HomePageBean.BannerTikuBean; any other object throws
        // ClassCastException here.
        bannerBean = (HomePageBean.BannerTikuBean) o;

        // Glide shows the large placeholder drawable both while loading and when the load fails,
        // so the card never stays blank.
        Glide.with(mContext).load(bannerBean.getPic_url()).transform(new RoundedCornerTransform(mContext, 10))
                .placeholder(com.belrefen.tiku.R.drawable.bg_placeholder_big)
                .error(com.belrefen.tiku.R.drawable.bg_placeholder_big)
                .into(adImageView);
    }

    @Override
    public void onClose() {
        bannerBean = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_item_img) {
            if (mUIEventListener != null) {
                // Nothing is sent while no listener is attached.
                mUIEventListener.update((short) 254, bannerBean);
            }
        }
    }
}
