/*
 * Shows a full-screen home ad image taken from the home page data and calls finish when the image
 * or the close button is tapped. A tap on the image first opens the ad's web page and reports a
 * stats event, but only when its show type is 1 and it has a skip URL.
 */
package com.belrefen.home.fragment;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.UmengStats;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.util.loader.HomePageLoader;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

public class AdFragment extends BaseFragment implements View.OnClickListener {

    private HomePageBean.ShowModeBean showMode;

    @Override
    protected int getBody() {
        return R.layout.fragment_home_ad2;
    }

    @Override
    public void onInit() {
        super.onInit();
        HomePageBean bean = HomePageLoader.load(mActivity);
        // Uses the second show mode when there is more than one, else the first; an empty list
        // throws IndexOutOfBoundsException here.
        showMode = (HomePageBean.ShowModeBean) (bean.getShow_mode().size() > 1 ? bean.getShow_mode().get(1) : bean.getShow_mode().get(0));

        ImageView view = (ImageView) root.findViewById(R.id.iv_bg);
        view.setOnClickListener(this);
        // Glide is tied to this fragment, so the load stops when the fragment goes away.
        Glide.with(this).load(showMode.getPictureUrl()).into(view);

        root.findViewById(R.id.iv_close).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bg:
                if (showMode.getShowType() == 1) {
                    if (showMode.getSkipUrl() != null) {
                        UmengStats.reportSimpleEvent(mActivity, "home_ad_web");
                        WebViewActivity.start(showMode.getSkipUrl(), "", mActivity);
                    }
                } else {
                    showMode.getShowTableDict().getType();
                }
                // fall through: the ad closes after a click too
            case R.id.iv_close:
                finish();
                break;
        }
    }
}
