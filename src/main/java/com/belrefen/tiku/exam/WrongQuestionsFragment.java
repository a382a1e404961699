package com.belrefen.tiku.exam;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;

/**
 * The lint check is suppressed because the fragment takes a constructor argument; a fragment
 * recreated by the system uses the empty constructor and gets the type back from its arguments.
 */
@SuppressLint("ValidFragment")
public class WrongQuestionsFragment extends QuestionTypeFragment implements View.OnClickListener {

	public WrongQuestionsFragment() {
	}

	public WrongQuestionsFragment(int type) {
		super(type);
	}

	@Override
	protected int getBody() {
		return R.layout.tk_fm_wrong_questions;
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
		RelativeLayout titleLayout = (RelativeLayout) root.findViewById(R.id.titleLayout);
		// From KitKat on, the title bar is made taller by the status bar height and padded by the
		// same amount so its content sits below the status bar. The cast requires the title bar's
		// parent to be a LinearLayout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lp;
			layoutParams.height = (int) getResources().getDimension(R.dimen.gen_height_titlebar) + getStatusBarHeight();
			titleLayout.setLayoutParams(layoutParams);
			titleLayout.setPadding(0, getStatusBarHeight(), 0, 0);
		}

		TextView textView = (TextView) titleLayout.findViewById(R.id.titleText);
		textView.setText(R.string.tk_wq_title);
		TitleBarHelper.addLeftButton(getActivity(), titleLayout, R.drawable.back).setOnClickListener(this);
	}

	@Override
	public void onClose() {
		super.onClose();
		// Ends the wrong-book mode this list set for the questions it opened, as RecordFragment
		// does, so later practice is not taken for the wrong book.
		DoQuestionFragment.wrongMode = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// flagPublic is cleared before reload so that the reload happens once per set.
		if (TikuSession.getInstance().flagPublic) {
			TikuSession.getInstance().flagPublic = false;
			reload();
		}
	}

}
