/*
 * Registers a new account with a phone number, SMS code, username and password. Send-code starts
 * SendAuthCodeTask under id 7 and a 60-second button countdown; status 100 keeps verifyToken,
 * which UserTask (id 8) then sends with the form. When registration returns status 100 with a
 * user, the user is logged in and a LoginTask (id 1) is started with the same phone and password.
 * The id 1 result opens MainActivity and closes this page. The privacy line under the form holds
 * two clickable spans that open the usage protocol and privacy policy pages.
 */
package com.belrefen.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.account.task.LoginTask;
import com.belrefen.account.task.SendAuthCodeTask;
import com.belrefen.account.task.UserTask;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.ui.LinkSpan;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.config.ProtocolUrls;
import com.belrefen.event.EventReporter;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.MainActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;
import com.umeng.message.PushAgent;

public class RegisterFragment extends BaseFragment implements
        View.OnClickListener, BackListener {

    private ErasableEditText phoneInput;
    private ErasableEditText codeInput;
    private ErasableEditText usernameInput;
    private ErasableEditText passwordInput;
    private TextView sendCodeBtn;
    private Button registerBtn;
    private ImageView phoneConfirmIcon;

    private UserTask userTask;
    private SendAuthCodeTask sendCodeTask;
    private SendCodeTimer sendCodeTimer;
    private LoginTask registerTask;

    private TextView privacyText;

    /**
     * Read from the intent extra "from_which_page"; 0 when the extra is absent.
     */
    private short fromWhichPage;
    /**
     * Null until a send-code callback reports status 100; passed to UserTask as is.
     */
    private String verifyToken;

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                AppUtils.hideSoftInput(mActivity);
                finish();
                break;
            case R.id.tv_login:
                AccountActivity.startPage(mActivity, (short) 1);
                finish();
                break;
            case R.id.sendCodeBtn:
                String phoneNumber = phoneInput.getText().toString().trim();
                if (AppUtils.isPhoneNumber(phoneNumber)) {
                    requestCode(phoneNumber);
                } else {
                    toast(R.string.ac_err_phone);
                }
                break;
            case R.id.registerBtn:
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // The password is checked first, at 6 to 20 characters after trimming: 5
                // characters fail, 20 pass.
                if (password.length() < 6 || password.length() > 20) {
                    toast(R.string.ac_err_passwd);
                    return;
                }

                if (!AppUtils.isPhoneNumber(phone)) {
                    toast(R.string.ac_err_phone);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    toast(R.string.ac_err_code);
                    return;
                }
                // The username must be longer than 3 characters: "abc" is rejected, "abcd" passes.
                if (TextUtils.isEmpty(username) || username.length() <= 3) {
                    toast(R.string.ac_err_username);
                    return;
                }

                // The "register" account event is reported to Umeng before the request starts.
                showMessage("register");
                register(phone, code, username, password);
                break;
            case R.id.fm_register_ll:
                break;
        }
    }

    private void showMessage(String msgInfo) {

        UmengStats.reportAccountStats(mActivity, msgInfo);
    }

    private void register(String phone, String code, String name, String password) {
        // The dialog stays up across the UserTask and the LoginTask that follows it; it is hidden
        // only when either one ends the flow.
        showProgressDialog();
        userTask = new UserTask(phone, code, name, password,
                verifyToken, this, (short) 8);
        userTask.start();
    }


    private void readFromWhichPage() {
        fromWhichPage = mActivity.getIntent().getShortExtra("from_which_page", (short) 0);
    }

    private void requestCode(String phoneNumber) {
        sendCodeBtn.setEnabled(false);
        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
        sendCodeTimer.start();

        // Id 7 routes the send-code result to case 7 of onTaskBack.
        sendCodeTask = new SendAuthCodeTask(phoneNumber, 1, this, (short) 7);
        sendCodeTask.start();
    }

    private void cancelTimer() {
        if (null != sendCodeTimer) {
            sendCodeTimer.cancel();
        }
    }

    @Override
    public void onClose() {
        // Cancels a registration still running and stops the countdown when the page closes.
        AppUtils.cancelTask(userTask);
        cancelTimer();
    }

    @Override
    public void onInit() {
        super.onInit();
        // On API 19 and above, the top spacer view is sized to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topView = root.findViewById(com.belrefen.media.R.id.top_view);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            topView.setLayoutParams(lp);
        }
        readFromWhichPage();
        root.findViewById(R.id.tv_login).setOnClickListener(this);
        root.findViewById(com.belrefen.media.R.id.gen_btn_topleft).setOnClickListener(this);
        phoneConfirmIcon = (ImageView) root.findViewById(R.id.register_iv_phone_confirm);

        sendCodeBtn = (TextView) root.findViewById(R.id.sendCodeBtn);
        sendCodeBtn.setOnClickListener(this);

        registerBtn = (Button) root.findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);

        root.findViewById(R.id.fm_register_ll).setOnClickListener(this);

        phoneInput = (ErasableEditText) root
                .findViewById(R.id.phoneEditText);
        codeInput = (ErasableEditText) root
                .findViewById(R.id.codeEditText);
        usernameInput = (ErasableEditText) root
                .findViewById(R.id.usernameEditText);

        passwordInput = (ErasableEditText) root
                .findViewById(R.id.passwdEditText);

        // The send-code button and the check icon follow the field text: enabled with one colour
        // for a valid number, disabled with another otherwise.
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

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

        privacyText = (TextView) root.findViewById(R.id.tv_privacy_policy);
        setupPrivacyText();
    }


    /**
     * The privacy_login_bottom string is used as a format with two arguments, the agreement text
     * and the about text. indexOf finds the first occurrence of each in the result, and the span
     * is attached there. LinkMovementMethod is what makes the spans respond to taps.
     */
    private void setupPrivacyText() {
        Context context = privacyText.getContext();
        String agreementText = context.getApplicationContext().getResources().getString(com.belrefen.tiku.R.string.privacy_user_about);
        String aboutText = context.getApplicationContext().getResources().getString(com.belrefen.tiku.R.string.privacy_about);
        String privacyForm = context.getApplicationContext().getResources().getString(com.belrefen.tiku.R.string.privacy_login_bottom);
        int linkOutColor = ContextCompat.getColor(context, com.belrefen.media.R.color.app_main_color);
        // An 11 dp font size is converted to pixels for both link spans.
        float fontSize = AppUtils.dpToPx(mActivity, 11.0F);

        LinkSpan agreementSpan = new LinkSpan(linkOutColor, fontSize, view -> openAgreementPage(view));
        LinkSpan aboutSpan = new LinkSpan(linkOutColor, fontSize, view -> openAboutPage(view));
        String fullText = String.format(privacyForm, agreementText, aboutText);
        SpannableString spannableString = new SpannableString(fullText);
        int agreementIndex = fullText.indexOf(agreementText);
        int termsIndex = fullText.indexOf(aboutText);
        spannableString.setSpan(agreementSpan, agreementIndex, agreementIndex + agreementText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(aboutSpan, termsIndex, termsIndex + aboutText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(spannableString);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openAgreementPage(View view) {
        WebViewActivity.open(ProtocolUrls.usageProtocolApiUrl, mActivity);
    }

    private void openAboutPage(View view) {
        WebViewActivity.open(ProtocolUrls.privacyPolicyApiUrl, mActivity);
    }


    @Override
    public void onTaskBack(short taskId) {
        // Set on every callback, before the id is examined.
        AccountActivity.isOpen = true;
        // The task id is decoded through BaseHttpTask.getTaskId before matching 7, 8 or 1.
        switch (com.belrefen.common.framework.BaseHttpTask.getTaskId(taskId)) {
            case 7:
                toast(sendCodeTask.getMessage());
                if (sendCodeTask != null) {
                    if (sendCodeTask.getStatus() != 100) {
                        sendCodeBtn.setText(R.string.ac_send_code);
                        sendCodeBtn.setEnabled(true);
                        cancelTimer();
                    } else {
                        verifyToken = sendCodeTask.getToken();
                    }
                }
                break;
            case 8:
                if (null != userTask) {
                    // Any status other than 100 shows the server message and hides the progress dialog.
                    if (userTask.getStatus() != 100) {
                        hideProgressDialog();
                        toast(userTask.getMessage());
                    } else {
                        // Status 100 without a user ends the flow with the no-id message.
                        User user = userTask.getUser();
                        if (user != null) {
                            User.me().login(mActivity, user);
                            EventReporter.reportRegisterSuccess();
                            String registId = PushAgent.getInstance(mActivity).getRegistrationId();
                            // Phone and password are read again from the fields at callback time,
                            // so later edits would reach LoginTask.
                            String phone = phoneInput.getText().toString().trim();
                            String password = passwordInput.getText().toString().trim();
                            // Logging in right after registering, under id 1, with the device id
                            // and the push registration id.
                            registerTask = new LoginTask(phone, password, AppUtils.getDeviceId(mActivity), this, (short) 1);
                            registerTask.setRegistrationId(registId);
                            registerTask.start();
                        } else {
                            hideProgressDialog();
                            toast(R.string.ac_err_no_id);
                        }
                    }
                }
                break;
            case 1:
                hideProgressDialog();
                // MainActivity opens and the page closes even when the login returned no user.
                User user = registerTask.getUser();
                if (user != null) {
                    User.me().login(mActivity, user);
                }

                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
                break;
        }
    }

    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            sendCodeBtn.setText(R.string.ac_send_code);
            sendCodeBtn.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates, e.g. 42900 ms left shows 42.
            int time = (int) (millisUntilFinished / 1000);
            sendCodeBtn.setText(getString(R.string.ac_send_code_count, time
                    + ""));
        }

    }
}
