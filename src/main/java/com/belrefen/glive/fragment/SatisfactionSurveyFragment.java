/*
 * Collects a satisfaction rating for a live and sends it to the server. Checking any of five
 * options enables the commit button. On commit, if the network is up, the option's number, its
 * label and the free text go out as task 129, together with the live id and title kept in
 * ZhiboDataManager. onTaskBack closes the progress dialog. On success it posts a LevelCode(1)
 * event and closes the page; on code 8192 it logs the user out and asks for a new login.
 */
package com.belrefen.glive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belrefen.account.model.User;
import com.belrefen.cache.id.LevelCode;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.glive.request.QuestionnaireTask;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.ixberix.tiku.funds.R;

public class SatisfactionSurveyFragment extends BaseFragment2 implements RadioGroup.OnCheckedChangeListener, BackListener {

    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.et_other)
    EditText mEtOther;
    @BindView(R.id.btn_commit)
    Button mBtnCommit;
    Unbinder unbinder;
    /**
     * Kept so onTaskBack can show the server's message, and can ignore a 129 reply when nothing
     * was sent from here.
     */
    private QuestionnaireTask surveyTask;


    @Override
    protected int getBody() {
        return R.layout.fragment_satisfaction_survey;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any check enables commit, and nothing in this class disables it again.
        mBtnCommit.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_commit) {
            if (AppUtils.isNetworkConnected(mActivity)) {
                // Maps rb_1 to rb_5 onto 1 to 5 (rb_3 gives 3); any other checked id leaves 0.
                int evaluate = 0;
                int id = mRadioGroup.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.rb_1:
                        evaluate = 1;
                        break;
                    case R.id.rb_2:
                        evaluate = 2;
                        break;
                    case R.id.rb_3:
                        evaluate = 3;
                        break;
                    case R.id.rb_4:
                        evaluate = 4;
                        break;
                    case R.id.rb_5:
                        evaluate = 5;
                        break;
                    default:
                        break;
                }
                // Sends the checked option's visible label along with its number.
                RadioButton rb = (RadioButton) mRadioGroup.findViewById(id);
                surveyTask = new QuestionnaireTask(this,
                        (short) 129,
                        ZhiboDataManager.gliveId,
                        ZhiboDataManager.title,
                        evaluate,
                        rb.getText().toString(),
                        mEtOther.getText().toString());
                surveyTask.start();
                showProgressDialog();
            } else {
                toast("网络异常");
            }
        } else if (viewId == com.belrefen.media.R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds against the view returned by the base class so the @BindView fields point into
        // this page's layout; onDestroyView releases the binding.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(getString(R.string.satisfaction_survey_str));
        mRadioGroup.setOnCheckedChangeListener(this);
        mBtnCommit.setOnClickListener(this);
    }

    @Override
    public void onTaskBack(short rsp) {
        // Hidden for every task reply, before the id is checked.
        hideProgressDialog();
        short event = BaseHttpTask.getTaskId(rsp);
        short errorcode = BaseHttpTask.getResultCode(rsp);
        switch (event) {
            case 129:
                if (surveyTask == null) {
                    return;
                }
                switch (errorcode) {
                    case 0:
                        toast("评价成功");
                        // On success a LevelCode(1) event is posted on the bus before the page
                        // closes.
                        postRxBus(new LevelCode(1));
                        finish();
                        break;
                    // Result 8192 logs the user out, marks the tiku session as needing a login and
                    // sends UI event 100.
                    case 8192:
                        User.me().logout(mActivity);
                        TikuSession.getInstance().needRelogin = true;
                        sendUIEvent((short) 100);
                        break;
                    default:
                        toast(surveyTask.message);
                        break;
                }
                break;

        }
    }
}
