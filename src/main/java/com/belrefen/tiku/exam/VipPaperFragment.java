/*
 * Lists paid papers for the user's current subject, with pull-to-refresh paging and a pay-detail
 * panel. loadVipPapers starts the list task 150 ms after it is called. The callbacks for task id
 * 2305 drive the refresh spinner, empty view and adapter. Tapping a row stores the paper in the
 * alternate session and starts a PaperDetailTask. Its BackListener result, matched by requestCode,
 * fills and shows the panel. onResume reloads from page 1 when the session asks for it or the
 * subject has changed.
 */
package com.belrefen.tiku.exam;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.RoundedCornerTransform;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.adapter.VipPaperAdapter;
import com.belrefen.tiku.model.PaperDetail;
import com.belrefen.tiku.model.VipPaper;
import com.belrefen.tiku.request.ChargePaperRequest;
import com.belrefen.tiku.request.PaperDetailTask;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;

public final class VipPaperFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshActionListener, TaskLauncher.TaskListener,
		BackListener, CategoryListener {

	/**
	 * Sets the final requestCode that tags PaperDetailTask, so onTaskBack can pick out its result.
	 */
	public VipPaperFragment() {
		requestCode = 8192;
	}

	private final short requestCode;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private EmptyViewCtrl listHelper;
	private TaskLauncher dataManager;
	private ChargePaperRequest vipListTask;
	private VipPaperAdapter adapter;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by a direction-1 refresh or a reload,
	 * and grows by one after each successful load.
	 */
	private int pageIndex = 1;

	private static final int[] topLeftIds = { R.id.gen_btn_topleft };

	private RelativeLayout titleLayout;
	private TextView subjectNameView;
	private int subjectId;

	private void showSubjectName() {
		subjectNameView.setText(User.me().getSubjectName());
	}

	@Override
	protected final int getBody() {
		return R.layout.tk_fm_vip;
	}

	private View payDetailView;
	private TextView titleView;
	private TextView priceView;
	private TextView paperNameView;
	private ImageView coverImage;

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finish();
		} else if (id == R.id.gen_btn_topright) {
			sendUIEvent((short) 105);
		} else if (id == R.id.imgBtn_cancel) {
			payDetailView.setVisibility(View.GONE);
		} else if (id == R.id.btn_pay) {
			// Paying needs a login: a logged-in user sends event 103 and the panel closes, anyone
			// else gets event 100.
			if (User.me().isLogin()) {
				sendUIEvent((short) 103);
				payDetailView.setVisibility(View.GONE);
			} else {
				sendUIEvent((short) 100);
			}
		}
	}

	private PaperDetailTask paperDetailTask;

	@Override
	public final void onClose() {
		AppUtils.cancelAll(vipListTask, paperDetailTask);
	}

	@Override
	public final void onInit() {
		payDetailView = root.findViewById(R.id.rl_pay_detail);
		paperNameView = (TextView) root.findViewById(R.id.tv_paper_name);
		titleView = (TextView) root.findViewById(R.id.tv_title);
		priceView = (TextView) root.findViewById(R.id.tv_price);
		coverImage = (ImageView) root.findViewById(R.id.img_pic);
		payDetailView.setOnClickListener(this);
		payDetailView.setVisibility(View.GONE);
		root.findViewById(R.id.btn_pay).setOnClickListener(this);
		root.findViewById(R.id.imgBtn_cancel).setOnClickListener(this);
		root.findViewById(R.id.rl_detail_content).setOnClickListener(this);

		listHelper = new EmptyViewCtrl();
		listHelper.init(root);
		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setDirection(1);
		refreshLayout.setOnRefreshListener(this);
		listView = listHelper.getListView();
		listView.setOnItemClickListener(this);
		for (int i : topLeftIds) {
			root.findViewById(i).setOnClickListener(this);
		}
		dataManager = new TaskLauncher();
		titleLayout = (RelativeLayout) root.findViewById(R.id.titleLayout);
		subjectNameView = TitleBarHelper.addTitleText(mActivity, titleLayout, "");// 科目选择
		subjectNameView.setOnClickListener(this);
		// Integer.parseInt throws if the subject id is not numeric; the value is kept so onResume
		// can detect a subject change.
		subjectId = Integer.parseInt(User.me().getSubjectId());
		showSubjectName();
		loadVipPapers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		VipPaper obj = (VipPaper) parent.getItemAtPosition(position);
		TikuSession.getAlternate().vipPaper = obj;
		showProgressDialog();
		// Cancels any earlier detail request before replacing the field, since onTaskBack reads
		// whatever paperDetailTask holds.
		AppUtils.cancelTask(paperDetailTask);
		paperDetailTask = new PaperDetailTask(this, requestCode, obj.id + "");
		paperDetailTask.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean flag = TikuSession.getInstance().needRefreshVip;
		// A changed subject empties the list, updates the title and forces a reload even if the
		// session did not ask for one.
		int _subjectId = Integer.parseInt(User.me().getSubjectId());
		if (_subjectId != subjectId) {
			flag = true;
			adapter = null;
			listView.setAdapter(null);
			subjectId = _subjectId;
			showSubjectName();
		}
		if (flag) {
			TikuSession.getInstance().needRefreshVip = false;
			pageIndex = 1;
			loadVipPapers();
		}
	}

	@Override
	public void onEvent(View v, int position) {
		// Only event position 1 is handled. The view's tag must be a VipPaper; any exception, such
		// as a failed cast, is swallowed and nothing is sent.
		if (position != 1) {
			return;
		}
		try {
			VipPaper obj = (VipPaper) v.getTag();
			if (obj != null) {
				TikuSession.getInstance().mockPaperId = obj.id;
				sendUIEvent((short) 131);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTaskBack(short type) {
		if (type == requestCode) {
			// Status 100 shows the detail panel and any other status toasts the task's message;
			// the progress dialog is hidden in both cases.
			if (paperDetailTask.getStatus() == 100) {
				payDetailView.setVisibility(View.VISIBLE);
				showPaperDetail(paperDetailTask.getPaperDetail());
			} else {
				toast(paperDetailTask.getMessage());
			}
			hideProgressDialog();
		}
	}

	private void showPaperDetail(PaperDetail detail) {
		titleView.setText(String.format(getResources().getString(R.string.tk_vip_paper_title), detail.getTitleName(),
				detail.getPaperNumber()));
		// The price comes from the paper stored by onItemClick, so that must run before the detail
		// arrives.
		priceView.setText("￥" + TikuSession.getAlternate().vipPaper.price);
		paperNameView.setText(detail.getPaperName());
		VipPaper vipPaper = TikuSession.getAlternate().vipPaper;
		if (vipPaper != null) {
			// The detail's image URL is copied onto the stored paper so later screens can use it.
			vipPaper.img = detail.getImgUrl();
		}
		// The default cover is both placeholder and error image, so a missing URL still shows a
		// cover.
		Glide.with(mActivity).load(detail.getImgUrl()).transform(new RoundedCornerTransform(mActivity, 20, 3))
				.error(R.drawable.default_paper_cover).placeholder(R.drawable.default_paper_cover).into(coverImage);
	}

	private void loadVipPapers() {
		// The Handler binds to the calling thread's looper; vipListTask is only assigned when the
		// runnable runs, 150 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				vipListTask = dataManager.startReportTask(pageIndex, VipPaperFragment.this);
			}
		}, 150);
	}

	@Override
	public void onRefresh(SwipeRefreshLayout mswipeRefreshLayout, int dir) {
		// Direction 1 restarts from page 1; any other direction requests the current pageIndex,
		// the next page.
		if (dir == 1) {
			pageIndex = 1;
		}
		loadVipPapers();
	}

	@Override
	public void onTaskStart(short taskId) {
		if (taskId == 2305) {
			refreshLayout.autoRefresh(mActivity);
		}
	}

	@Override
	public void onTaskError(short taskId, int code, String message) {
		if (taskId == 2305) {
			refreshLayout.setRefreshing(false);
			listHelper.showEmpty(true);
			toast(message);
		}
	}

	@Override
	public void onTaskFinish(short taskId) {
		if (taskId == 2305) {
			refreshLayout.setRefreshing(false);
			// The adapter is rebuilt from this response's vipPapers alone rather than appended to.
			adapter = new VipPaperAdapter(vipListTask.vipPapers, this);
			listView.setAdapter(adapter);
			listHelper.showEmpty(false);
			pageIndex++;
		}
	}
}
