/*
 * Shows one live course's details, taken from the shared ZhiboDataManager.currentZhibo, and drives
 * the bottom action button. onInit reads the course and, if its id is at least 1, starts
 * CourseDetailTask with task id 100. onTaskBack replaces the course with the fetched detail,
 * writes it back to the manager, and bindDetail fills the views. A tap on the bottom bar goes to
 * onBottomClick, which picks an action from the payment fields and roomState: it either sends a UI
 * event to the host or starts BookingTask with task id 10. onResume reloads the detail when the
 * manager's detailChanged flag is set, and canBack stops the countdown and cancels both tasks
 * before the fragment closes.
 */
package com.belrefen.zhibo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.ui.InnerWebView;
import com.belrefen.common.ui.TabBar;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.ZhiboRoomActivity;
import com.belrefen.zhibo.ZhiboSession;
import com.belrefen.zhibo.adapter.CatalogListAdapter;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.belrefen.zhibo.model.Zhibo;
import com.belrefen.zhibo.task.BookingTask;
import com.belrefen.zhibo.task.CourseDetailTask;
import com.belrefen.zhibo.util.LiveUrlBuilder;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

public final class CourseDetailFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, TabBar.OnTabCheckedChangeListener, BackListener {

    private ImageView cover;
    private TextView titleText, timeText, teacherText;
    private TextView bookedText, countdownText;
    private Zhibo zhibo;
    /**
     * Ticks the start countdown once per second. bindDetail creates a new one for each course that
     * has not started, and its pending messages are removed before a reload and on back.
     */
    private Handler countdownHandler;

    private TabBar tabBar;
    private ViewFlipper flipper;

    private InnerWebView webView;
    private ListView listView;

    private View bottomLayout;
    private TextView priceText, operateText;

    /**
     * Kept after start so onTaskBack can read detail and lessons from it and canBack can cancel
     * it.
     */
    private CourseDetailTask detailTask;
    private BookingTask bookTask;

    /**
     * The progress dialog shown here is hidden in onTaskBack. The reply comes back under task id
     * 100, and the course id is sent as a decimal string.
     */
    private void loadDetail() {
        showProgressDialog();
        detailTask = new CourseDetailTask(this, (short) 100, zhibo.id + "");
        detailTask.start();
    }

    private void onBottomClick() {
        // A paid, unbought course that has not ended takes this branch whatever its roomState. A
        // logged-in user gets UI event 6 with the course stored in the manager, and anyone else
        // gets event 4. With roomState 5 the check fails, so an ended paid course still reaches
        // the switch below.
        if (zhibo.isNeedPay && !zhibo.isBuy && zhibo.price > 0 && zhibo.roomState != 5) {
            if (User.me().isLogin()) {
                ZhiboDataManager.getInstance().currentZhibo = zhibo;
                sendUIEvent((short) 6);
            } else {
                sendUIEvent((short) 4);
            }
            return;
        }
        switch (zhibo.roomState) {
            case 1:
            case 2:
            case 3:
                // Type 0 builds a room URL, stores it in the manager and sends event 1. Any other
                // type hands the course to ZhiboSession and opens ZhiboRoomActivity directly.
                if (0 == zhibo.type) {
                    String channel = LiveUrlBuilder.build(mActivity, zhibo);
                    ZhiboDataManager.getInstance().roomUrl = channel;
                    sendUIEvent((short) 1);

                } else {
                    ZhiboSession.getInstance().setZhibo(zhibo);
                    ZhiboRoomActivity.start(mActivity);
                }
                break;

            case 4:
                // A replay with a null vid does nothing on tap.
                if (null != zhibo.vid) {
                    ZhiboDataManager.getInstance().currentZhibo = zhibo;
                    sendUIEvent((short) 2);
                }
                break;

            case 5:
                // 已结束-点击后进入小能客服界面
                AppUmengStats.reportEventWithType(mActivity, "XiaoNeng", "live_ask_xiaoneng");
                sendUIEvent((short) 9);
                break;

            case 6:
                toast(R.string.zb_bottom_yiyuyue);
                break;

            // Books only when the user is logged in and the course has no order yet. Disabling the
            // bottom layout stops further click callbacks until the task 10 reply enables it
            // again, so a second tap cannot start a second booking.
            case 7: {
                if (User.me().isLogin()) {
                    if (!zhibo.hasOrder()) {
                        bookTask = new BookingTask(this, (short) 10, zhibo.id + "");
                        bookTask.start();
                        bottomLayout.setEnabled(false);
                    }
                } else {
                    sendUIEvent((short) 4);
                }
            }
            break;
        }
    }

