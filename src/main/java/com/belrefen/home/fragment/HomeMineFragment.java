/*
 * Drives the profile tab: it shows the user's name, avatar and comment badge, loads study figures,
 * answered-question count and sign-in info through loaders, and routes taps to account, practice,
 * download, settings, share and check-in screens. Each loader is started with a short tag and
 * reports back through onTaskBack, which splits the tag into task id and result code and updates
 * the matching views. onInit wires the views and starts the first loads; onResumeReady re-reads
 * the user state, restarts the loaders and refreshes the header, so the page follows logins and
 * logouts made on other screens. The logoutPending flag, cleared on each resume, makes several
 * loaders that return result 8192 together log out and open AccountActivity page 1 only once.
 */
package com.belrefen.home.fragment;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.course.CourseDownloadActivity;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.home.request.CommentCheck;
import com.belrefen.option.loader.SignInfoLoader;
import com.belrefen.option.loader.StudentCoinLoader;
import com.belrefen.option.loader.StudentDoItemNumLoader;
import com.belrefen.option.loader.StudyTimeLoader;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.ClickPage;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.OptionActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.SettingsActivity;
import com.ixberix.tiku.funds.TikuActivity;
import com.ixberix.tiku.funds.WebViewActivity;

import java.util.Locale;

public class HomeMineFragment extends ClickPage implements BackListener {

    // Calendar 的星期值, 从周一开始
    private static final int[] WEEK_DAY_ORDER = {2, 3, 4, 5, 6, 7, 1};

    /**
     * Started only for logged-in users in loadUserStats; its callback (tag 114) acts only on
     * failures, showing the message or logging out on 8192.
     */
    private StudentCoinLoader userInfoTask;

    private TextView signStateText;
    private TextView msgCountText;
    /**
     * Set when the first 8192 result logs the user out, so later callbacks with that code return
     * early; cleared on every resume.
     */
    private boolean logoutPending;
    private TextView nameText;
    private ImageView avatarView;
    private TextView studyTimeStrText;

    /**
     * Invite page opened in a WebViewActivity by the share entry when the user is logged in.
     */
    private static final String shareAppUrl = ApiUrls.inviteFriendUrl;
    private SignInfoLoader signInTask;
    /**
     * Cached home page data from HomePageManager, re-read on each resume; the sign-info callback
     * writes the sign days and is_sign flag into it, and it may be null, which that callback
     * checks.
     */
    private HomePageBean homePageBean;
    /**
     * True while sign info must be fetched again: set in onInit for logged-out users and after a
     * logout, cleared when the reload starts in onResumeReady.
     */
    private boolean needReloadSign;
    private TextView doProblemsNumText;
    private TextView studyTimeText;
    private TextView koPeopleNumText;


    private StudentDoItemNumLoader doProblemTask;
    private StudyTimeLoader studyProgressTask;
    private CommentCheck commentTask;

