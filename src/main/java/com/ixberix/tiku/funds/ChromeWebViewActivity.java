/*
 * Shows a web page in a WebView, with a title bar, a progress bar, a back button and a close
 * button. openWithTitle passes the url and an optional title as extras, and onCreate reads them
 * back. onCreate checks the network, configures the WebView settings, gives a scheme to bare urls
 * and loads the page. The inner clients keep the progress bar and title in step with the page and
 * cancel loading on SSL errors. onDestroy empties and detaches the WebView before destroying it.
 */
package com.ixberix.tiku.funds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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
import com.belrefen.util.AppStateManager;

public final class ChromeWebViewActivity extends Activity implements OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;
	private String title;
	private TextView titleView;

	/**
	 * No title is passed, so the page's own title fills the bar.
	 */
	public final static void open(String url, Activity act) {
		openWithTitle(url, null, act);
	}

	public final static void openWithTitle(String url, String title,
			Activity act) {
		Intent in = new Intent();
		in.putExtra("url", url);
		in.putExtra("title", title);
		in.setClass(act, ChromeWebViewActivity.class);
		act.startActivity(in);
	}

	/**
	 * The top-left button steps back through the page history and finishes only when there is no
	 * history left. The close button finishes at once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gen_btn_topleft :
				if (webView != null && webView.canGoBack())
					webView.goBack();
				else
					finish();
				return;
			case R.id.gen_btn_topleft_close :
				finish();
				break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chrome_webview);

		StatusBarUtil.setTranslucentStatus(this, true);

		// When the device is offline, the activity finishes before webView is assigned. onDestroy
		// then skips the teardown because the field is still null.
		if (!AppUtils.isNetworkConnected(this)) {
			new ToastUtils(this).showResource(R.string.gen_network_error);
			finish();
			return;
		}

		findViewById(R.id.web_view)
				.setOverScrollMode(View.OVER_SCROLL_NEVER);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

		titleView = (TextView) findViewById(R.id.web_title);
		findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		findViewById(R.id.gen_btn_topleft_close).setOnClickListener(this);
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
		// Every occurrence of "Android" in the default agent string is replaced, so requests from
		// this screen carry the "TKOfZQCY_Android" tag.
		String oua = settings.getUserAgentString();
		settings.setUserAgentString(oua.replace("Android", "TKOfZQCY_Android"));
		// The mixed content setting exists only from Lollipop onward. It lets http resources load
		// inside https pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.setWebViewClient(new ViewClient());
		webView.setWebChromeClient(new ChromeClient());
		if (TextUtils.isEmpty(url))
			finish();
		else if (!url.startsWith("http")) {
			url = "https://" + url;
		}
		// A title passed in is shown at once. onReceivedTitle can later replace it with any
		// non-empty title the page reports.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		webView.loadUrl(url);
		AppStateManager.getInstance().active = false;

		Logger.info(url);
	}

	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is hidden at 100 and shown with the value otherwise, so each new navigation
			// brings it back.
			if (100 == newProgress)
				progressBar.setVisibility(View.GONE);
			else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!AppUtils.isNullOrEmpty(title)) {
				titleView.setText(title);
			}
		}
	}

	private class ViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Checks the title field from the intent, not the page's title. The page title is
			// copied only when no title was passed.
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
		// First replaces the content with an empty page and stops loading. It then clears caches
		// and history and detaches the view from its parent before destroy(). Nulling the field
		// makes the null check in onClick treat the view as gone.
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
