/*
 * Shows the user's exercise history as a paged RecyclerView with pull-to-refresh, and acts on
 * entries the adapter reports back through update. loadHistory requests one page at a time, and
 * onTaskBack appends it, advancing page only when rows arrived. Each chosen entry is first copied
 * into a MockPaper and into the shared TikuSession by saveData. startPaper or openPaper then
 * starts a request whose reply (task 16, 4 or 8) loads questions into the session and hands
 * control on through it.
 */
package com.belrefen.tiku.exam;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.ListDividerDecoration;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExerciseHistoryAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.ExerciseHistoryNew;
import com.belrefen.tiku.model.MockPaper;
import com.belrefen.tiku.request.ExerciseHistoryRequest;
import com.belrefen.tiku.request.PaperExportRequest;
import com.belrefen.tiku.request.RepeatExamRequest;
import com.belrefen.tiku.request.TestReportRequest;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Exercise history list.
 */
public class ExerciseHistoryActivity extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshActionListener, BackListener,
		UIEventListener {

	private RecyclerView recyclerView;
	private EmptyViewCtrl listHelper;
	private SwipeRefreshLayout refreshLayout;
	private ExerciseHistoryAdapter historyAdapter;
	private ExerciseHistoryRequest historyTask;
	/**
	 * Next page to request; 1 means the list is rebuilt from scratch.
	 */
	private int page = 1;
	/**
	 * Shared with ExerciseHistoryAdapter, so it is cleared or appended in place and the adapter is
	 * notified.
	 */
	private List<ExerciseHistoryNew> historyList = new ArrayList<ExerciseHistoryNew>();
	private PaperExportRequest mockPaperTask;
	private RepeatExamRequest enterPaperTask;
	private TestReportRequest startPaperTask;

	private LogoutListener listener;

	/**
	 * Decides by the entry's type, which saveData has just stored as countVal. Type 1 fetches a
	 * test report (task 16); any other type sets pendingCode 7 and posts UI event 5 with no
	 * request.
	 */
	private void startPaper(ExerciseHistoryNew data) {
		MockPaper paper = saveData(data);

		if (TikuSession.getInstance().countVal == 1) {
			showProgressDialog();
			startPaperTask = new TestReportRequest(this, (short) 16,
					paper.pdId, 0);
			startPaperTask.start();
		} else {
			TikuSession.pendingCode = 7;
			sendUIEvent((short) 5);
		}
	}

	private void loadHistory() {
		// Page 1 empties the shown list before the request, so a refresh never mixes old and new
		// rows.
		if (page == 1) {
			refreshLayout.autoRefresh(mActivity);
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
		}

		// Any unfinished history request is cancelled, so only the newest page's reply is used.
		AppUtils.cancelTask(historyTask);

		refreshLayout.autoRefresh(mActivity);

		historyTask = new ExerciseHistoryRequest(this, (short) 1, page);
		historyTask.start();
	}

	private void openPaper(ExerciseHistoryNew data) {
		MockPaper paper = saveData(data);
		// status 0 exports the paper, anything else requests it again
		if (0 == paper.stuStatus) {
			showProgressDialog();
			// Replies arrive in onTaskBack as task 8 here and task 4 below; both pass the returned
			// questions to the session.
			mockPaperTask = new PaperExportRequest(this, (short) 8,
					paper.pdId, paper.pdlid);
			mockPaperTask.start();
		} else {
			showProgressDialog();
			enterPaperTask = new RepeatExamRequest(this, (short) 4,
					paper.pdId);
			enterPaperTask.start();
		}
	}

	/**
	 * Copies the entry's title, ids and status into a new MockPaper and mirrors them, plus the
	 * entry type as countVal, into TikuSession; later steps read the session rather than the
	 * entry.
	 */
	private MockPaper saveData(ExerciseHistoryNew data) {
		MockPaper paper = new MockPaper();
		paper.paperTitle = data.getTitle();
		paper.pdId = data.getPaper_data_id();
		paper.pdlid = data.getPaper_data_log_id();
		paper.stuStatus = data.getStatus();

		TikuSession.getInstance().mockPaper = paper;
		TikuSession.getInstance().countVal = data.getType();
		TikuSession.getInstance().pdId = data.getPaper_data_id();
		TikuSession.getInstance().pdlid = data.getPaper_data_log_id();
		TikuSession.getInstance().paperTitle = paper.paperTitle;
		return paper;
	}

	/**
	 * Resets to page 1 and reloads; also run once at the end of onInit.
	 */
	public void refresh() {
		page = 1;
		loadHistory();
	}

	@Override
	public void onRefresh(SwipeRefreshLayout bgaRefreshLayout, int state) {
		if (state == 1) {
			refresh();
		} else if (state == 2) {
			loadHistory();
		}
	}

	interface LogoutListener {
		void onLogout();
	}

	@Override
	protected int getBody() {
		return R.layout.tk_exercise_history_item;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finish();
		} else if (v.getId() == R.id.gen_empty_button) {
			sendUIEvent((short) 170);
		}
	}

	@Override
	public void onInit() {

		// On KitKat and later, the top spacer is sized to the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			root.findViewById(R.id.top_view).setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							getStatusBarHeight()));
		}
		root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		listHelper = new EmptyViewCtrl();
		listHelper.init(root);
		recyclerView = listHelper.getRecyclerView();
		refreshLayout = listHelper.getRefreshLayout();
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		refreshLayout.setDirection(0);
		refreshLayout.setOnRefreshListener(this);

		listHelper.setEmptyContent(R.drawable.icon_empty_cow, "暂无历史\n题目可以刷起来哦");
		// The empty-state button posts UI event 170 through onClick.
		listHelper.setEmptyButton("去做题试试", this);
		historyAdapter = new ExerciseHistoryAdapter(this, historyList,
				R.layout.tk_item_exercise_history);
		recyclerView.setAdapter(historyAdapter);
		recyclerView.addItemDecoration(new ListDividerDecoration(mActivity,
				LinearLayoutManager.VERTICAL, AppUtils.dpToPx(mActivity, 0.5f),
				getResources().getColor(R.color.divider_color_home),
				AppUtils.dpToPx(mActivity, 16f)));

		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onTaskBack(short taskType) {
		short fc = BaseHttpTask.getResultCode(taskType);
		switch (BaseHttpTask.getTaskId(taskType)) {
		case 1:

			// The spinner stops whatever the outcome; a null historyTask means nothing is pending,
			// so the reply is dropped.
			refreshLayout.setRefreshing(false);
			if (historyTask == null) {
				return;
			}
			switch (fc) {
			case 0:
				// A null list on page 1 shows the empty view; on a later page nothing changes. A
				// non-empty list is appended and page advances: page 1 with 10 rows makes the next
				// request page 2. An empty list leaves page unchanged and shows the server
				// message.
				if (historyTask.historyList == null) {
					if (page == 1) {
						historyAdapter.clear();
						listHelper.showEmpty(true);
					}
				} else {
					if (historyTask.historyList.size() > 0) {
						historyList.addAll(historyTask.historyList);
						historyAdapter.notifyDataSetChanged();
						listHelper.showEmpty(false);
						page++;
					} else {
						toast(historyTask.message);
					}
				}
				break;
			case 4096:
				toast(historyTask.message);
				break;
			case 8192:
				// Logs the user out locally before notifying; listener may be null.
				User.me().logout(mActivity);
				toast(R.string.gen_logout);
				if (listener != null) {
					listener.onLogout();
				}
				break;
			case 16384:
				toast(R.string.gen_network_error);
				break;
			}
			// Cleared after every result, so a repeated reply is dropped by the null check above.
			historyTask = null;
			break;

		case 4:
			hideProgressDialog();
			if (fc != 0) {
				toast(R.string.gen_network_error);
				break;
			}
			// Passes the returned questions, with this fragment, to setQuestionsAndNotify.
			TikuSession.getInstance().setQuestionsAndNotify(
					enterPaperTask.questions, this);

			break;
		case 8:
			hideProgressDialog();
			if (fc != 0) {
				toast(R.string.gen_network_error);
				break;
			}
			TikuSession.getInstance().setQuestionsAndNotify(
					mockPaperTask.questions, this);
			break;

		case 16:
			hideProgressDialog();
			// TestReportRequest is a plain BaseTask: fc is always 0, its own status tells.
			if (startPaperTask.status != 100) {
				toast(R.string.gen_network_error);
				break;
			}
			// Stores the full and wrong question lists, then hands off with pendingCode 106
			// through UI event 5.
			TikuSession.getInstance().sheetQuestions = startPaperTask.allQuestions;
			TikuSession.getInstance().wrongQuestions = startPaperTask.wrongQuestions;
			TikuSession.pendingCode = 106;
			sendUIEvent((short) 5);
			break;

		default:
			break;
		}
	}

	@Override
	public void update(short command, Object... args) {
		// args[0] must be an ExerciseHistoryNew. Command 3 starts a paper, 2 and 4 open one, and
		// others are ignored.
		ExerciseHistoryNew data = (ExerciseHistoryNew) args[0];
		switch (command) {
		case 3:
			startPaper(data);
			break;
		case 2:
		case 4:
			openPaper(data);
			break;
		default:
			break;
		}
	}
}
