/*
 * Runs a daily sign-in screen: a paged calendar of sign records and activities, a sign button with
 * streak and total counts, an emblem grid, and a motivational sentence with a like counter. onInit
 * styles the views and starts loaders for sign status, the calendar range, emblems and the
 * sentence. Each loader reports back through onTaskBack with a command that packs a task id and a
 * result code, and the matching branch updates the views. The calendar loader is handed two maps
 * that the pager adapter also holds, and paging callbacks in update request further six-month
 * ranges. requestedMonthKeys records the start keys already requested, so the same start is not
 * fetched twice. After a successful sign-in, run is posted with a delay to bump the counters
 * locally and mark today in the calendar map.
 */
package com.belrefen.option.signin;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DateUtil;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.home.request.SignIn;
import com.belrefen.option.loader.CalendarLoader;
import com.belrefen.option.loader.EmblemInfoLoader;
import com.belrefen.option.loader.IncentiveWordLoader;
import com.belrefen.option.loader.SignInfoLoader;
import com.belrefen.option.loader.WordLikeLoader;
import com.belrefen.option.adapter.CalendarPagerAdapter;
import com.belrefen.option.adapter.SelectionHolder;
import com.belrefen.option.model.CalendarActivityInfo;
import com.belrefen.option.model.EmblemInfo;
import com.belrefen.option.model.IncentiveWords;
import com.belrefen.option.model.SignInfo;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.CustomDialogActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 签到
 */
