/*
 * Builds the home screen. onInit binds the layout's views and listeners, then loadHomeData starts
 * a FundHome request whose result returns through onTaskBack under task id 515. From that result
 * the page model fills the marquee, class entry image, exercise summary, banners, guide-course map
 * and course list. Clicks, grid items and banner events go through onClick, onItemClick and
 * update, which mostly check login state before starting TikuActivity, AccountActivity,
 * WebViewActivity and others. Scroll callbacks switch the title bar between the banner color and a
 * white style, and page in more news through bus posts guarded by the loading and isLoadingRefresh
 * flags.
 */
package com.belrefen.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.cache.id.ModeCode;
import com.belrefen.cache.id.ResultCode;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.ui.HighLightView;
import com.belrefen.common.ui.LoadingView;
import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.common.ui.SmartScrollView;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.ui.viewpager.CustomSlideViewPager;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.ImageLoader;
import com.belrefen.common.util.Logger;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.common.util.StringUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.db.UserPreferences;
import com.belrefen.glive.request.SubscribeLiveTask;
import com.belrefen.home.adapter.AdPagerAdapter;
import com.belrefen.home.adapter.CourseChargeAdapter;
import com.belrefen.home.adapter.EntranceAdapter;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.home.model.CourseItemBean;
import com.belrefen.home.model.HomeCourseBean;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.home.request.FundHome;
import com.belrefen.home.request.HomeAd;
import com.belrefen.home.widget.ADBarView;
import com.belrefen.option.loader.InvitationCodeLoader;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.pay.model.Order;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.request.PaperExportRequest;
import com.belrefen.tiku.request.RandomPaperRequest;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.WeChatHelper;
import com.belrefen.util.loader.HomePageLoader;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.ClickPage;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.CourseActivity;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.OptionActivity;
import com.ixberix.tiku.funds.PickChapterMediaActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.TikuActivity;
import com.ixberix.tiku.funds.WebViewActivity;
import com.ixberix.tiku.funds.ZhiboActivity;
import com.xiaoneng.chat.ChatHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance listens to many sources at once (tabs, grids, scroll view, refresh layout, banner,
 * news fragments, HTTP tasks, dialogs), so it is passed as "this" to each of them; run,
 * onScrollTop and onTabReselected do nothing.
 */