    /**
     * Runs after a task 100 reply that carries a course. A series course shows the tab bar, resets
     * the flipper to its first child and lists the lessons held by detailTask, if it has any.
     */
    private void bindDetail() {
        webView.loadHtml(zhibo.summary);
        if (zhibo.isSeries) {
            tabBar.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(0);
            if (detailTask != null) {
                List<Zhibo> items = detailTask.lessons;
                if (null != items) {
                    CatalogListAdapter listAdapter = new CatalogListAdapter(items);
                    listView.setAdapter(listAdapter);
                }
            }
        }
        // Glide is used only while the fragment is resumed, and getString only while it is added,
        // because both need a live host.
        if (isResumed()) {
            Glide.with(this).load(zhibo.imgUrl).placeholder(R.drawable.live_default_cover).into(cover);
        }
        titleText.setText(zhibo.title);
        timeText.setText(zhibo.getDurTime());
        teacherText.setText(zhibo.tName);
        if (isAdded()) {
            bookedText.setText(getString(R.string.zb_booked, zhibo.countBespeak + ""));
        }
        // startTime is in seconds, so it is compared with the current time divided by 1000. If the
        // start is 90.5 s away, sc is 90 after truncation, and the first message, sent at once,
        // shows 89 because the handler decrements before it displays.
        if (zhibo.startTime > System.currentTimeMillis() / 1000L) {
            countdownText.setVisibility(View.VISIBLE);
            int sc = (int) ((zhibo.startTime * 1000L - System.currentTimeMillis()) / 1000L);
            countdownHandler = new CountdownHandler(sc);
            countdownHandler.sendEmptyMessage(1);
        }
        // A course that needs paying and is not bought shows its price and the buy label, whatever
        // its roomState. Otherwise the label follows roomState (as onBottomClick does), and an
        // unlisted state leaves the label unchanged.
        if (zhibo.isNeedPay && !zhibo.isBuy) {
            priceText.setText("￥" + zhibo.price);
            operateText.setText(R.string.zb_buy_now);
        } else {
            if (zhibo.price > 0) {
                priceText.setText("￥" + zhibo.price);
            } else {
                priceText.setText(R.string.zb_free);
            }
            switch (zhibo.roomState) {
                case 7:
                    operateText.setText(R.string.zb_bottom_yuyue);
                    break;

                case 6:
                    operateText.setText(R.string.zb_bottom_yiyuyue);
                    break;
                case 1:
                case 2:
                    operateText.setText(R.string.zb_bottom_coming);
                    break;
                case 4:
                    operateText.setText(R.string.zb_bottom_replay);
                    break;
                case 5:
                    operateText.setText(R.string.zb_bottom_end);
                    break;
                case 3:
                    operateText.setText(R.string.zb_bottom_playing);
                    break;
            }
        }
    }

    @Override
    public void onTabChecked(TabBar tabBar, int index) {
        flipper.setDisplayedChild(index);
    }

    /**
     * Always returns true. It stops the countdown and cancels both tasks so that no reply reaches
     * a closed fragment.
     */
    @Override
    public boolean canBack() {
        if (null != countdownHandler) {
            countdownHandler.removeMessages(1);
        }
        AppUtils.cancelAll(bookTask, detailTask);
        return true;
    }

    @Override
    protected final int getBody() {
        return R.layout.zb_course_detail;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The top-left button runs the same cleanup as the back path before it finishes.
        if (id == R.id.gen_btn_topleft) {
            if (canBack())
                finish();

        } else if (id == R.id.zb_bottom_layout) {
            onBottomClick();

        } else if (id == R.id.gen_btn_topright) {
            // The top-right helper text sends the same event 9 as a tap on an ended course.
            sendUIEvent((short) 9);
        }
    }

    @Override
    public void onClose() {
        // Clears the shared course so it does not stay in the manager after this screen closes.
        super.onClose();
        ZhiboDataManager.getInstance().currentZhibo = null;
    }

