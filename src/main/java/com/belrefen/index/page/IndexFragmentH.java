package com.belrefen.index.page;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.index.adapter.ZixunAdapter;
import com.belrefen.index.model.Zixun;
import com.belrefen.index.request.ZixunListReq;
import com.belrefen.util.AppCache;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 资讯 (IndexActivity 2): the project's news list; a tap keeps the item in AppCache.zixun and
 * opens it (IndexActivity 3).
 */
public class IndexFragmentH extends BaseFragment2 implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshActionListener, BackListener {

    private final short taskId = 43;
    private ZixunListReq listTask;
    private ZixunAdapter adapter;
    private EmptyViewCtrl emptyViewCtrl;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected int getBody() {
        return R.layout.index_fm_list;
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(R.string.index_zixun);
        emptyViewCtrl = new EmptyViewCtrl();
        emptyViewCtrl.init(root);
        emptyViewCtrl.setEmptyText(R.string.index_empty_msg);
        refreshLayout = emptyViewCtrl.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        ListView listView = emptyViewCtrl.getListView();
        adapter = new ZixunAdapter(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadList();
    }

    private void loadList() {
        refreshLayout.autoRefresh(mActivity);
        listTask = new ZixunListReq(this, taskId);
        listTask.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppCache.zixun = (Zixun) parent.getItemAtPosition(position);
        IndexActivity.start(mActivity, (short) 3);
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int action) {
        loadList();
    }

    @Override
    public void onClose() {
        AppUtils.cancelTask(listTask);
    }

    @Override
    public void onTaskBack(short back) {
        if (BaseHttpTask.getTaskId(back) != taskId || listTask == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        if (BaseHttpTask.getResultCode(back) == 0) {
            List<Zixun> news = listTask.getNews();
            adapter.replaceAll(news);
            emptyViewCtrl.showEmpty(news.isEmpty());
        } else {
            toast(listTask.message);
            emptyViewCtrl.showEmpty(true);
        }
    }
}