public class HomeFragment extends ClickPage implements TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener,
		ConfirmDialog.ConfirmListener, SmartScrollView.OnScrollListener, SwipeRefreshLayout.OnRefreshActionListener,
		NewsListFragment.LoadListener, ADBarView.OnBannerChangedListener,
		BackListener, UIEventListener, CategoryListener, Runnable {
	/**
	 * Mode passed to FundHome. It starts at 2 and onRefresh resets it to 2, but onResumeReady sets
	 * it to 1 before reloading; loadCachedHome rebuilds the home banner only while it is 2.
	 */
	private int pageType = 2;
	/**
	 * Offset added to the tapped index in update code 530 before wrapping by the gdinfo list size;
	 * only onRefresh resets it, to 0.
	 */
	private int pageIndex = 0;
	private EntranceAdapter entranceAdapter;
	private CustomSlideViewPager viewPager;
	/**
	 * Selected top tab, 0 to 2, matching the order of the subjects built in onInit (210, 211, 314)
	 * and the id mapping in onResumeReady.
	 */
	private int subjectIndex = 0;
	private TabLayout tabLayout;
	private SmartScrollView scrollView;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * onLoadComplete sets this when the news list reports empty; while true onScrollBottom does
	 * nothing, and only onRefresh clears it.
	 */
	private boolean isLoadingRefresh = false;
	/**
	 * Category keys are handed to each NewsListFragment by position, so the R.array.news_category
	 * titles must not outnumber these six entries or initNewsTabs indexes past the end.
	 */
	private String[] categoryTypes = new String[]{"all10", "1092", "1088", "1089", "1090", "1091"};
	private Drawable tabSelectedBackground;
	private View topView;
	/**
	 * Current title-bar color, taken from the visible banner's bg_color in onBannerChanged and
	 * reused by onScrollChanged and onResumeReady; it stays 0 until a banner supplies a color.
	 */
	private int bannerColor;
	/**
	 * True while the page is scrolled above the 230dp threshold; onBannerChanged recolors the
	 * status bar and title only while this holds.
	 */
	private boolean topBarVisible = true;
	private ImageView liveImage;
	private RecyclerView courseList;
	private LoadingView loadMoreView;
	private TextView newsCenterView;
	/**
	 * The same list instance is given to courseAdapter in onInit, so setupCourseList clears and
	 * refills it in place instead of replacing it.
	 */
	private List<CourseItemBean> courseItems = new ArrayList<>();
	private List<HomePageBean.GdinfoBean.DataBean> gdinfoList = new ArrayList<>();
	private List<TestPoint> testPoints;
	private SubscribeLiveTask gliveTask;

	/**
	 * Shows the pager only for a non-empty banner_tiku list; otherwise the banner is reset and
	 * hidden so pages from an earlier load do not stay on screen.
	 */
	private void setupHomeBanner(HomePageBean page) {
		List<HomePageBean.BannerTikuBean> list = page.getBanner_tiku();
		if (list != null && list.size() > 0) {
			AdPagerAdapter pagerAdapter = new AdPagerAdapter(list);
			pagerAdapter.setUiListener(this);
			homeBanner.setAdapter(pagerAdapter);
			homeBanner.setVisibility(View.VISIBLE);
		} else {
			homeBanner.reset();
			homeBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports the given stats id, then routes the user. A logged-in user opens TikuActivity with
	 * 1000; anyone else goes to AccountActivity page 21 if a SheQun student id is present, else
	 * page 1. The same three-way routing is repeated in several click handlers.
	 */
	private void openTikuEntry(String umengStatsId) {
		UmengStats.reportSimpleEvent(mActivity, umengStatsId);
		if (User.me().isLogin()) {
			TikuActivity.start(mActivity, (short) 1000);
		} else {
			if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
				AccountActivity.startPage(mActivity, (short) 21);
			} else {
				AccountActivity.startPage(mActivity, (short) 1);
			}
		}
	}

	/**
	 * Uses only the first banner. Its picture fills liveImage, and its URL, extended with a source
	 * and the current student id as query parameters, becomes liveUrl, which the rl_live click
	 * needs before it opens anything. An empty or null list leaves liveUrl unchanged.
	 */
	private void showLiveBanner(List<HomePageBean.BannerTikuBean> list) {
		if (list != null && list.size() > 0) {
			HomePageBean.BannerTikuBean bean = list.get(0);
			ImageLoader.load(mActivity, liveImage, bean.getPic_url(), 0);
			Logger.info("liveUrl_bean.getUrl()：" + bean.getUrl());
			Logger.info("User.me().getSheQunStudentId()" + User.me().getSheQunStudentId());
			Logger.info("User.me().getSheQunStudentId()" + User.me().getStudentId());
			liveUrl = bean.getUrl() + "&source_from=android&sid_to=uid&student_id=" + User.me().getStudentId();
		}
	}

	/**
	 * Called from onTaskBack once request 18 or 19 succeeds, and copies that request's questions
	 * into the shared TikuSession, so the task field read here must be the one that just finished.
	 * All session fields are written before TikuActivity.start, which receives pendingCode 103.
	 */
	private void startTikuByType(short type) {
		if (type == 18) {
			TikuSession.getInstance().questions = paperTask.questions;
		} else if (type == 19) {
			TikuSession.getInstance().questions = examTask.questions;
		}

		TikuSession.getInstance().countVal = 21;
		TikuSession.pendingCode = 103;
		TikuSession.getInstance().statusCode = 132;
		TikuActivity.start(mActivity, TikuSession.pendingCode);
	}

	/**
	 * countVal is overwritten only for a positive index, so 0 keeps the session's previous value.
	 * The tab_index extra is 0 only for "zhenti" and 1 for every other id, including the empty id
	 * used by the simulation entry.
	 */
	private void startTikuTab(short tikuId, int currentTabIndex, String umengStatsId, Activity activity) {
		if (currentTabIndex > 0) {
			TikuSession.getInstance().countVal = currentTabIndex;
		}

		Intent intent = new Intent();

		intent.putExtra("tab_index", umengStatsId.equals("zhenti") ? 0 : 1);

		TikuActivity.startWithIntent(activity, tikuId, intent);
		UmengStats.reportSprint(activity, umengStatsId);
	}

	private void setupTrainingBanner(List<HomePageBean.BannerTikuBean> list) {
		if (list != null && list.size() > 0) {
			AdPagerAdapter pagerAdapter = new AdPagerAdapter(list);
			pagerAdapter.setUiListener(this);
			trainingBanner.setAdapter(pagerAdapter);
			trainingBanner.setVisibility(View.VISIBLE);
		} else {
			trainingBanner.reset();
			trainingBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Only sets the color and drawable fields; nothing is repainted until updateTopTabs runs.
	 * Index 0 gives the style over the banner (white selected text), 1 the style over the white
	 * bar, and any other index leaves the fields as they are.
	 */
	private void updateTabColors(int index) {
		if (index == 0) {
			selectedTextColor = getResources().getColor(com.belrefen.media.R.color.white);
			normalTextColor = getResources().getColor(com.belrefen.tiku.R.color.txt_color20);
			tabSelectedBackground = getResources().getDrawable(R.drawable.bg_home_top_tab_left_selected);
		} else if (index == 1) {
			selectedTextColor = getResources().getColor(com.belrefen.media.R.color.app_main_color);
			normalTextColor = getResources().getColor(com.belrefen.tiku.R.color.txt_color21);
			tabSelectedBackground = getResources().getDrawable(R.drawable.bg_home_top_tab_left_selected_2);
		}
	}

	/**
	 * Positions follow the icon order set in initMissionGrid. Positions 2 and 3 both start tiku id
	 * 3 with countVal 3 and differ only in stats id, which startTikuTab turns into tab_index 1 and
	 * 0 respectively.
	 */
	private void handleMissionClick(int index) {
		switch (index) {
			case 0:
				UmengStats.reportSimpleEvent(mActivity, "HomeChapterTouch");
				PickChapterMediaActivity.launch(mActivity);
				break;
			case 1:
				UmengStats.reportSimpleEvent(mActivity, "HomeGroupPagerTouch");
				startTikuTab((short) 161, 1, "smart", mActivity);
				break;
			case 2:
				UmengStats.reportSimpleEvent(mActivity, "HomeSimulationExam");
				startTikuTab((short) 3, 3, "", mActivity);
				break;
			case 3:
				UmengStats.reportSimpleEvent(mActivity, "kHomeLastestYears");
				startTikuTab((short) 3, 3, "zhenti", mActivity);
				break;
		}
	}

	/**
	 * A repeated tap on the current tab returns at once. The subject is written to User and
	 * UserPreferences, and the listener is told with 4081, only when the new id differs from the
	 * stored one; a tab whose id already matches is just repainted.
	 */
	private void selectSubject(int toIndex) {
		if (subjectIndex == toIndex) return;
		subjectIndex = toIndex;
		updateTopTabs(subjectIndex);
		Subject subject = subjects.get(toIndex);
		String subjectId = subject.getId() + "";
		if (!subjectId.equals(User.me().getSubjectId())) {
			String subjectName = subject.getName();
			User.me().setSubjectId(subjectId);
			User.me().setSubjectName(subjectName);
			UserPreferences.saveSubjectId(mActivity, subjectId);
			UserPreferences.saveSubjectName(mActivity, subjectName);
			if (mUIListener != null) mUIListener.update((short) 4081);
		}
	}

	/**
	 * Returns early while entranceAdapter is null, as it is for the call in onInit made before the
	 * adapter exists. The chosen tab gets 18sp text on tabSelectedBackground and the other two get
	 * 16sp on a transparent background; an index outside 0 to 2 only notifies the adapter.
	 */
	private void updateTopTabs(int index) {
		if (entranceAdapter == null) {
			return;
		}

		if (index == 0) {
			tabLeftView.setTextSize(18);
			tabLeftView.setTextColor(selectedTextColor);
			tabLeftView.setBackground(tabSelectedBackground);

			tabRightView.setTextColor(normalTextColor);
			tabRightView.setBackgroundColor(getResources().getColor(com.belrefen.media.R.color.transparent));
			tabRightView.setTextSize(16);

			middleTabView.setTextColor(normalTextColor);
			middleTabView.setBackgroundColor(getResources().getColor(com.belrefen.media.R.color.transparent));
			middleTabView.setTextSize(16);

		} else if (index == 1) {
			middleTabView.setTextColor(selectedTextColor);
			middleTabView.setBackground(tabSelectedBackground);
			middleTabView.setTextSize(18);

			tabLeftView.setTextColor(normalTextColor);
			tabLeftView.setBackgroundColor(getResources().getColor(com.belrefen.media.R.color.transparent));
			tabLeftView.setTextSize(16);

			tabRightView.setTextColor(normalTextColor);
			tabRightView.setBackgroundColor(getResources().getColor(com.belrefen.media.R.color.transparent));
			tabRightView.setTextSize(16);
		} else if (index == 2) {
			tabRightView.setTextColor(selectedTextColor);
			tabRightView.setBackground(tabSelectedBackground);
			tabRightView.setTextSize(18);

			tabLeftView.setTextColor(normalTextColor);
			tabLeftView.setBackgroundColor(getResources().getColor(com.belrefen.media.R.color.transparent));
			tabLeftView.setTextSize(16);

			middleTabView.setTextColor(normalTextColor);
			middleTabView.setBackgroundColor(getResources().getColor(com.belrefen.media.R.color.transparent));
			middleTabView.setTextSize(16);
		}

		entranceAdapter.notifyDataSetChanged();
	}

	/**
	 * Both stay 0 until the first updateTabColors call near the end of onInit.
	 */
	private int selectedTextColor;
	private int normalTextColor;

	@Override
	public void onScrollTop() {

	}

	@Override
	public void onScrollChanged(int y) {
		Logger.info("scrollY===" + y);
		// The threshold is 230dp converted to pixels: on a screen with 3 px per dp the bar
		// switches to the white style at scrollY 690, and below that it takes bannerColor again.
		if (AppUtils.dpToPx(mActivity, 230) <= y) {
			topBarVisible = false;
			updateTabColors(1);
			topView.setBackgroundColor(getResources().getColor(com.belrefen.tiku.R.color.status_bar_color));
			titleGroup.setBackgroundColor(getResources().getColor(com.belrefen.media.R.color.white));
			signImage.setImageResource(R.drawable.icon_home_sign_red);
		} else {
			topBarVisible = true;
			updateTabColors(0);
			topView.setBackgroundColor(bannerColor);
			titleGroup.setBackgroundColor(bannerColor);
			signImage.setImageResource(R.drawable.icon_home_sign);
		}

		// Needed because updateTabColors only changes fields; this call repaints the three tabs
		// with the colors just chosen.
		updateTopTabs(subjectIndex);
	}

	/**
	 * The only dialog wired to this listener is the forced-logout one from onTaskBack result 8192,
	 * so confirming always opens login page 1.
	 */
	@Override
	public void onConfirm(long resId, Object... datas) {
		AccountActivity.startPage(mActivity, (short) 1);
	}

	/**
	 * Action 170 hides the progress dialog and 171 opens the payment page for the order field;
	 * other actions are ignored.
	 */
	@Override
	public void onEvent(View view, int action) {
		switch (action) {
			case 170:
				hideProgressDialog();
				break;
			case 171:
				OrderPayManager.openPayPage(order, mActivity, false);
				break;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int action) {
		// Action 1 is a pull refresh: the home request restarts in mode 2 from page 0, and a news
		// reload is posted only when no news load is already running. Action 2 only stops the
		// spinner.
		if (action == 1) {
			pageType = 2;
			pageIndex = 0;
			loadHomeData();

			if (loading)
				return;

			loadMoreView.setVisibility(View.GONE);
			postRxBus(new ModeCode(1));
			loading = true;
		} else if (action == 2) {
			refreshLayout.setRefreshing(false);
		}
		// Cleared on every refresh action, so a news list that came back empty can page again from
		// the bottom.
		isLoadingRefresh = false;
	}

	/**
	 * Ends a news load. It hides the footer and releases the loading flag; if nothing came back it
	 * also shows the news-center entry and blocks further bottom-scroll loads.
	 */
	@Override
	public void onLoadComplete(boolean isEmpty) {
		loadMoreView.setVisibility(View.GONE);
		isLoadingRefresh = isEmpty;
		loading = false;
		if (isEmpty) {
			newsCenterView.setVisibility(View.VISIBLE);
		} else {
			newsCenterView.setVisibility(View.GONE);
		}
	}

	private boolean loading;

	/**
	 * The two guards keep a single news request in flight and stop paging after an empty result.
	 * The smooth scroll is posted so it runs after the newly visible footer has been laid out and
	 * has a height.
	 */
	@Override
	public void onScrollBottom() {
		Logger.info("");
		if (isLoadingRefresh)
			return;
		if (loading) {
			return;
		}
		loadMoreView.setVisibility(View.VISIBLE);
		postRxBus(new ResultCode(1));
		loading = true;
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollBy(0, loadMoreView.getHeight());
			}
		});
	}

	/**
	 * The index can exceed the list, so it is wrapped: index 5 with 3 banners picks banner 2. A
	 * banner without bg_color keeps the previous bannerColor. The status bar and title follow that
	 * color only while topBarVisible; the banner background always does.
	 */
	@Override
	public void onBannerChanged(int index) {
		if (homePage == null) return;
		int size = homePage.getBanner_tiku().size();
		String bgColor = "";
		if (size > 0) {
			bgColor = homePage.getBanner_tiku().get(index % size).getBg_color();
		}
		if (!TextUtils.isEmpty(bgColor)) {
			bannerColor = Color.parseColor(bgColor);
		}
		if (topBarVisible) {
			StatusBarUtil.setColor(mActivity, bannerColor);
			titleGroup.setBackgroundColor(bannerColor);
			topView.setBackgroundColor(bannerColor);
		}
		homeBanner.setBackgroundColor(bannerColor);
	}

	@Override
	public void onScrollStopped() {
		Logger.info("");
	}

	/**
	 * Auto-scroll restarts on every resume, but the full reload runs only when
	 * AppStateManager.checkInterval(3) allows it; slot 3 is also written through setTimestamp in
	 * onInit and in the question-summary click.
	 */
	@Override
	public void onResumeReady() {
		super.onResumeReady();

		StatusBarUtil.setStatusBarColor(mActivity, false, bannerColor);

		if (AppStateManager.getInstance().checkInterval(3)) {
			String subId = User.me().getSubjectId();

			// Maps the stored subject id back to a tab index in the order of the subjects list; an
			// unknown id keeps the current index.
			if (subId.equals("210")) {
				subjectIndex = 0;
			} else if (subId.equals("211")) {
				subjectIndex = 1;
			} else if (subId.equals("314")) {
				subjectIndex = 2;
			}
			updateTopTabs(subjectIndex);

			pageType = 1;
			loadHomeData();

			// The user is saved only when doSubject was empty and User.me() now holds a non-empty
			// value, so this stops once doSubject is filled.
			if (AppUtils.isNullOrEmpty(doSubject)) {
				doSubject = User.me().doSubject;
				if (!AppUtils.isNullOrEmpty(doSubject)) {
					User.me().save(mActivity);
				}
			}
		}
		if (null != homeBanner) {
			homeBanner.startAutoScroll();
		}
	}

	/**
	 * Once this runs, the home-result branch of onTaskBack skips caching and page setup, because
	 * that block needs mActivity to be set.
	 */
	public void releaseActivity() {
		mActivity = null;
	}

	/**
	 * Paired with onPause and onResumeReady: auto-scroll stops here and restarts on resume.
	 */
	@Override
	public void onDataReady() {
		super.onDataReady();
		if (null != homeBanner)
			homeBanner.stopAutoScroll();
	}

	@Override
	protected int getBody() {
		return R.layout.home_fm_new_new;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.home_iv_top_class_entry:
				UmengStats.reportSimpleEvent(mActivity, "home_top_tutor");
				// The guards run in order. With no page loaded it returns. A user neither logged
				// in nor holding a SheQun id goes to login page 1, and a SheQun user who still
				// needs a phone goes to page 21. Only then is the course id cached in CourseCache
				// and CourseActivity started; without course info nothing opens.
				if (homePage == null) return;
				if (!User.me().isLogin() && AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
					AccountActivity.startPage(mActivity, (short) 1);
					break;
				}
				if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId()) && User.me().needBindPhone()) {
					AccountActivity.startPage(mActivity, (short) 21);
					break;
				}
				HomePageBean.CourseInfoBean bean = homePage.getCourseInfo();
				CourseInfo info = new CourseInfo();
				if (bean != null) {
					info.setId(Long.valueOf(bean.getCourse_id()));
					CourseCache.getInstance().setCourseInfo(info);
					CourseActivity.start(mActivity, (short) 275);
				}
				break;
			case R.id.tv_center_marquee:
				UmengStats.reportSimpleEvent(mActivity, "home_news_horn");
				if (homePage == null) return;
				ChatHelper.source = "";
				WebViewActivity.startAdvert(homePage.getGdinfoAll(), "", "home", mActivity);
				break;
			// Left, middle and right select subjects 0, 1 and 2, in the order of the subjects
			// list.
			case R.id.tv_top_tab_left:
				UmengStats.reportSimpleEvent(mActivity, "");
				selectSubject(0);
				break;
			case R.id.tv_top_tab_middle:
				UmengStats.reportSimpleEvent(mActivity, "home_tab_zhengquan");
				selectSubject(1);
				break;
			case R.id.tv_top_tab_right:
				UmengStats.reportSimpleEvent(mActivity, "home_tab_guquan");
				selectSubject(2);
				break;
			case R.id.iv_sign:
				UmengStats.reportSimpleEvent(mActivity, "SignTouch");
				// Phone binding is checked before login here, the reverse of most other entries.
				if (User.me().needBindPhone()) {
					AccountActivity.startPage(mActivity, (short) 21);
					return;
				}
				if (!User.me().isLogin()) {
					AccountActivity.startPage(mActivity, (short) 1);
					return;
				}
				UmengStats.reportSimpleEvent(mActivity, "DailyCheck");
				OptionActivity.launch(mActivity, (short) 581);
				break;
			case R.id.home_tv_toutiao_entry:
			case R.id.tv_enter_news_center:
				UmengStats.reportSimpleEvent(mActivity, "home_news_all");
				if (homePage == null) return;
				ChatHelper.source = "";
				WebViewActivity.startAdvert(homePage.getGdinfoAll(), "", "home", mActivity);
				break;
			case R.id.home_tv_mission_entry:
				openTikuEntry("home_today_mission_look_all");
				break;
			case R.id.home_tv_question_summary:
				UmengStats.reportSimpleEvent(mActivity, "home_today_mission");
				// A logged-in user with no started paper gets a new random paper (request 18),
				// titled with today's date in yyyy-MM-dd form followed by the paper title. A paper
				// with status 1 is reopened directly from its ids in TikuSession; any other status
				// exports the existing paper (request 19). Both request results arrive in
				// onTaskBack.
				if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId()) && User.me().needBindPhone()) {
					AccountActivity.startPage(mActivity, (short) 21);
					return;
				}
				if (homePage == null) return;
				if (User.me().isLogin()) {
					HomePageBean.TaskBean.DoInfoBean doInfoBean = homePage.getTask().getDo_info();

					if (doInfoBean == null || doInfoBean.getPaper_data_id() == null) {
						String totalDays = AppUtils.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
						paperTask = new RandomPaperRequest(this, (short) 18, totalDays + "" + homePage
								.getTask().getToday_paper().getTitle(), 0, null, "5", 3, "0", 30, homePage.getTask()
								.getToday_paper().getEtype());
						paperTask.start();
					} else {
						// This path returns early, so setTimestamp is called here as well as after
						// the request paths below.
						if (doInfoBean.getStatus() == 1) {
							AppStateManager.getInstance().setTimestamp(3, false);

							TikuSession.getInstance().pdId = Integer.valueOf(doInfoBean.getPaper_data_id());
							TikuSession.getInstance().pdlid = Integer.valueOf(doInfoBean.getPaper_data_log_id());
							TikuActivity.start(mActivity, (short) 7);
							return;
						}
						examTask = new PaperExportRequest(this, (short) 19, Integer.valueOf(doInfoBean
								.getPaper_data_id()), 0);
						examTask.start();
					}

					AppStateManager.getInstance().setTimestamp(3, false);
				} else {
					AccountActivity.startPage(mActivity, (short) 1);
				}
				break;
			case R.id.home_tv_live_entry:
				UmengStats.reportSimpleEvent(mActivity, "home_history_button");
				if (User.me().isLogin()) {

					ZhiboActivity.startWithType(mActivity, (short) 6, 2);
				} else {
					if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId()) && User.me().needBindPhone()) {
						AccountActivity.startPage(mActivity, (short) 21);
						return;
					}
					AccountActivity.startPage(mActivity, (short) 1);
				}
				break;
			case R.id.rl_live:
				UmengStats.reportSimpleEvent(mActivity, "teacherlive");
				// rl_live does nothing until showLiveBanner has set liveUrl.
				if (TextUtils.isEmpty(liveUrl)) {
					return;
				}
				Logger.info("liveUrl_" + liveUrl);
				WebViewActivity.startAdvert(liveUrl, "", "home", mActivity);
				break;
			case com.belrefen.media.R.id.gen_btn_topleft:
			case R.id.home_tv_left:
				if (mUIListener != null) mUIListener.update((short) 240);
				break;

			case R.id.tv_top_marquee:
				ChatHelper.startChat(getActivity(), "Android_首页最上方广告");
				AppUmengStats.reportEventWithType(mActivity, "", "homeDaysCount");
				break;
			case R.id.tv_refresh:
				// Retry from the empty layout: restarts the home request and, as in onRefresh,
				// posts a news reload unless one is already running.
				loadHomeData();
				if (loading)
					return;
				postRxBus(new ModeCode(1));
				loading = true;
				break;
		}
	}

	/**
	 * Any earlier home request is cancelled, so only the newest one reports back under id 515. The
	 * invitation code is fetched only while the stored value is the "nil" marker, and onTaskBack
	 * 118 replaces it on success.
	 */
	private void loadHomeData() {
		refreshLayout.autoRefresh(mActivity);
		if (fundHomeTask != null) {
			fundHomeTask.cancel();
		}
		fundHomeTask = new FundHome(HomeFragment.this, (short) 515, pageType);
		fundHomeTask.start();
		if (UserPreferences.getInvitationCode(mActivity).equals("nil"))
			loadInvitationCode();
	}

	@Override
	public void onClose() {
		super.onClose();
		AppUtils.cancelTask(fundHomeTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private HomePageBean homePage;
	private FundHome fundHomeTask;
	private SwipeRefreshLayout refreshLayout;
	private ADBarView homeBanner;
	private LinearLayout titleLayout;

	private HomeAd homeBannerTask;
	private HomeAd trainingBannerTask;
	private Order order;
	private LoginTask loginTask;
	private RandomPaperRequest paperTask;
	private PaperExportRequest examTask;
	private InvitationCodeLoader invitationTask;
	private TextView questionSummaryView;
	private TextView tabLeftView, middleTabView, tabRightView;

	private ImageView signImage;
	private TextView topMarqueeView;
	private TextView centerMarqueeView;

	private ADBarView trainingBanner;

	private ScrollLessGridView entranceGrid, missionGrid;

	private RelativeLayout titleGroup;

	/**
	 * Binds every view and listener, forces subject 210 into User and preferences, builds the
	 * fixed three-subject list and finally starts the first home load.
	 */
	@Override
	public void onInit() {
		super.onInit();
		setImmersive(true);

		root.findViewById(R.id.sv).setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView = (SmartScrollView) root.findViewById(R.id.sv);
		scrollView.setScanScrollChangedListener(this);
		titleGroup = (RelativeLayout) root.findViewById(R.id.home_title_group);
		topView = (View) root.findViewById(com.belrefen.media.R.id.top_view);
		// From Android P on, the window is told never to lay out into a display cutout area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			mActivity.getWindow().setAttributes(lp);
		}
		refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.home_refreshlayout);
		refreshLayout.setDirection(1);
		refreshLayout.setOnRefreshListener(this);

		emptyLayout = (LinearLayout) root.findViewById(R.id.ll_empty_layout);
		root.findViewById(R.id.tv_refresh).setOnClickListener(this);

		titleLayout = (LinearLayout) root.findViewById(R.id.home_ll_title);

		tabLeftView = (TextView) root.findViewById(R.id.tv_top_tab_left);
		tabLeftView.setOnClickListener(this);

		middleTabView = (TextView) root.findViewById(R.id.tv_top_tab_middle);
		middleTabView.setOnClickListener(this);

		tabRightView = (TextView) root.findViewById(R.id.tv_top_tab_right);
		tabRightView.setOnClickListener(this);

		signImage = (ImageView) root.findViewById(R.id.iv_sign);
		signImage.setOnClickListener(this);

		User.me().setSubjectId("210");
		User.me().setSubjectName("");

		UserPreferences.saveSubjectId(mActivity, "210");
		UserPreferences.saveSubjectName(mActivity, "");
		// The subject was just set to 210, so subjectIndex always comes out 0 here.
		subjectIndex = User.me().getSubjectId().equals("210") ? 0 : 1;
		updateTopTabs(subjectIndex);

		topMarqueeView = (TextView) root.findViewById(R.id.tv_top_marquee);
		centerMarqueeView = (TextView) root.findViewById(R.id.tv_center_marquee);
		topMarqueeView.setOnClickListener(this);
		centerMarqueeView.setOnClickListener(this);
		centerMarqueeView.setText("2018年基金从业考试指南获取 2018年基金从业考试指南获取");
		// A TextView marquee scrolls only while the view is selected, hence setSelected(true).
		centerMarqueeView.setSelected(true);

		homeBanner = (ADBarView) root.findViewById(R.id.home_adview);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) homeBanner.getLayoutParams();
		AppUtils.getScreenSize(mActivity);
		homeBanner.requestLayout();
		homeBanner.setOnBannerChangedListener(this);

		entranceGrid = (ScrollLessGridView) root.findViewById(R.id.home_entrance_grid);
		entranceGrid.setOnItemClickListener(this);
		entranceAdapter = new EntranceAdapter(mActivity);
		entranceAdapter.setSelectedIndex(2);
		entranceGrid.setAdapter(entranceAdapter);

		trainingBanner = (ADBarView) root.findViewById(R.id.ad_training_class);

		classEntryImage = (ImageView) root.findViewById(R.id.home_iv_top_class_entry);
		classEntryImage.setOnClickListener(this);

		courseList = (RecyclerView) root.findViewById(R.id.rv_home_course);
		// courseAdapter keeps a reference to courseItems; setupCourseList attaches it to the
		// RecyclerView only once there are items.
		courseAdapter = new CourseChargeAdapter(this, courseItems, R.layout.goods_item_charge_horizontal);

		initMissionGrid();

		initLiveEntry();

		initNewsTabs();

		AppStateManager.getInstance().setTimestamp(3, true);
		// Snapshot compared in onResumeReady to decide whether the user should be saved.
		doSubject = User.me().doSubject;

		// The order of these three ids must match the tab indices used by selectSubject and
		// onResumeReady.
		subjects = new ArrayList<>();
		subjects.add(new Subject(210, ""));
		subjects.add(new Subject(211, ""));
		subjects.add(new Subject(314, ""));

		if (subjects == null || subjects.size() == 0) {
			subjects = HomePageLoader.loadSubjects(mActivity);
		}

		// Gives the tab color fields their first values.
		updateTabColors(0);

		loadHomeData();
	}

	/**
	 * The four icons line up by position with the names array and with the cases in
	 * handleMissionClick; logged-out users are sent to login page 21 or 1 instead.
	 */
	private void initMissionGrid() {
		root.findViewById(R.id.home_tv_mission_entry).setOnClickListener(this);
		questionSummaryView = (TextView) root.findViewById(R.id.home_tv_question_summary);
		questionSummaryView.setOnClickListener(this);
		missionGrid = (ScrollLessGridView) root.findViewById(R.id.home_mission_grid);
		EntranceAdapter adapter = new EntranceAdapter(mActivity);
		adapter.setNames(getResources().getStringArray(R.array.new_home_mission_grid_names));
		adapter.setIcons(new int[]{
				R.drawable.icon_home_chapter_paper,
				R.drawable.icon_home_intelligent_paper,
				R.drawable.icon_home_simulate_paper,
				R.drawable.icon_home_real_paper
		});
		missionGrid.setAdapter(adapter);
		missionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (User.me().isLogin()) {
					handleMissionClick(position);
				} else {
					if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
						AccountActivity.startPage(mActivity, (short) 21);
					} else {
						AccountActivity.startPage(mActivity, (short) 1);
					}
				}
			}
		});
	}

	private void initLiveEntry() {
		root.findViewById(R.id.home_tv_live_entry).setOnClickListener(this);
		liveImage = (ImageView) root.findViewById(R.id.iv_live_empty);
		liveLayout = (RelativeLayout) root.findViewById(R.id.rl_live);
		liveLayout.setOnClickListener(this);
	}

	/**
	 * Creates one NewsListFragment per title, each given the categoryTypes key at the same index
	 * and this fragment as its load listener. The pager height is set to the full screen height
	 * and swiping is turned off, so only tab selection changes the page; up to 4 offscreen pages
	 * are kept.
	 */
	private void initNewsTabs() {
		loadMoreView = (LoadingView) root.findViewById(R.id.home_load_more);
		newsCenterView = (TextView) root.findViewById(R.id.tv_enter_news_center);
		root.findViewById(R.id.home_tv_toutiao_entry).setOnClickListener(this);
		root.findViewById(R.id.tv_enter_news_center).setOnClickListener(this);
		tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
		viewPager = (CustomSlideViewPager) root.findViewById(R.id.view_pager);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
		layoutParams.height = AppUtils.getScreenSize(mActivity).y;
		viewPager.setLayoutParams(layoutParams);
		viewPager.setOffscreenPageLimit(4);
		viewPager.setSlide(false);

		String[] titles = getResources().getStringArray(R.array.news_category);
		for (int i = 0; i < titles.length; i++) {
			tabLayout.addTab(tabLayout.newTab());
			NewsListFragment fragment = new NewsListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", categoryTypes[i]);
			fragment.setArguments(bundle);
			fragment.setLoadListener(this);
			fragments.add(fragment);
		}

		HomePagerAdapter pagerAdapter = new HomePagerAdapter(((FragmentActivity)
				mActivity).getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);

		// Each tab gets a custom layout whose view is read back through reflection on
		// Tab.getCustomView. Only the first tab's text and indicator are marked selected here. If
		// reflection fails the error is printed and that tab's title is never set.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(R.layout.news_category_custom_tab_item);
			try {
				Method getCustomView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
				getCustomView.setAccessible(true);
				View customView = (View) getCustomView.invoke(tab);
				TextView textView = (TextView) customView.findViewById(com.belrefen.media.R.id.tab_text);
				View indicatorView = customView.findViewById(com.belrefen.media.R.id.tab_indicator);
				textView.setText(titles[i]);
				if (i == 0) {
					textView.setSelected(true);
					indicatorView.setSelected(true);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		tabLayout.setOnTabSelectedListener(this);
	}

	private CourseChargeAdapter courseAdapter;
	private LinearLayout emptyLayout;
	private RelativeLayout liveLayout;
	private String liveUrl;
	private String doSubject;
	private List<Subject> subjects;
	private ImageView classEntryImage;

	/**
	 * The first-open flag is cleared before the overlay shows, so the guide appears once. Targets,
	 * images, corner radii, arrow directions, texts and offsets are paired by index, so each array
	 * needs three entries. The third target is looked up in the host activity, not in this
	 * fragment's root.
	 */
	private void showGuide() {
		UserPreferences.saveIsFirstOpen(mActivity, false);

		FrameLayout currentTabView = (FrameLayout) getActivity().findViewById(R.id.fl_tab_center);

		new HighLightView(mActivity).setTargetViews(new View[]{
				titleLayout, liveLayout, currentTabView}).setImageResIds(new int[]{
				com.belrefen.tiku.R.drawable.home_highlight_guide_1, com.belrefen.tiku.R.drawable.home_highlight_guide_2,
				com.belrefen.tiku.R.drawable.home_highlight_guide_3}).setCornerRadii(new int[]{15, 0, 30}).setArrowDirections
				(new int[]{1, 2, 2}).setTexts(new String[]{getResources().getString
				(R.string.i_know_str),
				getResources().getString(R.string
						.i_know_str), getResources().getString(R.string.i_know_str
		)}).setTextOffsets(new int[]{210, 34, 90}).setClickListener(this).show();
	}

	/**
	 * The result comes back through onTaskBack under id 118.
	 */
	private void loadInvitationCode() {
		invitationTask = new InvitationCodeLoader(HomeFragment.this, (short) 118);
		invitationTask.start();
	}

	/**
	 * Positions 0 to 3 of the entrance grid. The mall page needs a logged-in user with no phone to
	 * bind. Position 1 uses openTikuEntry. Position 2 hands testPoints to TikuSession before
	 * opening TikuActivity with 181, and position 3 starts chat.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		switch (position) {
			case 0:
				UmengStats.reportSimpleEvent(mActivity, "mall");
				if (homePage == null) return;
				ChatHelper.source = "";
				if (User.me().isLogin() && !User.me().needBindPhone()) {
					WebViewActivity.open(ApiUrls.mallHomeUrl, mActivity);
				} else {
					if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId()) && User.me().needBindPhone()) {
						AccountActivity.startPage(mActivity, (short) 21);
					} else {
						AccountActivity.startPage(mActivity, (short) 1);
					}
				}
				break;
			case 1:
				UmengStats.reportSimpleEvent(mActivity, "");
				openTikuEntry("homeTiKuClick");
				break;
			case 2:
				UmengStats.reportSimpleEvent(mActivity, "");
				if (User.me().isLogin()) {
					TikuSession.getInstance().testPointsE = testPoints;
					TikuActivity.start(mActivity, (short) 181);
				} else {
					if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
						AccountActivity.startPage(mActivity, (short) 21);
					} else {
						AccountActivity.startPage(mActivity, (short) 1);
					}
				}
				break;
			case 3:
				UmengStats.reportSimpleEvent(mActivity, "onlinekefu");
				ChatHelper.startChat(mActivity, "");
				AppUmengStats.reportEventWithType(mActivity, "", "home_top_xiaoneng");
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != homeBanner)
			homeBanner.stopAutoScroll();
	}

	/**
	 * Reflection reaches the tab's custom view to mark its text and indicator selected, then moves
	 * the pager, which cannot be swiped. Because setCurrentItem sits inside the try, a reflection
	 * failure also leaves the pager where it was.
	 */
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		try {
			Method getCustomView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
			getCustomView.setAccessible(true);
			View customView = (View) getCustomView.invoke(tab);

			View textView = customView.findViewById(com.belrefen.media.R.id.tab_text);
			textView.setSelected(true);

			View indicatorView = customView.findViewById(com.belrefen.media.R.id.tab_indicator);
			indicatorView.setSelected(true);

			viewPager.setCurrentItem(tab.getPosition());

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors onTabSelected by clearing the selected state; the pager is left alone.
	 */
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		try {
			Method getCustomView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
			getCustomView.setAccessible(true);
			View customView = (View) getCustomView.invoke(tab);

			View textView = customView.findViewById(com.belrefen.media.R.id.tab_text);
			textView.setSelected(false);

			View indicatorView = customView.findViewById(com.belrefen.media.R.id.tab_indicator);
			indicatorView.setSelected(false);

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
		// do nothing
	}

	/**
	 * The callback returns if homeBannerTask is null; these banners feed showLiveBanner and the
	 * live entry, not the home pager.
	 */
	private void startHomeBannerTask() {
		homeBannerTask = new HomeAd(new BackListener() {
			@Override
			public void onTaskBack(short taskId) {
				if (homeBannerTask == null) return;
				showLiveBanner(homeBannerTask.getBanners());
			}
		}, "22-");
		homeBannerTask.start();
	}

	/**
	 * These banners feed trainingBanner through setupTrainingBanner.
	 */
	private void startTrainingBannerTask() {
		trainingBannerTask = new HomeAd(new BackListener() {
			@Override
			public void onTaskBack(short taskId) {
				if (trainingBannerTask == null) return;
				setupTrainingBanner(trainingBannerTask.getBanners());
			}
		}, "29-");
		trainingBannerTask.start();
	}

	/**
	 * Rebuilds only the home banner, and only in mode 2; an empty cache does nothing.
	 */
	private void loadCachedHome() {
		HomePageBean cachedPage = HomePageManager.getInstance().getHomePage(mActivity);
		if (cachedPage == null) return;
		if (pageType == 2) {
			setupHomeBanner(cachedPage);
		}
	}

	/**
	 * The color span covers only the date prefix, not the two spaces or the exercise text; the
	 * view stays unchanged while there is no page or exercise text.
	 */
	private void updateExerciseDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("",
				Locale.CHINA);
		String datePrefix = sdf.format(new Date());
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder
				(datePrefix);
		spannableStringBuilder.append("  ");
		if (null != homePage && null != homePage.getExercise()) {
			spannableStringBuilder.append(homePage.getExercise());
			spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF4D9FFF), 0,
					datePrefix.length(), Spannable
							.SPAN_EXCLUSIVE_EXCLUSIVE);

			questionSummaryView.setText(spannableStringBuilder);
		}
	}

	/**
	 * The key packs a task id and a result code, which BaseHttpTask splits; each branch treats
	 * result 0 as success.
	 */
	@Override
	public void onTaskBack(short key) {
		short taskId = BaseHttpTask.getTaskId(key);
		short ret = BaseHttpTask.getResultCode(key);

		int paperType = 0;
		switch (taskId) {
			case 118:
				if (invitationTask == null) return;
				if (ret == 0) {
					UserPreferences.setInvitationCode(mActivity, invitationTask.getInvitationCode());
				}
				break;
			case 515:
				// The spinner stops on every home result before anything else is checked.
				refreshLayout.setRefreshing(false);
				if (fundHomeTask == null) return;
				switch (ret) {
					case 0:
						// The banner requests start before the page is checked; a null page shows
						// the empty layout and returns without clearing fundHomeTask.
						startHomeBannerTask();
						startTrainingBannerTask();
						emptyLayout.setVisibility(View.GONE);
						homePage = fundHomeTask.getHomePage();
						if (homePage == null) {
							emptyLayout.setVisibility(View.VISIBLE);
							return;
						}
						if (mActivity != null) {
							HomePageManager.getInstance().setHomePage(homePage);
							HomePageLoader.saveHomeJson(mActivity, fundHomeTask.json);
							HomePageBean.ExamActivityBean examActivityBean = homePage.getExam_activity();
							List<HomePageBean.ExamActivityBean.DataBean> dataBeanList = examActivityBean.getData();
							// The marquee text is every title joined by wide spacing; with no data
							// list the marquee is hidden.
							if (dataBeanList != null) {
								StringBuilder msgBuilder = new StringBuilder();
								for (HomePageBean.ExamActivityBean.DataBean bean : dataBeanList) {
									msgBuilder.append(bean.getTitle());
									msgBuilder.append("          ");
								}
								centerMarqueeView.setText(msgBuilder);
								centerMarqueeView.setVisibility(View.VISIBLE);
							}else{
								centerMarqueeView.setVisibility(View.GONE);
							}
							HomePageBean.CourseInfoBean bean = homePage.getCourseInfo();
							// Falls back to cover_default when cover is blank.
							if (bean != null)
								ImageLoader.loadRounded(mActivity, classEntryImage, StringUtils.isBlank(bean.getCover()) ? bean.getCover_default() : bean.getCover(), com.belrefen.tiku.R.drawable.bg_placeholder_big, AppUtils.dpToPx(mActivity, 5));

							updateExerciseDate();
							loadCachedHome();
							cacheGuideCourses();
							setupCourseList();

							if (UserPreferences.getIsFirstOpen(mActivity)) {
								showGuide();
							}
						}
						break;
					// 16384 only shows the empty layout. 8192 logs the user out and shows a
					// confirm dialog whose confirm leads to login through onConfirm.
					case 16384:
						emptyLayout.setVisibility(View.VISIBLE);
						break;
					case 8192:
						User.me().logout(mActivity);
						ConfirmDialog dialog = new ConfirmDialog(getString(R.string.force_logout_str), com.belrefen.media.R.layout
								.fm_confirm_dialog);
						dialog.setConfirmText(getString(R.string.confirm_txt));
						dialog.setStyle(1);
						dialog.setListener(this).show(getFragmentManager());
						break;
				}
				// Clearing the field keeps loadHomeData from cancelling a finished task and makes
				// later callbacks that check it return early.
				fundHomeTask = null;
				break;
			// Case 18 sets paperType and falls through into 19. Request 18 yields 18 and request
			// 19 keeps paperType 0, which becomes 19. Each then starts TikuActivity with that
			// request's questions, and a failure only shows a toast.
			case 18:
				paperType = 18;
			case 19:
				if (ret != 0) {
					toast(R.string.gen_network_error);
					break;
				}
				paperType = paperType == 18 ? 18 : 19;
				startTikuByType(Short.valueOf(paperType + ""));
				break;
			case 128:
				hideProgressDialog();
				if (gliveTask == null) return;
				// On success the glive issub flag flips between 0 and 1; otherwise the task's
				// message is shown.
				if (ret == 0) {
					if (homePage.getGlive().getIssub() == 0) {
						homePage.getGlive().setIssub(1);
					} else {
						homePage.getGlive().setIssub(0);
					}
				} else {
					toast(gliveTask.message);
				}
				break;
			// Result of the AppStateManager task started from update code 254.
			case 3838:
				hideProgressDialog();
				if (AppStateManager.getInstance().level != 0) {
					if (AppStateManager.getInstance().hasPendingRefresh) {
						AppStateManager.getInstance().onActivityDestroyed(mActivity);
					}
				}
				break;
			case 20:
				// After login, a user missing either the access or the refresh token, null or
				// empty, goes to login page 1 with source 200; otherwise the mall page opens.
				User user = loginTask.getUser();
				if (user != null)
					User.me().login(mActivity, user);

				if (User.me().getAccesstoken() == null || User.me().getAccesstoken().length() == 0 || User.me
						().getRefreshtoken() == null || User.me().getRefreshtoken().length() == 0) {
					AccountActivity.startPageWithSource(mActivity, (short) 1, (short) 200);
				} else {
					WebViewActivity.open(ApiUrls.mallHomeUrl, mActivity);
				}
				break;
		}
	}

	@Override
	public void run() {

	}

	@Override
	public void update(short code, Object... data) {
		String url = "";
		HomePageBean.BannerTikuBean articleBean;
		List<HomePageBean.GdinfoBean.DataBean> gdinfoItems;
		switch (code) {
			// Opens a gdinfo article. With pageIndex 0, data[0] of 4 and 3 items, the index wraps
			// to 1; the URL is the getinfo URL plus a fileUrl parameter taken from that item.
			case 530:
				gdinfoItems = homePage.getGdinfo().getData();
				int finalIndex = (pageIndex + (Integer) data[0]) % gdinfoItems.size();
				HomePageBean.GdinfoBean.DataBean bean = gdinfoItems.get(finalIndex);
				url = homePage.getGetinfoUrl();
				url += "?fileUrl=" + bean.getArcurl();
				WebViewActivity.startAdvert(url, "interstitial", "home", mActivity);
				return;
			case 252:
				IndexActivity.start(mActivity, (short) 8);
				UmengStats.reportSimpleEvent(mActivity, "RankList");
				break;
			case 253:
				if (User.me().isLogin()) {
					IndexActivity.start(mActivity, (short) 1);
				} else {
					AccountActivity.startPage(mActivity, (short) 1);
				}
				break;
			// Banner taps, keyed by action_id. 1 does nothing, 2 opens the URL, 3 passes it to the
			// mini-program launcher, and 4 parses the URL as a number (16 chat, 17 tiku or login).
			// 5 prompts logged-out users to log in. Any other id starts AppStateManager task 3838
			// behind a progress dialog, unless a task is already pending.
			case 254:
				if (data != null && data.length > 0) {
					articleBean = (HomePageBean.BannerTikuBean) data[0];
					if (articleBean == null) return;
					AppUmengStats.reportEventWithType(mActivity, "home_banner", articleBean.getTitle());

					int action_id = articleBean.getAction_id();
					if (action_id == 1) {
						return;
					} else if (action_id == 2) {
						UmengStats.reportSimpleEvent(mActivity, "middlebanner");
						url = articleBean.getUrl();
						WebViewActivity.startAdvert(url, "interstitial", "home", mActivity);
					} else if (action_id == 3) {
						WeChatHelper.launchMiniProgram(mActivity, "", articleBean.getUrl(), "app_home_app_ad");
					} else if (action_id == 4) {
						switch (Integer.parseInt(articleBean.getUrl())) {
							case 16:
								ChatHelper.startChat(getActivity(), "Android_首页最上方广告");
								AppUmengStats.reportEventWithType(mActivity, "", "home_ads_xiaoneng");
								break;
							case 17:
								if (User.me().isLogin()) {
									TikuActivity.start(mActivity, (short) 1000);
								} else {
									if (AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
										AccountActivity.startPage(mActivity, (short) 1);
									} else {
										AccountActivity.startPage(mActivity, (short) 21);
									}
								}
								break;
						}
					} else if (action_id == 5) {
						if (User.me().isLogin()) {
							return;
						} else if (AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
							AccountActivity.startPage(mActivity, (short) 1);
							return;
						}
						AccountActivity.startPage(mActivity, (short) 21);

					} else {
						if (AppStateManager.getInstance().pending) {
							AppStateManager.getInstance().onActivityDestroyed(mActivity);
							return;
						}
						showProgressDialog();
						AppStateManager.getInstance().setContext(mActivity);
						AppStateManager.getInstance().startTask(this, (short) 3838);
					}
				}
				break;
		}
	}

	/**
	 * The map is installed on User before it is filled, so the entries added below are visible
	 * there as well. Keys are course ids parsed as long and values are subject ids. A null or
	 * empty list leaves the user's previous map in place.
	 */
	private void cacheGuideCourses() {
		List<HomePageBean.GuideCourseBean> guideCourses = homePage.getGuide_course();
		if (guideCourses != null && guideCourses.size() > 0) {
			Map<Long, String> courseSubjects = new ArrayMap<>();
			User.me().keSubjectMap = courseSubjects;
			for (int i = 0; i < guideCourses.size(); i++) {
				CourseInfo courseInfo = new CourseInfo();
				HomePageBean.GuideCourseBean guideCourseBean = guideCourses.get(i);
				long courseId = Long.parseLong(guideCourseBean.getCourse_id());
				String subjectId = guideCourseBean.getSubject_id();
				courseInfo.setId(courseId);
				courseInfo.setSubjectId(subjectId);
				courseSubjects.put(courseId, subjectId);
				if (DensityUtil.subjectList != null) {
					for (int j = 0; j < DensityUtil.subjectList.size(); j++) {
						Subject subject = DensityUtil.subjectList.get(j);
						if (subject != null) {
							if (guideCourseBean.getCourse_id().equals("")) {
								courseInfo.setSubjectName(subject.getName());
								j = DensityUtil.subjectList.size();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Flattens every column_goods group into courseItems and copies the group name onto its first
	 * item. Groups with 2 and 3 items give 5 entries, with names on items 0 and 2. A group with no
	 * goods or a null first item is skipped, and the list is hidden when nothing remains.
	 */
	private void setupCourseList() {
		courseItems.clear();
		HomeCourseBean homeCourseBean = homePage.column_goods;
		if (homeCourseBean != null && homeCourseBean.list != null && homeCourseBean.list.size() > 0) {
			for (int i = 0; i < homePage.column_goods.list.size(); i++) {
				HomeCourseBean.ListBean listBean = homePage.column_goods.list.get(i);
				if (listBean != null && listBean.goods_list != null && listBean.goods_list.size() > 0 && listBean
						.goods_list.get
						(0) != null) {
					listBean.goods_list.get(0).name = listBean.name;
					courseItems.addAll(listBean.goods_list);
				}
			}
			if (courseItems.size() > 0) {
				// Nested scrolling is turned off so the outer scroll view does all the scrolling.
				courseList.setNestedScrollingEnabled(false);
				courseList.setLayoutManager(new LinearLayoutManager(getContext()));
				courseList.setVisibility(View.VISIBLE);
				courseList.setAdapter(courseAdapter);

			} else {
				courseList.setVisibility(View.GONE);
			}
		} else {
			courseList.setVisibility(View.GONE);
		}

		Logger.info("course size1000======" + courseItems.size());
	}
}
