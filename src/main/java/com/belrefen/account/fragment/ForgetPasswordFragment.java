/*
 * Resets a password through a phone verification code: the user asks for a code, then submits
 * phone, code and new password. Sending a code disables the send button, starts a 60-second
 * SendCodeTimer that relabels it each second, and runs SendAuthCodeTask. That task's reply in
 * onTaskBack either stores the returned token or restores the button. The confirm button checks
 * the three inputs and runs ResetPasswordTask with that token, and a result code of 100 closes the
 * page. Both tasks report back through onTaskBack and are told apart by the short state each is
 * built with.
 */
package com.belrefen.account.fragment;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.task.ResetPasswordTask;
import com.belrefen.account.task.SendAuthCodeTask;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.funds.R;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener, BackListener {

    private ErasableEditText phoneInput;
    private ErasableEditText codeInput;
    private ErasableEditText passwordInput;
    private TextView sendCodeButton;
    private SendAuthCodeTask sendCodeTask;
    private SendCodeTimer countDownTimer;
    /**
     * Token from a successful SendAuthCodeTask reply, passed to ResetPasswordTask; it stays null
     * while no send has succeeded.
     */
    private String authToken;
    private ResetPasswordTask resetTask;

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_forget_pass;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                AppUtils.hideSoftInput(mActivity);
                finish();
                break;

            case R.id.bt_ok:
                // All three inputs are trimmed before checking and sending, so leading or trailing
                // spaces are never sent.
                final String phone = phoneInput.getText().toString().trim();
                final String code = codeInput.getText().toString().trim();
                final String password = passwordInput.getText().toString().trim();

                if (!AppUtils.isPhoneNumber(phone)) {
                    toast(R.string.ac_err_phone);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    toast(R.string.ac_err_code);
                    return;
                }

                // The trimmed password must be 6 to 20 characters long; for example "  abc12  "
                // trims to 5 characters and is rejected.
                if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
                    toast(R.string.ac_err_passwd);
                    return;
                }

                UmengStats.reportAccountStats(mActivity, "findPassword");
                showProgressDialog();
                // State 512 routes the reply to the reset branch of onTaskBack, which also hides
                // the progress dialog shown above.
                resetTask = new ResetPasswordTask(mActivity, phone, code, password, authToken, this, (short) 512);
                resetTask.start();
                break;
            case R.id.send_mobile_authcode:
                String phone1 = phoneInput.getText().toString().trim();
                if (AppUtils.isPhoneNumber(phone1)) {
                    sendAuthCode(phone1);
                } else {
                    toast(R.string.ac_err_phone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        cancelCountDown();
    }

    private void cancelCountDown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onInit() {
        RelativeLayout titleLayout = (RelativeLayout) root.findViewById(com.belrefen.media.R.id.titleLayout);
        TextView title = (TextView) titleLayout.findViewById(com.belrefen.media.R.id.titleText);
        // Top padding equal to the status bar height keeps the title row below the status bar.
        titleLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        title.setText(R.string.ac_forget_passwd);
        TitleBarHelper.addLeftButton(mActivity, titleLayout, com.belrefen.media.R.drawable.back)
                .setOnClickListener(this);
        phoneInput = (ErasableEditText) root.findViewById(R.id.et_mobile);
        phoneInput.setHintTextColor(0x4cffffff);

        codeInput = (ErasableEditText) root.findViewById(R.id.et_msg);
        codeInput.setHintTextColor(0x4cffffff);

        passwordInput = (ErasableEditText) root.findViewById(R.id.et_new_pass);
        passwordInput.setHintTextColor(0x4cffffff);

        Button okButton = (Button) root.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        sendCodeButton = (TextView) root.findViewById(R.id.send_mobile_authcode);
        sendCodeButton.setOnClickListener(this);

        // In its pressed state each button is filled with the main color, while its default state
        // has only a white outline. Corner radii of 20 and 12 are scaled by DensityUtil.density.
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable normalDrawable = new GradientDrawable(); // 创建drawable
        normalDrawable.setStroke(1, getResources().getColor(com.belrefen.media.R.color.white));
        normalDrawable.setCornerRadius(DensityUtil.density * 20);

        GradientDrawable drawable = new GradientDrawable(); // 创建drawable
        drawable.setColor(getResources().getColor(com.belrefen.media.R.color.app_main_color));
        drawable.setStroke(1, getResources().getColor(com.belrefen.media.R.color.white));
        drawable.setCornerRadius(DensityUtil.density * 20);
        // The pressed state is added before the empty state set because StateListDrawable uses the
        // first matching entry, and an empty set matches every state.
        sld.addState(new int[]{android.R.attr.state_pressed}, drawable);
        sld.addState(new int[]{}, normalDrawable);
        okButton.setBackgroundDrawable(sld);

        StateListDrawable sld1 = new StateListDrawable();
        GradientDrawable normalDrawable1 = new GradientDrawable(); // 创建drawable
        normalDrawable1.setStroke(1, getResources().getColor(com.belrefen.media.R.color.white));
        normalDrawable1.setCornerRadius(DensityUtil.density * 12);

        GradientDrawable drawable1 = new GradientDrawable(); // 创建drawable
        drawable1.setColor(getResources().getColor(com.belrefen.media.R.color.app_main_color));
        drawable1.setStroke(1, getResources().getColor(com.belrefen.media.R.color.white));
        drawable1.setCornerRadius(DensityUtil.density * 12);
        sld1.addState(new int[]{android.R.attr.state_pressed}, drawable1);
        sld1.addState(new int[]{}, normalDrawable1);
        sendCodeButton.setBackgroundDrawable(sld1);
    }

    @Override
    public void onTaskBack(short taskState) {
        // 256 is the send-code reply and 512 the reset reply; any other state is treated as a
        // network error.
        switch (taskState) {
            case 256:
                hideProgressDialog();
                if (sendCodeTask != null) {
                    toast(sendCodeTask.getMessage());
                    // A status other than 100 means the send failed, so the button is restored
                    // here. It has to be re-enabled by hand because a cancelled CountDownTimer
                    // never calls onFinish.
                    if (sendCodeTask.getStatus() != 100) {
                        sendCodeButton.setText(R.string.ac_send_code);
                        sendCodeButton.setEnabled(true);
                        cancelCountDown();
                    } else {
                        authToken = sendCodeTask.getToken();
                    }
                }
                break;
            case 512:
                hideProgressDialog();
                // The server message is shown for both outcomes; only code 100 closes the page, so
                // after a failed reset the entered values stay for another try.
                toast(resetTask.getMessage());
                int back = resetTask.getCode();
                if (back == 100) {
                    finish();
                }
                break;
            default:
                toast(getString(com.belrefen.media.R.string.gen_network_error));
                break;
        }

    }

    private void sendAuthCode(String phone) {
        sendCodeButton.setEnabled(false);
        // Counts down 60,000 ms in steps of 1,000 ms. The button stays disabled until onFinish
        // runs or a failed send reply re-enables it.
        countDownTimer = new SendCodeTimer(60 * 1000, 1000);
        countDownTimer.start();
        // State 256 sends the reply to the send-code branch of onTaskBack.
        sendCodeTask = new SendAuthCodeTask(phone, 2, this, (short) 256);
        sendCodeTask.start();
    }

    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(R.string.ac_send_code);
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long time) {
            // Whole seconds left, truncated: for example 42,700 ms gives 42 in the button label.
            int seconds = (int) (time / 1000);
            sendCodeButton.setText(getString(R.string.ac_send_code_count, seconds));
        }
    }
}
