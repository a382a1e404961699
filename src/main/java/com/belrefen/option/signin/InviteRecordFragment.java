package com.belrefen.option.signin;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.loader.ShareRegListLoader;
import com.belrefen.option.model.StudentInfo;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 邀请记录: the students who registered through the user's invite (StudentsRegisterItemView rows)
 * and their number; pull down to reload.
 */
public class InviteRecordFragment extends BaseFragment2 implements
        SwipeRefreshLayout.OnRefreshActionListener, BackListener {

    private final short taskId = 108;
    private ShareRegListLoader listTask;
    private GenericListAdapter<StudentInfo> adapter;
    private EmptyViewCtrl emptyViewCtrl;
    private SwipeRefreshLayout refreshLayout;
    private TextView countText;

    @Override
    protected int getBody() {
        return R.layout.op_fm_invite_record;
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(R.string.op_invite_record);
        countText = (TextView) root.findViewById(R.id.op_tv_invite_count);
        emptyViewCtrl = new EmptyViewCtrl();
        emptyViewCtrl.init(root);
        emptyViewCtrl.setEmptyText(R.string.op_empty_invite);
        refreshLayout = emptyViewCtrl.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        ListView lstv = emptyViewCtrl.getListView();
        adapter = new GenericListAdapter<>(null, R.layout.op_item_student_register);
        lstv.setAdapter(adapter);
        loadList();
    }

    private void loadList() {
        refreshLayout.autoRefresh(mActivity);
        listTask = new ShareRegListLoader(this, taskId);
        listTask.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int direction) {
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
                List<StudentInfo> students = listTask.getStudents();
                adapter.replaceAll(students);
                countText.setText(String.format(getString(R.string.op_invite_count), listTask.getRegNum()));
                emptyViewCtrl.showEmpty(students == null || students.isEmpty());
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
