/*
 * Shows a line chart of study time for each day of the current Monday-to-Sunday week, and a
 * ranking list that switches between study time and practice count and between yesterday, last
 * week and all time. onInit starts a statistics loader with task id 103 and a ranking task with id
 * 100 for study time or 200 for practice count. Each task reports back through onTaskBack, which
 * decodes the task id and result code, then fills the chart through refreshStatistics or the list
 * through showRanks. Ranking replies are cached per type and period, so onCheckedChanged redraws
 * from a non-empty cache and requests only on a miss. Views are bound in onCreateView and unbound
 * in onDestroyView after the tasks are cancelled.
 */
package com.belrefen.account.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.FileUtil;
import com.belrefen.common.util.ImageLoader;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.index.adapter.RankAdapter;
import com.belrefen.index.model.Rank;
import com.belrefen.index.task.PracticeCountRankTask;
import com.belrefen.index.task.StudyTimeRankTask;
import com.belrefen.option.loader.StudyTimeLoader;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.LineChartView;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*

        我的：学习时长

*/
public class LearnsStatisticsChartFragment extends BaseFragment2 implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BackListener, UIEventListener {
    @BindView(R.id.my_tv_temp)
    TextView mMyTvTemp;
    @BindView(R.id.my_learn_time_chart_view)
    LineChartView mMyLearnTimeChartView;
    Unbinder unbinder;
    @BindView(R.id.mine_tv_ko_people_num)
    TextView mMineTvKoPeopleNum;
    @BindView(R.id.view_line)
    View mViewLine;
    @BindView(R.id.idx_rank_yesterday)
    RadioButton mIdxRankYesterday;
    @BindView(R.id.idx_rank_lastweek)
    RadioButton mIdxRankLastweek;
    @BindView(R.id.idx_rank_all)
    RadioButton mIdxRankAll;
    @BindView(R.id.mock_segment_group)
    RadioGroup mMockSegmentGroup;
    @BindView(R.id.appbar)
    AppBarLayout mAppbar;
    @BindView(R.id.rv_rank)
    RecyclerView mRvRank;
    @BindView(R.id.rb_type_time)
    RadioButton mRbTypeTime;
    @BindView(R.id.rb_type_num)
    RadioButton mRbTypeNum;
    @BindView(R.id.rank_type_group)
    RadioGroup mRankTypeGroup;
    @BindView(R.id.iv_my_avatar)
    ImageView mIvMyAvatar;
    @BindView(R.id.tv_my_nickname)
    TextView mTvMyNickname;
    @BindView(R.id.tv_my_ranking)
    TextView mTvMyRanking;
    @BindView(R.id.ll_my_ranking)
    LinearLayout mLlMyRanking;

    /**
     * Loader for the weekly chart, started in onInit with task id 103; refreshStatistics reads its
     * study times, max time, beat percentage, advised time and average time.
     */
    private StudyTimeLoader statTask;
    /**
     * Set after a code-8192 reply so the logout and the login page run at most once; onResume sets
     * it back to false.
     */
    private boolean logoutHandled;

    private String[] tabTitles = new String[]{"学习时长", "做题次数"};


    /**
     * Current ranking type: 100 for study time, 200 for practice count. It is also the task id
     * passed to requestRanks and matched in onTaskBack.
     */
    private short requestType;
    /**
     * Current ranking period, set only to one of the three keys below; it is passed to each
     * ranking task and picks which cache list onTaskBack fills.
     */
    private String rankPeriod;
    public static String yesterdayKey = "yesterday";
    public static String lastWeekKey = "lastweek";
    public static String allKey = "all";

    /**
     * Cached study-time rankings per period; a null or empty list means that period is requested
     * again.
     */
    private List<Rank> timeYesterdayRanks;
    private List<Rank> timeLastWeekRanks;
    private List<Rank> timeAllRanks;

    /**
     * Cached practice-count rankings per period, used the same way for type 200.
     */
    private List<Rank> numYesterdayRanks;
    private List<Rank> numLastWeekRanks;
    private List<Rank> numAllRanks;

    private StudyTimeRankTask timeRankTask;
    private PracticeCountRankTask numRankTask;

    private RankAdapter rankAdapter;


    @Override
    protected int getBody() {
        return R.layout.learn_statistics_chart_layout;
    }

