/*
 * Shows a learner's ability report. On init it starts task 256, and a successful callback fills
 * the counters, a score line chart, a knowledge pie chart with two lists, and recommendations. The
 * knowledge adapter gets this fragment as its listener, and an event 1 carrying a KnowledgePoint
 * starts task 257. A successful 257 with questions loads them into the shared TikuSession and
 * sends UI event 5. Both callbacks arrive in onTaskBack, and recommendation taps and the back path
 * also write to TikuSession for the next screen to read.
 */
package com.belrefen.tiku.exam;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.ui.AscendingTextView;
import com.belrefen.common.ui.ScrollLessListView;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.RecommendAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.AbilityDetail;
import com.belrefen.tiku.model.AbilityDetail.KnowledgePoint;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.tiku.request.AbilityDetailRequest;
import com.belrefen.tiku.request.LikeItemRequest;
import com.belrefen.tiku.widget.PieChartView;
import com.belrefen.tiku.widget.PolylineChartView;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens three ways: to network callbacks (BackListener), to recommendation row taps
 * (OnItemClickListener) and to events from the knowledge adapter (UIEventListener).
 */
public class AbilityFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, BackListener, UIEventListener {

	private AscendingTextView countText;

	private AscendingTextView timeText;

	private AscendingTextView ratioText;

	private CardView doRateCard;

	private PolylineChartView lineChart;

	private PieChartView pieChart;

	private ScrollLessListView knowledgeList, pieList;

	private AbilityDetailRequest abilityTask;

	private LikeItemRequest pointTask;

	/**
	 * Set from abilityTask.detail on a successful 256 callback; showAbility reads it and runs only
	 * once it is non-null.
	 */
	private AbilityDetail detail;

	private LinearLayout emptyLayout;

	private View pieLayout;

	// 显示能力评估的内容
	private void showAbility() {
		// The practice-rate card is shown only when at least one question was done; a total of 0
		// hides it.
		doRateCard.setVisibility(detail.getTotal() > 0 ? View.VISIBLE : View.GONE);
		timeText
				.setAnimDuration(1000)
						// 设置动画播放时间
				.setTextRes(R.string.tk_ablity_time)
						// 设置字符串资源的ID
				.setTextSizePx(AppUtils.dpToPx(mActivity, 16.0F))
						// 设置字体大小
				.setHighlight(5, 6, 0xffff6060)
						// 设置字符串种类 和 颜色
				.setNumber(detail.getAnalysises().size());
		// 设置分析次数

		countText.setAnimDuration(1000).setTextRes(R.string.tk_ablity_count).setTextSizePx(AppUtils.dpToPx(mActivity, 16.0F)).setHighlight(4, 1, 0xffff6060).setNumber(detail.getTotal());
		// 设置练习数

		ratioText.setAnimDuration(1000).setNumber(detail.getAccuracy());
		// 设置正确率

		long[] dates = detail.getDates();
		float[] scores = detail.getScores();
		lineChart.setVisibility(View.VISIBLE);
		lineChart.setAnimDuration(1000).setValuesWithTimes(scores, dates);
		// 设置折线统计图
		
		if (detail.getKnowledges().isEmpty()) {
			pieLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			pieLayout.setVisibility(View.VISIBLE);
			pieChart.setAnimationDuration(1000).setDatas(detail.getKnowledgeRate());
			// 设置饼状统计图

			List<KnowledgePoint> data = detail.getKnowledges();
			// The pie legend uses a rotated order where the first entry moves to the end, so [A,
			// B, C] becomes [B, C, A].
			List<KnowledgePoint> cuts = new ArrayList<AbilityDetail.KnowledgePoint>();
			for (int i = 1; i < data.size(); i++) {
				cuts.add(data.get(i));
			}
			cuts.add(data.get(0));
			pieList.setAdapter(new GenericListAdapter<>(cuts, R.layout.tk_item_knowledge_percent)); 
			// 设置饼状统计图列表数据
			
			data.remove(0);
			GenericListAdapter<KnowledgePoint> adapter = new GenericListAdapter<AbilityDetail.KnowledgePoint>(data,
					R.layout.tk_item_knowledge);
			adapter.setListener(AbilityFragment.this);
			knowledgeList.setAdapter(adapter);
			// 设置知识树点
		}

		// Recommendations come from the same 256 response and are shown only when the request
		// produced a list.
		if (abilityTask != null && abilityTask.recommends != null) {
			RecommendAdapter adapter = new RecommendAdapter();
			adapter.addAll(abilityTask.recommends);
			ScrollLessListView listView = (ScrollLessListView) root.findViewById(R.id.tk_recommend);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// 设置推荐内容
		}
	}

	@Override
	public boolean canBack() {
		// Clears the recommendation stored by onItemClick before leaving; back is never blocked.
		TikuSession.getInstance().recommend = null;
		return true;
	}

	@Override
	protected int getBody() {
		return R.layout.tk_fm_abilitys;
	}