    @Override
    public void onInit() {
        super.onInit();
        // Repeated in onResumeReady so the colour is applied again each time the page comes back.
        StatusBarUtil.setStatusBarColor(mActivity, false, getResources().getColor(com.belrefen.tiku.R.color.txt_color22));

        doProblemsNumText = (TextView) root.findViewById(R.id.mine_tv_do_problems_num);
        studyTimeText = (TextView) root.findViewById(R.id.mine_tv_study_time);
        nameText = (TextView) root.findViewById(R.id.usernameText);
        avatarView = (ImageView) root.findViewById(R.id.civHead);
        koPeopleNumText = (TextView) root.findViewById(R.id.mine_tv_ko_people_num);
        studyTimeStrText = (TextView) root.findViewById(R.id.mine_tv_study_time_str);


        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.tk_index_do_question_time_str));
        AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(AppUtils.dpToPx(mActivity, 10));
        // Characters from index 6 to the end are drawn at a 10dp absolute size; the string
        // resource needs at least 6 characters or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(bigSpan, 6, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        studyTimeStrText.setText(builder);

        root.findViewById(R.id.civHead).setOnClickListener(this);
        root.findViewById(R.id.usernameText).setOnClickListener(this);
        root.findViewById(R.id.tv_slide_record).setOnClickListener(this);
        root.findViewById(R.id.tv_exercise_history).setOnClickListener(this);
        root.findViewById(R.id.tv_slide_ability).setOnClickListener(this);
        root.findViewById(R.id.tv_slide_my_download).setOnClickListener(this);
        root.findViewById(R.id.tv_exercise_history).setOnClickListener(this);
        root.findViewById(R.id.tv_slide_setting).setOnClickListener(this);
        root.findViewById(R.id.tv_share_app).setOnClickListener(this);
        root.findViewById(R.id.tv_look_rank).setOnClickListener(this);
        signStateText = (TextView) root.findViewById(R.id.mine_tv_sign_state);//打卡按钮
        signStateText.setOnClickListener(this);
        msgCountText = (TextView) root.findViewById(R.id.msg_count_texts);  //消息数量
        homePageBean = HomePageManager.getInstance().getHomePage(mActivity);
        updateSignState();
        root.findViewById(R.id.mine_scrollView).setOverScrollMode(View.OVER_SCROLL_NEVER);
        updateUserInfo();//用户信息


        // Started for every user, unlike the other stats; onResumeReady cancels it and recreates
        // it only when the user is logged in.
        studyProgressTask = new StudyTimeLoader(this, (short) 103);
        studyProgressTask.start();
        loadUserStats();

        // 是否需要重新加载签到信息
        if (!User.me().isLogin()) {
            // Not logged in at start, so the next resume with a non-empty phone fetches sign info.
            needReloadSign = true;
        }
    }

    /**
     * 加载用户数据
     */
    private void loadUserStats() {

        // 做题数
        if (User.me().isLogin()) {
            // The previous loader is cancelled before the field is replaced, because onTaskBack
            // reads the count from whichever instance the field holds.
            if (doProblemTask != null) {
                doProblemTask.cancel();
            }

            doProblemTask = new StudentDoItemNumLoader(this, (short) 104);
            doProblemTask.start();

            // Only failures of this request are handled, in onTaskBack case 114.
            userInfoTask = new StudentCoinLoader(this, (short) 114);
            userInfoTask.start();

        } else {

            // Logged-out users see "- -" in all three stat fields instead of numbers.
            doProblemsNumText.setText("- -");
            studyTimeText.setText("- -");
            koPeopleNumText.setText("- -");
        }
    }

    /**
     * Shows a yellow diamond drawable to the right of the name, with 5dp padding scaled by screen
     * density, only when hadCommectApp is 1; any other value, including the negative one that
     * triggers the check in onResumeReady, clears it.
     */
    private void updateCommentBadge() {
        if (User.me().hadCommectApp == 1) {
            nameText.setCompoundDrawablePadding((int) (5 * DensityUtil.density));
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mine_yellow_diamonds), null);
        } else {
            nameText.setCompoundDrawablePadding(0);
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * A user counts as known when logged in or when getSheQunStudentId is non-empty; logged-in
     * users get the getAvatar image, the others getImg, both with the default avatar as
     * placeholder and error image. Unknown users get the greeting text, the default avatar and no
     * badge.
     */
    public void updateUserInfo() {
        User user = User.me();
        if (user.isLogin() || !AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
            nameText.setText(user.getNickname());
            if (user.isLogin()) {
                Glide.with(this)
                        .load(user.getAvatar())
                        .placeholder(R.drawable.ac_default_login_avatar)
                        .error(R.drawable.ac_default_login_avatar)
                        .into(avatarView);
            } else {
                Glide.with(this)
                        .load(user.getImg())
                        .placeholder(R.drawable.ac_default_login_avatar)
                        .error(R.drawable.ac_default_login_avatar)
                        .into(avatarView);
            }
            updateCommentBadge();
        } else {
            nameText.setText(getString(R.string.ac_hi_login));
            avatarView.setImageResource(R.drawable.ac_default_login_avatar);
            nameText.setCompoundDrawablePadding(0);
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onResumeReady() {
        super.onResumeReady();
        StatusBarUtil.setStatusBarColor(mActivity, false, getResources().getColor(com.belrefen.tiku.R.color.txt_color22));
        // The comment check runs only while hadCommectApp is negative; the callback stores the
        // fetched value, so a non-negative result stops further requests on later resumes.
        if (User.me().isLogin() && User.me().hadCommectApp < 0) {
            commentTask = new CommentCheck(1, this, (short) 521);
            commentTask.start();
        }

        // Cleared so that a later 8192 result can trigger the logout again.
        logoutPending = false;
        homePageBean = HomePageManager.getInstance().getHomePage(mActivity);
        // Sign info is refetched once needReloadSign is set and the phone is non-empty, and the
        // tag 113 callback updates the bean; otherwise the state is redrawn from the cached bean.
        if (needReloadSign && !User.me().getPhone().equals("")) {
            needReloadSign = false;
            signInTask = new SignInfoLoader(this, (short) 113);
            signInTask.start();
        } else {
            updateSignState();
        }

        //退出登录
        if (User.me().isLogout) {
            // After a logout the page scrolls to the top, marks sign info for reload and sets
            // is_sign to 0 on the cached bean; since this runs after the reload check above, the
            // refetch waits for a later resume.
            root.findViewById(R.id.mine_scrollView).scrollTo(0, 0);
            needReloadSign = true;//重新签到
            if (homePageBean != null) homePageBean.getSign().setIs_sign(0);
        }
        // The study-time loader from onInit or the last resume is cancelled, then recreated only
        // for logged-in users.
        if (studyProgressTask != null) {
            studyProgressTask.cancel();
        }

        if (User.me().isLogin()) {
            studyProgressTask = new StudyTimeLoader(this, (short) 103);
            studyProgressTask.start();
        }

        // Stats and header are refreshed last so they reflect any change in login state.
        loadUserStats();
        updateUserInfo();
    }

    @Override
    protected int getBody() {
        return R.layout.home_fm_mine_new;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Most entries share one gate: needBindPhone opens AccountActivity page 21, a logged-in
        // user reaches the target, and anyone else gets AccountActivity page 1. The head, name and
        // share entries skip needBindPhone and instead send a logged-out user who has a
        // getSheQunStudentId value to page 21.
        switch (v.getId()) {
            case R.id.civHead:// 头像
            case R.id.usernameText:
                if (User.me().isLogin()) {
                    AccountActivity.startPage(mActivity, (short) 16);
                } else {
                    if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
                        AccountActivity.startPage(mActivity, (short) 21);
                    } else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;
            case R.id.tv_slide_ability://我的能力
                if (User.me().needBindPhone()) {
                    // 需要绑定手机
                    AccountActivity.startPage(mActivity, (short) 21);// 转绑定手机界面
                } else {
                    if (User.me().isLogin()) {
                        TikuActivity.start(getActivity(), (short) 152);
                    } else {
                        AccountActivity.startPage(getActivity(), (short) 1);
                    }
                }
                break;

            case R.id.tv_exercise_history://“刷题”历史
                if (User.me().needBindPhone()) {
                    // 需要绑定手机
                    AccountActivity.startPage(mActivity, (short) 21);// 转绑定手机界面
                } else {
                    if (User.me().isLogin()) {
                        TikuActivity.start(mActivity, (short) 204);
                    } else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;

            case R.id.tv_slide_my_download:        //我的缓存
                if (User.me().needBindPhone()) {
                    // 需要绑定手机
                    AccountActivity.startPage(mActivity, (short) 21);// 转绑定手机界面
                } else {
                    if (User.me().isLogin()) {
                        HomePageManager.getInstance().getHomePage(mActivity);
                        CourseDownloadActivity.start(mActivity, (short) 8);
                    } else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;
            case R.id.tv_share_app:// 分享有奖
                if (User.me().isLogin()) {
                    WebViewActivity.open(shareAppUrl, mActivity);
                } else {
                    if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
                        AccountActivity.startPage(mActivity, (short) 21);
                    } else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;

            case R.id.tv_look_rank:  //查看排名
                if (User.me().needBindPhone()) {
                    // 需要绑定手机
                    AccountActivity.startPage(mActivity, (short) 21);// 转绑定手机界面
                } else {
                    if (User.me().isLogin()) {
                        AccountActivity.startPage(mActivity, (short) 22);
                    }else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;

            //备考笔记
            case R.id.tv_slide_record:
                if (User.me().needBindPhone()) {
                    // 需要绑定手机
                    AccountActivity.startPage(mActivity, (short) 21);// 转绑定手机界面
                } else {
                    if (User.me().isLogin()) {
                        TikuActivity.start(mActivity, (short) 151);
                    } else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;

            //设置
            case R.id.tv_slide_setting:
                if (User.me().needBindPhone()) {
                    // 需要绑定手机
                    AccountActivity.startPage(mActivity, (short) 21);// 转绑定手机界面
                } else {
                    if (User.me().isLogin()) {
                        SettingsActivity.launch(mActivity, (short) 1);
                    } else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;

            //打签信息
            case R.id.mine_tv_sign_state:

                if (User.me().needBindPhone()) {
                    // 需要绑定手机
                    AccountActivity.startPage(mActivity, (short) 21);// 转绑定手机界面
                } else {
                    if (User.me().isLogin()) {
                        // The DailyCheck event is reported only for logged-in taps, before
                        // OptionActivity opens.
                        UmengStats.reportSimpleEvent(mActivity, "DailyCheck");
                        OptionActivity.launch(mActivity, (short) 581);
                    } else {
                        AccountActivity.startPage(mActivity, (short) 1);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the two stat loaders whose callbacks write into this fragment's views.
        AppUtils.cancelTask(doProblemTask);
        AppUtils.cancelTask(studyProgressTask);
    }

    @Override
    public void onTaskBack(short tag) {
        // Any progress dialog is hidden before the result is dispatched.
        hideProgressDialog();
        // The packed tag is split into the task id, which matches the tag a loader was created
        // with, and a result code, where 0 is handled as success.
        short event = BaseHttpTask.getTaskId(tag);
        short result = BaseHttpTask.getResultCode(tag);
        switch (event) {

            // 我的学习进度
            case 103: {
                // Each case returns early if its loader field was never set.
                if (studyProgressTask == null) {
                    return;
                }

                switch (result) {
                    case 0:

                        int beat = studyProgressTask.getBeat();
                        koPeopleNumText.setText(beat + "%");
                        // getAllTimes() is divided by 60 and truncated, then shown with one
                        // thousands separator: 75000 gives 1250, shown as 1,250; 60300 gives 1005,
                        // shown as 1,005 because the lower part is zero-padded; 59940 gives 999,
                        // shown without a comma.
                        int time = (int) studyProgressTask.getAllTimes() / 60;

                        String centerTime = String.valueOf(time % 1000);
                        int firstTime = time / 1000;
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (firstTime > 0) {
                            builder.append(new StringBuilder().append(firstTime).append(",").toString());
                            // Zero padding applies only when a thousands part exists; Locale.US
                            // keeps the digits ASCII.
                            centerTime = String.format(Locale.US, "%03d", time % 1000);
                        }

                        builder.append(centerTime);
                        studyTimeText.setText(String.valueOf(builder));
                        break;
                    default:
                        // Result 8192 logs the user out and opens AccountActivity page 1 at most
                        // once per resume, guarded by logoutPending; other failures toast the
                        // loader's message.
                        if (8192 == result) {
                            if (logoutPending) {
                                return;
                            }
                            User.me().logout(mActivity);
                            AccountActivity.startPage(mActivity, (short) 1);
                            logoutPending = true;
                        } else {
                            toast(studyProgressTask.message);
                        }
                        break;
                }
                break;
            }

            // 做题数
            case 104: {

                if (doProblemTask == null) {
                    return;
                }
                switch (result) {
                    case 0:
                        // Formatted the same way as the study time: 2034 becomes 2,034 and 7 stays
                        // 7.
                        int doProblemNum = doProblemTask.getDoItemNum();
                        String centerNum = String.valueOf(doProblemNum % 1000);
                        int firstNum = doProblemNum / 1000;
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (firstNum > 0) {
                            builder.append(new StringBuilder().append(firstNum).append(",").toString());
                            centerNum = String.format(Locale.US, "%03d", doProblemNum % 1000);
                        }

                        builder.append(centerNum);
                        doProblemsNumText.setText(builder);
                        break;
                    default:
                        if (8192 == result) {
                            if (logoutPending) {
                                return;
                            }
                            User.me().logout(mActivity);
                            AccountActivity.startPage(mActivity, (short) 1);
                            logoutPending = true;
                        } else {
                            toast(doProblemTask.message);
                        }
                        break;
                }
                break;
            }
            // 签到任务
            case 113: {

                if (signInTask == null) {
                    return;
                }
                // Without cached home page data there is nothing to write the sign state into, so
                // the result is dropped.
                if (homePageBean == null) return;

                if (result == 0) {
                    // A non-null sign info with a true status stores the continuous sign days and
                    // sets is_sign to 1; a null info or false status sets it to 0. Failed requests
                    // leave the bean unchanged.
                    if (this.signInTask.getSignInfo() != null && signInTask.getSignInfo().getStatus()) {//签过
                        homePageBean.getSign().setSign_num(this.signInTask.getSignInfo().getContinueSignDay());
                        homePageBean.getSign().setIs_sign(1);
                    } else {
                        homePageBean.getSign().setIs_sign(0);
                    }
                    updateSignState();
                }
                break;
            }

            case 114: {

                if (userInfoTask == null) {
                    return;
                }
                // Success needs no handling here; only failures act, with the same 8192 logout
                // rule as the other loaders.
                if (result != 0) {
                    if (8192 == result) {
                        if (logoutPending) {
                            return;
                        }
                        User.me().logout(mActivity);
                        AccountActivity.startPage(mActivity, (short) 1);
                        logoutPending = true;
                    } else {
                        toast(userInfoTask.message);
                    }
                }
                break;
            }

            case 521:

                if (commentTask == null) {
                    return;
                }

                if (result == 0) {
                    // The stored value replaces the one onResumeReady tests, so a non-negative
                    // result stops further checks, and the badge is redrawn at once.
                    User.me().hadCommectApp = commentTask.getHadCommentApp();
                    updateCommentBadge();
                }
                break;
        }
    }

    private void updateSignState() {
    }
}
