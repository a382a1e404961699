/*
 * Shows a web page in a Tencent X5 WebView, with a title bar, a back button and a load progress
 * bar. Callers launch it through the static start helpers, which put "url" and "title" extras;
 * onCreate reads them along with "from", configures the view, attaches PageViewClient and
 * ProgressChromeClient, and loads the URL with an extra header. The back button and the hardware
 * back key step back through web history first. When the page was opened from "live_today" while a
 * live session is running, the first exit attempt shows a dialog instead of leaving. Any LevelCode
 * event on the shared event bus closes the page, and onDestroy disposes that subscription and
 * tears down the web view.
 */
package com.ixberix.tiku.funds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.belrefen.cache.id.LevelCode;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.LoginPrefs;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.util.data.KeyboardUtils;
import com.belrefen.util.data.StatusBarHelper;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.tencent.smtt.sdk.WebSettings;

import java.util.HashMap;

public final class WebViewActivity2 extends Activity implements View.OnClickListener, UIEventListener, Runnable {

	private String url, title, from;
	private TextView titleText;
	private RelativeLayout titleBar;
	private com.tencent.smtt.sdk.WebView webView;
	private ProgressBar progressBar;
	private byte mode;
	private Disposable subscription;
	private HashMap<String, String> extraHeaders;
	private ImageView backButton;

	/**
	 * 按 URI打开网页;
	 */
	public static final void start(String url, Activity from) {
		// The null title makes onPageFinished fill the title bar from the loaded page's own title.
		startWithTitle(url, null, from);
	}

	/**
	 * Only the "url" extra is added here, so the caller must already have set the target component
	 * and any other extras on the given intent.
	 */
	public static final void startWithIntent(String url, Activity from, Intent intent) {
		intent.putExtra("url", url);
		from.startActivity(intent);
	}

