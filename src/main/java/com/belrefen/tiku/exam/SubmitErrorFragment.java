/*
 * Lets the user report an error in the question held in TikuSession by choosing one of six radio
 * types and typing a description. The submit tap checks both, then sends a CorrectErrorRequest
 * with task type 1. onTaskBack shows the success message and closes, or shows the request's error
 * message.
 */
package com.belrefen.tiku.exam;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.CorrectErrorRequest;
import com.belrefen.util.data.StatusBarHelper;
import com.belrefen.util.http.BackListener;

/**
 * 试题纠错
 */
public class SubmitErrorFragment extends BaseFragment2 implements
		RadioGroup.OnCheckedChangeListener, BackListener {
	// 纠错按钮
	private Button submitBtn;
	private int selectedType;
	private EditText descEdit;
	private CorrectErrorRequest submitTask;
	private Question question;
	private RadioGroup errorGroup = null;
	/**
	 * Position in this array sets the error type sent to the server: the first button is type 1,
	 * the sixth type 6.
	 */
	private int[] errorBtnIds = { R.id.tk_err_btn1, R.id.tk_err_btn2,
			R.id.tk_err_btn3, R.id.tk_err_btn4, R.id.tk_err_btn5,
			R.id.tk_err_btn6 };

	@Override
	protected int getBody() {
		return R.layout.tk_fm_submit_error;
	}

	@Override
	public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
		int i = 0;
		do {
			if (i >= this.errorBtnIds.length) {
				break;
			} else if (paramInt == this.errorBtnIds[i]) {
				break;
			}
			++i;
		} while (true);
		if (i >= 0) {
			selectedType = (i + 1);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topright) {
			AppUtils.hideSoftInput(mActivity);
			finish();
		} else if (id == R.id.tk_err_btn) {
			String text = null;
			// 0 means no radio button has been chosen yet.
			if (selectedType == 0) {
				text = getString(R.string.tk_err_sel_type);
			} else {
				String descText = descEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(descText)) {
					showProgressDialog();
					submitTask = new CorrectErrorRequest(question.getItemId(),
							question.getItemId(), selectedType, descText,
							this, (short) 1);
					submitTask.start();
				} else {
					text = getString(R.string.tk_err_input_desc);
				}
			}

			if (!TextUtils.isEmpty(text))
				toast(text);
		}
	}

	@Override
	public void onClose() {
		AppUtils.cancelTask(submitTask);
	}

	@Override
	public void onInit() {
		setTitle(getString(R.string.tk_submit_err));
		addRightText(getString(R.string.gen_cancel)).setOnClickListener(this);
		StatusBarHelper.init(mActivity);
		errorGroup = (RadioGroup) root.findViewById(R.id.tk_err_group);
		errorGroup.setOnCheckedChangeListener(this);
		descEdit = (EditText) root.findViewById(R.id.tk_err_edittext);
		submitBtn = (Button) root.findViewById(R.id.tk_err_btn);
		submitBtn.setOnClickListener(this);
		// 2.选择纠错类型
		selectedType = 0;
		// 3.获取录题器
		this.question = TikuSession.getInstance().question;
		if (question == null) {
			finish();
		}
	}

	@Override
	public void onTaskBack(short taskType) {
		if (taskType == 1) {
			hideProgressDialog();
			toast(getString(R.string.tk_se_success));
			finish();
		} else {
			hideProgressDialog();
			toast(submitTask.errorMessage);
		}
	}
}
