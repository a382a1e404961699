/*
 * Lists news items through AbsListPageFragment, which runs the request this page creates and shows
 * the items getItems takes from it. A tap hands the chosen item to the detail page through
 * AppCache, because that page is started by its code alone.
 */
package com.belrefen.index.page;

import android.view.View;
import android.widget.AdapterView;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.framework.AbsListPageFragment;
import com.belrefen.index.adapter.ZixunAdapter;
import com.belrefen.index.model.Zixun;
import com.belrefen.index.request.ZixunListReq;
import com.belrefen.util.AppCache;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 资讯 (IndexActivity 2): the project's news list; a tap keeps the item in AppCache.zixun and
 * opens it (IndexActivity 3).
 */
public class IndexFragmentH extends AbsListPageFragment<Zixun, ZixunListReq> implements
        AdapterView.OnItemClickListener {

    public IndexFragmentH() {
        // 43 is the task id the base class tags the request with; the two strings are the title
        // and the text shown for an empty list.
        super((short) 43, R.string.index_zixun, R.string.index_empty_msg);
    }

    @Override
    protected int getBody() {
        return R.layout.index_fm_list;
    }

    @Override
    protected BaseListAdapter<Zixun> createAdapter() {
        // Starts with no items; the base class fills it from the request.
        return new ZixunAdapter(null);
    }

    @Override
    protected ZixunListReq createTask(short taskId) {
        return new ZixunListReq(this, taskId);
    }

    @Override
    protected List<Zixun> getItems(ZixunListReq task) {
        return task.getNews();
    }

    /** Any failure, 8192 too, shows the message. */
    @Override
    protected boolean signsOutOnClosedSession() {
        // With false, a closed session does not sign the user out from this page.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Overwrites any item left by an earlier tap, so the detail page always shows the latest
        // pick.
        AppCache.zixun = (Zixun) parent.getItemAtPosition(position);
        IndexActivity.start(mActivity, (short) 3);
    }
}
