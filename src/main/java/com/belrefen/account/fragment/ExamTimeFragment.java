/*
 * Lets the user pick an exam date and, if the user has no stored subject yet, one or more
 * subjects, then submits both. onInit fills a subject grid from the shared list or HomePageLoader,
 * shows a progress dialog and starts an ExamTimeReq with type 7. onTaskBack then fills the date
 * list and preselects the first date. onItemClick keeps selectedSubjects and selectedStartTime in
 * step with taps, and the start-learn button sends SaveSubjectReq and SaveExamTimeReq, then closes
 * the fragment without waiting for their results.
 */
package com.belrefen.account.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.belrefen.account.model.ExamTime;
import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.account.request.ExamTimeReq;
import com.belrefen.account.request.SaveSubjectReq;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DateUtil;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.index.request.SaveExamTimeReq;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.loader.HomePageLoader;
import com.ixberix.tiku.funds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 选择考试时间与科目
 */
public class ExamTimeFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BackListener {

    /**
     * Start time of the chosen exam date. It stays 0 until dates load or one is tapped, and only a
     * value above 0 is submitted.
     */
    private long selectedStartTime;

    /**
     * Subjects the user has ticked, in tap order; their ids are joined into the save request.
     */
    private List<Subject> selectedSubjects;
    private GenericListAdapter subjectAdapter;

    private List<ExamTime> examTimes;
    private GenericListAdapter examTimeAdapter;

