/*
 * Shows the stem of a comprehensive question in a QuestionWebView. The stem is rendered from the
 * intent's "tkContent" extra or, when that is empty, loaded from its "tkUrl" extra. The top-left
 * back button closes the fragment.
 */
package com.belrefen.tiku.exam;

import android.content.Intent;
import android.view.View;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.widget.QuestionWebView;

public class QuestionStemFragment extends BaseFragment2 {

	@Override
	protected int getBody() {
		return R.layout.tk_fm_question_stem;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finish();
		}
	}

	@Override
	public void onInit() {
		super.onInit();
		setTitle(R.string.tk_comprehensive_question);
		addBackImage();
		QuestionWebView webView = (QuestionWebView) root.findViewById(R.id.tk_web_question_stem);
		Intent intent = getActivity().getIntent();
		String tkContent = intent.getStringExtra("tkContent");
		// Inline content takes priority. The URL extra is used only when tkContent is null or
		// empty, and it is passed on as is.
		if (!AppUtils.isNullOrEmpty(tkContent)) {
			webView.setOptions("");
			webView.setQuestionType(6);
			webView.setContent(tkContent).refreshHtml();
		} else {
			webView.loadUrl(intent.getStringExtra("tkUrl"));
		}
	}
}