	@Override
	public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gen_btn_topleft) { // 返回键
            if (canBack()) {
                finish();
            }
        } else if (id == R.id.tk_analyze_weak_points) { // 分析薄弱点
            AppUmengStats.reportEventWithType(mActivity, "udest_total", "event_udesk_report");
            sendUIEvent((short) 107);
        } else if (id == R.id.tv_do_question) {   // 去做题
            sendUIEvent((short) 170);
        }
	}

	@Override
	public void onClose() {
		// pointTask stays null until an event 1 arrives, and abilityTask stays null when onInit
		// returned early offline.
		AppUtils.cancelTask(abilityTask);
		AppUtils.cancelTask(pointTask);
	}

	@Override
	public void onInit() {
		addBackImage();
		setTitle("能力评估");
		// 初始化 界面

		countText = (AscendingTextView) root.findViewById(R.id.tk_ablity_count_text);
		timeText = (AscendingTextView) root.findViewById(R.id.tk_ablity_time_text);
		ratioText = (AscendingTextView) root.findViewById(R.id.tk_ablity_ratio_text);
		doRateCard = (CardView) root.findViewById(R.id.cv_do_rate);
		lineChart = (PolylineChartView) root.findViewById(R.id.tk_ablity_line_chart);
		pieChart = (PieChartView) root.findViewById(R.id.tk_ablity_pie_chart);
		emptyLayout = (LinearLayout) root.findViewById(R.id.ll_empty_exam_point);
		pieLayout = root.findViewById(R.id.tk_ll_pie_chart);
		knowledgeList = (ScrollLessListView) root.findViewById(R.id.tk_knowledge_listview);
		pieList = (ScrollLessListView) root.findViewById(R.id.tk_lv_pie_chart);
		root.findViewById(R.id.sv).setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Offline, the screen stays unfilled, and this early return also skips wiring the two
		// buttons below.
		if (!AppUtils.isNetworkConnected(mActivity)) {
			toast("网络异常");
			return;
		}

		// The dialog is hidden in onTaskBack when the 256 result arrives, whatever its code.
		showProgressDialog();
		abilityTask = new AbilityDetailRequest(this, (short) 256);
		abilityTask.start();
		// 检测网络 并 请求网络

		root.findViewById(R.id.tk_analyze_weak_points).setOnClickListener(this);
		root.findViewById(R.id.tv_do_question).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Only Recommend rows react. The row is stored in TikuSession before the event so the
		// handler of 135 or 134 can read it, and type 3 picks 135.
		if (obj != null && obj instanceof Recommend) {
			Recommend recoments = (Recommend) obj;
			TikuSession.getInstance().recommend = recoments;
			if (recoments.getType() == 3) {
				sendUIEvent((short) 135);
			} else {
				sendUIEvent((short) 134);
			}
		}
	}

	@Override
	public void onTaskBack(short typeCode) {
		// typeCode carries both the result code and the task id, which BaseHttpTask splits. For
		// example, a 256 result with code 4096 toasts the server message, and 8192 toasts the
		// logout text and sends event 100.
		short code = BaseHttpTask.getResultCode(typeCode);
		short type = BaseHttpTask.getTaskId(typeCode);
		String info;
		switch (type) {
			case 256:
				hideProgressDialog();
				switch (code) {
					case 0:
						// Success with a null detail leaves the screen empty and shows no toast.
						detail = abilityTask.detail;
						if (detail != null)
							showAbility();
						return;
					// 4096 breaks out to the shared toast(info) at the end, using the request's
					// own message.
					case 4096:
						info = abilityTask.message;
						break;
					case 8192:
						toast(R.string.gen_logout);
						sendUIEvent((short) 100);
						return;
					default:
						toast(R.string.gen_network_error);
						return;
				}
				break;
			case 257:
				hideProgressDialog();
				switch (code) {
					case 0:
						// An empty or missing question list ends silently after the dialog is
						// hidden.
						if (pointTask.items != null && pointTask.items.size() > 0) {
							// The session is reset and filled before pendingCode and event 5, so
							// whatever handles event 5 finds the new questions, statusCode 133 and
							// countVal -1.
							TikuSession.getInstance().releaseCurrent();
							TikuSession.getInstance().statusCode = 133;
							TikuSession.getInstance().countVal = -1;
							TikuSession.getInstance().questions = pointTask.items;
							TikuSession.pendingCode = 103;
							sendUIEvent((short) 5);
						}
						return;
					case 4096:
						info = pointTask.message;
						break;
					case 8192:
						toast(R.string.gen_logout);
						sendUIEvent((short) 100);
						return;
					default:
						toast(R.string.gen_network_error);
						return;
				}
				break;
			default:
				return;
		}
		toast(info);
	}

	// 处理视图发送过来的事件
	@Override
	public void update(short eventType, Object... args) {
		switch (eventType) {
            case 1: // 分析
                KnowledgePoint knowledgePoint = (KnowledgePoint) args[0];
                showProgressDialog();
                // Kept in pointTask so onClose can cancel it and onTaskBack can read its items and
                // message.
                pointTask = new LikeItemRequest(this, (short) 257, 0, knowledgePoint.getId());
                pointTask.start();
                break;
        }
	}
}
