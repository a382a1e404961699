/*
 * Shows today's live sessions in a pull-to-refresh list and opens a session when the list reports
 * an item event. onInit builds the list and starts the first request. requestLiveList replaces any
 * pending task with a new one for today's date, tagged 121. onTaskBack splits the result code and
 * then shows the sessions, a message or the empty state. update handles events 384 and 385: it
 * stores the chosen session in ZhiboDataManager's static fields, then either opens its show page
 * or toasts why it cannot.
 */
package com.belrefen.glive.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.ListDividerDecoration;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.LoginPrefs;
import com.belrefen.common.util.UmengStats;
import com.belrefen.glive.adapter.LiveListAdapter;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.glive.presenter.LiveView;
import com.belrefen.glive.request.AllLiveTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveTodayFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshActionListener, LiveView, BackListener, UIEventListener {

    private EmptyViewCtrl listHelper;
    private LiveListAdapter adapter;
    private AllLiveTask liveTask;
    private SwipeRefreshLayout refreshLayout;
    private int state = -1;
    private void requestLiveList() {
        Date date = new Date();
        // Formats the device's current date with the yyyyMMdd pattern, an eight-digit
        // year-month-day string, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String d = sdf.format(date);
        // The running task is cancelled and dropped before its replacement is made, so liveTask,
        // which onTaskBack reads, always refers to the newest request.
        if (liveTask != null) {
            liveTask.cancel();
            liveTask = null;
        }
        // The short 121 is the task id that onTaskBack checks to pick out this request's result.
        liveTask = new AllLiveTask(this, (short) 121, d);
        liveTask.start();
        showLoading();
    }
    /**
     * 没有数据
     */
    @Override
    public void showEmpty() {
        if (adapter != null)
            adapter.clear();
    }


    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int state) {
        requestLiveList();
    }

    @Override
    public void showDate(String msg) {
        toast(msg);
    }

    @Override
    public void showLives(List<LiveBeanNew> liveList) {
        if (adapter != null) {
            adapter.setItems(liveList);
        }
        // Passes false to the empty-view helper after filling the adapter, the opposite of
        // onLoadComplete, which passes true.
        listHelper.showEmpty(false);
    }

    @Override
    public void showLoading() {
        if (refreshLayout != null)
            refreshLayout.autoRefresh(getActivity());
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadComplete() {
        listHelper.showEmpty(true);
    }

    @Override
    public void onNetworkError() {
        // Logs the current user out and opens the account page with code 1; onTaskBack calls this
        // only for result code 8192.
        User.me().logout(mActivity);
        AccountActivity.startPage(mActivity, (short) 1);
    }

    @Override
    protected int getBody() {
        return R.layout.glive_today_layout;
    }

    @Override
    public void onInit() {
        super.onInit();
        listHelper = new EmptyViewCtrl();
        listHelper.init(root);
        listHelper.setEmptyText(R.string.glive_empty);
        // Must follow listHelper.init(root), which supplies both the refresh layout and the
        // recycler view used below.
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setDirection(1);
        refreshLayout.setOnRefreshListener(this);
        // The request starts before the adapter exists; showLives and showEmpty both check adapter
        // for null before using it.
        requestLiveList();
        //刷新、加载
        RecyclerView list = listHelper.getRecyclerView();
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new ListDividerDecoration(mActivity,
                1,
                AppUtils.dpToPx(mActivity, 0.5f),
                getResources().getColor(com.belrefen.media.R.color.divider_color_home),
                AppUtils.dpToPx(mActivity, 16f)
        ));
        adapter = new LiveListAdapter(this,null,com.belrefen.tiku.R.layout.living_sub_layout);
        list.setAdapter(adapter);
    }


    @Override
    public void onTaskBack(short extra) {
        // extra packs a task id and a result code, which BaseHttpTask splits apart.
        short taskID = BaseHttpTask.getTaskId(extra);
        short backCode = BaseHttpTask.getResultCode(extra);
        // Results are ignored unless they belong to the list request (121), the task still exists
        // and the fragment has an activity.
        if (taskID == 121 && liveTask != null && mActivity != null) {
            hideLoading();
            // On a failing code, 8192 also logs out; then, unless the task's own code is 0x65, its
            // message is toasted and the list is left as it was. With code 0x65, or on success
            // with a null or empty list, control falls through to clear the list and show the
            // empty state.
            if (backCode != 0) {
                if (backCode == 8192) {
                    onNetworkError();
                }
                if (liveTask.code != 0x65) {
                    showDate(liveTask.message);
                    return;
                }
            } else {
                List<LiveBeanNew> list = liveTask.getLiveList();
                if (list != null && list.size() > 0) {
                    showLives(list);
                    return;
                }
            }
            showEmpty();
            onLoadComplete();
        }
    }

    @Override
    public void update(short cmd, Object... arg) {
        switch (cmd) {
            case 384:
            case 385:
                if (arg == null) {
                    return;
                }
                // At least two arguments are required even though only arg[0], the chosen
                // LiveBeanNew, is read; a single-argument call does nothing.
                if (arg.length > 1) {
                    LiveBeanNew liveCurrent= (LiveBeanNew) arg[0];
                    // The session is stored before the code decides whether it can be opened, so
                    // these fields are set even when only a toast follows.
                    ZhiboDataManager.liveStartTime=liveCurrent.getStart_timestamp();
                    ZhiboDataManager.liveEndTime =liveCurrent.getEnd_timestamp();
                    ZhiboDataManager.gliveId=liveCurrent.getGlive_id();
                    ZhiboDataManager.title=liveCurrent.getTitle();

                    AppUmengStats.reportEventWithType(getActivity(), "live_today",liveCurrent.getTitle());
                    // Session timestamps are in seconds, so the millisecond clock is divided by
                    // 1000 before comparing.
                    long current = System.currentTimeMillis() / 1000;
                    long s = liveCurrent.getStart_timestamp();
                    long e = liveCurrent.getEnd_timestamp();
                    //开始结束状态
                    boolean live_status = e - current > 0 && s - current < 300L;
                    if (live_status) {
                        // When the stored live id differs from this session's id, the leave status
                        // is reset to 0 and the new id is saved, so the reset happens only once
                        // per newly opened session.
                        if(LoginPrefs.getLiveId(mActivity)!= liveCurrent.getGlive_id()){
                            LoginPrefs.setLeaveStatus(mActivity, 0);
                            LoginPrefs.setLiveId(mActivity,liveCurrent.getGlive_id());
                        }
                        Intent intent= new Intent(mActivity, WebViewActivity2.class);
                        intent.putExtra("from","live_today");
                        WebViewActivity2.startWithIntent(liveCurrent.getShow_url(), mActivity,intent);
                    } else {
                        // Outside the live window, current < s means the start is still at least
                        // 300 seconds away; otherwise the end has already passed.
                        if (current < s) {
                            UmengStats.reportSimpleEvent(getActivity(),"livelist_book");
                            toast(R.string.glive_hint_live_yet_start);
                        } else {
                            toast(R.string.glive_hint_timely_look_next_live);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}