    /**
     * Monday-first order, so index i of the chart arrays is the i-th day from Monday and index 6
     * is Sunday.
     */
    private static final int[] weekOrder = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView inflates the layout from getBody, so binding must come after it; the
        // Unbinder is kept for onDestroyView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * 填充数据至图表
     */
    private void refreshStatistics() {
        // Called from onTaskBack only after the loader with id 103 reports code 0, so its results
        // are in place here.
        List<FileUtil> stats = statTask.getStudyTimes();
        float[] studyTimes = new float[7];

        int maxTime = statTask.getMaxTime();
        int beat = statTask.getBeat();
        String str = String.format(getString(R.string.st_tv_ko_num_people_2), (beat + "%"));
        SpannableString spannable = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(com.belrefen.media.R.color.app_main_color));
        int stt = 13;
        // ett is stt plus the digit count of beat: with beat 85, ett is 15, the size span covers
        // 13 to 15 and the colour span runs one character further, to 16.
        int ett = stt + String.valueOf(beat).length();
        spannable.setSpan(colorSpan, stt, ett + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(25, true);
        spannable.setSpan(sizeSpan, stt, ett, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // This view is null once unbind has run.
        if (mMineTvKoPeopleNum != null) {
            mMineTvKoPeopleNum.setText(spannable);
        }
        long studyTime;
        int today;
        Calendar cale = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        cale.setTime(date);
        int weekday = cale.get(Calendar.DAY_OF_WEEK);
        // index of today in a week that starts on Monday
        if (weekday == Calendar.SUNDAY) {
            // Calendar numbers Sunday as 1, so weekday - 2 would give -1 for it.
            today = 6;
        } else {
            // Monday (2) gives 0 and Wednesday (4) gives 2.
            today = weekday - 2;
        }

        String[] weekLabels = buildWeekLabels(today);
        List<FileUtil> localStats = FileUtil.localStudyTimes;
        // Sum of FileUtil.localStudyTimes, each entry divided by 1000 with integer division before
        // adding: entries 90500 and 30000 give 90 + 30 = 120. When positive it replaces today's
        // chart value after the loop.
        int apiStudyTime = 0;
        if (localStats != null && localStats.size() > 0) {
            for (int i = 0; i < localStats.size(); i++) {
                apiStudyTime += localStats.get(i).getStudyTime() / 1000;
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Steps back to this week's Monday; each loop pass then sets the weekday within that week
        // to build the date key for index i.
        cale.add(Calendar.DAY_OF_MONTH, -today);
        for (int i = 0; i < studyTimes.length; i++) {
            cale.set(Calendar.DAY_OF_WEEK, weekOrder[i]);
            // One week is added for Sunday so its date follows Saturday in a calendar whose weeks
            // start on Sunday, where setting DAY_OF_WEEK alone gives the Sunday before Monday.
            if (weekOrder[i] == Calendar.SUNDAY) {
                cale.add(Calendar.WEEK_OF_YEAR, 1);
            }
            // Keys are yyyyMMdd strings, compared with getDate() of both the user's entries and
            // the loader's entries.
            String dateStr = dateFormat.format(cale.getTime());
            studyTime = 0;
            // The user's stored list counts only when logged in; the first entry with a matching
            // date is used and divided by 1000, otherwise the day starts at 0.
            if (User.me().isLogin() && User.me().useLearnStatisticsList != null) {
                int size = User.me().useLearnStatisticsList.size();
                for (int j = 0; j < size; j++) {
                    FileUtil statTime = User.me().useLearnStatisticsList.get(j);
                    if (statTime.getDate().equals(dateStr)) {
                        studyTime = statTime.getStudyTime();
                        break;
                    }
                }
            }

            studyTimes[i] = studyTime / 1000;
            // The loader's first matching entry is added on top of that, without dividing by 1000.
            if (stats != null && stats.size() > 0) {
                for (int j = 0; j < stats.size(); j++) {
                    FileUtil statTime = stats.get(j);
                    String date2 = statTime.getDate();
                    if (dateStr.equals(date2)) {
                        studyTimes[i] += statTime.getStudyTime();
                        break;
                    }
                }
            }
        }
        // This replaces, rather than adds to, whatever the loop computed for today.
        if (apiStudyTime > 0) {
            studyTimes[today] = apiStudyTime;
        }

        // The chart marks index today and gets the advised and average values as reference lines.
        mMyLearnTimeChartView.setData(studyTimes, weekLabels);
        mMyLearnTimeChartView.setRecommendLineValue(statTask.getAdviseTime());
        mMyLearnTimeChartView.setAverageLineValue(statTask.getAverageTime());
        mMyLearnTimeChartView.setMaxTime(maxTime);
        mMyLearnTimeChartView.setSpecialPosition(today);

        statTask.getAllTimes();
    }

    /**
     * 显示排名
     */
    private void showRanks(List<Rank> ranks, int type) {
        // The first element is taken as the current user's own entry for the header, and the
        // remaining elements go to the list. A null or empty list clears both the header and the
        // list.
        if (ranks != null && ranks.size() > 0) {
            List<Rank> tmp = new ArrayList<>();
            Rank me = null;
            for (int i = 0; i < ranks.size(); i++) {
                if (i == 0) {
                    me = ranks.get(i);
                } else {
                    tmp.add(ranks.get(i));
                }
            }
            mTvMyNickname.setText(me.getNickname());

            ImageLoader.loadRounded(mActivity,
                    mIvMyAvatar, me.getAvatar(), 0, 20);

            int rank = me.getRanking();
            // Only ranks 1 to 20 get numbered text; 0, negative values and anything above 20 show
            // 未上榜 (not ranked) in another colour.
            if (rank > 0 && rank <= 20) {
                String rankStr = String.valueOf(rank);
                // The text reads 榜单第N名, and its three-character prefix puts the number at offset
                // 3, so rank 7 enlarges characters 3 to 4.
                SpannableStringBuilder builder = new SpannableStringBuilder(String.format("榜单第%s名", rankStr));
                //设置文字的大小
                builder.setSpan(new AbsoluteSizeSpan(18, true), 3, rankStr.length() + 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvMyRanking.setTextColor(getResources().getColor(com.belrefen.media.R.color.txt_color18));
                mTvMyRanking.setText(builder);
            } else {
                mTvMyRanking.setTextColor(getResources().getColor(com.belrefen.media.R.color.txt_color4));
                mTvMyRanking.setText("未上榜");
            }

            // A new adapter is built on every call, whether the list came from a cache or from a
            // reply.
            rankAdapter = new RankAdapter(this, tmp, R.layout.idx_item_rank, type);
            mRvRank.setAdapter(rankAdapter);
        } else {
            mRvRank.setAdapter(null);
            mTvMyNickname.setText("");
            mIvMyAvatar.setImageResource(0);
            mTvMyRanking.setText("");
        }
    }

    /**
     * 请求排行
     */
    private void requestRanks(short type) {
        // Returns at once while the progress dialog is showing, so this method starts no second
        // ranking task until onTaskBack hides it.
        if (mProgressDialogFragment != null) {
            return;
        }
        showProgressDialog();
        // The list is emptied first so the previous type or period is not left on screen during
        // the request.
        mRvRank.setAdapter(null);

        // The type is also the task id that onTaskBack uses to tell replies apart; each start
        // replaces the task field that onTaskBack reads.
        switch (type) {
            case 100:
                timeRankTask = new StudyTimeRankTask(this, type, rankPeriod);
                timeRankTask.start();
                break;
            case 200:
                numRankTask = new PracticeCountRankTask(this, type, rankPeriod);
                numRankTask.start();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top-left button closes the page; the other button reports an analytics event and
            // then opens a chat with a fixed source label.
            case com.belrefen.media.R.id.gen_btn_topleft:
                finish();
                break;
            case R.id.gif_ask:
                AppUmengStats.reportEventWithType(mActivity, "XiaoNeng", "home_top_xiaoneng");
                com.xiaoneng.chat.ChatHelper.startChat(getActivity(), "Android_学习时长");
                break;
        }
    }

    /**
     * 计算本周七天的日期标签。
     */
    private String[] buildWeekLabels(int today) {
        // Steps back today days to Monday and labels seven consecutive days as month/day. On a
        // Wednesday today is 2, so labels[0] is two days back and labels[2] becomes 今天 (Today).
        String[] labels = new String[7];
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d", Locale.CHINA);
        Calendar cale = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        cale.setTime(date);
        cale.add(Calendar.DAY_OF_MONTH, -today);
        for (int i = 0; i < 7; i++) {
            labels[i] = dateFormat.format(cale.getTime());
            cale.add(Calendar.DAY_OF_MONTH, 1);
        }
        labels[today] = "今天";
        return labels;
    }

    @Override
    public void onInit() {
        setTitle(getString(R.string.st_check_rank));
        addBackImage();
        mMyLearnTimeChartView.setRecommendText(getString(R.string.op_learn_recommend));
        mMyLearnTimeChartView.setAverageText(getString(R.string.op_learn_average));

        // The study-time tab starts enlarged, matching requestType 100 set below.
        updateTypeTabs(0);

        mMockSegmentGroup.setOnCheckedChangeListener(this);
        mRankTypeGroup.setOnCheckedChangeListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRvRank.setLayoutManager(layoutManager);


        // The chart loader starts whatever the network state; only the ranking request is skipped
        // offline, with a toast.
        statTask = new StudyTimeLoader(this, (short) 103);
        statTask.start();

        // Defaults are the all-time period and study-time ranking.
        rankPeriod = allKey;
        requestType = 100;

        if (!AppUtils.isNetworkConnected(mActivity)) {
            new ToastUtils(mActivity).showResource(com.belrefen.media.R.string.gen_network_error);
            return;
        }
        requestRanks(requestType);
    }

    @Override
    public void onResume() {
        // Cleared on each resume so that a later expired-token reply can log out again.
        logoutHandled = false;
        super.onResume();
    }

    @Override
    public void update(short taskId, Object... args) {
    }

    @Override
    public void onTaskBack(short state) {
        // The dialog is hidden before any branch, so even an early return releases the guard in
        // requestRanks.
        hideProgressDialog();
        // state packs a result code and a task id; code 0 means success, and 8192 is handled below
        // for the loader only.
        short code = BaseHttpTask.getResultCode(state);
        short taskId = BaseHttpTask.getTaskId(state);
        switch (taskId) {
            case 100:
                if (code != 0) {
                    toast(timeRankTask.message);
                    return;
                }

                if (timeRankTask == null) {
                    return;
                }
                if (timeRankTask.getRanks() == null || timeRankTask.getRanks().size() == 0) {
                    toast("暂无数据");
                }
                // The reply is cached under the period current when it arrives; an empty list is
                // cached and shown too, which clears the header and the list.
                if (rankPeriod == yesterdayKey) {
                    timeYesterdayRanks = timeRankTask.getRanks();
                } else if (rankPeriod == lastWeekKey) {
                    timeLastWeekRanks = timeRankTask.getRanks();
                } else if (rankPeriod == allKey) {
                    timeAllRanks = timeRankTask.getRanks();
                }

                showRanks(timeRankTask.getRanks(), 100);
                break;
            case 200:
                if (code != 0) {
                    toast(numRankTask.message);
                    return;
                }
                if (numRankTask == null) {
                    return;
                }
                if (numRankTask.getRanks() == null || numRankTask.getRanks().size() == 0) {
                    toast("暂无数据");
                }
                if (rankPeriod == yesterdayKey) {
                    numYesterdayRanks = numRankTask.getRanks();
                } else if (rankPeriod == lastWeekKey) {
                    numLastWeekRanks = numRankTask.getRanks();
                } else if (rankPeriod == allKey) {
                    numAllRanks = numRankTask.getRanks();
                }

                showRanks(numRankTask.getRanks(), 200);
                break;
            // Reply from the chart loader: success redraws the chart, and codes other than 8192
            // show the loader's message.
            case 103:
                if (statTask == null) {
                    return;
                }
                if (code == 0) {
                    refreshStatistics();
                    return;
                }

                // token expired: log out and open the login page once
                if (code == 8192) {
                    if (logoutHandled) return;
                    User.me().logout(mActivity);
                    AccountActivity.startPage(mActivity, (short) 1);
                    logoutHandled = true;
                    return;
                }
                toast(statTask.message);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups report here: the type group's ids match the first two cases and the
        // period group's ids reach default.
        switch (checkedId) {
            case R.id.rb_type_time:
                // requestType and rankPeriod are set before the all button is checked, because
                // checking it can call this method again through the period group, which reads
                // both.
                requestType = 100;
                rankPeriod = allKey;
                mIdxRankAll.setChecked(true);

                updateTypeTabs(0);
                // A non-empty all-time cache is redrawn without a request.
                if (timeAllRanks != null && timeAllRanks.size() > 0) {
                    showRanks(timeAllRanks, 100);
                } else {
                    requestRanks(requestType);
                }
                break;
            case R.id.rb_type_num:
                requestType = 200;
                rankPeriod = allKey;
                mIdxRankAll.setChecked(true);

                updateTypeTabs(1);
                if (numAllRanks != null && numAllRanks.size() > 0) {
                    showRanks(numAllRanks, 200);
                } else {
                    requestRanks(requestType);
                }
                break;
            default:
                // Period changes are ignored unless requestType is 100 or 200.
                if (requestType != 100 && requestType != 200) {
                    return;
                }
                if (checkedId == R.id.idx_rank_yesterday) {
                    rankPeriod = yesterdayKey;
                } else if (checkedId == R.id.idx_rank_lastweek) {
                    rankPeriod = lastWeekKey;
                } else if (checkedId == R.id.idx_rank_all) {
                    rankPeriod = allKey;
                } else {
                    return;
                }

                // A hit on a non-empty cache leaves the switch through break; a miss falls through
                // to requestRanks with the new period.
                if (requestType == 100) {
                    if (checkedId == R.id.idx_rank_yesterday) {
                        if (timeYesterdayRanks != null && timeYesterdayRanks.size() > 0) {
                            showRanks(timeYesterdayRanks, 100);
                            break;
                        }
                    } else if (checkedId == R.id.idx_rank_lastweek) {
                        if (timeLastWeekRanks != null && timeLastWeekRanks.size() > 0) {
                            showRanks(timeLastWeekRanks, 100);
                            break;
                        }

                    } else if (checkedId == R.id.idx_rank_all) {
                        if (timeAllRanks != null && timeAllRanks.size() > 0) {
                            showRanks(timeAllRanks, 100);
                            break;
                        }
                    }
                } else if (requestType == 200) {
                    if (checkedId == R.id.idx_rank_yesterday) {
                        if (numYesterdayRanks != null && numYesterdayRanks.size() > 0) {
                            showRanks(numYesterdayRanks, 200);
                            break;
                        }
                    } else if (checkedId == R.id.idx_rank_lastweek) {
                        if (numLastWeekRanks != null && numLastWeekRanks.size() > 0) {
                            showRanks(numLastWeekRanks, 200);
                            break;
                        }
                    } else if (checkedId == R.id.idx_rank_all) {
                        if (numAllRanks != null && numAllRanks.size() > 0) {
                            showRanks(numAllRanks, 200);
                            break;
                        }
                    }
                }

                requestRanks(requestType);
                break;
        }
    }

    private void updateTypeTabs(int which) {
        // 0 enlarges the study-time tab (7 dp padding, 17 sp text) and shrinks the other tab (5
        // dp, 14 sp); any other value does the reverse.
        if (which == 0) {
            mRbTypeTime.setPadding(0, AppUtils.dpToPx(mActivity, 7.0F), 0, AppUtils.dpToPx(mActivity, 7.0F));
            mRbTypeNum.setPadding(0, AppUtils.dpToPx(mActivity, 5.0F), 0, AppUtils.dpToPx(mActivity, 5.0F));
            mRbTypeTime.setTextSize(17);
            mRbTypeNum.setTextSize(14);

        } else {
            mRbTypeNum.setPadding(0, AppUtils.dpToPx(mActivity, 7.0F), 0, AppUtils.dpToPx(mActivity, 7.0F));
            mRbTypeTime.setPadding(0, AppUtils.dpToPx(mActivity, 5.0F), 0, AppUtils.dpToPx(mActivity, 5.0F));
            mRbTypeNum.setTextSize(17);
            mRbTypeTime.setTextSize(14);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader and the ranking requests are cancelled before unbinding, since
        // refreshStatistics and showRanks use the views that unbind sets to null.
        AppUtils.cancelAll(statTask, timeRankTask, numRankTask);
        unbinder.unbind();
    }
}
