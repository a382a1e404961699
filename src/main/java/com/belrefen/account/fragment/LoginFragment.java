/*
 * Runs the login screen. It checks the typed account and password and starts a LoginTask, or
 * starts a WeChat authorization through ShareHandler. That authorization's result goes to
 * WechatLoginManager and then to ThirdLoginTask. Results arrive in onTaskBack by task id (1 for
 * password login, 2 for third-party login), in onComplete2/onError2/onCancel2 for the
 * authorization, and in onLoginSuccess/onLoginError for the WeChat manager. The fromWhichPage
 * value, read from the launching intent in onInit, decides whether a login also opens MainActivity
 * (100) and whether onResume leaves an already logged-in screen open (200). The task fields are
 * kept so onTaskBack can read their user and message after they finish.
 */
package com.belrefen.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.account.task.SyncDataTask;
import com.belrefen.account.task.ThirdLoginTask;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.ui.LinkSpan;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.FileUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.config.ProtocolUrls;
import com.belrefen.db.UserPreferences;
import com.belrefen.event.EventReporter;
import com.belrefen.share.LoginListener;
import com.belrefen.share.ShareHandler;
import com.belrefen.share.ShareListener;
import com.belrefen.share.WechatLoginManager;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.ad.AdDisplayStore;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.MainActivity;
import com.ixberix.tiku.funds.WebViewActivity;
import com.mob.MobSDK;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Map;

/**
 * @ClassName:LoginFragment
 * @Describe:登录界面
 */
