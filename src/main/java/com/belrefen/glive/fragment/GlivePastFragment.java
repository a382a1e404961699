/*
 * Lists past lives as replays and opens a tapped replay's back URL through WebViewActivity2.
 * onInit wires the refresh list to a HistoryLivePresenter, registers this fragment as its LiveView
 * and loads the history; pulling to refresh loads it again. Results come back through showLives
 * and onLoadComplete, which switch between the list and the empty view. Row taps arrive through
 * update as event 384.
 */
package com.belrefen.glive.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.glive.adapter.ReplayListAdapter;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.glive.presenter.HistoryLivePresenter;
import com.belrefen.glive.presenter.LiveView;
import com.belrefen.tiku.R;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.WebViewActivity2;

import java.util.List;

public class GlivePastFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshActionListener, LiveView, UIEventListener {
    private SwipeRefreshLayout refreshLayout;
    private EmptyViewCtrl listHelper;
    private ReplayListAdapter adapter;
    private HistoryLivePresenter presenter;


    @Override
    public void showEmpty() {
        // Empties the rows only; the empty view itself is switched on by onLoadComplete.
        adapter.clear();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int action) {
        if (presenter != null) {
            presenter.loadHistoryPage();
        }
    }

    @Override
    public void showDate(String date) {
        toast(date);
    }

    @Override
    public void showLives(List<LiveBeanNew> liveEntities) {
        if (adapter != null) {
            // The empty view is hidden only when an adapter exists to show the rows.
            listHelper.showEmpty(false);
            adapter.setItems(liveEntities);
        }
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

    /**
     * A network error gets no reaction on this page.
     */
    @Override
    public void onNetworkError() {

    }

    @Override
    protected int getBody() {
        // R here is com.belrefen.tiku.R, while the row layout below names com.ixberix.tiku.funds.R
        // explicitly.
        return R.layout.gen_empty_recycler;
    }

    @Override
    public void onInit() {
        super.onInit();
        listHelper = new EmptyViewCtrl();
        listHelper.init(root);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(1);
        RecyclerView recycler = listHelper.getRecyclerView();
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ReplayListAdapter(this, null, com.ixberix.tiku.funds.R.layout.glive_item_past_list_new);
        recycler.setAdapter(adapter);

        presenter = new HistoryLivePresenter();
        // setView comes before the first load so that the presenter's callbacks reach this
        // fragment.
        presenter.setView(this);
        presenter.loadHistoryPage();
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            case 384:
                // args[0] is the tapped LiveBeanNew; a null or empty array is ignored.
                if (args != null && args.length > 0) {
                    LiveBeanNew entity = (LiveBeanNew) args[0];
                    AppUmengStats.reportEventWithType(getActivity(),"live_past", entity.getTitle());
                    WebViewActivity2.start(entity.getBack_url(), mActivity);
                }
                break;
            default:
                break;
        }
    }
}
