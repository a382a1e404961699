/*
 * Lists subscribed courses, either all of them or only the user's, chosen by
 * CourseCache.showAllSubscribe when the screen opens. onInit sets the title, a spacer header and
 * an empty adapter. loadSubscribes then starts a CourseListRequest tagged 105, whose outcome
 * arrives in onTaskBack, where the result is split into task id and code. Pulling to refresh
 * repeats the load, and item events from the adapter come back through update.
 */
package com.belrefen.course.subscribe;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.course.R;
import com.belrefen.course.api.CourseListRequest;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;

public class SubscribeListFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshActionListener,
        BackListener, UIEventListener {

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyViewCtrl listHelper;
    private GenericListAdapter<SubscribeBean> adapter;
    private boolean showAllSubscribe;
    private CourseListRequest subscribeLoader;
    private View headerView;

    @Override
    protected int getBody() {
        return R.layout.gen_empty_listview;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Read once here and reset to false in onClose, so a later open shows the user's own list
        // unless the flag is set again first.
        showAllSubscribe = CourseCache.getInstance().showAllSubscribe;

        addBackImage();
        setTitle(getString(showAllSubscribe ? R.string.all_subscribe
                : R.string.my_subscribe));

        listHelper = new EmptyViewCtrl();
        listHelper.init(root);
        listView = listHelper.getListView();
        listView.setBackgroundResource(com.belrefen.course.R.color.app_main_bg);
        headerView = new View(mActivity);
        // Full-width spacer 15 dp tall; at density 2.0 that is (int)(15 * 2.0) = 30 px.
        headerView.setLayoutParams(new AbsListView.LayoutParams(-1,
                (int) (15 * DensityUtil.density)));
        listView.addHeaderView(headerView);

        // Starts with no data; rows arrive through replaceAll when a load succeeds.
        adapter = new GenericListAdapter<SubscribeBean>(null,
                R.layout.sb_item_my_subscribe);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        // onRefresh reloads only for direction 1.
        refreshLayout.setDirection(1);
        loadSubscribes();

    }

    private void loadSubscribes() {
        // The spinner is shown before the request starts, and onTaskBack turns it off for task 105
        // whatever the code.
        refreshLayout.setRefreshing(true);
        subscribeLoader = new CourseListRequest(this, showAllSubscribe,
                (short) 105);
        subscribeLoader.start();
    }


    @Override
    public void onRefresh(SwipeRefreshLayout view, int pos) {
        if (pos == 1) {
            loadSubscribes();
        }
    }


    @Override
    public void onClick(View v) {
        int id= v.getId();
        if(id==R.id.gen_btn_topleft){
            finish();
            return;
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        CourseCache.getInstance().showAllSubscribe=false;
    }

    @Override
    public void onTaskBack(short result) {
        // The short packs a task id and a result code; only task 105 from loadSubscribes is
        // handled.
        short taskId = BaseHttpTask.getTaskId(result);
        short code = BaseHttpTask.getResultCode(result);
        if (taskId == 105) {
            refreshLayout.setRefreshing(false);
            switch (code) {
            // Success returns before the toast; an empty list shows the empty view without calling
            // replaceAll.
            case 0:
                if (subscribeLoader != null) {
                    ArrayList<SubscribeBean> datas = subscribeLoader
                            .getCourseList();
                    if (datas != null && datas.size() > 0) {
                        listHelper.showEmpty(false);
                        adapter.replaceAll(datas);
                    } else {
                        listHelper.showEmpty(true);
                    }
                }
                return;
            // Code 8192 logs the user out, then falls through to the toast with the loader's
            // message.
            case 8192:
                User.me().logout(mActivity);
                break;
            default:
                // Any other code clears the rows and shows the empty view before the toast.
                if (adapter != null) {
                    listHelper.showEmpty(true);
                    adapter.clear();
                }
            }
            toast(subscribeLoader.message);
        }
    }

    @Override
    public void update(short msg, Object... sender) {
        switch (msg) {

        case 4083:
            // Event 4083 is forwarded with its first argument only when one is present and a host
            // listener is set.
            if (sender == null || sender.length <= 0) {
                return;
            }
            if (mUIListener != null) {
                mUIListener.update((short) 4083,
                        sender[0]);
            }
            break;
        }
    }

}
