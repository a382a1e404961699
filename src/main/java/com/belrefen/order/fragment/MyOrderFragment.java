/*
 * Shows the user's orders in two panes of a ViewFlipper, switched by a segmented radio group:
 * paper orders in an expandable list and course orders in a plain list. Each pane has its own
 * swipe-refresh, empty state, page counter and background task. onInit wires both panes and loads
 * the first paper page right away; the course pane loads only when it is shown and its interval
 * has passed or it is still empty. Every task result comes back through onTaskBack, keyed by task
 * code. Paper-row actions arrive through onEvent and course-row actions through update, and
 * confirmation dialogs return through onConfirm to cancel an order or place a call.
 */
package com.belrefen.order.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.order.adapter.KeOrderAdapter;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.order.adapter.PaperOrderAdapter;
import com.belrefen.order.model.PaperItem;
import com.belrefen.order.model.PaperOrder;
import com.belrefen.order.task.CancelOrderTask;
import com.belrefen.order.task.CompleteOrderTask;
import com.belrefen.order.task.MyOrderListTask;
import com.belrefen.pay.model.Order;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.request.PaperCreateRequest;
import com.belrefen.tiku.request.PaperExportRequest;
import com.belrefen.tiku.request.RepeatExamRequest;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.OrderActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.TikuActivity;

import java.util.List;

