/*
 * Shows the title of one tag of the session's current question, chosen by the static index that
 * showTag sets before sending UI event 104. The similar button requests questions sharing that tag
 * (task type 100). On results it stores them in TikuSession and sends event 130, which the opening
 * screen can handle. Closing through canBack clears pendingSync and cancels the pending request.
 */
package com.belrefen.tiku.exam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.LikeItemRequest;
import com.belrefen.util.http.BackListener;

import java.util.List;

/**
 * 标签详情
 */
public class TagDetailFragment extends BaseFragment implements
		View.OnClickListener, BackListener {

	/**
	 * Static so showTag can set it before this fragment is created; onInit reads it and clamps it
	 * to the tag list.
	 */
	private static int selectedTagIndex;

	private TextView titleText;
	private ImageView closeBtn;
	private List<Question.Tag> tags;
	private Question question;
	private LikeItemRequest similarTask;

	public static final void showTag(BaseFragment temp, int index) {
		selectedTagIndex = index;
		temp.sendUIEvent((short) 104);
	}

	@Override
	public boolean canBack() {
		TikuSession.pendingSync = false;
		AppUtils.cancelAll(new Object[] { this.similarTask });
		return super.canBack();
	}

	@Override
	protected int getBody() {
		return R.layout.tk_fm_tag_display;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.tk_tag_close == id) {
			if (canBack()) {
				finish();
			}
			return;
		} else if (R.id.tk_tag_container == id) {
			if (canBack()) {
				finish();
			}
			return;
		} else if (R.id.tk_tag_smilar_btn == id) {
			showProgressDialog();
			// 根据标签id和录题id获取相似试题
			Question.Tag tag = tags.get(selectedTagIndex);
			similarTask = new LikeItemRequest(this, (short) 100,
					this.question.getItemId(), tag.getId());
			similarTask.start();
		}
	}

	@Override
	public void onInit() {
		// 1.获取录题器
		question = TikuSession.getInstance().question;
		if (question == null) {
			return;
		}
		// 2.获取标签列表
		tags = question.getTags();
		if ((tags == null) || (tags.size() == 0)) {
			return;
		}
		// 3.对传递的下标合法性校验
		if ((selectedTagIndex < 0) || (selectedTagIndex >= tags.size())) {
			selectedTagIndex = 0;
		}

		titleText = ((TextView) root.findViewById(R.id.tk_tag_title));
		closeBtn = ((ImageView) root.findViewById(R.id.tk_tag_close));
		closeBtn.setOnClickListener(this);
		root.findViewById(R.id.tk_tag_container).setOnClickListener(this);
		root.findViewById(R.id.tk_tag_smilar_btn).setOnClickListener(this);

		// 4.展示标签内容
		titleText.setText(tags.get(selectedTagIndex).getTitle());
	}

	@Override
	public void onTaskBack(short taskType) {
		if (taskType == 100) {
			hideProgressDialog();
			if ((this.similarTask.items != null)
					&& (this.similarTask.items.size() > 0)) {
				// 刷新当前题目
				TikuSession.getInstance().releaseCurrent();
				TikuSession.pendingSync = true;
				TikuSession.getInstance().statusCode = 133;
				TikuSession.getInstance().countVal = -1;
				TikuSession.getInstance().questions = this.similarTask.items;
				sendUIEvent((short) 130);
				return;
			}
			if ((this.similarTask.status == 104)
					|| (this.similarTask.status == 105)) {
				toast(R.string.gen_logout);
				sendUIEvent((short) 100);
			} else {
				toast(this.similarTask.message);
			}
		}
	}
}
