/*
 * Builds the page in onInit once the view exists: the title bar, an EmptyViewCtrl over the body,
 * the adapter from createAdapter, and then a first load. Every load, whether first or pulled,
 * shows the refresh spinner and starts a fresh task from createTask. Its reply comes back through
 * onTaskBack, which keeps only replies carrying this page's task id and hands the finished task to
 * getItems. listTask always holds the latest task, and onClose cancels it when the view goes away.
 */
package com.belrefen.common.framework;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.account.model.User;
import com.belrefen.common.R;
import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;

import java.util.List;

/**
 * A titled page with one list loaded by one request (IndexFragmentH, SysInfoFragment,
 * InviteRecordFragment): back closes it, pull down reloads, an empty or failed load shows the
 * empty text, and a page whose list needs the session (signsOutOnClosedSession) logs out and
 * opens the login page on 8192. The page handles taps on the list when it is an OnItemClickListener.
 */
public abstract class AbsListPageFragment<T, Q extends BaseHttpTask> extends BaseFragment2 implements
        SwipeRefreshLayout.OnRefreshActionListener, BackListener {

    /**
     * Only its low 12 bits survive in a reply, so an id above 4095 never matches in onTaskBack and
     * every reply is dropped.
     */
    private final short taskId;
    private final int titleRes;
    private final int emptyTextRes;
    protected Q listTask;
    protected BaseListAdapter<T> adapter;
    private EmptyViewCtrl emptyViewCtrl;
    private SwipeRefreshLayout refreshLayout;

    protected AbsListPageFragment(short taskId, int titleRes, int emptyTextRes) {
        this.taskId = taskId;
        this.titleRes = titleRes;
        this.emptyTextRes = emptyTextRes;
    }

    protected abstract BaseListAdapter<T> createAdapter();

    protected abstract Q createTask(short taskId);

    protected abstract List<T> getItems(Q task);

    /** Whether 8192 (the session is closed) logs out and opens the login page. */
    protected boolean signsOutOnClosedSession() {
        return true;
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(titleRes);
        emptyViewCtrl = new EmptyViewCtrl();
        emptyViewCtrl.init(root);
        emptyViewCtrl.setEmptyText(emptyTextRes);
        // loadList and onTaskBack use this without a null check, so the body layout must contain a
        // SwipeRefreshLayout.
        refreshLayout = emptyViewCtrl.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        ListView listView = emptyViewCtrl.getListView();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // The cast is taken only when the subclass implements the interface, so pages without taps
        // need no handler.
        if (this instanceof AdapterView.OnItemClickListener) {
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        }
        loadList();
    }

    /**
     * Runs from onInit and from every pull; each run shows the spinner and starts a new task under
     * the page's id, which listTask then holds.
     */
    private void loadList() {
        refreshLayout.autoRefresh(mActivity);
        listTask = createTask(taskId);
        listTask.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int action) {
        loadList();
    }

    @Override
    public void onClose() {
        AppUtils.cancelTask(listTask);
    }

    /** Shows the loaded items, or the empty text when there are none. */
    protected void showList(List<T> items) {
        adapter.replaceAll(items);
        emptyViewCtrl.showEmpty(items == null || items.isEmpty());
    }

    @Override
    public void onTaskBack(short back) {
        if (BaseHttpTask.getTaskId(back) != taskId || listTask == null) {
            return;
        }
        // The spinner stops before the branches, so it ends on success, on failure and on sign-out
        // alike.
        refreshLayout.setRefreshing(false);
        int code = BaseHttpTask.getResultCode(back);
        if (code == 0) {
            showList(getItems(listTask));
        } else if (code == 8192 && signsOutOnClosedSession()) {
            User.me().logout(mActivity);
            AccountActivity.startPage(mActivity, (short) 1);
            finish();
        } else {
            toast(listTask.message);
            emptyViewCtrl.showEmpty(true);
        }
    }
}
