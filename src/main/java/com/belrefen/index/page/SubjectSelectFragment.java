/*
 * Shows the subjects as a list in a dialog, stores the one tapped, then closes. Whether arguments
 * were given decides the subject source, the dialog placement and where the pick is written. The
 * adapter and onItemClick share the subjects field, so a tap's position indexes the same list that
 * is shown.
 */
package com.belrefen.index.page;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.loader.HomePageLoader;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 科目选择 (CustomDialogActivity 1 and 20). With arguments (code 1, from the question bank) the
 * pick becomes the user's subject, and PARAM_POSITION places the dialog under the control that
 * opened it: 1 the title, 2 the right button. Without arguments (code 20, from the lives) the pick
 * becomes ZhiboDataManager's subjectIndex. The page below reads the new subject on resume.
 */
public class SubjectSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * True when the page was opened without arguments. It is set once in onInit and read on every
     * tap.
     */
    private boolean liveMode;
    private List<Subject> subjects;

    @Override
    protected int getBody() {
        return R.layout.index_fm_subject_select;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onInit() {
        super.onInit();
        Bundle args = getArguments();
        liveMode = args == null;
        if (liveMode) {
            subjects = ZhiboDataManager.getInstance().getSubjects();
        } else {
            // Uses the cached list first; when that is null or empty, the subjects are loaded
            // again.
            subjects = DensityUtil.subjectList;
            if (subjects == null || subjects.isEmpty()) {
                subjects = HomePageLoader.loadSubjects(mActivity);
            }
            // A missing position counts as 1, the title, which places the dialog top centre; 2
            // places it top right.
            int position = args.getInt("PARAM_POSITION", 1);
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            // For example, position 2 gives TOP | RIGHT, and any other value gives TOP |
            // CENTER_HORIZONTAL.
            lp.gravity = Gravity.TOP | (position == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
            mActivity.getWindow().setAttributes(lp);
        }
        ListView listView = (ListView) root.findViewById(R.id.index_lv_subjects);
        listView.setAdapter(new GenericListAdapter<Subject>(subjects, R.layout.home_item_left_subject));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Subject subject = subjects.get(position);
        if (liveMode) {
            // Stores the index, not the id, so it points into ZhiboDataManager's own subject list.
            ZhiboDataManager.getInstance().subjectIndex = position;
        } else if (!String.valueOf(subject.getId()).equals(User.me().getSubjectId())) {
            String subjectId = String.valueOf(subject.getId());
            User.me().setSubjectId(subjectId);
            User.me().setSubjectName(subject.getName());
            // Written both in memory and in preferences, so the choice outlives a restart.
            UserPreferences.saveSubjectId(mActivity, subjectId);
            UserPreferences.saveSubjectName(mActivity, subject.getName());
        }
        finish();
    }
}
