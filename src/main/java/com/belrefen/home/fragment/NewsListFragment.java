/*
 * Shows one category of news in a RecyclerView, paging through NewsList requests keyed by the type
 * argument. RxBus events drive it: a ModeCode refreshes from page 1, a ResultCode asks for the
 * next page, and each load's callback adds the data, rebuilds the adapter and reports to the
 * optional LoadListener. The pendingLoad and loadedOnce flags keep next-page requests from
 * starting before the first page arrives or while a load is still outstanding.
 */
package com.belrefen.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrefen.cache.id.ModeCode;
import com.belrefen.cache.id.ResultCode;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.ui.ListDividerDecoration;
import com.belrefen.common.ui.layoutmanager.FullyLinearLayoutManager;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.home.adapter.NewsAdapter;
import com.belrefen.home.model.NewsBean;
import com.belrefen.home.request.NewsList;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

import java.util.List;

public class NewsListFragment extends BaseFragment implements BackListener, UIEventListener {

    private RecyclerView recyclerView;
    private List<NewsBean.DataBean> news;
    private NewsList listTask;
    private int page = 1;
    private NewsAdapter adapter;
    private String newsType;
    /**
     * Stays true until the first successful page, blocking next-page events until then.
     */
    private boolean pendingLoad = true;
    private boolean loadedOnce = false;
    /**
     * Upper limit on items, replaced by bean.getMax() after each page; 11 is used only until the
     * first reply.
     */
    private int maxCount = 11;
    private LoadListener loadListener;

    @Override
    protected int getBody() {
        return R.layout.fragment_news_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void doOnNext(Object o) {
        // A next-page event counts only while resumed, after the first page and with no load in
        // flight. If the list is null or already holds maxCount items, the listener is told
        // everything is loaded: with maxCount 30 and 20 items the page advances, with 30 items it
        // stops.
        if (o instanceof ResultCode && isResumed() && !pendingLoad && loadedOnce) {//上拉加载
            if (news == null || news.size() >= maxCount) {
                if (loadListener != null) loadListener.onLoadComplete(true);
                return;
            }
            page++;
        } else if (o instanceof ModeCode && isResumed()) {//刷新
            page = 1;
            news = null;
        } else {
            return;
        }

        loadNews();
    }

    @Override
    public void onInit() {
        super.onInit();

        Bundle bundle = getArguments();
        // The fragment must be created with arguments holding a type string, which is passed to
        // every NewsList request.
        newsType = bundle.getString("type");

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(mActivity,
                1,
                AppUtils.dpToPx(mActivity, .5f),
                getResources().getColor(com.belrefen.media.R.color.divider_color_home),
                AppUtils.dpToPx(mActivity, 16)));

        // Both event types are registered before the first load, so refresh and next-page events
        // are received from the start.
        registerRxBus(ResultCode.class);
        registerRxBus(ModeCode.class);
        loadNews();
    }

    private void loadNews() {
        // Cleared so further next-page events are ignored until this request succeeds; a failed or
        // empty reply leaves it false, after which only a refresh can load again.
        loadedOnce = false;
        listTask = new NewsList(this, (short) 531, page, newsType);
        listTask.start();
    }

    @Override
    public void onTaskBack(short tag) {
        short event = BaseHttpTask.getTaskId(tag);
        short result = BaseHttpTask.getResultCode(tag);
        switch (event) {
            case 531: {
                if (listTask == null) return;

                switch (result) {
                    case 0:
                        NewsBean bean = listTask.getNews();
                        if (bean == null) return;

                        // A refresh sets news to null, so the first page replaces the list and
                        // later pages append; the adapter is recreated around the same list each
                        // time.
                        if (news == null) news = bean.getData();
                        else news.addAll(bean.getData());

                        maxCount = bean.getMax();
                        adapter = new NewsAdapter(this, news, R.layout.item_home_toutiao);
                        recyclerView.setAdapter(adapter);
                        if (loadListener != null) loadListener.onLoadComplete(false);
                        pendingLoad = false;
                        loadedOnce = true;
                        break;
                }

                break;
            }
        }
    }

    @Override
    public void update(short msgType, Object... params) {
        if (msgType == 530) {
            // params[0] is the clicked position in news; the title is reported as an event and the
            // article opens through newsUrl with its arcurl in the Url query parameter.
            int pos = (int) params[0];
            NewsBean.DataBean bean = news.get(pos);
            AppUmengStats.reportEventWithType(mActivity, "homeOneNewsClick", bean.getTitle());
            WebViewActivity.startAdvert(ApiUrls.newsUrl + "?Url=" + bean.getArcurl(), "interstitial", "home", mActivity);
        }
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface LoadListener {
        void onLoadComplete(boolean allLoaded);
    }
}
