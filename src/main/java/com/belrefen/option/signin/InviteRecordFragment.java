/*
 * Plugs ShareRegListLoader into the generic list page with task id 108, title op_invite_record and
 * empty text op_empty_invite. createAdapter, createTask and getItems give the base page its row
 * layout, its loader and its rows. showList adds only the count line.
 */
package com.belrefen.option.signin;

import android.widget.TextView;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.AbsListPageFragment;
import com.belrefen.option.loader.ShareRegListLoader;
import com.belrefen.option.model.StudentInfo;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 邀请记录: the students who registered through the user's invite (StudentsRegisterItemView rows)
 * and their number; pull down to reload.
 */
public class InviteRecordFragment extends AbsListPageFragment<StudentInfo, ShareRegListLoader> {

    public InviteRecordFragment() {
        super((short) 108, R.string.op_invite_record, R.string.op_empty_invite);
    }

    @Override
    protected int getBody() {
        return R.layout.op_fm_invite_record;
    }

    @Override
    protected BaseListAdapter<StudentInfo> createAdapter() {
        return new GenericListAdapter<>(null, R.layout.op_item_student_register);
    }

    @Override
    protected ShareRegListLoader createTask(short taskId) {
        return new ShareRegListLoader(this, taskId);
    }

    @Override
    protected List<StudentInfo> getItems(ShareRegListLoader task) {
        return task.getStudents();
    }

    /** The list, and the number of students above it. */
    @Override
    protected void showList(List<StudentInfo> items) {
        TextView countText = (TextView) root.findViewById(R.id.op_tv_invite_count);
        // Reads regNum from listTask, the page's current loader, so it shows the server's count
        // rather than items.size().
        countText.setText(String.format(getString(R.string.op_invite_count), listTask.getRegNum()));
        // The count is set before the base class shows the rows.
        super.showList(items);
    }
}