public class SignInDetailFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BackListener, UIEventListener,
        Runnable {

    private TextView signStatusView, signTotalDayView;
    private TextView likeNumView;
    private IncentiveWords incentiveWords;
    /**
     * Sign records keyed by a date string; run adds today under a "yyyy-MM-dd" key. The same
     * instance is handed to every CalendarLoader and to the pager adapter.
     */
    private Map<String, SignInfo> signInfoMap;
    private Map<String, CalendarActivityInfo> calendarActivityMap;
    private CalendarPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Each loader is kept in a field so onTaskBack can read its results and canBack can cancel it;
     * a new request replaces the previous instance.
     */
    private SignInfoLoader signInfoTask;
    private CalendarLoader calendarTask;
    private IncentiveWordLoader incentiveWordTask;
    private WordLikeLoader likeTask;
    private EmblemInfoLoader emblemListTask;
    private SignIn signTask;
    /**
     * Current sign status from task 113; run increments its counts locally after a successful
     * sign-in.
     */
    private SignInfo signInfo;
    /**
     * Screen size in pixels, read in onInit and used later by task 116 to cap the sentence width.
     */
    private Point screenSize;
    private View emblemView, incentiveWordGroupView;
    /**
     * 当前签到信息缓存
     */
    private SignInfo signInfoCache;
    /**
     * 最新一期活动信息缓存
     */
    private CalendarActivityInfo activityInfoCache;

    /**
     * Concatenation of "yyyyMM01" start keys already requested. Membership is a substring test
     * with contains, so only start keys count: two ranges with the same start but different ends
     * are treated as one.
     */
    private StringBuilder requestedMonthKeys;


    /**
     * 获取励志一句话
     */
    private void loadIncentiveWord() {
        // Id 116 is the branch in onTaskBack that reads the sentence back from this loader.
        incentiveWordTask = new IncentiveWordLoader(this,
                (short) 116);
        incentiveWordTask.start();
    }

    /**
     * 根据当前日期来加载范围内的签到信息
     *
     * @param year  当前年
     * @param month 当前月
     */
    private void loadCalendarRange(int year, int month) {
        // Zero or negative input builds no request.
        if (year < 1 || month < 1) {
            return;
        }

        // The window reaches six months on each side, with a single wrap into the previous year.
        // For example, month 3 of year Y gives start month 3-6=-3, which becomes 9 of year Y-1.
        int sYear = year, sMonth = month - 6;
        if (sMonth <= 0) {
            sYear -= 1;
            sMonth += 12;
        }

        // Month 8 of year Y gives 14, which becomes month 2 of year Y+1. A single wrap is enough
        // because month is at most 12, so eMonth is at most 18.
        int eYear = year, eMonth = month + 6;
        if (eMonth > 12) {
            eYear += 1;
            eMonth -= 12;
        }

        // Keys have the form yyyyMM01, with the month zero-padded, so month 9 of year Y becomes Y,
        // "09", "01".
        StringBuilder start = new StringBuilder();
        start.append(sYear);
        if (sMonth < 10) {// 当月不够两位补0
            start.append(0);
        }
        start.append(sMonth);
        start.append("01");// 固定日期

        StringBuilder end = new StringBuilder();
        end.append(eYear);
        if (eMonth < 10) {
            end.append(0);
        }
        end.append(eMonth).append("01");

        // Only the start key is recorded. onInit seeds the current month's key, and this window
        // starts six months earlier, so the first call still loads.
        if (!requestedMonthKeys.toString().contains(start.toString())) {
            loadCalendarData(start.toString(), end.toString());
            requestedMonthKeys.append(start.toString());
        }

    }

    /**
     * 根据当前日期来加载范围内的签到信息
     *
     * @param year   当前年
     * @param month  当前月
     * @param isNext true 加载后6个月，false 加载前6个月
     */
    private void loadCalendarRangeFrom(int year, int month, boolean isNext) {
        // Same key building as loadCalendarRange, but the window is one-sided and anchored at the
        // given month.
        if (year < 1 || month < 1) {
            return;
        }

        int sYear = year, sMonth = month;
        if (!isNext) {// false=加载前6个月
            // Going back, start month 2 of year Y becomes 2-7=-5, which is month 7 of year Y-1,
            // while the end stays at month 2 of year Y. Since month-7 is at least -6, one +12
            // restores a valid month.
            sMonth -= 7;// 从当前位置 -6 - 1 （当前月）
        }
        if (sMonth <= 0) {
            sYear -= 1;
            sMonth += 12;
        }

        int eYear = year, eMonth = month;
        if (isNext) {// true=加载后6个月
            // Going forward, month 10 of year Y gives an end of 16, which is month 4 of year Y+1,
            // while the start stays at month 10. Because the start is then the page's own month, a
            // start equal to the seeded current-month key is skipped by the check below.
            eMonth += 6;// 从当前位置 +5 + 1 （当前月）
        }
        if (eMonth > 12) {
            eYear += 1;
            eMonth -= 12;
        }

        StringBuilder start = new StringBuilder();
        start.append(sYear);
        if (sMonth < 10) {// 当月不够两位补0
            start.append(0);
        }
        start.append(sMonth);
        start.append("01");// 固定日期

        StringBuilder end = new StringBuilder();
        end.append(eYear);
        if (eMonth < 10) {
            end.append(0);
        }
        end.append(eMonth).append("01");

        // A start key that was already requested skips the load entirely.
        if (!requestedMonthKeys.toString().contains(start.toString())) {
            loadCalendarData(start.toString(), end.toString());
            requestedMonthKeys.append(start.toString());
        }

    }

    /**
     * 添加顶部图片
     */
    private void setTopDrawable(TextView textView, int redId) {
        if (textView != null) {
            Drawable topDrawable = ContextCompat.getDrawable(mActivity, redId);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so its minimum
            // size is applied first.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                    topDrawable.getMinimumHeight());

            // The padding is 12 raw pixels, not scaled by density.
            textView.setCompoundDrawablePadding(12);
            textView.setCompoundDrawables(null, topDrawable, null,
                    null);
        }
    }

    /**
     * 获取范围内签到信息
     */
    private void loadCalendarData(String start, String end) {
        // Id 112 routes the result to the calendar branch of onTaskBack. The loader gets the same
        // map instances the adapter holds, so whatever it stores there is what the adapter shows
        // on refresh.
        calendarTask = new CalendarLoader(this, (short) 112);
        calendarTask.setSignInfoMap(signInfoMap);
        calendarTask.setActivityInfoMap(calendarActivityMap);
        calendarTask.setStartMonth(start);
        calendarTask.setEndMonth(end);
        calendarTask.start();
    }

    /**
     * 刷新日历
     */
    private void refreshCalendar() {
        // Keeps the first sign and the last activity from the latest calendar loader. update uses
        // them as the limits for loading more pages.
        if (calendarTask != null) {
            this.signInfoCache = calendarTask.getFirstSign();
            this.activityInfoCache = calendarTask.getLastActivity();
        }

        // The first call, from onInit, builds the adapter on the ViewPager; later calls only tell
        // it the shared maps changed.
        if (adapter == null) {
            adapter = new CalendarPagerAdapter(viewPager, signInfoMap,
                    calendarActivityMap);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The listener is set again on every refresh, so calendar clicks and page changes reach
        // update.
        adapter.setListener(this);
    }

    @Override
    public boolean canBack() {
        // Cancels the calendar, like, emblem and sign tasks, then always allows leaving the
        // screen.
        AppUtils.cancelAll(calendarTask, likeTask, emblemListTask, signTask);

        return true;
    }

    @Override
    protected int getBody() {
        return R.layout.op_fm_sign_in_details;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

            // The top-right button works as back, going through the same cancellation as canBack.
            case com.belrefen.media.R.id.gen_btn_topright:
                if (canBack()) {
                    finish();
                }
                break;

            case R.id.op_sign_rule:
                CustomDialogActivity.start(mActivity, (short) 33);
                break;

            case R.id.op_tv_sign_status:
                // Does nothing until the status has loaded or once today is already signed. The
                // button is disabled so a second tap cannot send a duplicate request; branch 516
                // re-enables it on failure.
                if (signInfo == null || signInfo.getStatus()) {
                    return;
                }
                signStatusView.setEnabled(false);
                signTask = new SignIn(User.me().getProjectId(), this,
                        (short) 516);
                signTask.start();

                break;

            case R.id.op_tv_like_word_num:// 点赞
                if (incentiveWords == null) {
                    return;
                }
                // A value of 1 means the user already liked the sentence. Otherwise the button is
                // disabled until branch 117 answers.
                if (incentiveWords.getYetTouchLike() != 1) {
                    likeNumView.setEnabled(false);
                    likeTask = new WordLikeLoader(this, (short) 117, incentiveWords.getId());
                    likeTask.start();
                }
                break;

            case R.id.op_all_emblem:
                // The wall URL comes from the emblem loader, so this does nothing before that task
                // exists or while the URL is empty.
                if (emblemListTask!=null){
                    String url = emblemListTask.getEmblemWallUrl();
                    if (!AppUtils.isNullOrEmpty(url)) {
                        WebViewActivity.start(url,
                                getString(R.string.op_emblem_wall), mActivity);
                    }
                }
                break;
        }

    }

    @Override
    public void onInit() {
        viewPager = (ViewPager) root.findViewById(R.id.op_sign_view_pager);

        RelativeLayout headViewGroup = (RelativeLayout) root.findViewById(R.id.op_sign_group);
        // The header group's size is set from this fixed aspect ratio through TitleBarHelper.
        float ih = 1.6304348f;
        TitleBarHelper.setAspectRatio(mActivity, headViewGroup, ih);

        signStatusView = (TextView) root.findViewById(R.id.op_tv_sign_status);
        signStatusView.setOnClickListener(this);
        // The sign button stays disabled until branch 113 reports that today is not yet signed.
        signStatusView.setEnabled(false);
        // 设置签到圆角
        GradientDrawable sdraw = new GradientDrawable();
        sdraw.setStroke(2,
                getResources().getColor(com.belrefen.media.R.color.white));
        sdraw.setCornerRadius(30 * DensityUtil.density);
        signStatusView.setBackgroundDrawable(sdraw);
        signTotalDayView = (TextView) root
                .findViewById(R.id.op_tv_sign_total_day);
        View backBtn = root.findViewById(com.belrefen.media.R.id.gen_btn_topright);
        backBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        // The top margin of the back button equals the status bar height, keeping it below the
        // bar.
        params.rightMargin = (int) (10 * DensityUtil.density);
        params.topMargin = getStatusBarHeight();

        View rule = root.findViewById(R.id.op_sign_rule);
        rule.setOnClickListener(this);

        GradientDrawable rcgd = new GradientDrawable();
        rcgd.setCornerRadius(15 * DensityUtil.density);
        rcgd.setStroke(2, getResources().getColor(com.belrefen.zhibo.R.color.app_main_color_press));
        rule.setBackgroundDrawable(rcgd);

        View vwHead = root.findViewById(R.id.op_vw_head);
        Resources res = getResources();
        int[] clrs = {res.getColor(com.belrefen.zhibo.R.color.app_main_color_press), res.getColor(com.belrefen.media.R.color.app_main_color)};
        GradientDrawable hgd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, clrs);
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the top two corners are rounded by 15dp.
        hgd.setCornerRadii(new float[]{15 * DensityUtil.density, 15 * DensityUtil.density,
                15 * DensityUtil.density, 15 * DensityUtil.density, 0, 0, 0, 0});
        vwHead.setBackgroundDrawable(hgd);

        // These three views get solid oval fills with the calendar colors for the current date, a
        // signed day and a day with an activity.
        View vwCurrect = root.findViewById(R.id.op_vw_current_date);

        GradientDrawable cd = new GradientDrawable();
        cd.setShape(GradientDrawable.OVAL);
        cd.setColor(res.getColor(R.color.rili_current_date));
        vwCurrect.setBackgroundDrawable(cd);

        View ydk = root.findViewById(R.id.op_vw_yet_daka);

        GradientDrawable yd = new GradientDrawable();
        yd.setShape(GradientDrawable.OVAL);
        yd.setColor(res.getColor(R.color.rili_sign));
        ydk.setBackgroundDrawable(yd);

        View vaa = root.findViewById(R.id.op_vw_have_act);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(res.getColor(R.color.rili_hiline));
        vaa.setBackgroundDrawable(gd);

        // 勋章墙部分
        emblemView = root.findViewById(R.id.op_all_emblem);
        // The same drawable instance is shared with the rule button, so both draw the same rounded
        // outline.
        emblemView.setBackgroundDrawable(rcgd);
        emblemView.setOnClickListener(this);
        // 点赞
        likeNumView = (TextView) root.findViewById(R.id.op_tv_like_word_num);
        likeNumView.setOnClickListener(this);
        // The like button stays disabled until branch 116 shows a sentence that has not been
        // liked.
        likeNumView.setEnabled(false);

        // 获取当前签到信息
        signInfoTask = new SignInfoLoader(this, (short) 113);
        signInfoTask.start();

        requestedMonthKeys = new StringBuilder();

        // The maps must exist before refreshCalendar, because the adapter is built around these
        // instances. calendarTask is still null at this point, so no caches are read.
        signInfoMap = new ArrayMap<String, SignInfo>();
        calendarActivityMap = new ArrayMap<String, CalendarActivityInfo>();
        refreshCalendar();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get a month from 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;

        int sYear = year, sMonth = month;
        if (sMonth <= 0) {
            sYear -= 1;
            sMonth += 12;
        }

        // Seeds the key list with the current month, for example Y, "05", "01" in month 5. A
        // forward page load starting at this month is then skipped.
        requestedMonthKeys = new StringBuilder();
        requestedMonthKeys.append(sYear);
        if (sMonth < 10) {
            requestedMonthKeys.append(0);
        }
        requestedMonthKeys.append(sMonth).append("01");// 当前月份

        // 日历签到信息
        loadCalendarRange(year, month);

        // 勋章列表
        emblemListTask = new EmblemInfoLoader(this, (short) 115);
        emblemListTask.start();
        // 励志
        loadIncentiveWord();

        incentiveWordGroupView = root.findViewById(R.id.op_tv_incentive_word_group);
        LinearLayout.LayoutParams lytp = (LinearLayout.LayoutParams) incentiveWordGroupView.getLayoutParams();
        screenSize = AppUtils.getScreenSize(mActivity);
        // 按 686:332 的宽高比设置高度
        lytp.height = (screenSize.x - (int) (40 * DensityUtil.density)) * 332 / 686;
        incentiveWordGroupView.requestLayout();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Object obj;
        // The grid position is stored on the item, and the item is handed to dialog 35 through the
        // SelectionHolder singleton rather than as an argument.
        if ((obj = parent.getItemAtPosition(position)) != null
                && obj instanceof EmblemInfo) {
            EmblemInfo info = (EmblemInfo) obj;
            info.setIndex(position);// 标志索引方便取数
            SelectionHolder.getInstance().selectedEmblem = info;
            CustomDialogActivity.start(mActivity, (short) 35);
        }

    }

    @Override
    public void onTaskBack(short command) {
        // The command packs a task id and a result code; a code of 0 is treated as success in
        // every branch.
        final short tid = BaseHttpTask.getTaskId(command);
        final short code = BaseHttpTask.getResultCode(command);

        switch (tid) {
            default:
                break;

            case 112:
                // A result with no loader in the field, or a failure code, leaves the calendar
                // unchanged.
                if (calendarTask == null) {
                    return;
                }
                if (code != 0) {
                    return;
                }
                refreshCalendar();
                break;

            case 113:

                if (signInfoTask == null) {
                    return;
                }
                if (code != 0) {
                    return;
                }
                // A missing sign status leaves the button hidden and disabled.
                signInfo = signInfoTask.getSignInfo();

                if (signInfo == null) {
                    return;
                }
                // 显示签到按钮
                signStatusView.setVisibility(View.VISIBLE);
                // The cached home page bean gets the same signed flag and streak, so other screens
                // read matching values.
                HomePageBean homeBean = HomePageManager.getInstance()
                        .getHomePage(mActivity);
                if (homeBean != null) {
                    homeBean.getSign().setIs_sign(signInfo.getStatus() ? 1 : 0);
                    homeBean.getSign().setSign_num(
                            signInfo.getContinueSignDay());
                }

                // isAdded guards getString, which needs the fragment to be attached.
                if (isAdded()) {
                    signTotalDayView.setText(String.format(
                            getString(R.string.op_sign_total_day),
                            signInfo.getSignTotalDay()));

                    // When already signed, the button shows the streak and stays disabled;
                    // otherwise it is enabled for signing.
                    if (signInfo.getStatus()) {
                        signStatusView.setText(String
                                .format(getString(R.string.op_sign_status),
                                        signInfo.getContinueSignDay()));
                        signStatusView.setEnabled(false);
                    } else {
                        signStatusView.setEnabled(true);
                    }
                }

                break;

            case 116:
                if (incentiveWordTask == null) {
                    return;
                }
                if (code != 0) {
                    return;
                }
                incentiveWords = incentiveWordTask.getIncentiveWords();
                if (incentiveWords == null) {
                    return;
                }
                TextView incentiveWordView = (TextView) root.findViewById(R.id.op_tv_incentive_word);
                incentiveWordView.setText(incentiveWords.getContent());
                incentiveWordView.setMaxLines(3);
                // Caps the sentence at the screen width minus 111dp and at three lines.
                incentiveWordView.setMaxWidth(screenSize.x - (int) (111 * DensityUtil.density));
                // The like count is shown even when the fragment is detached; only the icon and
                // enabling depend on isAdded.
                likeNumView.setText(String.valueOf(incentiveWords.getLikeNum()));
                if (isAdded()) {
                    // A liked sentence keeps the button disabled with the liked icon. An unliked
                    // one gets the other icon and becomes clickable.
                    if (incentiveWords.getYetTouchLike() == 1) {
                        // 已经点赞
                        setTopDrawable(likeNumView,
                                R.drawable.op_ic_yet_click_like);
                    } else {
                        // 未点赞
                        setTopDrawable(likeNumView, R.drawable.op_ic_not_click_like);
                        likeNumView.setEnabled(true);
                    }
                }
                break;

            case 117:// 点赞
                if (likeTask == null) {
                    return;
                }
                if (code != 0) {
                    // On failure the button is re-enabled so the user can retry, and the server
                    // message is shown.
                    likeNumView.setEnabled(true);
                    toast(likeTask.message);
                    return;
                }
                int num;
                // On success the count is incremented locally instead of reloaded; the button
                // stays disabled, so the user can like only once.
                num = incentiveWords.getLikeNum() + 1;
                incentiveWords.setLikeNum(num);
                likeNumView
                        .setText(String.valueOf(num));
                setTopDrawable(likeNumView, R.drawable.op_ic_yet_click_like);

                break;

            case 115:
                if (emblemListTask == null) {
                    return;
                }
                if (code != 0) {
                    toast(emblemListTask.message);
                    return;
                }

                // A null list hides both the grid group and the wall button. An empty list still
                // shows them.
                List<EmblemInfo> emblemInfos = emblemListTask.getEmblemInfos();
                if (emblemInfos != null) {
                    GenericListAdapter adapter = new GenericListAdapter(
                            emblemInfos, R.layout.op_item_emblem);
                    GridView gview = (GridView) root
                            .findViewById(R.id.op_gv_emblem);
                    gview.setOnItemClickListener(this);
                    gview.setAdapter(adapter);

                    root.findViewById(R.id.op_emblem_group).setVisibility(
                            View.VISIBLE);
                    emblemView.setVisibility(View.VISIBLE);
                } else {
                    root.findViewById(R.id.op_emblem_group).setVisibility(
                            View.GONE);
                    emblemView.setVisibility(View.GONE);
                }

                break;
            case 516:// 签到

                // Without a sign task the button is simply re-enabled.
                if (signTask == null) {
                    signStatusView.setEnabled(true);
                    return;
                }

                if (code == 0) {
                    HomePageBean homePage = HomePageManager.getInstance()
                            .getHomePage(mActivity);
                    // Creates and registers a home bean if none is cached, so the reward can still
                    // be stored.
                    if (homePage == null) {
                        homePage = new HomePageBean();
                        HomePageManager.getInstance().setHomePage(homePage);
                    }

                    AppStateManager.getInstance().setTimestamp(
                            3, false);
                    // 保存签到奖励信息
                    homePage.setCoinGet(signTask.coinGet);
                    homePage.setMsg(signTask.message);

                    CustomDialogActivity.start(mActivity, (short) 34);
                    if (signInfo != null) {
                        homePage.getSign().setIs_sign(1);
                        homePage.getSign().setSign_num(
                                signInfo.getContinueSignDay());
                    }
                    // After 1.3 seconds run updates the counters on the UI thread. The sign button
                    // stays disabled.
                    likeNumView.postDelayed(this, 1300);
                } else {
                    // Failure re-enables the button so the user can retry.
                    signStatusView.setEnabled(true);
                }

                break;

        }

    }

    @Override
    public void run() {// 签到成功模拟加法
        // Requires a loaded status and an attached fragment, because getString needs the fragment
        // attached.
        if (signInfo != null && isAdded()) {
            // Adds one to both the streak and the total without asking the server.
            signInfo.setContinueSignDay(signInfo.getContinueSignDay() + 1);
            signInfo.setSignTotalDay(signInfo.getSignTotalDay() + 1);
            signStatusView
                    .setText(String.format(
                            getString(R.string.op_sign_status),
                            signInfo.getContinueSignDay()));
            signTotalDayView.setText(String.format(
                    getString(R.string.op_sign_total_day),
                    signInfo.getSignTotalDay()));
            if (signInfoMap == null) {
                signInfoMap = new ArrayMap<String, SignInfo>();
            }
            // The current time is passed in seconds and formatted as "yyyy-MM-dd", the key form
            // for the calendar map.
            String today = DateUtil.format(
                    System.currentTimeMillis() / 1000, "yyyy-MM-dd");

            // Today's entry points at the same signInfo object, so the calendar marks today as
            // signed after refreshCalendar.
            signInfoMap.put(today, signInfo);

            refreshCalendar();
        }
    }

    @Override
    public void update(short evt, Object... objs) {

        // Event 600 is a click on calendar content. Event 601 is a page change carrying year,
        // month and direction in objs[0..2].
        switch (evt) {

            // 点击日历上的内容
            case 600:
                Object obj;
                // Only activity entries open dialog 36, with the selection passed through
                // SelectionHolder.
                if ((obj = objs[0]) != null
                        && obj instanceof CalendarActivityInfo) {
                    CalendarActivityInfo info = (CalendarActivityInfo) obj;
                    SelectionHolder.getInstance().selectedActivity = info;
                    CustomDialogActivity.start(mActivity, (short) 36);
                }

                break;


            // 滑动翻页
            case 601:

                obj = objs[0];
                int mPage = 0;
                if (obj != null && obj instanceof Integer) {
                    mPage = (Integer) obj;
                }

                obj = objs[1];
                int cPage = 0;
                if (obj != null && obj instanceof Integer) {
                    cPage = (Integer) obj;
                }

                // objs[2] is unboxed directly, so it must be a non-null Boolean.
                boolean isNext = (boolean) objs[2];

                // Builds the page's yyyyMM01 key. A missing year or month falls back to 0.
                StringBuilder page = new StringBuilder();
                page.append(mPage);
                if (cPage < 10) {// 当月不够两位补0
                    page.append(0);
                }
                page.append(cPage);
                page.append("01");// 固定日期

                boolean isNext_ = false;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                try {
                    long ht = sdf.parse(page.toString()).getTime();
                    // Forward paging loads only while the page is before the latest known activity
                    // date, parsed as yyyyMMdd. With no cached activity, nothing loads.
                    if (isNext) {// 下一个的回调

                        if (activityInfoCache == null || AppUtils.isNullOrEmpty(activityInfoCache.getActDate())) {
                            break;
                        }
                        long mt = sdf.parse(activityInfoCache.getActDate()).getTime();
                        if (ht < mt) {
                            isNext_ = true;
                        }

                    } else {// 上一个的回调
                        // Backward paging loads only while the page is after the first known sign
                        // date, parsed as yyyy-MM-dd. For example, page month 5 of year Y, with
                        // the first sign in month 2 of year Y, loads from month 10 of year Y-1 to
                        // month 5 of year Y.
                        if (signInfoCache == null || AppUtils.isNullOrEmpty(signInfoCache.getSignDate())) {
                            break;
                        }
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        long mt = sdf.parse(signInfoCache.getSignDate()).getTime();
                        if (ht > mt) {
                            isNext_ = true;
                        }
                    }
                } catch (Exception e) {
                }

                if (isNext_) {
                    // The page's year and month anchor the new one-sided range in the requested
                    // direction.
                    loadCalendarRangeFrom(mPage, cPage, isNext);
                }
                break;
        }
    }


}
