/*
 * Lists the user's system messages through AbsListPageFragment, which runs the request created
 * here and shows what getItems returns. The detail page gets the very Sysinfo object from the
 * list, so marking it read there changes the list's item too.
 */
package com.belrefen.index.page;

import android.view.View;
import android.widget.AdapterView;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.framework.AbsListPageFragment;
import com.belrefen.index.adapter.SystemInfoAdapter;
import com.belrefen.index.model.Sysinfo;
import com.belrefen.index.request.SysInfoListReq;
import com.belrefen.util.AppCache;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 系统消息 (IndexActivity 4): the user's system messages, unread ones marked; a tap keeps the
 * message in AppCache.sysinfo and opens it (IndexActivity 5).
 */
public class SysInfoFragment extends AbsListPageFragment<Sysinfo, SysInfoListReq> implements
        AdapterView.OnItemClickListener {

    public SysInfoFragment() {
        // 41 tags the request; the two strings are the title and the text shown for an empty list.
        super((short) 41, R.string.index_sys_info, R.string.index_empty_msg);
    }

    @Override
    protected int getBody() {
        return R.layout.index_fm_list;
    }

    @Override
    protected BaseListAdapter<Sysinfo> createAdapter() {
        return new SystemInfoAdapter(null);
    }

    @Override
    protected SysInfoListReq createTask(short taskId) {
        return new SysInfoListReq(this, taskId);
    }

    @Override
    protected List<Sysinfo> getItems(SysInfoListReq task) {
        return task.getMessages();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the list's own object, so the read mark set by the detail page shows here after
        // notifyDataSetChanged.
        AppCache.sysinfo = (Sysinfo) parent.getItemAtPosition(position);
        IndexActivity.start(mActivity, (short) 5);
    }
}
