/*
 * Question-bank home screen. onInit binds the statistics views and entry buttons, then starts a
 * TikuIndexRequest tagged 1001. onTaskBack refreshes the statistics only when the callback carries
 * that id and result code 0. Each entry click reports an analytics event and forwards a command
 * number to mUIListener, except the top-right button, which opens the chat directly. refresh shows
 * accuracy as a percentage and shows answered count and study minutes with one thousands
 * separator.
 */
package com.belrefen.tiku.exam;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.TikuIndexBean;
import com.belrefen.tiku.request.TikuIndexRequest;
import com.belrefen.util.http.BackListener;
import com.xiaoneng.chat.ChatHelper;

import java.util.Locale;

/**
 * 全真题库首页
 */
public class TikuIndexFragment extends BaseFragment implements View.OnClickListener, BackListener {
	private TextView percentText;
	private TextView doNumText;
	private TextView timeText;
	private TextView timeStrText;

	@Override
	protected int getBody() {
		return R.layout.tiku_index_layout;
	}

	private TikuIndexRequest mRequest;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finish();
		} else if (id == R.id.tiku_index_tv_history) {
			UmengStats.reportSimpleEvent(mActivity, "error_flavor_note_page");
			mUIListener.update((short) 1041);
		} else if (id == R.id.tiku_index_tv_note) {
			UmengStats.reportSimpleEvent(mActivity, "exercise_history_page");
			mUIListener.update((short) 1042);
		} else if (id == R.id.tiku_index_tv_topright) {
			ChatHelper.startChat(getActivity(), "Android_全真题库");
			AppUmengStats.reportEventWithType(mActivity, "XiaoNeng", "tiku_index_top_right_ask");
		} else if (id == R.id.tv_today_mission) {
			UmengStats.reportSimpleEvent(mActivity, "today_mission_page");
			mUIListener.update((short) 1047);
		} else if (id == R.id.tv_chapter_exercise) {
			UmengStats.reportSimpleEvent(mActivity, "chapter_exercise_page");
			mUIListener.update((short) 1043);
		} else if (id == R.id.tv_intelligent_paper) {
			UmengStats.reportSimpleEvent(mActivity, "intelligent_paper_page");
			mUIListener.update((short) 1044);
		} else if (id == R.id.tv_simulate_paper) {
			UmengStats.reportSimpleEvent(mActivity, "simulator_paper_page");
			mUIListener.update((short) 1045);
		} else if (id == R.id.tv_exam_exercise) {
			UmengStats.reportSimpleEvent(mActivity, "exam_paper_page");
			mUIListener.update((short) 1046);
		} else if (id == R.id.gif_ask) {
			// The chat source is set on ChatHelper before command 107 is sent, because this path
			// does not start the chat itself.
			ChatHelper.source = "Android_全真题库";
			mUIListener.update((short) 107);
		}
	}

	@Override
	public void onInit() {
		StatusBarUtil.setStatusBarMode(mActivity, true);
		UmengStats.reportSimpleEvent(mActivity, "tikuIndex");
		percentText = (TextView) root.findViewById(R.id.tiku_index_tv_percent);
		doNumText = (TextView) root.findViewById(R.id.tiku_index_tv_do_num);
		timeText = (TextView) root.findViewById(R.id.tiku_index_tv_do_time);
		timeStrText = (TextView) root.findViewById(R.id.tiku_index_tv_do_time_str);
		String timeTick = getResources().getString(R.string.tk_index_do_question_time_str);
		SpannableStringBuilder ssb = new SpannableStringBuilder(timeTick);
		// Shrinks everything from character 6 to the end to 10 dp. The string must have at least 6
		// characters or setSpan throws.
		ssb.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(mActivity, 10.0F)), 6,
				ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		timeStrText.setText(ssb);
		root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		root.findViewById(R.id.tiku_index_tv_topright).setOnClickListener(this);
		root.findViewById(R.id.tiku_index_tv_history).setOnClickListener(this);
		root.findViewById(R.id.tiku_index_tv_note).setOnClickListener(this);
		root.findViewById(R.id.tv_chapter_exercise).setOnClickListener(this);
		root.findViewById(R.id.tv_today_mission).setOnClickListener(this);
		root.findViewById(R.id.tv_intelligent_paper).setOnClickListener(this);
		root.findViewById(R.id.tv_simulate_paper).setOnClickListener(this);
		root.findViewById(R.id.tv_exam_exercise).setOnClickListener(this);
		root.findViewById(R.id.gif_ask).setOnClickListener(this);
		mRequest = new TikuIndexRequest(this, (short) 1001);
		mRequest.start();
	}

	@Override
	public void onTaskBack(short type) {
		// The callback value packs a result code and a task id, which the BaseHttpTask helpers
		// split apart.
		short status = BaseHttpTask.getResultCode(type);
		int hashCode = BaseHttpTask.getTaskId(type);
		if (hashCode != 1001) {
			return;
		}
		if (status != 0) {
			return;
		}
		refresh();
	}

	private void refresh() {
		TikuIndexBean bean = mRequest.getIndexBean();
		// Does nothing until the request has produced a bean.
		if(bean==null)return;
		StringBuilder sb = new StringBuilder();
		sb.append(bean.getAccuracy());
		sb.append("%");
		percentText.setText(sb);
		int doNum=bean.getItem_num();
		// Groups thousands by hand: 12345 gives thousands 12 and remainder 345, shown as "12,345".
		// 1005 gives "1,005" because %03d pads the remainder, and 999 gives "999". Only one comma
		// is inserted, so 1234567 becomes "1234,567".
		int thousands = doNum / 1000;
		// 有千位时余数补足三位
		String doNumStr = thousands > 0 ? String.format(Locale.US, "%03d", doNum % 1000) : String.valueOf(doNum % 1000);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (thousands > 0) {
			ssb.append(thousands + ",");
		}
		ssb.append(doNumStr);
		doNumText.setText(ssb);
		
		// study_time is parsed as an integer, and a non-numeric value throws
		// NumberFormatException. Integer division by 60 truncates, so "3725" becomes 62.
		int doTime = Integer.valueOf(bean.getStudy_time())/60;
		int timeThousands = doTime / 1000;
		String doTimeStr = timeThousands > 0 ? String.format(Locale.US, "%03d", doTime % 1000) : String.valueOf(doTime % 1000);
		ssb = new SpannableStringBuilder();
		if (timeThousands > 0) {
			ssb.append(timeThousands + ",");
		}
		ssb.append(doTimeStr);
		timeText.setText(ssb);
	}
}
