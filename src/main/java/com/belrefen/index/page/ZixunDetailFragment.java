/*
 * Shows the news item handed over through AppCache.zixun on the shared detail layout: its title,
 * its text and, when it has one, its picture. Nothing is requested, so the page shows only what
 * the list already loaded.
 */
package com.belrefen.index.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.util.AppUtils;
import com.belrefen.index.model.Zixun;
import com.belrefen.util.AppCache;
import com.bumptech.glide.Glide;
import com.ixberix.tiku.funds.R;

/**
 * 资讯详情 (IndexActivity 3): the news item left in AppCache.zixun, its title, picture and text;
 * finishes when none is set.
 */
public class ZixunDetailFragment extends BaseFragment2 {

    @Override
    protected int getBody() {
        return R.layout.index_fm_detail;
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(R.string.index_zixun);
        Zixun zixun = AppCache.zixun;
        if (zixun == null) {
            finish();
            return;
        }
        ((TextView) root.findViewById(R.id.index_tv_title)).setText(zixun.getTitle());
        // A news item has no date, so the date line of the shared layout is hidden.
        root.findViewById(R.id.index_tv_date).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.index_tv_content)).setText(zixun.getDetail());
        ImageView pic = (ImageView) root.findViewById(R.id.index_iv_pic);
        // A missing picture address hides the picture. Otherwise the default picture shows until
        // the image has loaded.
        if (AppUtils.isNullOrEmpty(zixun.getLitpic())) {
            pic.setVisibility(View.GONE);
        } else {
            Glide.with(mActivity).load(zixun.getLitpic()).placeholder(R.drawable.zixun_list_defpic).into(pic);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button of the title bar is handled; it closes the page.
        if (v.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }
}
