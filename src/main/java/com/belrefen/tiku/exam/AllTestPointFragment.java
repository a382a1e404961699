/*
 * Shows the shared session's test points in a list and keeps them current with a load task, id
 * 162. That task is started when the session has no cached list, on pull-to-refresh, and on resume
 * if the session flag flagU was set. onTaskBack decodes the task id and result code from one
 * packed value. Code 0 replaces the list, 8192 logs the user out, sets flagU and sends UI event
 * 100, and any other code shows a toast. Tapping a point that has children, or an adapter event
 * 521, stores the selection in TikuSession and asks the UI listener for event 181.
 */
package com.belrefen.tiku.exam;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.request.ChapterInfoTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * 考点导航
 *
 */
public class AllTestPointFragment extends BaseFragment2 implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshActionListener, BackListener, UIEventListener {

    /**
     * Non-null only while a load is pending; onTaskBack returns early when it is null and clears
     * it after handling a result.
     */
    private ChapterInfoTask loadTask;
    private EmptyViewCtrl listHelper;
    private ListView listView;
    private GenericListAdapter<TestPoint> adapter;
    private View headerView;
    /**
     * Taken from the session at init; a null value makes onInit start the first load.
     */
    private List<TestPoint> testPoints;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int direction) {
        refreshLayout.setActivity(mActivity);
        // The id 162 given here is the one onTaskBack matches after decoding the packed result.
        loadTask = new ChapterInfoTask(this, (short) 162);
        loadTask.start();
    }

    @Override
    protected int getBody() {
        return R.layout.gen_empty_listview;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        testPoints = TikuSession.getInstance().testPointsE;
        addBackImage();
        setTitle(getResources().getString(R.string.tk_testing_all_list_title));
        UmengStats.reportSimpleEvent(mActivity,"allPoint");
        listHelper = new EmptyViewCtrl();
        listHelper.init(root);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setDirection(1);
        refreshLayout.setOnRefreshListener(this);

        listView = listHelper.getListView();
        listView.setBackgroundResource(R.color.bg_color);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setSelector(R.color.transparent);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // A 10dp blank header adds top spacing; it takes position 0, so getItemAtPosition returns
        // null for it and onItemClick ignores taps on it.
        headerView = new View(mActivity);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) (10 * DensityUtil.density)));
        listView.addHeaderView(headerView);
        // The adapter may start over a null list; replaceAll fills it once the task returns.
        adapter = new GenericListAdapter<TestPoint>(testPoints,
                R.layout.tk_fm_item_testing_all_list);
        adapter.setListener(this);
        if (testPoints == null) {
            loadTask = new ChapterInfoTask(this, (short) 162);
            loadTask.start();
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && obj instanceof TestPoint) {
            TestPoint testPoint = (TestPoint) obj;
            List<TestPoint> points = testPoint.getChildTestPointList();
            // Points with no children are leaves and open nothing.
            if (points == null || points.size() < 1) return;
            // The session carries the chosen point to the screen requested by event 181.
            TikuSession.getInstance().testPoint = testPoint;
            if (mUIListener != null) {
                mUIListener.update((short) 181);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // flagU is set after a session expiry; it is cleared before loading so the reload runs
        // once per resume.
        if (TikuSession.getInstance().flagU) {
            TikuSession.getInstance().flagU = false;
            loadTask = new ChapterInfoTask(this, (short) 162);
            loadTask.start();
        }
    }

    @Override
    public void onTaskBack(short what) {

        // One short carries both the task id and the result code, and BaseHttpTask splits them.
        short id = BaseHttpTask.getTaskId(what);
        short code = BaseHttpTask.getResultCode(what);
        if (id == 162) {

            // The spinner is stopped for every result of this task, even when loadTask was already
            // cleared.
            refreshLayout.setRefreshing(false);

            if (loadTask == null) return;
            switch (code) {
                case 0:
                    List<TestPoint> points = loadTask.getTestPoints();
                    // A null or empty result clears the list and shows the empty view instead of
                    // keeping old rows.
                    if (points != null && points.size() > 0) {
                        adapter.replaceAll(points);
                    } else {
                        adapter.clear();
                        listHelper.showEmpty(true);
                    }
                    break;
                case 8192:
                    // session expired: log out and go back to the top fragment
                    User.me().logout(mActivity);
                    TikuSession.getInstance().flagU = true;
                    sendUIEvent((short) 100);
                    break;
                default:
                    // On failure, rows already shown stay visible; the empty view appears only
                    // when there is nothing to show.
                    if (adapter == null || adapter.getCount() < 1) {
                        listHelper.showEmpty(true);
                    }
                    toast(loadTask.message);
                    break;
            }

            loadTask = null;
        }
    }

    @Override
    public void update(short event, Object... params) {
        // The code expects params[0] to be a TestPoint and params[1] an Integer; other types throw
        // ClassCastException, and fewer than two values throw ArrayIndexOutOfBoundsException.
        if (event == 521 && mUIListener != null) {
            TikuSession.getInstance().testPoint = (TestPoint) params[0];
            TikuSession.getInstance().countV = (Integer) params[1];
            mUIListener.update((short) 181);
        }
    }

}
