/*
 * Loads the exam sessions, picks the earliest one that starts after now, and shows its date with a
 * countdown to it. onInit shows a progress dialog and starts the request. onTaskBack hides the
 * dialog and then either toasts the server message or shows the chosen session. onClose cancels
 * the request.
 */
package com.belrefen.index.page;

import android.view.View;
import android.widget.TextView;

import com.belrefen.account.model.ExamTime;
import com.belrefen.account.request.ExamTimeReq;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.home.widget.CountDownView;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 考试倒计时 (IndexActivity 1): the days left until the next exam session of the project, with
 * its date.
 */
public class CountDownFragment extends BaseFragment2 implements BackListener {

    /**
     * Replies are matched by this id, so it must differ from other requests that report to this
     * fragment.
     */
    private final short taskId = 7;
    private ExamTimeReq examTimeTask;
    private TextView dateText;
    private CountDownView countDownView;

    @Override
    protected int getBody() {
        return R.layout.index_fm_count_down;
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(R.string.index_count_down);
        dateText = (TextView) root.findViewById(R.id.index_tv_exam_date);
        countDownView = (CountDownView) root.findViewById(R.id.index_count_down_view);
        showProgressDialog();
        examTimeTask = new ExamTimeReq(this, taskId);
        examTimeTask.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onClose() {
        AppUtils.cancelTask(examTimeTask);
    }

    @Override
    public void onTaskBack(short back) {
        // Replies of other tasks are ignored and leave the progress dialog up.
        if (BaseHttpTask.getTaskId(back) != taskId) {
            return;
        }
        hideProgressDialog();
        if (BaseHttpTask.getResultCode(back) != 0) {
            toast(examTimeTask.message);
            return;
        }
        // The next session still to come; exam times are in milliseconds.
        List<ExamTime> examTimes = examTimeTask.getExamTimes();
        long now = System.currentTimeMillis();
        ExamTime next = null;
        if (examTimes != null) {
            for (ExamTime time : examTimes) {
                // Keeps the smallest start time still in the future. With sessions 5 days ago, in
                // 10 days and in 3 days, the one in 3 days wins; a session starting exactly now is
                // skipped.
                if (time.getStartTime() > now && (next == null || time.getStartTime() < next.getStartTime())) {
                    next = time;
                }
            }
        }
        // With no future session, the date and the countdown stay as the layout has them.
        if (next != null) {
            dateText.setText(next.getExactDate());
            // CountDownView takes seconds, so the milliseconds are divided by 1000.
            countDownView.setCountDown(next.getStartTime() / 1000);
        }
    }
}
