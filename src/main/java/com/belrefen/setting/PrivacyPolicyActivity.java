/*
 * Shows a privacy screen with three rows, and each row opens a protocol URL in WebViewActivity.
 * initView sets the title and makes this activity the click listener for the rows. onClick then
 * maps the tapped view id to the matching ProtocolUrls field.
 */
package com.belrefen.setting;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.belrefen.common.framework.BaseToolbarActivity;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.config.ProtocolUrls;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

@Route(path = "/account/privacy_policy")
public class PrivacyPolicyActivity extends BaseToolbarActivity implements View.OnClickListener {
    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarMode(this, true);
        titleView.setText("隐私");

        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_privacy_user).setOnClickListener(this);
        findViewById(R.id.ll_permission).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.privacy_policy;
    }

    @Override
    public void onClick(View v) {
        String url;
        // The back-arrow id finishes the activity and returns before any page opens, and an
        // unknown id also returns. So url is always assigned on every path that reaches the open
        // call.
        switch (v.getId()) {
            case com.belrefen.tiku.R.id.iv_toolbar_back:
                finish();
                return;
            case R.id.ll_privacy_policy:
                url = ProtocolUrls.privacyPolicyApiUrl;
                break;
            case R.id.ll_privacy_user:
                url = ProtocolUrls.usageProtocolApiUrl;
                break;
            case R.id.ll_permission:
                url = ProtocolUrls.permissionUrl;
                break;
            default:
                return;
        }

        WebViewActivity.open(url, this);
    }
}
