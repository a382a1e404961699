/*
 * Shows a payment web page in a WebView for the order held by OrderPayManager, and switches to the
 * native Alipay flow when the page navigates to an Alipay H5 gateway address. onInit reads the
 * order, sets up the WebView, clears cookies and loads the URL from the intent.
 * shouldOverrideUrlLoading either passes bank-keyboard URLs to CMBKeyboardFunc or starts an
 * OrderDetailTask with id 11. onTaskBack chains that task into an AlipayKeyTask with id 13, whose
 * decrypted partner, seller and key feed AlipayProcessor.pay, and onPayResult reports the outcome.
 * The order, orderTask and payTask fields carry state along this chain, and canBack clears it and
 * tears the WebView down.
 */
package com.belrefen.order.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cmb.pb.util.CMBKeyboardFunc;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.order.task.AlipayKeyTask;
import com.belrefen.order.task.OrderDetailTask;
import com.belrefen.pay.alipay.AlipayProcessor;
import com.belrefen.pay.alipay.PayProcessor;
import com.belrefen.pay.model.Order;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;

/**
 * 支付
 */
public class OrderPayWebFragment extends BaseFragment2 implements PayProcessor.PayCallback, BackListener {

    /**
     * Same object as OrderPayManager's order. The OrderDetailTask started here has isIP false, so
     * it writes the refreshed payPrice into this object in place, and the stats and Alipay call
     * then read the new price.
     */
    private Order order;
    private AlipayKeyTask payTask;
    /**
     * onTaskBack drops a task-11 reply while this is null, so canBack setting it to null makes a
     * late reply do nothing.
     */
    private OrderDetailTask orderTask;
    private ProgressBar progressBar;
    private WebView webView;
    private String url;


