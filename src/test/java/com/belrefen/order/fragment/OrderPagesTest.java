/*
 * Runs the order screens of OrderActivity end to end under Robolectric against a local API server
 * started once for the class. Each test signs in through LoginTask, often creates orders with
 * CreateOrderTask, then drives rows, dialogs and the pay WebView, checking both the views and the
 * server's record of each order. Task callbacks push result codes into the shared `backs` list,
 * and run polls it until the started task answers. post sends form requests straight to the
 * server, signed with the current session when logged in, so assertions read server state apart
 * from the app's own screens.
 */
package com.belrefen.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alipay.sdk.app.PayTask;
import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.order.task.CreateOrderTask;
import com.belrefen.pay.model.Order;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.AppStateManager;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.belrefen.zhibo.model.Zhibo;
import com.ixberix.apiserver.ApiServer;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.CourseDetailsActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.OrderActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.TikuActivity;
import com.ixberix.tiku.funds.ZhiboActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My orders (OrderActivity page 3), an order's detail (page 7) and buying through the pay page
 * (page 5) against the local server; the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPagesTest {
    /**
     * The link given to the pay WebView's client; the tests expect shouldOverrideUrlLoading to
     * return true for it and to start the app's pay flow, whose toasts are then checked.
     */
    private static final String ALIPAY_LINK = "https://wappaygw.alipay.com/service/rest.htm?_input_charset=utf-8";
    private static ApiServer server;
    /**
     * Result codes delivered by task callbacks through backs::add; run clears it before each task,
     * so index 0 is always the first answer of the task just started.
     */
    private final List<Short> backs = new ArrayList<>();

    @BeforeClass
    public static void server() {
        server = LocalApi.start();
    }

    @Test
    public void myOrdersListThePaperSetsAndOpenTheirPapers() throws Exception {
        // A fixed account rather than newUser: this test buys nothing, so the paper-set order
        // asserted below must already exist on the server for this phone.
        login("13800000000");
        OrderActivity a = open(3);
        // The paper-set tab's expandable list sits inside R.id.pay_tiku; the group count is polled
        // because the adapter fills only after the server replies.
        ExpandableListView list = a.findViewById(R.id.pay_tiku).findViewById(R.id.gen_empty_data_container);
        LocalApi.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // Expanding before layout turns the group's children into list rows: row 0 is the group
        // header and rows 1 to 3 are its papers.
        list.expandGroup(0);
        List<View> rows = layout(list);
        assertEquals("基金从业历年真题套卷", text(rows.get(0), R.id.od_parent_title));
        assertEquals("￥39.0", text(rows.get(0), R.id.od_parent_price));
        assertEquals("2023年基金从业真题（法律法规）", text(rows.get(1), R.id.od_son_title_text));
        // Rows 1, 2 and 3 show three different states: report button plus "重做", "继续作答" with no
        // report button, and a visible start image.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.od_report_btn).getVisibility());
        assertEquals("重做", text(rows.get(1), R.id.od_start_btn));
        assertEquals("继续作答", text(rows.get(2), R.id.od_start_btn));
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.od_report_btn).getVisibility());
        assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.od_start_img).getVisibility());

        // The report button opens TikuActivity page 7 directly, and the shared TikuSession
        // singleton then carries pdId 70001 for that screen.
        rows.get(1).findViewById(R.id.od_report_btn).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(TikuActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(7, report.getShortExtra("KEY", (short) 0));
        assertEquals(70001, TikuSession.getInstance().pdId);
        // Continuing a paper waits on the server before starting its screen, so the started intent
        // is polled for rather than read at once; it carries page 103.
        rows.get(2).findViewById(R.id.od_start_btn).performClick();
        LocalApi.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(103, shadowOf(a).getNextStartedActivity().getShortExtra("KEY", (short) 0));
    }

    @Test
    public void myCourseOrdersCallCancelPayAndOpenTheDetail() throws Exception {
        // A fresh account makes the bought order the only course order, so it is row 1 below the
        // blank header.
        login(newUser());
        Order made = buy(101);
        OrderActivity a = open(3);
        ListView list = courseTab(a, 1);
        View row = layout(list).get(1);
        assertEquals("基金法律法规精讲班", text(row, R.id.order_tv_courseName));
        assertEquals("298.0", text(row, R.id.order_tv_real_price));
        // The not-paid group holds the contact, pay and cancel buttons used next; once the order
        // is cancelled it is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_not_pay_group).getVisibility());

        row.findViewById(R.id.order_tv_contact_us).performClick();
        // dialog() settles the looper first so the confirm dialog created by the click is already
        // showing.
        Dialog call = dialog();
        assertEquals("确定拨打客服热线400-000-0000吗？", text(call.getWindow().getDecorView(), R.id.tv_content));
        call.findViewById(R.id.btn_confirm).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // Confirming starts ACTION_CALL with the same hotline number the dialog text shows.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // Pay starts OrderActivity page 5; the regex pins the rid to made.id, which
        // CreateOrderTask filled, and needs a session_id, is_ykt=1 and a numeric _rnd.
        row.findViewById(R.id.order_tv_pay).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(5, pay.getShortExtra("KEY", (short) 0));
        assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").matches(
                ".*/v/m\\.php/AppShopping/app_pay/rid/" + made.id + "\\?session_id=.*&is_ykt=1&_rnd=\\d+"));
        // Tapping the row body, outside its buttons, opens the order detail on page 7.
        row.findViewById(R.id.ll_order_item).performClick();
        assertEquals(7, shadowOf(a).getNextStartedActivity().getShortExtra("KEY", (short) 0));

        row.findViewById(R.id.order_tv_cancel).performClick();
        Dialog cancel = dialog();
        assertEquals("确定要取消该订单吗？", text(cancel.getWindow().getDecorView(), R.id.tv_content));
        cancel.findViewById(R.id.btn_confirm).performClick();
        // Cancelling waits on the server and then redraws the row, so layout is re-run on every
        // poll; status(made) then confirms the server record became 0.
        LocalApi.idleUntil(() -> "已取消".equals(text(layout(list).get(1), R.id.order_tv_status)));
        assertEquals(View.GONE, layout(list).get(1).findViewById(R.id.order_not_pay_group).getVisibility());
        assertEquals(0, status(made));
    }

    @Test
    public void orderDetailShowsTheOrderPaysAndCancels() throws Exception {
        login(newUser());
        // Unlike buy(), this fills the bill fields and passes true to CreateOrderTask, so the
        // detail page has invoice data to show; the empty remark is not asserted.
        Order made = new Order();
        made.courseId = 101;
        made.userName = "买家";
        made.userPhone = User.me().getPhone();
        made.billTitle = "某某基金公司";
        made.billName = "张三";
        made.billPostcode = "200120";
        made.billPhone = "13900000000";
        made.billRemark = "";
        made.billStreet = "上海市浦东新区";
        // The result code is not checked here; run only waits for the callback.
        run(new CreateOrderTask(backs::add, made, true, (short) 9));
        // The list is kept as a controller so it can be paused while the detail is in front and
        // resumed later, as going back would do.
        ActivityController<OrderActivity> mine = Robolectric.buildActivity(OrderActivity.class, page(3)).setup();
        ListView list = courseTab(mine.get(), 1);
        layout(list).get(1).findViewById(R.id.ll_order_item).performClick();
        // The detail page is built from the very intent the row click started.
        Activity a = Robolectric.buildActivity(OrderActivity.class, shadowOf(mine.get()).getNextStartedActivity()).setup().get();
        mine.pause().stop();
        View v = a.getWindow().getDecorView();
        LocalApi.idleUntil(() -> text(v, R.id.tv_order_price).length() > 0);
        assertEquals("订单号：" + made.orderId, text(v, R.id.tv_order_num));
        assertEquals("基金法律法规精讲班", text(v, R.id.course_title));
        // The detail shows 398.00 minus a 100.00 discount, giving the 298.0 price the list row
        // also shows.
        assertEquals("￥398.00 -￥100.00 ￥298.0", text(v, R.id.tv_cost_production) + " "
                + text(v, R.id.tv_preferential_limited) + " " + text(v, R.id.tv_order_price));
        // tv_name comes from com.belrefen.tiku.R, not this app's R.
        assertEquals("某某基金公司 张三 13900000000 上海市浦东新区 200120", text(v, R.id.tv_invoice) + " "
                + text(v, com.belrefen.tiku.R.id.tv_name) + " " + text(v, R.id.tv_phone_number) + " "
                + text(v, R.id.tv_address) + " " + text(v, R.id.tv_zip_code));
        ViewFlipper state = a.findViewById(R.id.viewFlipper_order);
        // Child 1 of the flipper holds the pay and cancel buttons of an unpaid order; cancelling
        // flips it to child 0.
        assertEquals(1, state.getDisplayedChild());

        a.findViewById(R.id.tv_order_pay).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(5, pay.getShortExtra("KEY", (short) 0));
        assertTrue(pay.getStringExtra("url").contains("/rid/" + made.id + "?"));

        a.findViewById(R.id.tv_order_cancel).performClick();
        dialog().findViewById(R.id.btn_confirm).performClick();
        LocalApi.idleUntil(() -> state.getDisplayedChild() == 0);
        assertEquals(0, status(made));
        // The cancel happened on the detail screen, so only a reload on resume can turn the list
        // row to cancelled.
        mine.start().resume();
        LocalApi.idleUntil(() -> "已取消".equals(text(layout(list).get(1), R.id.order_tv_status)));
    }

    @Test
    public void buyingACourseOrdersItAndThePayPageSaysUnpaid() throws Exception {
        login(newUser());
        CourseInfo info = new CourseInfo();
        info.setId(101L);
        // The course page reads its course from the CourseCache singleton; only the id is set here
        // and the title is polled until the server fills it.
        CourseCache.getInstance().setCourseInfo(info);
        Activity course = Robolectric.buildActivity(CourseDetailsActivity.class).setup().get();
        LocalApi.idleUntil(() -> text(course.getWindow().getDecorView(), R.id.ke_ctitle).length() > 0);
        // The buy tap creates the order on the server before starting the pay page, hence the poll
        // for the started intent.
        course.findViewById(R.id.ke_tv_buycoursetext).performClick();
        LocalApi.idleUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent pay = shadowOf(course).getNextStartedActivity();
        assertEquals(5, pay.getShortExtra("KEY", (short) 0));
        JSONObject order = orders().getJSONObject(0);
        assertEquals(101, order.getInt("course_id"));
        assertEquals(1, order.getInt("orderstatus"));
        // The buy button is enabled again once the pay page has been started.
        assertTrue(course.findViewById(R.id.ke_tv_buycoursetext).isEnabled());

        // Opening the page with the pay intent loads its url into the WebView, as the next line
        // checks.
        OrderActivity page = Robolectric.buildActivity(OrderActivity.class, pay).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(pay.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // True means the client handles the link itself; the pay flow it starts toasts a failure,
        // leaves the page open and the server order at 1.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ALIPAY_LINK));
        LocalApi.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(1, orders().getJSONObject(0).getInt("orderstatus"));
    }

    @Test
    public void buyingALiveOpensItsPayPage() throws Exception {
        login(newUser());
        Zhibo live = new Zhibo();
        live.id = 501;
        // ZhiboActivity page 3 reads the live from ZhiboDataManager.currentZhibo; only id 501 is
        // set and the price is polled until loaded.
        ZhiboDataManager.getInstance().currentZhibo = live;
        Activity a = Robolectric.buildActivity(ZhiboActivity.class, new Intent().putExtra("KEY", (short) 3)).setup().get();
        LocalApi.idleUntil(() -> text(a.getWindow().getDecorView(), R.id.zb_price_text).length() > 0);
        a.findViewById(R.id.zb_bottom_layout).performClick();
        // A one-slot array lets the lambda keep the result; each poll drains one started intent
        // and keeps it only if it targets OrderActivity, skipping any other screen started first.
        Intent[] pay = new Intent[1];
        LocalApi.idleUntil(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(OrderActivity.class.getName())) {
                pay[0] = next;
            }
            return pay[0] != null;
        });
        // Live orders pay through the Shopping/index path with the rid the server gave, not the
        // AppShopping/app_pay path of course orders.
        assertTrue(pay[0].getStringExtra("url").contains(
                "/v/m.php/Shopping/index/rid/" + orders().getJSONObject(0).getString("rid") + "?"));
        assertEquals(501, orders().getJSONObject(0).getInt("info_id"));
        assertEquals(1, orders().getJSONObject(0).getInt("orderstatus"));
    }

    @Test
    public void aPaidAnswerSetByTheTestLeavesTheServerOrderUnpaid() throws Exception {
        login(newUser());
        Order made = buy(102);
        // Each pair is a result code for PayTask and the toast it should produce; only 9000
        // finishes the page, yet the server order stays 1 either way.
        for (String[] answer : new String[][]{{"8000", "订单已提交"}, {"9000", "购买成功"}}) {
            // A fresh pay page every round, since the 9000 round finishes its page.
            OrderActivity page = payPage(made);
            PayTask.setNextResultForTest(answer[0]);
            // Reset so the poll below can only see this round's toast.
            ShadowToast.reset();
            WebView web = page.findViewById(R.id.web_view);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ALIPAY_LINK);
            LocalApi.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            assertEquals(answer[0].equals("9000"), page.isFinishing());
            assertEquals(1, status(made));
        }
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        login(newUser());
        Order made = buy(103);
        OrderActivity a = open(3);
        View row = layout(courseTab(a, 1)).get(1);
        // Cancels the order on the server directly, so the app's later cancel and pay both meet an
        // already cancelled order.
        post("apidea/Pay", "cancelOrder", "order_id", made.orderId);
        row.findViewById(R.id.order_tv_cancel).performClick();
        dialog().findViewById(R.id.btn_confirm).performClick();
        LocalApi.idleUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(2000); // the app shows the same text at most once in 2 s

        row.findViewById(R.id.order_tv_pay).performClick();
        OrderActivity page = Robolectric.buildActivity(OrderActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Reset so the earlier cancel toast cannot satisfy the poll below.
        ShadowToast.reset();
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ALIPAY_LINK);
        LocalApi.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The pay attempt is refused with the same server message, and the order stays at 0.
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(0, status(made));
    }

    @Test
    public void anExpiredSessionLogsOutToTheLoginPage() throws Exception {
        login(newUser());
        OrderActivity a = open(3);
        // Settle first so the first load, made with the valid session, finishes before the session
        // is replaced.
        LocalApi.settle();
        User.me().setSessionId("expired");
        // Switching to the course tab sends a request with the bad session; its rejection logs the
        // user out.
        a.findViewById(R.id.pay_rb_ke).performClick();
        LocalApi.idleUntil(() -> !User.me().isLogin());
        LocalApi.settle();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        // Page 1 of AccountActivity is the login page the expired session leads to.
        assertEquals(1, login.getShortExtra("KEY", (short) 0));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courseOrdersPageOnPullUp() throws Exception {
        login(newUser());
        // Eleven orders is one more than the first page of 10 rows.
        for (int i = 0; i < 11; i++) {
            String id = buy(101).orderId;
            post("apidea/Pay", "cancelOrder", "order_id", id);
        }
        OrderActivity a = open(3);
        ListView list = courseTab(a, 10);
        // The pull-up is detected by the SwipeRefreshLayout that wraps the list.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // Page 2 brings the 11th order and page 3 brings none, so after both pulls the count stays
        // 1 header plus 11.
        for (int page = 2; page <= 3; page++) {
            layout(refresh);
            long t = SystemClock.uptimeMillis();
            // A drag from y 900 to y 500 within 100 ms is a 400 px upward swipe inside the
            // 1080x6000 layout, which must start loading, as the next assert checks.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 500, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, 500, 0));
            assertTrue(refresh.isRefreshing());
            LocalApi.idleUntil(() -> !refresh.isRefreshing());
            assertEquals(1 + 11, list.getAdapter().getCount());
        }
        // A reload after an order changed (slot 1's interval reset) starts again at page 1.
        AppStateManager.getInstance().setTimestamp(1, false);
        // Leaving and coming back to the course tab reloads it; with the interval reset it fetches
        // page 1 again, so the count falls back to header plus 10.
        a.findViewById(R.id.pay_rb_tk).performClick();
        a.findViewById(R.id.pay_rb_ke).performClick();
        LocalApi.settle();
        assertEquals(1 + 10, list.getAdapter().getCount());
    }

    // ---- helpers ----

    private short run(BaseHttpTask task) throws Exception {
        backs.clear();
        task.start();
        LocalApi.idleUntil(() -> !backs.isEmpty());
        return backs.get(0);
    }

    /** Orders a course through the app's CreateOrderTask (unpaid on the server). */
    private Order buy(int courseId) throws Exception {
        Order o = new Order();
        o.courseId = courseId;
        o.userName = "买家";
        o.userPhone = User.me().getPhone();
        // A result code of 0 means the order was made; the task fills o.id and o.orderId, which
        // the tests use afterwards.
        assertEquals(0, BaseHttpTask.getResultCode(run(new CreateOrderTask(backs::add, o, false, (short) 9))));
        return o;
    }

    private static Intent page(int key) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("KEY", (short) key);
    }

    private static OrderActivity open(int key) {
        return Robolectric.buildActivity(OrderActivity.class, page(key)).setup().get();
    }

    /** The pay page as the order's detail opens it. */
    private static OrderActivity payPage(Order o) {
        // A plain host activity lets OrderPayManager build the pay intent exactly as the detail
        // page does, with true passed as there.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.belrefen.order.adapter.OrderPayManager.openPayPage(o, host, true);
        return Robolectric.buildActivity(OrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Switches to the course tab and waits for its rows (after the blank header). */
    private static ListView courseTab(OrderActivity a, int rows) throws Exception {
        a.findViewById(R.id.pay_rb_ke).performClick();
        ListView list = a.findViewById(R.id.pay_ke).findViewById(R.id.gen_empty_data_container);
        // Waits for exactly header plus rows, so a wrong count waits until idleUntil gives up.
        LocalApi.idleUntil(() -> list.getAdapter().getCount() == 1 + rows);
        return list;
    }

    private static Dialog dialog() throws Exception {
        // Settles so the dialog made by the last click exists; getLatestDialog returns only the
        // most recent one.
        LocalApi.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static List<View> layout(ViewGroup group) throws Exception {
        LocalApi.settle();
        // A fixed 1080x6000 measure and layout make a list create child views for its adapter
        // rows; rows past 6000 px would have no child and be missing from the result.
        group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            rows.add(group.getChildAt(i));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The caller's orders on the server, newest first. */
    private static org.json.JSONArray orders() throws Exception {
        // Only page 1 is read, so with more orders than one page the oldest are not in the array.
        return post("apidea/Pay", "myOrder", "page_num", "1").getJSONObject("data").getJSONArray("listReturn");
    }

    /** The order's status on the server (0 cancelled, 1 unpaid, 2 paid). */
    private static int status(Order o) throws Exception {
        return post("apidea/Order", "orderDetail", "order_id", o.orderId).getJSONObject("data")
                .getJSONObject("listReturn").getInt("orderstatus");
    }

    /** Posts an act to the server as the signed-in user (or as a guest). */
    private static JSONObject post(String path, String act, String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        // kv holds key and value pairs; an odd count throws at the last key.
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        if (User.me().isLogin()) {
            // fillStudentParams adds the act and the user's credentials to p; a guest sends the
            // act alone.
            ApiUrls.fillStudentParams(p, act);
        } else {
            p.put("act", act);
        }
        StringBuilder body = new StringBuilder();
        // Values are URL-encoded and keys are not; the HashMap gives the pairs no fixed order.
        for (Map.Entry<String, String> e : p.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        // setDoOutput makes the request a POST; getInputStream sends it and throws on an error
        // status, failing the test.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new account through the server (password 123456) and returns its phone. */
    private static String newUser() throws Exception {
        User.me().logout(RuntimeEnvironment.getApplication());
        // Microseconds from nanoTime, mod 100000000 and zero-padded to 8 digits: 123456789012345
        // ns gives 123456789012, then 56789012, so the phone is 13756789012, always 11 digits.
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        // Registering needs both the token from sendSmsCode and the code the server recorded for
        // this phone.
        String token = post("apidea/Members", "sendSmsCode", "phone", phone, "type", "1")
                .getJSONObject("data").getString("token");
        post("apidea/Members", "register", "phone", phone, "password", "123456", "username", "买家",
                "code", server.lastSmsCode(phone), "verify_token", token);
        return phone;
    }

    /** Signs in through the app's LoginTask. */
    private void login(String phone) throws Exception {
        LoginTask task = new LoginTask(phone, "123456", null, backs::add, (short) 1);
        run(task);
        // LoginTask only fetches the user; signing the User singleton in is a separate step.
        User.me().login(RuntimeEnvironment.getApplication(), task.getUser());
        assertTrue(User.me().isLogin());
    }
}