    @Override
    public void onInit() {
        setTitle(R.string.zb_detail_title);

        addBackImage();
        addRightText(R.string.gen_helper).setOnClickListener(this);
        cover = (ImageView) root.findViewById(R.id.zb_cover);
        titleText = (TextView) root.findViewById(R.id.zb_title_text);
        timeText = (TextView) root.findViewById(R.id.zb_time_text);
        teacherText = (TextView) root.findViewById(R.id.zb_teacher_text);
        bookedText = (TextView) root.findViewById(R.id.zb_book_text);
        countdownText = (TextView) root.findViewById(R.id.zb_countdown_text);

        tabBar = (TabBar) root.findViewById(R.id.zb_tab);
        tabBar.setTabs(getResources().getStringArray(R.array.zb_detail_tab));
        tabBar.setOnTabCheckedChangeListener(this);
        flipper = (ViewFlipper) root.findViewById(R.id.zb_flipper);

        listView = (ListView) root.findViewById(R.id.zb_listview);
        listView.setOnItemClickListener(this);
        bottomLayout = root.findViewById(R.id.zb_bottom_layout);
        bottomLayout.setOnClickListener(this);
        priceText = (TextView) root.findViewById(R.id.zb_price_text);
        operateText = (TextView) root.findViewById(R.id.zb_oprate_text);

        webView = (InnerWebView) root.findViewById(R.id.zb_webview);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Links inside the summary load in the same web view. The override calls loadUrl itself
        // and returns true.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        zhibo = ZhiboDataManager.getInstance().currentZhibo;

        // With no course, or an id below 1, there is nothing to request, so the fragment closes.
        if (zhibo == null || zhibo.id < 1) {
            finish();
        } else {
            loadDetail();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // For a paid, unbought course any row tap sends event 6, without the login check that
        // onBottomClick makes. Otherwise only a replay row (roomState 4) with a non-empty vid
        // opens. That lesson replaces currentZhibo in the manager, and event 2 is sent.
        if (zhibo.isNeedPay && !zhibo.isBuy && zhibo.price > 0) {
            sendUIEvent((short) 6);
            return;
        }
        Object obj = adapterView.getItemAtPosition(position);
        if (obj == null || !(obj instanceof Zhibo)) return;
        Zhibo item = (Zhibo) obj;
        if (!AppUtils.isNullOrEmpty(item.vid) && item.roomState == 4) {
            ZhiboDataManager.getInstance().currentZhibo = item;
            sendUIEvent((short) 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload so that one change causes one reload. The old
        // countdown is stopped because bindDetail starts a new one.
        if (ZhiboDataManager.getInstance().detailChanged) {
            ZhiboDataManager.getInstance().detailChanged = false;
            ZhiboDataManager.listTime = 0L;
            if (null != countdownHandler)
                countdownHandler.removeMessages(1);
            loadDetail();
        }
    }

    @Override
    public void onTaskBack(short cmd) {
        hideProgressDialog();

        // cmd packs both the task id and the result code. BaseHttpTask splits them.
        short taskId = BaseHttpTask.getTaskId(cmd);
        short ret = BaseHttpTask.getResultCode(cmd);

        switch (taskId) {
            case 10:
                // The message is toasted for any result. Only result 0 relabels the button as
                // booked and zeroes listTime.
                if (bookTask == null) {
                    return;
                }
                bottomLayout.setEnabled(true);
                toast(bookTask.message);
                if (ret == 0) {
                    operateText.setText(getString(R.string.zb_bottom_yiyuyue));
                    ZhiboDataManager.listTime = 0L;
                }
                break;
            case 100:
                // The fetched detail replaces the course even when it is null, which also clears
                // currentZhibo. A null detail then closes the fragment.
                zhibo = detailTask.detail;
                ZhiboDataManager.getInstance().currentZhibo = detailTask.detail;

                if (zhibo != null) {
                    bindDetail();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Each message 1 decrements sc, shows it as days, hours, minutes and seconds, and posts the
     * next message one second later.
     */
    class CountdownHandler extends Handler {
        private int sc;

        public CountdownHandler(int seconds) {
            this.sc = seconds;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sc--;
                // Once sc drops below 0 no message is posted, so the loop stops and the text keeps
                // its last value of all zeros.
                if (sc >= 0) {
                    // Worked example: sc = 90061 gives 1 day, 3661 s left for 1 hour, 61 s for 1
                    // minute, and 1 second.
                    int day = sc / (24 * 60 * 60);
                    int hour = (sc % (24 * 60 * 60)) / (60 * 60);
                    int min = (sc % (24 * 60 * 60) % (60 * 60)) / 60;
                    int second = sc % 60;
                    countdownText.setText(getString(R.string.zb_countdown, day + "", hour + "", min + "", second + ""));
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }
}