	/**
	 * 按 URI 与 标题打开网页;
	 */
	public static final void startWithTitle(String url, String title, Activity from) {
		Intent it = new Intent();
		it.putExtra("url", url);
		it.putExtra("title", title);
		it.setClass(from, WebViewActivity2.class);
		from.startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name. If the resource is not found,
	 * its id is 0 and the method returns 0.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	@SuppressWarnings("unchecked")
	public void subscribe(Class clazz) {
		// The subscription is made on the io scheduler but delivers on the main thread, so
		// handleEvent and its finish() call run on the UI thread; the Disposable is kept for
		// onDestroy.
		subscription = com.belrefen.cache.EventBus.getInstance().toObservable(clazz).subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object event) {
						handleEvent(event);
					}
				});
	}

	/**
	 * Only LevelCode events close the page; every other event type is ignored.
	 */
	protected void handleEvent(Object event) {
		if (event instanceof LevelCode) {
			finish();
		}
	}

	@Override
	public void update(short key, Object... dats) {
	}
	
	@Override
	public void onBackPressed() {
		// Times are in seconds and are compared with ZhiboDataManager's live start and end. For
		// example, with start 1000, end 2000 and now 1500, t2 = 500 > 0 and t3 = -500 < 0, so the
		// session counts as running.
		long t1 = System.currentTimeMillis() / 1000;
		if (from != null && from.equals("live_today")) {
			long t2 = ZhiboDataManager.liveEndTime - t1;    //结束时间-当前时间>0 说明直播尚未结束
			long t3 = ZhiboDataManager.liveStartTime - t1;  //开始时间-当前时间<0 说明直播已经开始
			// The dialog is shown only while leave status is 0, and the status is then set to 1.
			// The next back press therefore falls through to super and exits normally.
			if (t2 > 0 && t3 < 0 && LoginPrefs.getLeaveStatus(this) == 0) {
				CustomDialogActivity.start(this, (short) 40);
				LoginPrefs.setLeaveStatus(this, 1);
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gen_btn_topleft :
				// The cache mode is switched to LOAD_CACHE_ELSE_NETWORK before goBack, so earlier
				// pages load from cache when they can. The mode stays set for all later loads in
				// this view.
				if ((webView != null && webView.canGoBack())) {
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					webView.goBack();
				} else {
					// This repeats the live-session check from onBackPressed, so the title-bar
					// button and the hardware back key behave the same once web history is
					// exhausted.
					long t1 = System.currentTimeMillis() / 1000;
					if (from != null && from.equals("live_today")) {
						long t2 = ZhiboDataManager.liveEndTime - t1;
						long t3 = ZhiboDataManager.liveStartTime - t1;
						if (t2 > 0 && t3 < 0 && LoginPrefs.getLeaveStatus(this) == 0) {
							CustomDialogActivity.start(this, (short) 40);
							LoginPrefs.setLeaveStatus(this, 1);
							return;
						}
					}
					finish();
				}
				break;
		}
	}

	private class PageViewClient extends com.tencent.smtt.sdk.WebViewClient {
		@Override
		public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
			// Calls the page's window.webInfo function after every finished load. The document
			// title replaces the title bar text only when no "title" extra was given.
			view.loadUrl("javascript:window.webInfo()");
			if (title == null || "".equals(title)) {
				titleText.setText(view.getTitle());
			}
		}

		@Override
		public final boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
			Intent intent;
			if (url.startsWith("tel:")) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			} else {
				if (url.endsWith(".apk") || url.endsWith(".rar") || url.endsWith(".zip")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else if (mode == 1) {
					return false;
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
					return true;
				} else {
					return true;
				}
			}

			startActivity(intent);
			return true;
		}
	}

	private class ProgressChromeClient extends com.tencent.smtt.sdk.WebChromeClient {

		@Override
		public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {

			// The bar is hidden only at exactly 100; any lower value shows it again and updates
			// it.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		StatusBarHelper.init(this);

		// Without a network connection the page finishes before any view setup, so webView stays
		// null and onDestroy returns early.
		if (!AppUtils.isNetworkConnected((Context) this)) {
			new ToastUtils(this).showResource(R.string.gen_network_error);
			finish();
			return;
		}

		// Sizes the title_gen spacer view to the status bar height, with a width of -1
		// (MATCH_PARENT).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View gen = findViewById(R.id.title_gen);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, getStatusBarHeight());
			gen.setLayoutParams(params);
		}

		findViewById(R.id.web_view).setOverScrollMode(View.OVER_SCROLL_NEVER);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		from = intent.getStringExtra("from");

		titleBar = (RelativeLayout) findViewById(R.id.web_titlebar);
		titleText = (TextView) findViewById(R.id.web_title);
		backButton = (ImageView) findViewById(R.id.gen_btn_topleft);
		backButton.setOnClickListener(this);

		if (mode == 0) {
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
		}

		webView = (com.tencent.smtt.sdk.WebView) findViewById(R.id.web_view);

		// A positive bottom inset becomes the web view's bottom margin, which keeps the content
		// above it.
		int height = KeyboardUtils.getBottomInset(this);
		if (height > 0) {
			((LinearLayout.LayoutParams) webView.getLayoutParams()).bottomMargin = height;
		}

		progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

		// These headers go only with the initial loadUrl. Links reloaded in
		// shouldOverrideUrlLoading call view.loadUrl(url) without them.
		extraHeaders = new HashMap<String, String>();
		extraHeaders.put("version", "4.8");

		com.tencent.smtt.sdk.WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(8 * 1024 * 1024);// 最大8m
		settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(0);
		}

		if (mode == 1) {
			webView.setClickable(false);
			webView.setAddStatesFromChildren(false);
			settings.setDefaultTextEncodingName("utf-8");
		}

		webView.setWebViewClient(new PageViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());

		// A non-empty title extra is shown right away; otherwise onPageFinished fills it in.
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		webView.loadUrl(url, extraHeaders);

		com.belrefen.util.AppStateManager.getInstance().active = false;

		subscribe(LevelCode.class);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		if (subscription != null && !subscription.isDisposed()) {
			subscription.dispose();
		}
		if (webView == null) {
			return;
		}
		// Loading is stopped and stored data cleared first, and onPause and destroy come last,
		// because the view must not be used after destroy.
		webView.stopLoading();
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroyDrawingCache();
		webView.onPause();
		webView.destroy();
	}

	@Override
	public void run() {
		// Adds a share text to the title bar and routes its clicks to this activity's onClick.
		TitleBarHelper.addRightText(this, titleBar, R.string.gen_txt_share).setOnClickListener(this);
	}
}
