/*
 * Shows a system message handed over through AppCache. The first time it is opened, it marks the
 * message read both locally and on the server. The reply of that request is ignored.
 */
package com.belrefen.index.page;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.index.model.Sysinfo;
import com.belrefen.index.request.SysInfoReadReq;
import com.belrefen.util.AppCache;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.R;

/**
 * 系统消息详情 (IndexActivity 5): the message left in AppCache.sysinfo, marked read here and on the
 * server; finishes when none is set.
 */
public class SysDetailFragment extends BaseFragment2 implements BackListener {

    @Override
    protected int getBody() {
        return R.layout.index_fm_detail;
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(R.string.index_sys_info);
        Sysinfo info = AppCache.sysinfo;
        if (info == null) {
            finish();
            return;
        }
        ((TextView) root.findViewById(R.id.index_tv_title)).setText(info.getTitle());
        ((TextView) root.findViewById(R.id.index_tv_date)).setText(info.getDate());
        ((TextView) root.findViewById(R.id.index_tv_content)).setText(info.getContent());
        // Messages have no picture, so the picture of the shared detail layout is hidden.
        root.findViewById(R.id.index_iv_pic).setVisibility(View.GONE);
        if (!info.isReaded()) {
            // Set before the request, so the list shows the message read on return whatever the
            // server answers; opening it again sends nothing.
            info.setReaded(true);
            // Task id 42; its reply reaches onTaskBack, which does nothing with it.
            new SysInfoReadReq(info.getId(), this, (short) 42).start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onTaskBack(short back) {
    }
}
