/*
 * Binds a phone number to an account through a two-tab form, where tab 0 ("register") asks for an
 * SMS code and tab 1 ("login") hides the code row. Clicks check the input and start tasks. Each
 * task reports back through onTaskBack under the short id it was built with: 1 for send-code, 2
 * for bind, 3 for the follow-up ThirdLoginTask and 4 for the user task. A successful send-code
 * stores the token that the later RegisterTask carries. A successful bind logs the user in, starts
 * a data sync and resets app state, then runs ThirdLoginTask, whose result closes the account
 * activity. The tab custom views are reached by reflection on getCustomView so that their text and
 * indicator can be marked selected.
 */
package com.belrefen.account.fragment;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.account.task.RegisterTask;
import com.belrefen.account.task.SendAuthCodeTask;
import com.belrefen.account.task.SyncDataTask;
import com.belrefen.account.task.ThirdLoginTask;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.FileUtil;
import com.belrefen.event.EventReporter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.ad.AdDisplayStore;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.JjcyApplication;
import com.ixberix.tiku.funds.R;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MobileBindFragment extends BaseFragment2 implements TabLayout.OnTabSelectedListener, BackListener {

    private ErasableEditText phoneInput;
    private ErasableEditText codeInput;
    private ErasableEditText passwordInput;
    private TextView sendCodeBtn;
    private ImageView phoneConfirmIcon;
    private Button confirmBtn;
    private TabLayout tabLayout;
    private LinearLayout codeLayout;

    private SendCodeTimer sendCodeTimer;
    private SendAuthCodeTask sendCodeTask;
    private com.belrefen.share.task.WechatLoginTask userTask;
    private RegisterTask registerTask;
    private ThirdLoginTask nextTask;

    /**
     * Null until a send-code callback reports status 100; passed into RegisterTask, so binding
     * without a sent code sends null.
     */
    private String token;
    private String phone;
    /**
     * Either "register" or "login", switched by onTabSelected; it decides whether the SMS code is
     * required and is passed to RegisterTask.
     */
    String accountType = "register";

    /**
     * Indexed by tab position in onInit, so it must have an entry for each of the two tabs added
     * there.
     */
    private String[] tabTitles = new String[]{"新用户", "澜舟用户"};

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_mobile_bind;
    }

    @Override
    public void onClick(View v) {
        // The phone field is stored in a field on every click, including back and send-code
        // clicks.
        phone = phoneInput.getEditableText().toString().trim();
        String code = codeInput.getEditableText().toString().trim();
        String password = passwordInput.getEditableText().toString().trim();
        switch (v.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                AppUtils.hideSoftInput(mActivity);
                finish();
                break;
            case R.id.sendCodeBtn:
                if (!AppUtils.isPhoneNumber(phone)) {
                    toast(R.string.ac_err_phone);
                    return;
                }
                sendCode(phone);
                break;
            case R.id.confirm_btn:
                AppUtils.hideSoftInput(mActivity);
                // An empty phone gets the fill-info message instead of the phone-format message.
                if (phone.length() <= 0) {
                    toast(R.string.ac_err_fill_info);
                    return;
                }
                if (!AppUtils.isPhoneNumber(phone)) {
                    toast(R.string.ac_err_phone);
                    return;
                }
                // Only the "register" tab needs a code; in "login" mode the hidden code field may
                // be empty.
                if (accountType.equals("register")) {
                    if (code.length() <= 0) {
                        toast(R.string.ac_err_fill_info);
                        return;
                    }
                }
                if (AppUtils.isNullOrEmpty(password)) {
                    toast(R.string.ac_err_fill_info);
                    return;
                }

                showProgressDialog();

                // Despite its name, phoneNumber holds the untrimmed code field text, and password1
                // the untrimmed password; these, not the trimmed values checked above, go to
                // RegisterTask.
                String phoneNumber = codeInput.getText().toString();
                String password1 = passwordInput.getText().toString();

                String registId = PushAgent.getInstance(mActivity).getRegistrationId();
                // Id 2 routes the result to case 2 of onTaskBack, which hides the progress dialog
                // shown just above.
                registerTask = new RegisterTask(phone, phoneNumber, token, accountType, password1, this, (short) 2, registId);
                registerTask.start();
                break;
            default:
                AppUtils.hideSoftInput(mActivity);
        }
    }

    /**
     * Disables the button right away and starts a 60000 ms countdown with 1000 ms ticks; the
     * button comes back when the timer finishes or when case 1 reports a failed send.
     */
    private void sendCode(String phone) {
        sendCodeBtn.setEnabled(false);
        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
        sendCodeTimer.start();

        sendCodeTask = new SendAuthCodeTask(phone, 1, this, (short) 1);
        sendCodeTask.start();
    }


    /**
     * The timer only exists after the first send-code click, hence the null check.
     */
    private void cancelTimer() {
        if (null != sendCodeTimer) {
            sendCodeTimer.cancel();
        }
    }

    @Override
    public void onClose() {
        cancelTimer();
    }

    @Override
    public void onInit() {
        addBackImage();

        phoneInput = (ErasableEditText) root.findViewById(R.id.phoneEditText);
        codeInput = (ErasableEditText) root.findViewById(R.id.codeEditText);
        passwordInput = (ErasableEditText) root.findViewById(R.id.passwdEditText);


        phoneConfirmIcon = (ImageView) root.findViewById(R.id.register_iv_phone_confirm);

        codeLayout = (LinearLayout) root.findViewById(R.id.ll_send_code);
        sendCodeBtn = (TextView) root.findViewById(R.id.sendCodeBtn);
        sendCodeBtn.setOnClickListener(this);

        confirmBtn = (Button) root.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send-code button and the check icon follow the field text on every edit:
                // enabled with one colour for a valid number, disabled with another otherwise.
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

        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.bind_account_custom_tab_item));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.bind_account_custom_tab_item));

        // TabLayout.Tab's custom view is fetched by reflection; any reflection exception is
        // printed and that tab keeps its default title and look. Only tab 0 is marked selected,
        // which matches the initial accountType of "register".
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            try {
                Method method = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
                method.setAccessible(true);
                LinearLayout tabSelect = (LinearLayout) method.invoke(tab);
                TextView tabTextView = (TextView) tabSelect.findViewById(com.belrefen.media.R.id.tab_text);
                View tabIndicator = tabSelect.findViewById(com.belrefen.media.R.id.tab_indicator);
                tabTextView.setText(tabTitles[i]);
                if (i == 0) {
                    tabTextView.setSelected(true);
                    tabIndicator.setSelected(true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Registered after both tabs exist, so the automatic selection of the first tab does not
        // reach onTabSelected; the loop above gives tab 0 its selected look instead.
        tabLayout.setOnTabSelectedListener(this);
    }


    @Override
    public void onTaskBack(short taskId) {
        // The raw task id is matched directly, unlike RegisterFragment, which passes it through
        // BaseHttpTask.getTaskId first.
        switch (taskId) {
            case 1:
                toast(sendCodeTask.getMessage());
                if (sendCodeTask != null) {
                    // Status 100 means the code was sent: the token is kept for the bind request.
                    // Any other status restores the button text, re-enables it and stops the
                    // countdown.
                    if (sendCodeTask.getStatus() != 100) {
                        sendCodeBtn.setText(R.string.ac_send_code);
                        sendCodeBtn.setEnabled(true);
                        cancelTimer();
                    } else {
                        token = sendCodeTask.getToken();
                    }
                }
                break;

            case 2:
                hideProgressDialog();
                toast(registerTask.getMessage());
                // Only status 11999999 counts as a successful bind; any other status just shows
                // the server message.
                if (registerTask.getStatus() == 11999999) {
                    User user = registerTask.getUser();
                    if (user != null) {
                        User.me().login(mActivity, user);
                    }
                    AdDisplayStore.saveDisplayState(mActivity, 0);
                    // Collects the cached files for the logged-in student id and syncs them with
                    // task id 4096 and no listener, using the application context.
                    File[] cacheFiles = FileUtil.getStudentFiles(mActivity,
                            User.me().getStudentId());
                    SyncDataTask newTask = new SyncDataTask(cacheFiles,
                            (short) 4096, null);
                    Context baseContext = JjcyApplication.getInstance().getApplicationContext();
                    newTask.context = baseContext;
                    newTask.start();

                    // Resets the timestamps at indexes 0, 2 and 3 and raises the active and flagW
                    // flags after the account changes.
                    AppStateManager.getInstance().setTimestamp(0, false);
                    AppStateManager.getInstance().setTimestamp(2, false);
                    AppStateManager.getInstance().setTimestamp(3, false);
                    AppStateManager.getInstance().active = true;
                    TikuSession.getInstance().flagW = true;

                    if (sendCodeTimer != null) {
                        sendCodeTimer.cancel();
                    }
                    EventReporter.reportBindPhoneSuccess();
                    // The bind flow goes on with ThirdLoginTask under id 3, handled in case 3.
                    nextTask = new ThirdLoginTask(this, (short) 3);
                    nextTask.start();
                }
                break;

            case 3:
                // Logs in again if the task returned a user; the account activity and this
                // fragment are closed in either case.
                User info = nextTask.getUser();
                if (info != null) {
                    User.me().login(mActivity, info);
                }
                AccountActivity.finishCurrent();
                finish();
                break;
            case 4:
                if(BaseHttpTask.getResultCode(taskId) == 0) {
                    User user = userTask.getUser();
                    User.me().login(mActivity,user);
                    if (user != null && user.getBindStatus() == 1) {//是社群用户
                        User.me().setSheQunStudentId(user.getSheQunStudentId());
                        User.me().setStudentFlag(user.getStudentFlag());
                    }
                }
                // Whatever the result code, the flow goes on to ThirdLoginTask under id 3, as
                // after a bind.
                nextTask = new ThirdLoginTask(this, (short) 3);
                nextTask.start();
                break;
        }
    }

    /**
     * Counts down on the send-code button; onFinish restores its label and enables it.
     */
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
            // Integer division truncates, e.g. 59500 ms left shows 59.
            int time = (int) (millisUntilFinished / 1000);
            sendCodeBtn.setText(getString(R.string.ac_send_code_count,
                    time + ""));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            codeLayout.setVisibility(View.VISIBLE);
            accountType = "register";
        } else {
            codeLayout.setVisibility(View.GONE);
            accountType = "login";
        }
        try {
            Method method = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
            method.setAccessible(true);
            View tabSelect = (View) method.invoke(tab);
            TextView tabTextView = (TextView) tabSelect.findViewById(com.belrefen.media.R.id.tab_text);
            View tabIndicator = tabSelect.findViewById(com.belrefen.media.R.id.tab_indicator);
            tabTextView.setSelected(true);
            tabIndicator.setSelected(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        try {
            Method method = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
            method.setAccessible(true);
            View tabSelect   = (View) method.invoke(tab);
            TextView tabTextView = (TextView) tabSelect.findViewById(com.belrefen.media.R.id.tab_text);
            View tabIndicator = tabSelect.findViewById(com.belrefen.media.R.id.tab_indicator);
            tabTextView.setSelected(false);
            tabIndicator.setSelected(false);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
