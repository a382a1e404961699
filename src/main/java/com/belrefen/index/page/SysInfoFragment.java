package com.belrefen.index.page;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.index.adapter.SystemInfoAdapter;
import com.belrefen.index.model.Sysinfo;
import com.belrefen.index.request.SysInfoListReq;
import com.belrefen.util.AppCache;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 系统消息 (IndexActivity 4): the user's system messages, unread ones marked; a tap keeps the
 * message in AppCache.sysinfo and opens it (IndexActivity 5).
 */
public class SysInfoFragment extends BaseFragment2 implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshActionListener, BackListener {

    private final short taskId = 41;
    private SysInfoListReq listTask;
    private SystemInfoAdapter adapter;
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
        setTitle(R.string.index_sys_info);
        emptyViewCtrl = new EmptyViewCtrl();
        emptyViewCtrl.init(root);
        emptyViewCtrl.setEmptyText(R.string.index_empty_msg);
        refreshLayout = emptyViewCtrl.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        ListView listView = emptyViewCtrl.getListView();
        adapter = new SystemInfoAdapter(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadList();
    }

    private void loadList() {
        refreshLayout.autoRefresh(mActivity);
        listTask = new SysInfoListReq(this, taskId);
        listTask.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A message opened meanwhile is read now.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppCache.sysinfo = (Sysinfo) parent.getItemAtPosition(position);
        IndexActivity.start(mActivity, (short) 5);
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
        switch (BaseHttpTask.getResultCode(back)) {
            case 0:
                List<Sysinfo> messages = listTask.getMessages();
                adapter.replaceAll(messages);
                emptyViewCtrl.showEmpty(messages.isEmpty());
                break;
            case 8192:
                User.me().logout(mActivity);
                AccountActivity.startPage(mActivity, (short) 1);
                finish();
                break;
            default:
                toast(listTask.message);
                emptyViewCtrl.showEmpty(true);
                break;
        }
    }
}
