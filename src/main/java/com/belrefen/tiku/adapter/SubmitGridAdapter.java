/*
 * Fills the answer-sheet grid with one SubmitGridItemView per question. The two display flags are
 * passed to every cell when it is bound.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.SubmitGridItemView;

import java.util.List;

/**
 * 答题卡 gridView adapter
 * 
 */
public class SubmitGridAdapter extends BaseListAdapter<Question> {
	/**
	 * Passed with showAnswer to each cell; false unless setUndoAsWrong is called.
	 */
	private boolean undoAsWrong = false;
	private boolean showAnswer;

	public SubmitGridAdapter(List<Question> list) {
		super(list);
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.tk_item_submit_grid;
	}

	@Override
	protected void bindView(View v, int position) {
		SubmitGridItemView view = (SubmitGridItemView) v;
		view.setShowAnswer(showAnswer);
		view.setUndoAsWrong(undoAsWrong);
		view.setData(items.get(position), position);
	}

	/**
	 * Both setters only store the value; cells pick it up the next time they are bound.
	 */
	public void setShowAnswer(boolean b) {
		showAnswer = b;

	}

	public void setUndoAsWrong(boolean b) {
		undoAsWrong = b;
	}
}