    /**
     * Kept so onTaskBack can read the loaded dates and so submit can cancel it.
     */
    private ExamTimeReq examTimeTask;

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    protected int getBody() {
        return R.layout.fragment_selector_time;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ac_tv_start_learn) {
            // Blocks submit only when nothing is ticked and the user has no stored subject; a user
            // with a stored subject, whose grid is hidden, may continue with none.
            if (selectedSubjects.size() < 1
                    && AppUtils.isNullOrEmpty(User.me().doSubject)) {
                toast(R.string.ac_hint_choose_subject);
                return;
            }

            //设置科目信息
            StringBuilder temp = new StringBuilder();
            // Joins ids with commas and no trailing comma, e.g. ids 3, 5, 9 give "3,5,9".
            for (int i = 0; i < selectedSubjects.size(); i++) {
                if (i + 1 == selectedSubjects.size()) {
                    temp.append(selectedSubjects.get(i).getId());
                } else {
                    temp.append(selectedSubjects.get(i).getId() + ",");
                }
            }
            // The string is empty when nothing is ticked, so then no subject request is sent.
            if (!AppUtils.isNullOrEmpty(temp.toString())) {
                new SaveSubjectReq(this, (short) 0, temp.toString()).start();
            }

            //提交考试时间
            if (selectedStartTime > 0) {
                // Sends only the day part of the chosen start time.
                String time = DateUtil.formatDate(selectedStartTime,
                        "yyyy-MM-dd");
                new SaveExamTimeReq(time, this, (short) 0).start();
            }

            AppStateManager.getInstance().setTimestamp(3, false);
            // Cancels the date request in case it is still running before the fragment closes.
            AppUtils.cancelTask(examTimeTask);

            // Closes right away; the two save requests use task id 0, and onTaskBack reacts only
            // to type 7, so their results are not handled here.
            finish();
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        root.findViewById(R.id.ac_tv_start_learn).setOnClickListener(this);

        ListView lv = (ListView) root
                .findViewById(R.id.ac_lv_select_exam_date);
        lv.setOnItemClickListener(this);
        examTimeAdapter = new GenericListAdapter<ExamTime>(null,
                R.layout.ac_item_exam_date);
        lv.setAdapter(examTimeAdapter);

        // Falls back to loading subjects when the shared list is null or empty. The loop below
        // then clears selection flags, because these objects can come from the shared DensityUtil
        // list and keep earlier flags.
        List<Subject> subjects = DensityUtil.subjectList;
        if (subjects == null || subjects.size() == 0) {
            subjects = HomePageLoader.loadSubjects(mActivity);
        }
        // 重置科目选择状态
        for (int i = 0; i < subjects.size(); i++) {
            subjects.get(i).setSelected(false);
        }
        GridView selectSubject = (GridView) root
                .findViewById(R.id.ac_gv_select_exam_subjects);
        selectedSubjects = new ArrayList<Subject>();
        // 如果用户已经选过科目，则定制页不显示，否则默认选中第一个科目
        if (AppUtils.isNullOrEmpty(User.me().doSubject)) {
            Subject s = subjects.get(0);
            s.setSelected(true);
            selectedSubjects.add(s);
        } else {
            root.findViewById(R.id.ac_tv_hint_choose_subject)
                    .setVisibility(View.GONE);
            selectSubject.setVisibility(View.GONE);
        }
        // One listener serves both the grid and the date list; onItemClick tells them apart by the
        // item's type.
        selectSubject.setOnItemClickListener(this);
        subjectAdapter = new GenericListAdapter<Subject>(subjects,
                R.layout.ac_item_exam_date);
        selectSubject.setAdapter(subjectAdapter);

        showProgressDialog();
        // Type 7 is what onTaskBack matches to route the date result.
        examTimeTask = new ExamTimeReq(this, (short) 7);
        examTimeTask.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Object tag = parent.getItemAtPosition(position);
        if (tag == null) {
            return;
        }
        boolean insert;
        // Toggles the subject's flag, then adds it or removes it by id match, so a subject is
        // never listed twice in selectedSubjects.
        if (tag instanceof Subject) {
            Subject sub = (Subject) tag;
            sub.setSelected(!sub.isSelected());
            subjectAdapter.notifyDataSetChanged();
            if (sub.isSelected()) {
                insert = true;
                for (int i = 0; i < selectedSubjects.size(); i++) {
                    if (sub.getId() == selectedSubjects.get(i)
                            .getId()) {
                        insert = false;
                    }
                }
                if (insert) {
                    selectedSubjects.add(sub);
                }
            } else {
                boolean remove = false;
                for (int i = 0; i < selectedSubjects.size(); i++) {
                    if (sub.getId() == selectedSubjects.get(i)
                            .getId()) {
                        remove = true;
                    }
                }
                if (remove) {
                    selectedSubjects.remove(sub);
                }
            }
        } else if (tag instanceof ExamTime) {
            // Ignores date taps made before dates have loaded.
            if (examTimes == null || examTimes.size() <= 0) {
                return;
            }
            ExamTime time = (ExamTime) tag;
            // Works like a radio group: entries sharing the tapped start time become selected, all
            // others are cleared, and the list is redrawn.
            for (int i = 0; i < examTimes.size(); i++) {
                ExamTime ts = examTimes.get(i);
                if (time.getStartTime() == ts.getStartTime()) {
                    ts.setSelected(true);
                    selectedStartTime = ts.getStartTime();
                } else {
                    ts.setSelected(false);
                }
            }
            examTimeAdapter.replaceAll(examTimes);
        }

    }

    @Override
    public void onTaskBack(short taskID) {
        // taskID packs a task type and a result code, which BaseHttpTask splits apart.
        short type = BaseHttpTask.getTaskId(taskID);
        short code = BaseHttpTask.getResultCode(taskID);
        if (type == 7) {
            hideProgressDialog();
            if (examTimeTask == null) {
                return;
            }
            // A nonzero code shows the request's message; code 0 means success.
            if (code != 0) {
                toast(examTimeTask.message);
            } else {
                examTimes = examTimeTask.getExamTimes();
                if (examTimes == null) {
                    return;
                }
                // Preselects the first date's start time so submit has a date even if none is
                // tapped; that entry's selected flag is not set.
                if (examTimes.size() > 0) {
                    selectedStartTime = examTimes.get(0).getStartTime();
                }
                examTimeAdapter.replaceAll(examTimes);
            }
        }
    }
}
