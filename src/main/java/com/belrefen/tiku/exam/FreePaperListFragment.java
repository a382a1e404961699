/*
 * Lists the user's free combo papers in pages of 20 and opens the one the user picks. loadPapers
 * starts a PaperListTask, and onTaskBack either replaces the list (page 1) or appends later pages,
 * switching the refresh direction once an empty page arrives. Items from HistoryPaperAdapter come
 * back through update, which either hands off through TikuSession or starts an export or repeat
 * request (task 101 or 103). The shared needRefresh flag, raised here and by
 * ComboPaperCreateFragment, makes onResume reload from page 1.
 */
package com.belrefen.tiku.exam;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.HistoryPaperAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Paper;
import com.belrefen.tiku.request.PaperExportRequest;
import com.belrefen.tiku.request.PaperListTask;
import com.belrefen.tiku.request.RepeatExamRequest;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * List of free combo papers.
 */
public class FreePaperListFragment extends BaseFragment2 implements
		SwipeRefreshLayout.OnRefreshActionListener, BackListener,
		UIEventListener {

	private ListView listView;
	private EmptyViewCtrl listHelper;
	private SwipeRefreshLayout refreshLayout;
	private TextView createButton;
	private HistoryPaperAdapter adapter;

	private PaperListTask listTask;
	/**
	 * Next page to request; reset to 1 on pull-down or when needRefresh is consumed.
	 */
	private int page = 1;
	private PaperExportRequest freePaperTask;
	private RepeatExamRequest freeComboTask;

	private void loadPapers() {
		refreshLayout.autoRefresh(mActivity);
		// Requests 20 papers per page under task code 100. A load still running is dropped first,
		// or two page-1 replies (onInit, then onResume after a new paper) would list it twice.
		AppUtils.cancelTask(listTask);
		listTask = new PaperListTask(this, (short) 100, 20, page);
		listTask.start();
	}

	/**
	 * 4096 shows the server message; 8192 shows a logout notice and posts UI event 100; any other
	 * code is reported as a network error.
	 */
	private void showError(String msg, int status_code) {
		switch (status_code) {
		case 4096:
			toast(msg);
			break;
		case 8192:
			toast(R.string.gen_logout);
			sendUIEvent((short) 100);
			break;
		default:
			toast(R.string.gen_network_error);
			break;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout bgaRefreshLayout, int state) {
		// State 1 restarts at page 1; any other state loads the next page.
		if (1 == state) {
			page = 1;
		}

		loadPapers();
	}

	@Override
	protected int getBody() {
		return R.layout.tk_fm_free_combo_paper;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.tk_free_combo_paper_btn) {
			// The create button hands off with pendingCode 161 through UI event 5.
			TikuSession.pendingCode = 161;
			sendUIEvent((short) 5);
		} else if (id == R.id.gen_btn_topleft) {
			finish();
		}
	}

	@Override
	public void onInit() {
		setTitle(R.string.tk_free_combo_paper);
		addBackImage();

		UmengStats.reportSimpleEvent(mActivity, "tkFree");

		listHelper = new EmptyViewCtrl();
		listHelper.init(root);

		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setOnRefreshListener(this);

		listView = listHelper.getListView();
		adapter = new HistoryPaperAdapter();
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		createButton = (TextView) root
				.findViewById(R.id.tk_free_combo_paper_btn);
		createButton.setOnClickListener(this);
		createButton.setBackgroundResource(R.drawable.gen_maincolor_gradient);

		loadPapers();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (TikuSession.getInstance().needRefresh) {
			// The flag is cleared before reloading, so one change triggers one page-1 load.
			TikuSession.getInstance().needRefresh = false;
			page = 1;
			loadPapers();
		}
	}

	@Override
	public void onTaskBack(short command) {

		short fc = BaseHttpTask.getResultCode(command);
		String msg;
		switch (BaseHttpTask.getTaskId(command)) {

		case 100:
			refreshLayout.setRefreshing(false);
			switch (fc) {
			case 0:
				// A non-empty page replaces the rows on page 1, is appended on later pages, and
				// advances page: after pages 1 and 2 both return rows, the next load asks for page
				// 3. An empty or null list sets direction 1 and leaves page as it is.
				if (listTask.papers != null && listTask.papers.size() > 0) {
					if (page == 1) {
						listHelper.showEmpty(false);
						adapter.replaceAll(listTask.papers);
					} else {
						adapter.addAll(listTask.papers);
					}
					page++;
					refreshLayout.setDirection(0);
				} else {
					refreshLayout.setDirection(1);
				}
				// Returns at once instead of breaking; nothing else follows the outer switch for
				// this case.
				return;
			case 4096:
				// On page 1, a 4096 reply empties the list and shows the no-paper view before the
				// message toast.
				if (page == 1) {
					adapter.clear();
					listHelper.setEmptyContent(R.drawable.empty, "未创建智能组卷");
					listHelper.showEmpty(true);
				}
				toast(listTask.message);
				break;
			default:
				msg = listTask.message;
				showError(msg, fc);
				break;
			}
			break;
		case 101:
			hideProgressDialog();
			switch (fc) {
			case 0:
				// Export and repeat replies both set countVal 20 and pass the returned questions
				// to the session.
				TikuSession.getInstance().countVal = 20;
				TikuSession.getInstance().setQuestionsAndNotify(
						freePaperTask.questions, this);
				break;

			default:
				msg = freePaperTask.message;
				showError(msg, fc);
				break;
			}
			break;
		case 103:
			hideProgressDialog();
			switch (fc) {
			case 0:
				TikuSession.getInstance().countVal = 20;
				TikuSession.getInstance().setQuestionsAndNotify(
						freeComboTask.questions, this);
				break;

			default:
				msg = freeComboTask.message;
				showError(msg, fc);
				break;
			}
			break;
		}
	}

	@Override
	public void update(short command, Object... args) {
		// Ignores the call unless exactly one Paper is passed.
		if (null == args || args.length != 1 || !(args[0] instanceof Paper)) {
			return;
		}

		Paper paper = (Paper) args[0];

		switch (command) {

		case 2:
			// Command 2 needs no request: it stores the paper's id and title with countVal 2 and
			// hands off with pendingCode 7.
			TikuSession.getInstance().countVal = 2;
			TikuSession.getInstance().pdId = paper.getId();
			TikuSession.getInstance().paperTitle = paper.getTitle();
			TikuSession.pendingCode = 7;
			sendUIEvent((short) 5);
			break;
		case 1:
			showProgressDialog();
			// Command 1 exports the paper with a second id of 0; the reply arrives as task 101.
			freePaperTask = new PaperExportRequest(this, (short) 101,
					paper.getId(), 0);
			freePaperTask.start();
			break;
		case 3:
			showProgressDialog();
			freeComboTask = new RepeatExamRequest(this, (short) 103,
					paper.getId());
			freeComboTask.start();
			// Command 3 also raises needRefresh, so the list reloads from page 1 on the next
			// resume.
			TikuSession.getInstance().needRefresh = true;
			break;
		default:
			break;
		}
	}

}