    /**
     * From Lollipop on, all cookies are removed with no callback and then flushed. Older versions
     * need CookieSyncManager created before sync can be called. onInit runs this before every
     * loadUrl, so the page starts without earlier cookies.
     */
    @SuppressLint("NewApi")
    private void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(getActivity().getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * Paying-state changes are ignored. The progress dialog is shown when the gateway URL is
     * intercepted and hidden in onPayResult.
     */
    @Override
    public void onPayStateChanged(boolean isPaying) {
    }

    /**
     * State 0 returns early after its own toast and finish, so the shared toast at the end runs
     * only for states 1 and 2. Any other state returns with no message at all.
     */
    @Override
    public void onPayResult(int state) {
        hideProgressDialog();
        int resId;
        switch (state) {
            case 0:

                // 统计购买量
                UmengStats.reportSimpleEvent(mActivity, "BuyCourse");

                // 统计金额
                int price = (int) (order.payPrice * 100);
                // The amount is reported in hundredths of payPrice, truncated by the int cast: a
                // payPrice of 12.5 is reported as 1250.
                UmengStats.reportEventWithValue(mActivity,
                        "CourseIncome", price);
                /* 对下面的时间戳进行标记，回到某些页面的时候进行刷新 */
                AppStateManager.getInstance().setTimestamp(
                        0, false);
                AppStateManager.getInstance().setTimestamp(
                        2, false);
                AppStateManager.getInstance().setTimestamp(
                        1, false);
                toast(getString(R.string.ke_hint_buy_success));
                finish();
                return;
            case 1:
                resId = R.string.pay_submit;
                break;
            case 2:
                resId = R.string.pay_fail;
                break;
            default:
                return;
        }
        toast(getString(resId));
    }

    /**
     * Always returns true, so onClick always finishes. It drops the shared order so a later page
     * cannot reuse it. Then it hides the WebView, stops loading and clears cache, history and form
     * data before destroying it.
     */
    @Override
    public boolean canBack() {
        OrderPayManager.getInstance().order = null;
        orderTask = null;
        AppUtils.hideSoftInput(mActivity);
        if (webView == null) {
            return true;
        }
        webView.setVisibility(View.GONE);
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroyDrawingCache();
        webView.destroy();
        return true;
    }

    @Override
    protected int getBody() {
        return R.layout.gen_fm_webview;
    }

    /**
     * Only the top-left back button is handled. canBack runs its cleanup before finish is called.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.belrefen.media.R.id.gen_btn_topleft && canBack()) {
            finish();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        order = OrderPayManager.getInstance().order;
        // Without an order the page closes before any view is touched, so the rest of onInit and
        // the URL handler can read order without a null check.
        if (order == null) {
            finish();
            return;
        }
        addBackImage();

        webView = ((WebView) root.findViewById(R.id.web_view));
        progressBar = ((ProgressBar) root.findViewById(R.id.web_progress_bar));

        // 删除 WebView中不安全的 Java Bredge接口
        webView.removeJavascriptInterface("searchBoxJavaBredge_");

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Returning true keeps the WebView from loading the URL itself; returning false lets it
        // load normally.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                //招行银行,查询订单
                if(new CMBKeyboardFunc(getActivity()).HandleUrlCall(view, url1)){
                    /* 对下面的时间戳进行标记，回到某些页面的时候进行刷新 */
                    AppStateManager.getInstance().setTimestamp(
                            0, false);
                    AppStateManager.getInstance().setTimestamp(
                            2, false);
                    AppStateManager.getInstance().setTimestamp(
                            1, false);
                    return true;
                }
                 //支付宝H5
                if(url1.startsWith("http://wappaygw.alipay.com/") || url1.startsWith("https://wappaygw.alipay.com/")) {
                    // The Alipay gateway page is never loaded. The order details are fetched again
                    // first, so the native payment uses the server's current price.
                    showProgressDialog();
                    // Id 11 is matched by case 11 in onTaskBack. isIP false makes the task update
                    // this fragment's order rather than a new one.
                    orderTask = new OrderDetailTask(
                            OrderPayWebFragment.this,
                            (short) 11,
                            order, false);
                    orderTask.start();
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) {
                    return;
                }
                // The bar is hidden at 100 and shown again for any lower value, so each new
                // navigation brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        url = mActivity.getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = "https://www.belrefen.com";
        } else if (!url.startsWith("http")) {
            url = "https://" + url;
        }
        setTitle(R.string.od_title);

        clearCookies();
        webView.loadUrl(url);
    }

    @Override
    public void onTaskBack(short witchTask) {
        // BaseHttpTask unpacks both the task id and the result code from the one witchTask value.
        switch (BaseHttpTask.getTaskId(witchTask)) {
            // 订单详情（H5 支付后）
            case 11:
                if (orderTask == null) {
                    return;
                }
                // On success the order's id is used to request the Alipay account keys as task 13.
                if (BaseHttpTask.getResultCode(witchTask) == 0) {
                    payTask = new AlipayKeyTask(this, (short) 13, order.orderId);
                    payTask.start();
                } else if (BaseHttpTask.getResultCode(witchTask) == 8192) {
                    User.me().logout(mActivity);
                    AccountActivity.startPage(mActivity, (short) 1);
                    toast(orderTask.message);
                } else {
                    toast(orderTask.message);
                }
                break;

            // 支付宝密钥
            case 13:
                if (payTask == null) {
                    return;
                }
                // AlipayProcessor is built with the decrypted credentials. The order title is
                // passed as both subject and body, and the price as its decimal string. The result
                // comes back through onPayResult.
                if (BaseHttpTask.getResultCode(witchTask) == 0) {
                    PayProcessor processor = new AlipayProcessor(mActivity);
                    processor.setAccount(payTask.partner, payTask.seller,
                            payTask.rsaPrivate);
                    processor.pay(order.title, order.title, order.payPrice + "",
                            order.orderId, this);
                } else if (BaseHttpTask.getResultCode(witchTask) == 4096) {
                    toast(payTask.message);
                } else if (BaseHttpTask.getResultCode(witchTask) == 8192) {
                    toast(com.belrefen.media.R.string.gen_logout);
                    sendUIEvent((short) 100);
                } else {
                    toast(com.belrefen.media.R.string.gen_network_error);
                }

                break;

        }

    }

}
