/*
 * Changes the user's bound phone number. A valid number enables the send button. Sending starts a
 * 60-second countdown and a SendAuthCodeTask (id 1), whose successful result supplies the token.
 * The confirm button sends phone, code and token in a BindPhoneTask (id 2). A successful bind
 * writes the phone to User.me() and the preferences and closes the screen.
 */
package com.belrefen.account.fragment;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.BindPhoneTask;
import com.belrefen.account.task.SendAuthCodeTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.funds.R;
import com.umeng.message.PushAgent;

/*
    修改绑定手机号码
 */
public class MobileBindChangeFragment extends com.belrefen.common.framework.BaseFragment2 implements BackListener {
    private ErasableEditText phoneInput, codeInput;
    private TextView sendCodeBtn;
    private Button confirmBtn;
    /**
     * phone is re-read on every click. token stays null until a code send reports status 100.
     */
    private String phone, token;
    private SendAuthCodeTask sendCodeTask;
    private BindPhoneTask bindPhoneTask;
    /**
     * Cancelled in onClose and whenever a code send fails.
     */
    private CodeCountDownTimer sendCodeTimer;
    private LinearLayout codeLayout;
    private ImageView phoneConfirmIcon;

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_mobile_bind_change;
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, so doUpdate and the bind result use the phone from
        // the latest click.
        phone = phoneInput.getEditableText().toString().trim();
        String password = codeInput.getEditableText().toString().trim();
        int errMsgId = 0;

        switch (v.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                AppUtils.hideSoftInput(mActivity);
                finish();
                break;
            case R.id.sendCodeBtn:
                if (!AppUtils.isPhoneNumber(phone)) {
                    toast(R.string.ac_err_phone);
                } else {
                    sendCode(phone);
                }

                break;
            case R.id.confirm_btn:
                AppUtils.hideSoftInput(mActivity);
                // Checks run in order. An empty phone shows ac_err_fill_info, an invalid one shows
                // ac_err_phone, and an empty code shows ac_err_fill_info again. Only when all pass
                // does doUpdate run.
                if (phone.length() <= 0) {
                    errMsgId = R.string.ac_err_fill_info;
                } else if (!AppUtils.isPhoneNumber(phone)) {
                    errMsgId = R.string.ac_err_phone;
                } else if (password.length() <= 0) {
                    errMsgId = R.string.ac_err_fill_info;
                } else {
                    doUpdate();
                }

                if (errMsgId != 0) {
                    toast(errMsgId);
                }
                break;
            default:
                AppUtils.hideSoftInput(mActivity);
                break;
        }
    }

    @Override
    public void onInit() {
        addBackImage();
        phoneInput = (ErasableEditText) root.findViewById(R.id.phoneEditText);
        codeInput = (ErasableEditText) root.findViewById(R.id.codeEditText);
        phoneConfirmIcon = (ImageView) root.findViewById(R.id.register_iv_phone_confirm);
        codeLayout = (LinearLayout) root.findViewById(R.id.ll_send_code);
        sendCodeBtn = (TextView) root.findViewById(R.id.sendCodeBtn);
        sendCodeBtn.setOnClickListener(this);

        confirmBtn = (Button) root.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. A valid number shows the confirm icon and enables the
                // send button with the active colour. Any other text hides the icon and disables
                // the button. An edit that leaves a valid number re-enables the button even during
                // a countdown.
                if (AppUtils.isPhoneNumber(s.toString())) {
                    phoneConfirmIcon.setVisibility(View.VISIBLE);
                    sendCodeBtn.setEnabled(true);
                    sendCodeBtn.setTextColor(getResources().getColor(com.belrefen.tiku.R.color.txt_color5));
                } else {
                    phoneConfirmIcon.setVisibility(View.GONE);
                    sendCodeBtn.setEnabled(false);
                    sendCodeBtn.setTextColor(getResources().getColor(com.belrefen.media.R.color.txt_color4));
                }
            }
        });

    }

    private void doUpdate() {
        showProgressDialog();
        // The code is read untrimmed here, while onClick checked the trimmed value.
        String password = codeInput.getText().toString();
        PushAgent.getInstance(mActivity).getRegistrationId();
        // Task id 2 sends this result to the bind branch of onTaskBack, which hides the progress
        // dialog shown above.
        bindPhoneTask = new BindPhoneTask(phone, password, token, this, (short) 2);
        bindPhoneTask.start();
    }

    @Override
    public void onClose() {
        cancelTimer();
    }

    @Override
    public void onTaskBack(short code) {
        // code is compared directly with the task ids 1 and 2 given to the tasks.
        switch (code) {
            case 1://发送验证码
                toast(sendCodeTask.getMessage());
                if (sendCodeTask != null) {
                    // Status 100 keeps the token for the bind request. Any other status restores
                    // the send label, re-enables the button and stops the countdown.
                    if (sendCodeTask.getStatus() == 100) {
                        token = sendCodeTask.getToken();
                    } else {
                        sendCodeBtn.setText(R.string.ac_send_code);
                        sendCodeBtn.setEnabled(true);
                        cancelTimer();
                    }
                }
                break;
            case 2://绑定新手机号
                hideProgressDialog();
                toast(bindPhoneTask.getMessage());
                // On a status other than 100, the message is shown and the screen stays open.
                if (bindPhoneTask.getStatus() != 100) break;
                User user = User.me();
                user.setPhone(phone);
                UserPreferences.save(mActivity, user);
                finish();
                break;
            default:
                break;
        }
    }

    private void cancelTimer() {
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
    }

    private void sendCode(String phone) {
        // The button is disabled and the countdown started before the request, so a second tap
        // cannot send again until the timer ends or the send fails.
        sendCodeBtn.setEnabled(false);
        sendCodeTimer = new CodeCountDownTimer(60000, 1000);
        sendCodeTimer.start();
        sendCodeTask = new SendAuthCodeTask(phone, 1, this, (short) 1);
        sendCodeTask.start();
    }

    /**
     * Drives the send button's label while the user waits to request another code, and restores it
     * when time runs out.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeBtn.setText(R.string.ac_send_code);
            sendCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated. For example, 59999 ms gives 59 and 999 ms gives 0.
            int second = (int) (millisUntilFinished / 1000);
            sendCodeBtn.setText(getString(R.string.ac_send_code_count, second + ""));
        }
    }
}
