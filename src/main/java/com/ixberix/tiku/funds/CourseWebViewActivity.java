/*
 * Shows an HTML string passed in by the caller inside a WebView, with a title bar, a progress bar,
 * a back button and a close button. open puts the markup under "KEY_CONTENT". onCreate checks the
 * network, configures the WebView settings and loads the markup with no base URL. The inner
 * clients drive the progress bar and copy the page's title into the bar, and SSL errors cancel
 * loading. onDestroy empties, detaches and destroys the WebView.
 */
package com.ixberix.tiku.funds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.Logger;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.common.util.ToastUtils;

public final class CourseWebViewActivity extends Activity implements OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private String title;
    private TextView titleView;

    /**
     * The whole HTML travels as an intent extra, not as a url. This takes a Context, so callers
     * other than activities can open it.
     */
    public final static void open(String webContent, Context act) {
        Intent in = new Intent();
        in.putExtra("KEY_CONTENT", webContent);
        in.setClass(act, CourseWebViewActivity.class);
        act.startActivity(in);
    }

    /**
     * The top-left button steps back through the page history and finishes only when there is no
     * history left. The close button finishes at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                if (webView != null && webView.canGoBack())
                    webView.goBack();
                else
                    finish();
                return;
            case R.id.gen_btn_topleft_close:
                finish();
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status bar is requested before setContentView here, which is the reverse
        // of the order in ChromeWebViewActivity.
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_chrome_webview);

        // When the device is offline, the activity finishes before webView is assigned, and
        // onDestroy then skips the teardown.
        if (!AppUtils.isNetworkConnected(this)) {
            new ToastUtils(this).showResource(R.string.gen_network_error);
            finish();
            return;
        }

        findViewById(R.id.web_view)
                .setOverScrollMode(View.OVER_SCROLL_NEVER);
        Intent intent = getIntent();
        String content = intent.getStringExtra("KEY_CONTENT");
        findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
        findViewById(R.id.gen_btn_topleft_close).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.web_title);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir()
                .getAbsolutePath());
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);

        // Every "Android" in the default agent string becomes "TKOfZQCY_Android", which tags
        // requests made from this screen.
        String oua = settings.getUserAgentString();
        settings.setUserAgentString(oua.replace("Android", "TKOfZQCY_Android"));

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        if (TextUtils.isEmpty(content))
            finish();
        // With a null base URL, relative links in the markup have no page address to resolve
        // against. The markup is read as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        Logger.info(content);
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 and shown with the value otherwise, so it reappears when a
            // link starts a new load.
            if (100 == newProgress)
                progressBar.setVisibility(View.GONE);
            else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Any non-empty title that the page reports replaces the bar text.
            super.onReceivedTitle(view, title);
            if (!AppUtils.isNullOrEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    private class ViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title field is not assigned in this class, so the page's title is copied on
            // every finished load.
            if (TextUtils.isEmpty(title)) {
                titleView.setText(view.getTitle());
            }
        }

        public void onReceivedSslError(WebView view,
                                                                     android.webkit.SslErrorHandler handler,
                                       android.net.http.SslError error) {
            // Cancelling the handler stops the load on any certificate error instead of
            // proceeding.
            handler.cancel();
        }
    }

    @Override
    protected final void onDestroy() {
        // First swaps in an empty page and stops loading. It then clears the cache, history and
        // form data and detaches the view before destroy(). Nulling the field makes the null check
        // in onClick treat the view as gone.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            final ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.onPause();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
