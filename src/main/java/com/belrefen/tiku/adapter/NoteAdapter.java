/*
 * Binds each Note to a tk_item_note row and gives every row the shared UI event listener.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.view.NoteItemView;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

public class NoteAdapter extends BaseListAdapter<Note> {
	private UIEventListener listener;

	public NoteAdapter(List<Note> list, UIEventListener listener) {
		super(list);
		this.listener = listener;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.tk_item_note;
	}

	@Override
	protected void bindView(View v, int position) {
		// The layout root must be a NoteItemView, or this cast throws.
		NoteItemView view = (NoteItemView) v;
		view.setUIEventListener(listener);
		view.setData(items.get(position), position);
	}

}
