/*
 * Offers four actions, each of which closes the screen with finish(): the survey button reports
 * comment_app and opens ZhiboActivity page 256, the back button just closes, the ask entry starts
 * a ChatHelper chat and reports an event, and the leave entry posts LevelCode(1) on the RxBus for
 * its subscribers. A callback for task id 528 sets hadCommectApp to 1 on success and finishes
 * whatever the result.
 */
package com.belrefen.home.fragment;

import android.view.View;

import com.belrefen.account.model.User;
import com.belrefen.cache.id.LevelCode;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.home.request.CommentCheck;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.ZhiboActivity;
import com.xiaoneng.chat.ChatHelper;

public class QuitLiveDialog extends BaseFragment implements View.OnClickListener, BackListener {


    private CommentCheck task;

    @Override
    protected int getBody() {
        return R.layout.fragment_quit_live_dialog;
    }

    @Override
    public void onInit() {
        super.onInit();
        root.findViewById(R.id.to_score_back_btn).setOnClickListener(this);
        root.findViewById(R.id.btn_satisfaction_survey).setOnClickListener(this);
        root.findViewById(R.id.tv_ask).setOnClickListener(this);
        root.findViewById(R.id.tv_leave).setOnClickListener(this);
    }

    @Override
    public void onClose() {
        super.onClose();
        AppUtils.cancelAll(task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_satisfaction_survey:
                UmengStats.reportSimpleEvent(mActivity, "comment_app");
                ZhiboActivity.start(mActivity, (short) 256);
                finish();
                break;

            case R.id.to_score_back_btn:
                finish();
                break;
            case R.id.tv_ask:
                //调用小能
                ChatHelper.startChat(getActivity(), "Android_直播间");
                AppUmengStats.reportEventWithType(mActivity, "XiaoNeng", "Android_退出直播间调查");
                finish();
                break;
            case R.id.tv_leave:
                postRxBus(new LevelCode(1));
                finish();
                break;
        }
    }

    @Override
    public void onTaskBack(short tag) {
        short event = BaseHttpTask.getTaskId(tag);
        short result = BaseHttpTask.getResultCode(tag);

        switch (event) {
            case 528:
                if (result == 0) {
                    // Setting 1 here makes HomeMineFragment show its badge and skip the comment
                    // check on later resumes.
                    User.me().hadCommectApp = 1;
                }
                finish();
                break;
        }
    }
}
