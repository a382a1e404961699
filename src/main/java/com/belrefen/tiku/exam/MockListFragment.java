/*
 * Shows the user's exam papers in a two-column grid, switching between a past-paper list and a
 * mock-paper list with a segmented control, and starts a paper when one is picked. Every list load
 * goes through loadData, which starts a MockPaperListTask with code 1 and the current type filter.
 * Its reply in onTaskBack builds the adapter chosen by TikuSession.countVal (3 for past papers, 4
 * for mock papers), so countVal must be set before loadData runs. Adapter events come back through
 * update: event 130 stores the paper in TikuSession, and openPaper then starts a paper task. That
 * task's start, error and finish callbacks drive a progress dialog and, on finish, a UI event that
 * opens the question screen.
 */
package com.belrefen.tiku.exam;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.ui.SwipeRefreshLayout.OnRefreshActionListener;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.MockPaperAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.MockPaper;
import com.belrefen.tiku.request.MockPaperListTask;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.tiku.task.TaskLauncher.TaskListener;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * 模拟考试列表
 * 
 */

public final class MockListFragment extends BaseFragment2 implements
		OnTabSelectedListener, OnCheckedChangeListener,
		OnRefreshActionListener, TaskListener, BackListener, UIEventListener {

	/**
	 * Owns the grid, the refresh layout and the empty view; onInit takes all three from it.
	 */
	private EmptyViewCtrl listHelper;
	private SwipeRefreshLayout refreshLayout;

	private TabLayout tabLayout;
	private GridView gridView;
	private TextView subjectView;
	private SegmentedRadioGroup segmentGroup;

	/**
	 * Filter parked while the mock list is shown and restored when switching back to past papers.
	 */
	private String savedFilter;
	private String[] tabTitles;
	/**
	 * Year filter sent with each list request; empty means all years.
	 */
	private String typeFilter = "";
	private MockPaper selectedPaper;

	/**
	 * Set when the subject changes, so the next switch to past papers reloads instead of reusing
	 * the old pastAdapter.
	 */
	private boolean needReload;
	/**
	 * False until onTabSelected has swallowed the first selection event.
	 */
	private boolean tabPrimed;
	/**
	 * Set by the subject button; the next loadData clears the filter and selects the first tab
	 * before requesting.
	 */
	private boolean resetRequested;

	private int subjectId;

	private MockPaperAdapter pastAdapter;
	private MockPaperAdapter groupAdapter;
	private MockPaperListTask loadTask;

	private TaskLauncher paperLoader;

	/**
	 * Tab text colours, matched index by index with tabTextStates.
	 */
	int[] tabTextColors = new int[] { 0xFF888888, 0xFFFFFFFF, 0xFFFE6F64 };

	/**
	 * ColorStateList uses the first matching entry: pressed text takes the first colour, selected
	 * text the second, and the empty set matches every other state, giving the default colour.
	 */
	int[][] tabTextStates = new int[][] { { android.R.attr.state_pressed },
			{ android.R.attr.state_selected }, new int[] { } };

	/**
	 * 获取模拟考试列表数据
	 */
	private void loadData() {
		// Shows the refresh indicator even for loads not started by a pull; onTaskBack hides it.
		refreshLayout.autoRefresh(mActivity);
		// A pending reset wins over the current filter, so after the subject button the request
		// below goes out unfiltered.
		if (resetRequested) {
			resetRequested = false;
			typeFilter = "";
			tabLayout.scrollTo(0, 0);
			tabLayout.getTabAt(0).select();
		}
		// Code 1 is the code onTaskBack handles; the task is kept so onTaskBack can read its
		// papers and onClose can cancel it.
		loadTask = new MockPaperListTask(this, (short) 1, typeFilter);
		loadTask.start();
	}

	/**
	 * 请求执行模拟考试
	 */
	private void openPaper() {
		// The stored paper is consumed: it is read here and then cleared in TikuSession.
		selectedPaper = TikuSession.getInstance().mockPaper;
		TikuSession.getInstance().mockPaper = null;
		paperLoader = new TaskLauncher();
		int countVal = TikuSession.getInstance().countVal;
		// stuStatus picks the task: 0 starts a knowledge task by pdId, 1 an error task by pdId,
		// and any other value an exercise task by paperId; each reports back to this fragment.
		if (selectedPaper.stuStatus == 0) {
			paperLoader.startKnowledgeTask(countVal, selectedPaper.pdId,
					0, this);
		} else if (selectedPaper.stuStatus == 1) {
			paperLoader.startErrorTask(countVal, selectedPaper.pdId, this);
		} else {
			paperLoader.startExerciseTask(countVal, selectedPaper.paperId, this);
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int direction) {
		// Only direction 1 reloads; other pull directions do nothing here.
		if (direction == 1) {
			loadData();
		}
	}

	@Override
	public void onTaskStart(short pCode) {
		// Only these three task codes get the progress dialog; the list load (code 1) uses the
		// refresh indicator instead.
		switch (pCode) {
		case 256:
		case 512:
		case 1024:
			showProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskError(short pTaskCode, int pErrCode, String pErrMessage) {
		switch (pTaskCode) {
		case 256:
		case 512:
		case 1024:
			hideProgressDialog();
			// Error 8192 logs the user out through UI event 100, 4096 shows the server's own
			// message, and anything else shows the generic network error.
			if (pErrCode == 8192) {
				toast(R.string.gen_logout);
				sendUIEvent((short) 100);
			} else if (pErrCode == 4096) {
				toast(pErrMessage);
			} else {
				toast(R.string.gen_network_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskFinish(short pTaskCode) {
		switch (pTaskCode) {
		case 256:
		case 512:
		case 1024:
			hideProgressDialog();
			// The paper opens 200 ms after the dialog is hidden; paperStarted tells onResume, on
			// return, to clear the flag and reload the list.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					TikuSession.getInstance().paperStarted = true;
					TikuSession.pendingCode = 103;
					sendUIEvent((short) 5);
				}
			}, 200);

			break;
		default:
			break;
		}
	}

	@Override
	protected final int getBody() {
		return R.layout.tk_fm_mock_list;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ignored before the fragment is resumed, so the check made in onInit does not load;
		// onResume does the first load.
		if (!isResumed()) {
			return;
		}
		if (checkedId == R.id.mock_btn_pastpaper) {// 真题
			// Restores the filter saved when the mock list was opened; countVal 3 makes onTaskBack
			// build pastAdapter.
			typeFilter = savedFilter;
			TikuSession.getInstance().countVal = 3;
			gridView.setAdapter(null);
			// A cached pastAdapter is reused unless the subject changed since it was built.
			if (needReload || pastAdapter == null) {
				loadData();
				needReload = false;
			} else {
				gridView.setAdapter(pastAdapter);
			}
			tabLayout.setVisibility(View.GONE);
			if (pastAdapter == null) {
				listHelper.showEmpty(true);
			}
			UmengStats.reportSimpleEvent(mActivity, "tkExamList");
		} else {// 模拟
			// The mock list has no year filter, so the past-paper filter is parked in savedFilter,
			// and countVal 4 selects groupAdapter.
			savedFilter = typeFilter;
			typeFilter = "";
			UmengStats.reportSimpleEvent(mActivity, "tkMockList");
			listHelper.showEmpty(false);
			TikuSession.getInstance().countVal = 4;
			gridView.setAdapter(null);
			if (groupAdapter == null) {
				loadData();
			} else {
				gridView.setAdapter(groupAdapter);
			}
			tabLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.gen_btn_topleft:
			finish();
			break;
		case R.id.gen_btn_topright:
			// The reset takes effect on the next loadData.
			resetRequested = true;
			sendUIEvent((short) 105);
			break;
		default:
			break;
		}

	}

	@Override
	public final void onClose() {
		TikuSession.getInstance().paperStarted = false;
		// Cancels the list request and clears the session values this screen set: countVal goes to
		// -1 and the title to empty.
		AppUtils.cancelAll(loadTask);
		TikuSession.getInstance().countVal = -1;
		TikuSession.getInstance().paperTitle = "";
	}

	@Override
	public final void onInit() {

		tabTitles = mActivity.getResources().getStringArray(R.array.tk_mock_list_tab);
		UmengStats.reportSimpleEvent(mActivity, "homeTkMockList");
		titleBar.setVisibility(View.GONE);
		RelativeLayout rl_mock_title = (RelativeLayout) root.findViewById(R.id.rl_mock_title);
		listHelper = new EmptyViewCtrl();
		listHelper.init(root);
		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setDirection(1);

		segmentGroup = (SegmentedRadioGroup) root
				.findViewById(R.id.mock_segment_group);
		segmentGroup.setOnCheckedChangeListener(this);

		tabLayout = (TabLayout) root.findViewById(R.id.tk_tab_layout);
		tabLayout.setOnTabSelectedListener(this);
		TextView tvTab;
		// Sizes are given in dp and converted to pixels; with density 2.0 the 18 dp side padding
		// becomes 36 px.
		final int marginWidth = (int) (10 * DensityUtil.density);
		final int padding = (int) (18 * DensityUtil.density);
		final int paddingVertical = (int) (3 * DensityUtil.density);
		for (int i = 0; i < tabTitles.length; i++) {
			tvTab = new TextView(mActivity);
			// Every tab except the first gets the year suffix; the first title stands for all
			// years and sends an empty filter.
			String text = i > 0 ? tabTitles[i] + getString(R.string.txt_year)
					: tabTitles[i];
			tvTab.setText(text);
			tvTab.setTextColor(new ColorStateList(tabTextStates, tabTextColors));
			tvTab.setBackgroundResource(R.drawable.shape_mocklist_tabscroller_selector_bg);
			tvTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvTab.setPadding(padding, paddingVertical, padding, paddingVertical);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.rightMargin = marginWidth;
			params.leftMargin = marginWidth;
			tvTab.setLayoutParams(params);

			Tab tab = tabLayout.newTab();
			tab.setCustomView(tvTab);
			tabLayout.addTab(tab);
		}

		gridView = listHelper.getGridView();
		gridView.setNumColumns(2);
		// A transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0));

		subjectView = (TextView) root.findViewById(R.id.gen_btn_topright);
		subjectView.setOnClickListener(this);
		root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

		Intent intent = mActivity.getIntent();
		// tab_index 0 opens the past-paper list and any other value the mock list; countVal is set
		// to match before the check.
		int index = intent.getIntExtra("tab_index", 0);
		TikuSession.getInstance().countVal = (index == 0 ? 3 : 4);
		segmentGroup.check(index == 0 ? R.id.mock_btn_pastpaper : R.id.mock_btn_grouppaper);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The subject id is parsed from the user's string, so a non-numeric id throws here.
		int subjectId = Integer.parseInt(User.me().getSubjectId());
		// A new subject drops the mock adapter and flags the past list for reload; because the
		// field starts at 0, the first resume takes this branch for any non-zero subject id.
		if (subjectId != this.subjectId) {
			gridView.setAdapter(null);
			groupAdapter = null;
			this.subjectId = subjectId;
			needReload = true;
			loadData();
			Subject subject = Subject.getSelected(DensityUtil.appContext, this.subjectId);
			if (subject != null) {
				subjectView.setText(subject.getName());
			}
		} else {
			// Returning from a started paper clears the flag and reloads; otherwise a logged-out
			// user gets no reload.
			if (TikuSession.getInstance().paperStarted) {
				TikuSession.getInstance().paperStarted = false;
			} else if (!User.me().isLogin()) {
				return;
			}
			loadData();
		}
	}

	@Override
	public void onTabReselected(Tab tab) {
	}

	@Override
	public void onTabSelected(Tab tab) {
		// The first selection event is swallowed; only later selections change the filter.
		if (!tabPrimed) {
			tabPrimed = true;
			return;
		}
		int position = tab.getPosition();
		// Position 0 means all years; other tabs send tabTitles[position] without the suffix that
		// onInit added to the label.
		String tempFilter = position == 0 ? "" : tabTitles[position];
		typeFilter = tempFilter;
		TikuSession.getInstance().countVal = 3;
		loadData();
	}

	@Override
	public void onTabUnselected(Tab tab) {
	}

	@Override
	public final void onTaskBack(short pTaskCode) {
		switch (pTaskCode) {
		case 1:
			refreshLayout.setRefreshing(false);
			int countVal = TikuSession.getInstance().countVal;
			// A missing task or paper list clears pastAdapter and falls through to the empty view
			// below.
			if (loadTask == null || loadTask.mockPapers == null) {
				pastAdapter = null;
				gridView.setAdapter(null);
			} else {
				gridView.setAdapter(null);
				// countVal picks which adapter is rebuilt; a value other than 3 or 4 leaves the
				// grid empty but still hides the empty view.
				if (countVal == 4) {
					groupAdapter = new MockPaperAdapter(loadTask.mockPapers,countVal);
					groupAdapter.setListener(this);
					gridView.setAdapter(groupAdapter);
				} else if (countVal == 3) {
					pastAdapter = new MockPaperAdapter(loadTask.mockPapers,countVal);
					pastAdapter.setListener(this);
					gridView.setAdapter(pastAdapter);
					tabLayout.setVisibility(View.GONE);
				}
				listHelper.showEmpty(false);
				return;
			}
			break;

		default:
			break;
		}
		// Reached for a failed load and for any other task code.
		listHelper.showEmpty(true);
	}

	@Override
	public void update(short pEventCode, Object... args) {
		// Every event is cast before the switch, so args must start with a MockPaper or null;
		// empty args throws.
		MockPaper mock = (MockPaper) args[0];
		switch (pEventCode) {
		// Event 1311 opens the paper by pdId through pendingCode 7, with no login check.
		case 1311:
			TikuSession.getInstance().pdId = mock.pdId;
			TikuSession.getInstance().paperTitle = mock.paperTitle;
			TikuSession.pendingCode = 7;
			sendUIEvent((short) 5);
			break;
		// Event 130 needs a login; otherwise UI event 100 is sent and no paper is stored.
		case 130:
			if (User.me().isLogin()) {
				TikuSession.getInstance().mockPaper = mock;
				TikuSession.getInstance().paperSource = 4;
				TikuSession.getInstance().paperTitle = mock.paperTitle;
				//请求执行模拟题
				openPaper();
			} else {
				sendUIEvent((short) 100);
				return;
			}
			break;
		default:
			break;
		}
	}
}