public class LoginFragment extends com.belrefen.common.framework.BaseFragment implements View.OnClickListener,
        ShareListener, LoginListener, BackListener {

    private ErasableEditText accountInput;
    private EditText passwordInput;
    /**
     * false means the password field is masked; the eye button in onClick flips it and swaps the
     * input type to match.
     */
    private boolean passwordVisible;
    private TextView forgetPasswordView;
    /**
     * Kept after start so onTaskBack can read its user and message, and so onClose can cancel it.
     */
    protected LoginTask loginTask;
    private WechatLoginManager wechatLoginManager;
    /**
     * Taken from the "from_which_page" intent extra, and 0 when the extra is absent.
     */
    private short fromWhichPage;
    private TextView privacyText;
    /**
     * Created in onLoginSuccess and read back in onTaskBack case 2 once that task reports.
     */
    private ThirdLoginTask thirdLoginTask;

    @Override
    protected int getBody() {
        return com.ixberix.tiku.funds.R.layout.ac_fragment_login;
    }

    private void openPrivacyPage(View view) {
        WebViewActivity.open(ProtocolUrls.privacyPolicyUrl, mActivity);
    }

    private void openUsageProtocolPage(View view) {
        WebViewActivity.open(ProtocolUrls.usageProtocolUrl, mActivity);
    }

    /**
     * Formats the privacy_login_bottom template with the two link texts. It then finds each
     * inserted text with indexOf and covers it with a LinkSpan that opens the usage protocol or
     * the privacy policy in a WebViewActivity.
     */
    private void setupPrivacyText() {
        final Context context = privacyText.getContext();
        String privacy_user_text = context.getApplicationContext().getResources().getString(R.string.privacy_user_about);
        String privacy_login_text = context.getApplicationContext().getResources().getString(R.string.privacy_about);
        String privacy_text = context.getApplicationContext().getResources().getString(R.string.privacy_login_bottom);
        int color = ContextCompat.getColor(context, com.belrefen.media.R.color.app_main_color);
        // Link text size is 11dp, converted to pixels for this screen's density.
        float textSize = AppUtils.dpToPx(mActivity, 11f);
        LinkSpan linkSpan = new LinkSpan(color, textSize, this::openUsageProtocolPage);

        LinkSpan linkSpan2 = new LinkSpan(color, textSize, this::openPrivacyPage);
        String text = String.format(privacy_text, privacy_user_text, privacy_login_text);
        SpannableString spannableString = new SpannableString(text);
        // Precondition: the formatted template must contain each link text, because indexOf
        // returns -1 otherwise. When a text occurs twice, only its first occurrence becomes a
        // link.
        int start = text.indexOf(privacy_user_text);
        int end = start + privacy_user_text.length();
        spannableString.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2 = text.indexOf(privacy_login_text);
        int end2 = start2 + privacy_login_text.length();
        spannableString.setSpan(linkSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass touches to the LinkSpans, so the
        // links would not react.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void reportLoginEvent(String loginType) {
        // umeng
        UmengStats.reportAccountStats(mActivity, loginType);
    }

    // 100: login shown before the main page, 200: login must not close itself on resume
    private void readFromWhichPage() {
        fromWhichPage = mActivity.getIntent().getShortExtra("from_which_page",
                (short) 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixberix.tiku.funds.R.id.iv_eye://显示密码
                // Masking needs both the text class and the password variation. The visible state
                // sets only TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
                if (passwordVisible) {
                    //隐藏密码
                    passwordVisible = false;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                } else {
                    //显示密码
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Keeps the cursor at the end of the typed password after the input type changes.
                passwordInput.setSelection(passwordInput.length());
                break;
            case com.ixberix.tiku.funds.R.id.loginBtn:// 登录
                AppUtils.hideSoftInput(mActivity);
                String identify = accountInput.getText().toString().trim();
                String passwd = passwordInput.getText().toString().trim();
                int errMsgId = 0;
                // errMsgId stays 0 only when both checks pass. The account must be non-empty after
                // trimming, and the trimmed password must be 6 to 20 characters inclusive. For
                // example, "abc12" (5) shows ac_err_passwd and "abc123" (6) is sent.
                if (TextUtils.isEmpty(identify)) {
                    errMsgId = com.ixberix.tiku.funds.R.string.ac_err_no_id;
                } else if (TextUtils.isEmpty(passwd)
                        || passwd.length() < 6 || passwd.length() > 20) {
                    errMsgId = com.ixberix.tiku.funds.R.string.ac_err_passwd;
                }
                if (errMsgId == 0) {
                    reportLoginEvent("login");
                    doLogin(identify, passwd);
                } else {
                    toast(errMsgId);
                }
                break;
            case com.ixberix.tiku.funds.R.id.forgetPasswdBtn://找回密码
                AccountActivity.startPage(mActivity, (short) 3);
                break;
            case com.ixberix.tiku.funds.R.id.tv_register://注册
                // When this screen was opened with source 100, that source is forwarded to the
                // registration page.
                if (fromWhichPage == 100) {
                    AccountActivity.startPageWithSource(mActivity, (short) 2, (short) 100);
                } else {
                    AccountActivity.startPage(mActivity, (short) 2);
                }
                break;
            case com.belrefen.media.R.id.gen_btn_topleft:// 关闭
                AppUtils.hideSoftInput(mActivity);
                finish();
                break;
            case com.ixberix.tiku.funds.R.id.login_iv_wechat:
                // MobSDK is initialised before the WeChat platform is looked up. This fragment is
                // passed to ShareHandler as its listener.
                MobSDK.init(getActivity());
                final Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                new ShareHandler(this, plat);
                break;
            default:
                AppUtils.hideSoftInput(mActivity);
                break;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // On API 19 and above, top_view is resized to the status bar height.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            root.findViewById(com.belrefen.media.R.id.top_view)
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        readFromWhichPage();

        // With source 100, the close button is hidden, so gen_btn_topleft cannot finish this
        // screen.
        if (fromWhichPage == 100) {
            root.findViewById(com.belrefen.media.R.id.gen_btn_topleft).setVisibility(View.GONE);
        }

        root.findViewById(com.ixberix.tiku.funds.R.id.tv_register).setOnClickListener(this);
        root.findViewById(com.belrefen.media.R.id.gen_btn_topleft).setOnClickListener(this);
        accountInput = (ErasableEditText) root.findViewById(com.ixberix.tiku.funds.R.id.identifyEditText);
        passwordInput = (EditText) root.findViewById(com.ixberix.tiku.funds.R.id.passwdEditText);

        root.findViewById(com.ixberix.tiku.funds.R.id.iv_eye).setOnClickListener(this);
        root.findViewById(com.ixberix.tiku.funds.R.id.login_iv_wechat).setOnClickListener(this);

        ((Button) root.findViewById(com.ixberix.tiku.funds.R.id.loginBtn)).setOnClickListener(this);
        forgetPasswordView = ((TextView) root.findViewById(com.ixberix.tiku.funds.R.id.forgetPasswdBtn));
        forgetPasswordView.setOnClickListener(this);

        privacyText = (TextView)this.root.findViewById(com.ixberix.tiku.funds.R.id.tv_privacy_policy);
        setupPrivacyText();

        // Prefills the account field with the last saved phone, if there is one.
        String phone = UserPreferences.getLastPhone(mActivity);
        if (!TextUtils.isEmpty(phone)) {
            accountInput.setText(phone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the user is already logged in on return, the screen closes unless the source is 200.
        // With source 100, MainActivity is started before finishing.
        if (User.me().isLogin()) {
            if (fromWhichPage == 200) {
                return;
            }
            if (fromWhichPage == 100) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onClose() {
        // Only the password LoginTask is cancelled here.
        AppUtils.cancelTask(loginTask);
    }

    /**
     * Without a network, it only shows a toast. Otherwise it shows the progress dialog, which
     * onTaskBack case 1 hides. The task id 1 given to LoginTask routes its result into that case,
     * and the push registration id is sent along.
     */
    protected void doLogin(String account, String password) {
        if (!AppUtils.isNetworkConnected(mActivity)) {
            toast("暂无网络");
            return;
        }
        showProgressDialog();
        String pushParam = PushAgent.getInstance(mActivity).getRegistrationId();
        loginTask = new LoginTask(account, password, AppUtils.getDeviceId(mActivity), this, (short) 1);
        loginTask.setRegistrationId(pushParam);
        loginTask.start();
    }

    @Override
    public void onTaskBack(short code) {
        AccountActivity.isOpen = false;
        BaseHttpTask.getResultCode(code);
        short errCode = BaseHttpTask.getResultCode(code);
        // The callback code holds both a task id and a result code, which BaseHttpTask splits
        // apart. errCode 0 means success.
        switch (BaseHttpTask.getTaskId(code)) {
            case 1://登录
                hideProgressDialog();
                if (null != loginTask) {
                    // Success needs errCode 0 and a non-null user. Any other outcome falls through
                    // to the toast with the task's message.
                    if (errCode == 0) {
                        User usr = loginTask.getUser();
                        if (null != usr) {
                            User.me().login(mActivity, usr);
                            //登录成功后，清空广告图的展示计数
                            AdDisplayStore.saveDisplayState(mActivity, 0);
                            // Starts a SyncDataTask over the files of the newly logged-in student,
                            // so User.me().login must run first to give the right student id.
                            File[] dirFiles = FileUtil.getStudentFiles(mActivity, User.me().getStudentId());
                            SyncDataTask syncDataTask = new SyncDataTask(dirFiles, (short) 4096, null);
                            syncDataTask.context = mActivity;
                            syncDataTask.start();
                            // Marks timestamps 0, 2, 3 and 4 as not set, and flags TikuSession to
                            // refresh.
                            AppStateManager.getInstance().setTimestamp(0, false);
                            AppStateManager.getInstance().setTimestamp(2, false);
                            AppStateManager.getInstance().setTimestamp(3, false);
                            AppStateManager.getInstance().setTimestamp(4, false);
                            TikuSession.getInstance().needRefresh = true;

                            if (fromWhichPage == 100) {
                                Intent intent = new Intent(mActivity, MainActivity.class);
                                startActivity(intent);
                            }
                            finish();
                            // This break skips the failure toast below.
                            break;
                        }
                    }
                    toast(loginTask.getMessage());
                }
                break;
            case 2://第三方登录
                // Logs in only when ThirdLoginTask returned a user, but the screen closes either
                // way.
                User user = thirdLoginTask.getUser();
                if (user != null) {
                    User.me().login(mActivity, user);
                }

                if (fromWhichPage == 100) {
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    startActivity(intent);
                }

                finish();
                break;
            default:
                hideProgressDialog();
                break;
        }
    }

    @Override
    public void showLoading(boolean isshow) {
        if (isshow) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onComplete2(Platform platform, Object result) {
        // Only a WeChat result that is not null is handled. Its map is stored on User.me(), its
        // avatar and nickname are saved, and it is passed as parameters to WechatLoginManager.
        if (Wechat.NAME.equals(platform.getName()) && result != null) {
            Map data = (Map) result;
            User.me().weChatMap = data;
            User.me().setImg((String) data.get("headimgurl"));
            UserPreferences.saveWechatAvatar(mActivity, (String) data.get("headimgurl"));
            UserPreferences.saveWechatNickname(mActivity, (String) data.get("nickname"));
            // The manager is created on first use with this fragment as listener, then reused for
            // later authorizations.
            if (wechatLoginManager == null) {
                wechatLoginManager = new WechatLoginManager();
                wechatLoginManager.setListener(this);
            }
            wechatLoginManager.setParams(data);
            wechatLoginManager.start();
        }

        com.alibaba.fastjson.JSON.toJSON(result).toString();
    }

    @Override
    public void onError2() {
        toast(com.ixberix.tiku.funds.R.string.auth_error);
    }

    @Override
    public void onCancel2() {
        toast(com.ixberix.tiku.funds.R.string.auth_cancel);
    }

    /**
     * Logs in with the user from WechatLoginManager, clears the ad display count, syncs the
     * student files and resets timestamps 0, 2 and 3. It then branches on User.me().isLogin().
     */
    @Override
    public void onLoginSuccess(User user) {
        User.me().login(mActivity, user);
        //登录成功后，清空广告图的展示计数
        AdDisplayStore.saveDisplayState(mActivity, 0);
        File[] dirFiles = FileUtil.getStudentFiles(mActivity, User.me().getStudentId());
        SyncDataTask syncDataTask = new SyncDataTask(dirFiles, (short) 4096, null);
        syncDataTask.context = mActivity;
        syncDataTask.start();
        AppStateManager.getInstance().setTimestamp(0, false);
        AppStateManager.getInstance().setTimestamp(2, false);
        AppStateManager.getInstance().setTimestamp(3, false);
        TikuSession.getInstance().needRefresh = true;

        // When logged in, ThirdLoginTask with id 2 runs, and its result lands in onTaskBack case
        // 2. Otherwise AccountActivity opens page 21, after reporting a first WeChat login.
        if (User.me().isLogin()) {
            thirdLoginTask = new ThirdLoginTask(this, (short) 2);
            thirdLoginTask.start();
        } else {
            if (user.weChatFirstLogin) {
                EventReporter.reportWxOauthSuccess();
            }
            AccountActivity.startPage(mActivity, (short) 21);
        }
    }

    @Override
    public void onLoginError(String errMsg) {
        toast(errMsg);
    }
}
