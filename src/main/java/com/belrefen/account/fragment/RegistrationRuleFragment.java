/*
 * Shows the sign-in rules page by loading ApiUrls.signRuleUrl into an InnerWebView. Only the back
 * button gets this click listener, and a click closes the page.
 */
package com.belrefen.account.fragment;

import android.view.View;
import android.widget.ImageView;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.ui.InnerWebView;
import com.ixberix.tiku.funds.R;

/**
 * 签到规则页面
 */
public class RegistrationRuleFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getBody() {
        return R.layout.fragment_registration_rule;
    }

    @Override
    public void onInit() {
        super.onInit();
        ImageView backBtn = (ImageView) root.findViewById(R.id.dialog_registration_rule_back_btn);
        InnerWebView webView = (InnerWebView) root.findViewById(R.id.dialog_registration_rule_webview);
        backBtn.setOnClickListener(this);
        webView.loadUrl(ApiUrls.signRuleUrl);
        // The default font size is set to 52 right after loadUrl is called.
        webView.getSettings().setDefaultFontSize(52);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
