/*
 * Shows the lives for a date picked in a calendar pager and lets the user subscribe to lives that
 * have not started. onInit wires the refresh list, the calendar pager and an AllLivePresenter,
 * sets the presenter's date to today as yyyyMMdd and starts a load. The presenter answers through
 * the LiveView callbacks here. A calendar pick arrives in update as event 377, which rewrites the
 * header and reloads for that date, and a row tap arrives as 384 or 385. A subscribe toggle runs
 * as task 128, and onTaskBack relies on the selectedPosition, selectedItem and bookTask state that
 * subscribe leaves behind.
 */
package com.belrefen.glive.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.ListDividerDecoration;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.glive.adapter.CalendarPagerAdapter;
import com.belrefen.glive.adapter.LiveListAdapter;
import com.belrefen.glive.cache.LiveCache;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.glive.presenter.AllLivePresenter;
import com.belrefen.glive.presenter.LiveView;
import com.belrefen.glive.request.SubscribeLiveTask;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.GliveDetailsActivity;
import com.ixberix.tiku.funds.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GliveAllFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshActionListener, LiveView, BackListener, UIEventListener {
    private SwipeRefreshLayout refreshLayout;
    private EmptyViewCtrl listHelper;
    private LiveListAdapter adapter;
    private TextView dateText;
    /**
     * Three unit suffixes from gen_year_month_day, placed after the year, month and day numbers in
     * the header text; onInit fills this before event 377 can read it.
     */
    private String[] dateParts;
    private AllLivePresenter presenter;
    private LiveCache loader;
    /**
     * -1 means no subscribe request is pending; subscribe sets it to the tapped row and onTaskBack
     * resets it.
     */
    private int selectedPosition = -1;
    private LiveInfo selectedItem;
    /**
     * Kept so onTaskBack can show the server's message, and can ignore a task 128 reply when no
     * request was made from here.
     */
    private SubscribeLiveTask bookTask;

    @Override
    public void showEmpty() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int action) {
        if (presenter != null) {
            // Reloads for whatever date the presenter last received: today at first, then the last
            // calendar pick.
            presenter.loadAllLives();
        }
    }

    @Override
    public void showDate(String date) {
        toast(date);
    }

    @Override
    public void showLives(List<LiveBeanNew> liveEntities) {
        if (adapter != null) {
            adapter.setItems(liveEntities);
        }
        // The rows are filled before the empty view is hidden; within this class only
        // onLoadComplete shows the empty view.
        listHelper.showEmpty(false);
    }

    @Override
    public void showLoading() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh(getActivity());
        }
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadComplete() {
        listHelper.showEmpty(true);
    }

    @Override
    public void onNetworkError() {
        // A network error logs the current user out and then opens the account page with type 1.
        User.me().logout(mActivity);
        AccountActivity.startPage(mActivity, (short) 1);
    }
    @Override
    protected int getBody() {
        return R.layout.glive_fm_all;
    }

    @Override
    public void onInit() {
        super.onInit();
        listHelper = new EmptyViewCtrl();
        listHelper.init(root);
        listHelper.setEmptyText(R.string.glive_all_empty);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setDirection(1);
        refreshLayout.setOnRefreshListener(this);
        dateText = (TextView) root.findViewById(R.id.glive_tv_selected_date);
        RecyclerView recycler = listHelper.getRecyclerView();
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler.addItemDecoration(new ListDividerDecoration(
                mActivity,
                1,
                AppUtils.dpToPx(mActivity, 0.5f),
                getResources().getColor(com.belrefen.media.R.color.divider_color_home),
                AppUtils.dpToPx(mActivity, 16f)));
        // Rows start with no items (null) until showLives supplies the presenter's list.
        adapter = new LiveListAdapter(this, null, com.belrefen.tiku.R.layout.living_sub_layout);
        recycler.setAdapter(adapter);

        presenter = new AllLivePresenter();
        presenter.setView(this);

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.glive_vp_calendar1);
        // This local shadows the adapter field for the rest of onInit; the field still holds the
        // LiveListAdapter that the callbacks use.
        CalendarPagerAdapter adapter = new CalendarPagerAdapter(getActivity(), this, viewPager);
        viewPager.setAdapter(adapter);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Today as yyyyMMdd, the same shape that update builds for event 377; it is handed to the
        // presenter at the end of onInit.
        String today = sdf.format(date);

        dateParts = getResources().getStringArray(R.array.gen_year_month_day);
        // Builds a pattern in which y, M and d are each followed by their suffix; single letters
        // print the year in full and the month and day without padding, which matches the text
        // that event 377 writes.
        StringBuffer buffer = new StringBuffer()
                .append("y")
                .append(dateParts[0])
                .append("M")
                .append(dateParts[1])
                .append("d")
                .append(dateParts[2]);
        sdf = new SimpleDateFormat(buffer.toString());
        dateText.setText(sdf.format(date));

        loader = new LiveCache(getActivity());
        loader.loadLives();

        AppStateManager.getInstance().setTimestamp(4, true);

        // setDate comes before the first loadAllLives so that this first load is for today.
        presenter.setDate(today);
        presenter.loadAllLives();
    }

    @Override
    public void onTaskBack(short rsp) {
        // A reply packs a task id and a result code into one short; BaseHttpTask splits them.
        short event = BaseHttpTask.getTaskId(rsp);
        short errorcode = BaseHttpTask.getResultCode(rsp);
        switch (event) {
            case 128:
                // The progress dialog from subscribe is hidden before the null check, so it closes
                // even when no request is tracked.
                hideProgressDialog();
                if (bookTask == null) {
                    return;
                }
                if (errorcode == 0) {
                    if (selectedPosition > -1 && selectedItem != null){
                        // Flips the state held in the LiveInfo that subscribe built, then redraws
                        // the tapped row; the LiveBeanNew in the adapter is not changed here.
                        selectedItem.setSub(selectedItem.isSub() ? 0 : 1);
                        adapter.notifyItemChanged(selectedPosition);
                    }
                    // The rows are reloaded so their subscribe state is the server's.
                    toast(bookTask.message);
                    presenter.loadAllLives();
                } else {
                    toast(bookTask.message);
                }
                // Cleared after both success and failure, so the next tap starts with no pending
                // request.
                selectedPosition = -1;
                selectedItem = null;

                break;

            default:
                break;
        }
    }

    /**
     * The button of a live not started yet: subscribes to it, or unsubscribes when it was
     * subscribed (the reply is task 128).
     */
    private void subscribe(LiveBeanNew info, int position) {
        selectedItem = new LiveInfo();
        selectedItem.setGliveId(info.getGlive_id());
        // issub "1" counts as subscribed, and anything else, null included, counts as not
        // subscribed. Example: issub "1" gives sub 1, so the task below asks for 0, an
        // unsubscribe.
        selectedItem.setSub("1".equals(info.getIssub()) ? 1 : 0);
        selectedPosition = position;
        // The request asks for the opposite of the current state; 128 is the task id that
        // onTaskBack matches.
        bookTask = new SubscribeLiveTask(this, (short) 128, info.getGlive_id(), selectedItem.isSub() ? 0 : 1);
        bookTask.start();
        showProgressDialog();
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            // 384 and 385 are row taps that share the same checks; only 384 may subscribe.
            case 384:
            case 385:
                if (args == null)
                    return;
                // args[0] is the tapped LiveBeanNew and args[1] its position, so fewer than two
                // args are ignored.
                if (args.length > 1) {
                    LiveBeanNew info = (LiveBeanNew) args[0];
                    AppUmengStats.reportEventWithType(getActivity(), "live_preview", info.getTitle());
                    // The live timestamps are compared in seconds, so milliseconds are divided by
                    // 1000.
                    long time = System.currentTimeMillis() / 1000;
                    // Opens the details page when the live has not ended and starts in under 300
                    // seconds or has already started. Example: a start 200 s away with the end
                    // 4000 s away gives 200 < 300, so the page opens; a start 600 s away falls to
                    // the else branch.
                    if (info.getEnd_timestamp() - time > 0 && info.getStart_timestamp() - time < 5 * 60) {
                        Intent it = new Intent(mActivity, GliveDetailsActivity.class);
                        it.putExtra("gliveUrl", info.getShow_url());
                        if (info.getShare_info() != null) {
                            it.putExtra("gliveShareUrl", info.getShare_info().getUrl());
                            it.putExtra("gliveShareTitle", info.getShare_info().getTitle());
                            it.putExtra("gliveShareContent", info.getShare_info().getContent());
                        }
                        startActivity(it);
                    } else {
                        int resId;
                        // In this branch, a start still ahead is at least 300 s away; otherwise
                        // the live has already ended.
                        if (time < info.getStart_timestamp()) {
                            // 直播未开始
                            resId = R.string.glive_hint_live_yet_start;
                            UmengStats.reportSimpleEvent(getActivity(), "livelist_book");
                            if (event == 384) {
                                subscribe(info, (int) args[1]);
                            }
                        } else {
                            resId = R.string.glive_hint_timely_look_next_live;
                        }
                        toast(resId);
                    }
                }
                break;

            // A calendar pick carries year, month and day as ints, so fewer than three args are
            // ignored.
            case 377:
                if (args == null)
                    return;
                if (args.length > 2) {
                    int y = (int) args[0];
                    int m = (int) args[1];
                    int d = (int) args[2];
                    // The header uses the numbers without padding; month 3 and day 7 print as 3
                    // and 7 before their suffixes.
                    StringBuffer buffer = new StringBuffer()
                            .append(y)
                            .append(dateParts[0])
                            .append(m)
                            .append(dateParts[1])
                            .append(d)
                            .append(dateParts[2]);
                    dateText.setText(buffer.toString());

                    if (presenter != null) {
                        // The presenter's date is zero-padded to yyyyMMdd, so month 3 and day 7
                        // add 03 and 07 after the year, the same form as today's date in onInit.
                        StringBuffer datebuffer = new StringBuffer();
                        datebuffer.append(y);
                        if (m < 10) {
                            datebuffer.append("0");
                        }
                        datebuffer.append(m);
                        if (d < 10) {
                            datebuffer.append("0");
                        }
                        datebuffer.append(d);
                        presenter.setDate(datebuffer.toString());
                        presenter.loadAllLives();
                    }
                }

                break;

            default:
                break;
        }
    }

}
