/*
 * Lists question groups keyed by an integer, one SubmitListItemView row per key. Rows always show
 * answers and treat unanswered questions as wrong. The constructor copies answerMap into
 * orderedMap and moves keys 6 and then 5 to the end. getView maps a row position to a key through
 * that order and binds the group stored under the key.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.SubmitListItemView;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 交卷顶级adapter（list）
 * 
 */
public class SubmitListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Source map; it supplies the row count, getItem, and the lists bound into rows.
	 */
	private ArrayMap<Integer, List<Question>> answerMap;
	/**
	 * Holds the same lists as answerMap, reordered to fix which key each row position shows.
	 */
	private LinkedHashMap<Integer, List<Question>> orderedMap;
	private UIEventListener listener;

	public SubmitListAdapter(Context context, ArrayMap<Integer, List<Question>> map, UIEventListener listener) {
		inflater = LayoutInflater.from(context);
		answerMap = map;
		orderedMap = new LinkedHashMap<Integer, List<Question>>();
		orderedMap.putAll(answerMap);
		// Removing and putting again moves a key to the end of the LinkedHashMap. Example:
		// iteration order 1,2,5,6 becomes 1,2,6,5, so group 5 is last.
		List<Question> list = orderedMap.get(6);
		if (list != null) {
			orderedMap.remove(6);
			orderedMap.put(6, list);
		}
		list = orderedMap.get(5);
		if (list != null) {
			orderedMap.remove(5);
			orderedMap.put(5, list);
		}
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return answerMap == null ? 0 : answerMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes answerMap's own key order, not orderedMap's.
		return answerMap == null ? null : answerMap.get(answerMap.keyAt(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tk_item_submit_list, parent, false);
		}
		SubmitListItemView v = (SubmitListItemView) convertView;
		v.setUIEventListener(listener);
		v.setShowAnswer(true);
		v.setUndoAsWrong(true);
		// Walks orderedMap's keys up to the position-th one. With order 1,2,6,5, position 2 gives
		// key 6. If position is out of range, the last key is used.
		int questionKey = 1;
		int i = 0;
		for (Integer integer : orderedMap.keySet()) {
			questionKey = integer;
			if (i == position) {
				break;
			}
			i++;
		}
		v.bindQuestions(answerMap.get(questionKey), questionKey);
		return convertView;
	}

}