/**
 * 我的订单页，分类课程订单与试卷订单。
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ConfirmDialog.ConfirmListener,
        SwipeRefreshLayout.OnRefreshActionListener, BackListener, UIEventListener, CategoryListener {

    /**
     * Copied from TikuSession.entryMode in onInit.
     */
    public int mode = -1;

    /**
     * 在线课程订单分页加载页面索引。
     */
    private int keePage;

    // UI
    private View headerView;
    // 在线课程切换的主容器。
    private ViewFlipper flipper;
    // 在线课程订单列表
    private ListView keList;

    // 载入状态控制
    private EmptyViewCtrl keState;
    private KeOrderAdapter keAdapter;
    private SwipeRefreshLayout keRefresh;

    /**
     * 我的订单回调参数
     */
    private Order selectedOrder;

    /**
     * Each of these fields holds the most recently started task or request, so that onTaskBack can
     * read its result fields and onClose can cancel it.
     */
    private CancelOrderTask cancelTask;
    private MyOrderListTask keTask;
    private CompleteOrderTask tikuTask;
    private PaperExportRequest pdidRequest;
    private PaperCreateRequest pagerRequest;
    private RepeatExamRequest resultRequest;

    /**
     * 试卷订单分页加载页面索引。
     */
    private int tikuPage;
    // UI
    private ExpandableListView tikuList;
    private EmptyViewCtrl tikuState;
    private PaperOrderAdapter tikuAdapter;
    private SwipeRefreshLayout tikuRefresh;
    /**
     * Holds only the page most recently returned by the paper task, which is then handed to the
     * adapter.
     */
    private List<PaperOrder> tikuOrders;
    /**
     * Created on the first paper-row action in onEvent and reused afterwards.
     */
    private TaskLauncher taskLauncher;

    @Override
    protected int getBody() {
        return R.layout.pay_fm_myorder;
    }

    @Override
    public void onClick(View v) {
        // The top-right button reports an event and opens chat; the top-left button closes the
        // page.
        int id = v.getId();
        if (id == com.belrefen.media.R.id.gen_btn_topright) {
            UmengStats.reportSimpleEvent(mActivity, "Zixun");
            com.xiaoneng.chat.ChatHelper.startChat(getActivity());
        } else if (id == com.belrefen.media.R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ViewFlipper flipper;
        int i = 0;
        // The paper tab shows child 0 and the course tab shows child 1. Ids from any other button
        // return without switching panes.
        switch (checkedId) {
            case R.id.pay_rb_tk:
                flipper = this.flipper;
                i = 0;
                break;
            case R.id.pay_rb_ke:
                // keAdapter is null until onInit runs, so a check change before that is ignored
                // and no pane switch happens.
                if (keAdapter == null) return;
                AppStateManager manager = AppStateManager.getInstance();
                // Reloads from page 1 when the AppStateManager interval for key 1 allows it or
                // when nothing has been loaded yet, then records this load. OrderDetailFragment
                // also writes key 1 after it cancels an order.
                if (manager.checkInterval(1) || keAdapter.getCount() == 0) {
                    keePage = 1;
                    loadKeOrders();
                    manager.setTimestamp(1, true);
                }
                flipper = this.flipper;
                i = 1;
                break;
            default:
                return;
        }
        flipper.setDisplayedChild(i);
    }

    @Override
    public void onInit() {
        // On API 19 and later, the title_gen view is resized to full width and the height of the
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            View title = root.findViewById(R.id.title_gen);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            title.setLayoutParams(lp);
        }
        RelativeLayout titleLayout = (RelativeLayout) root
                .findViewById(com.belrefen.media.R.id.titleLayout);
        TitleBarHelper.addLeftButton(mActivity, titleLayout, com.belrefen.media.R.drawable.back).setOnClickListener(this);
        TitleBarHelper.addRightText(mActivity, titleLayout, R.string.option_zixun).setOnClickListener(this);

        flipper = (ViewFlipper) root.findViewById(R.id.pay_container);

        SegmentedRadioGroup SegmentText = (SegmentedRadioGroup) root.findViewById(R.id.pay_rb_group);
        SegmentText.setOnCheckedChangeListener(this);

        // tiku list initialize
        tikuState = new EmptyViewCtrl();
        // The paper pane's expandable list and its refresh layout are both taken from this
        // EmptyViewCtrl rather than looked up separately.
        tikuState.init(root.findViewById(R.id.pay_tiku));

        tikuList = tikuState.getExpandableList();

        tikuRefresh = tikuState.getRefreshLayout();
        tikuRefresh.setDirection(0);
        tikuRefresh.setOnRefreshListener(this);

        keState = new EmptyViewCtrl();
        keState.init(root.findViewById(R.id.pay_ke));

        // ke list initialize
        keList = keState.getListView();
        keList.setSelector(com.belrefen.media.R.color.transparent);
        keList.setDivider(null);

        // A blank header 15 units tall, scaled by DensityUtil.density, spaces the first course row
        // from the top of the list.
        headerView = new View(mActivity);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (15 * DensityUtil.density)));
        keList.addHeaderView(headerView);


        keState.setEmptyText(R.string.order_empty);
        keRefresh = keState.getRefreshLayout();
        keRefresh.setDirection(0);
        keRefresh.setOnRefreshListener(this);
        keAdapter = new KeOrderAdapter(this);
        keList.setAdapter(keAdapter);
        TikuSession tikuSession = TikuSession.getInstance();
        mode = tikuSession.entryMode;
        // Only the paper pane loads at start. keePage is reset to 1, but course orders wait until
        // their tab is selected.
        tikuPage = 1;
        tikuAdapter = new PaperOrderAdapter(mActivity, this);
        tikuList.setAdapter(tikuAdapter);
        loadTikuOrders();
        keePage = 1;
    }


    private void loadTikuOrders() {
        // Shows the refresh spinner; the 3842 branch of onTaskBack turns it off.
        tikuRefresh.autoRefresh(mActivity);
        // Task code 3842 routes the result to the paper branch of onTaskBack. tikuPage selects
        // which page is fetched.
        tikuTask = new CompleteOrderTask(this, (short) 3842,
                tikuPage);
        tikuTask.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        TikuSession tikuSession = TikuSession.getInstance();
        // Some other screen sets this flag. Clearing it before reloading means one change causes
        // only one reload from page 1.
        if(tikuSession.paperOrderChanged){
            tikuSession.paperOrderChanged = false;
            tikuPage = 1;
            loadTikuOrders();
        }
        // A resume rechecks only the interval, and only when the course pane is showing. Unlike
        // the tab switch, an empty course list alone does not trigger a reload here.
        if (flipper.getDisplayedChild() ==1) {
            AppStateManager manager = AppStateManager.getInstance();
            if (manager.checkInterval(1)) {
                keePage = 1;
                loadKeOrders();
            }
        }

    }

    @Override
    public void onClose() {
        AppUtils.cancelAll(tikuTask, pdidRequest, pagerRequest, resultRequest);
    }

    @Override
    public void onRefresh(SwipeRefreshLayout view, int actionCode) {
        if (view == tikuRefresh) {
            // Action code 1 restarts from page 1. Any other code keeps the counter, which
            // onTaskBack has already moved past the last loaded page, so the next page is fetched.
            if (actionCode == 1)
                tikuPage = 1;
            loadTikuOrders();
        } else if (view == keRefresh) {
            if (actionCode == 1)
                keePage = 1;
            loadKeOrders();
        }
    }

    /**
     * Reacts only to task ids 256, 512 and 1024, and ignores all others. Start shows the progress
     * dialog. An error hides it and toasts the message. Finish hides it and opens TikuActivity
     * with code 103.
     */
    class RequestCallback implements TaskLauncher.TaskListener {

        @Override
        public void onTaskStart(short taskId) {
            switch (taskId) {
                case 256:
                case 512:
                case 1024:
                    showProgressDialog();
                    break;
            }
        }

        @Override
        public void onTaskError(short taskId, int code, String message) {
            switch (taskId) {
                case 256:
                case 512:
                case 1024:
                    hideProgressDialog();
                    toast(message);
                    break;
            }
        }

        @Override
        public void onTaskFinish(short taskId) {
            switch (taskId) {
                case 256:
                case 512:
                case 1024:
                    hideProgressDialog();
                    TikuActivity.start(mActivity, (short) 103);
                    break;
            }
        }
    }

    @Override
    public void onEvent(View target, int eventCode) {
        // getTag is called on target directly, so target must not be null. Events from views
        // without a PaperItem tag are dropped.
        Object o = target.getTag();
        if (o == null || !(o instanceof PaperItem)) return;
        PaperItem paperItem = (PaperItem) o;
        switch (eventCode) {
            case 2:
                // The pdid is stored in the shared TikuSession before TikuActivity starts with
                // code 7.
                TikuSession.getInstance().pdId = paperItem.getPdid();
                TikuActivity.start(mActivity, (short) 7);
                break;
            case 1:
                // Events 1, 4 and 8 each start a request with the paper id or the pdid and a fresh
                // RequestCallback. Their progress dialog and follow-up navigation come from that
                // callback.
                if (taskLauncher == null) taskLauncher = new TaskLauncher();
                pagerRequest = taskLauncher.startExerciseTask(6,
                        paperItem.getPagerId(), new RequestCallback());
                break;
            case 4:
                if (taskLauncher == null) taskLauncher = new TaskLauncher();
                resultRequest = taskLauncher.startErrorTask(6,
                        paperItem.getPdid(), new RequestCallback());
                break;
            case 8:
                if (taskLauncher == null) taskLauncher = new TaskLauncher();
                pdidRequest = taskLauncher.startKnowledgeTask(
                        6, paperItem.getPdid(), 0,
                        new RequestCallback());
                break;
        }
    }

    private void loadKeOrders() {
        keRefresh.autoRefresh(mActivity);
        // Any running course task is passed to cancelAll before the new one replaces it in keTask.
        // The code 0x0f00 equals 3840, which is the course branch of onTaskBack.
        AppUtils.cancelAll(keTask);
        keTask = new MyOrderListTask(this, keePage, (short) 0x0f00);
        keTask.start();
    }

    /**
     * Time in milliseconds when the hotline dialog was opened; it is handed to that dialog.
     */
    private long timestamp;

    @Override
    public void onTaskBack(short taskId) {
        // BaseHttpTask unpacks both the task code and the result code from the single short passed
        // in.
        short tc = BaseHttpTask.getTaskId(taskId);
        short code = BaseHttpTask.getResultCode(taskId);
        String message;
        switch (tc) {
            case 3842:
                tikuRefresh.setRefreshing(false);
                // On failure the paper pane shows its empty view with a button that opens
                // TikuActivity with code 5, and the task's ret text is toasted. Code 8192 also
                // logs the user out first. The page counter is left unchanged.
                if (code != 0) {
                    if (code == 8192) {
                        User.me().logout(mActivity);
                    }
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TikuActivity.start(mActivity, (short) 5);
                        }
                    };
                    tikuState.setEmptyButton(getString(R.string.od_buy_page), listener);
                    tikuState.showEmpty(true);
                    message = tikuTask.ret;
                    toast(message);
                    break;
                }

                if (tikuTask == null) return;
                tikuOrders = tikuTask.paperOrders;
                tikuState.showEmpty(false);
                // Example: on page 1 the adapter is cleared first, so a refresh replaces the list,
                // and the counter becomes 2. A non-empty page 2 is appended and the counter
                // becomes 3. An empty result shows the empty view only on page 1, and ret is
                // toasted in either case.
                if (tikuOrders != null && tikuOrders.size() > 0) {
                    if (tikuPage == 1) {
                        tikuAdapter.clear();
                    }
                    tikuAdapter.appendOrders(tikuOrders);
                    tikuPage++;
                } else {
                    if (tikuPage == 1) tikuState.showEmpty(true);
                    message = tikuTask.ret;
                    toast(message);
                }
                if (mode == 0) {
                }
                break;
            case 3841:
                // Reported on every cancel result, before any checks.
                UmengStats.reportSimpleEvent(mActivity, "CancelOrder");
                hideProgressDialog();
                if (cancelTask == null) return;
                if (code == 0 && selectedOrder != null) {
                    // On success the order object already in the course list is changed in place,
                    // so only a redraw is needed.
                    selectedOrder.orderStatus = 0;
                    keAdapter.notifyDataSetChanged();
                } else {
                    message = cancelTask.message;
                    toast(message);
                }
                // Both paths clear selectedOrder and cancelTask, so a repeated result for this
                // code returns early.
                selectedOrder = null;
                cancelTask = null;
                break;
            case 3840:
                // The spinner stops before the null check, so it also stops when there is no task
                // to read.
                keRefresh.setRefreshing(false);
                if (keTask == null) return;
                // Paging works as in the paper branch: page 1 clears the list before adding, and
                // each non-empty page advances keePage.
                if (code == 0) {
                    List<Order> lis = keTask.getOrders();
                    if (lis != null && lis.size() > 0) {
                        if (keePage == 1) keAdapter.clear();
                        keAdapter.addAll(lis);
                        keePage++;
                        keState.showEmpty(false);
                    } else if (keePage == 1) {
                        keState.showEmpty(true);
                    }
                } else {
                    // Code 8192 logs the user out, toasts, opens AccountActivity with code 1 and
                    // skips the empty view.
                    if (code == 8192) {
                        User.me().logout(mActivity);
                        message = keTask.message;
                        toast(message);
                        AccountActivity.startPage(mActivity, (short) 1);
                        break;
                    }
                    if (keePage == 1) keState.showEmpty(true);
                    message = keTask.message;
                    toast(message);
                }
                break;
        }

    }

    /**
     * 用户点击取消订单下一步的操作
     */
    @Override
    public void onConfirm(long myTimeStamp, Object... obj) {
        // A non-null argument array is taken as a cancel confirmation with the order first. A null
        // array is taken as the hotline dialog and places the call. Code 0x0f01 equals 3841, which
        // is the cancel branch of onTaskBack.
        if (obj != null) {
            selectedOrder = (Order) obj[0];
            if (selectedOrder == null) return;
            showProgressDialog();
            cancelTask = new CancelOrderTask(this, selectedOrder, (short) 0x0f01);
            cancelTask.start();
        } else {
            // 点击弹出框的呼叫
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:400-000-0000"));
            startActivity(intent);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void update(short what, Object... obj) {
        ConfirmDialog dialog;
        // Codes 253 and 252 hand the tapped order to OrderPayManager and open a payment page. Code
        // 250 opens the hotline dialog. Code 251 opens a cancel confirmation that carries the
        // order.
        switch (what) {
            case 253:
                selectedOrder = (Order) obj[0];
                if (selectedOrder == null) return;
                // 跳转到支付页
                OrderPayManager manager = OrderPayManager.getInstance();
                // OrderActivity is launched with only a code, so the order travels through the
                // shared manager. selectedOrder is cleared right after because it is needed only
                // for this handover.
                manager.order = this.selectedOrder;
                OrderActivity.launch(mActivity, (short) 7);
                selectedOrder = null;
                break;

            case 252:
                selectedOrder = (Order) obj[0];
                if (selectedOrder == null) return;
                // 跳转到支付页
                OrderPayManager.getInstance().order = this.selectedOrder;
                // openPayPage also stores the order in the manager itself.
                OrderPayManager.openPayPage(selectedOrder, mActivity, true);
                selectedOrder = null;
                break;
            case 250:
                // Built without an order argument, unlike the cancel dialog in case 251.
                dialog = new ConfirmDialog(getString(R.string.ac_hotline_tips, "400-000-0000"),
                        com.belrefen.media.R.layout.fm_confirm_dialog_call);
                dialog.setConfirmText("呼叫");
                timestamp = System.currentTimeMillis();
                dialog.setTimestamp(timestamp);
                dialog.setListener(this).show(getChildFragmentManager());
                break;
            case 251:
                Order order = (Order) obj[0];
                dialog = new ConfirmDialog(getString(R.string.order_is_cancel),
                        com.belrefen.media.R.layout.fm_confirm_dialog_call, order);
                dialog.setConfirmText("确定");
                dialog.setListener(this).show(getChildFragmentManager());
                break;
        }
    }


}
