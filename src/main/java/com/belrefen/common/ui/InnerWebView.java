/*
 * Configures the SDK's WebView the same way in every constructor and loads HTML strings against a
 * base URL that can be changed.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class InnerWebView extends WebView implements View.OnLongClickListener {

    /**
     * Base URL against which loadHtml resolves relative links and resources; setBaseUrl changes it
     * for later loads.
     */
    protected String baseUrl = "https://tiku.example";

    public InnerWebView(Context context) {
        super(context);
        initSettings();
    }

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public InnerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        this.setFocusable(false);
        this.setOnLongClickListener(this);

        WebSettings settings = getSettings();

        // Skipped in the layout editor's preview, where these settings are not applied.
        if (!isInEditMode()) {
            settings.setJavaScriptEnabled(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(0);
        }

    }

    /**
     * 加载 html 格式的数据
     *
     * @param url 具体数据
     */
    public final void loadHtml(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Loads the argument as UTF-8 HTML content, not as a URL to fetch; null or empty input is
        // ignored.
        loadDataWithBaseURL(baseUrl, url, "text/html", "UTF-8", null);
        requestLayout();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the web view's default long-press
        // handling still runs.
        return false;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
