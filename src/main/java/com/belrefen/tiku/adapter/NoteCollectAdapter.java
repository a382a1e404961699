/*
 * Lists notes in a RecyclerView, showing content, time, a "mine" marker and a follow count that
 * toggles collection. A click starts a CollectNoteTask with this adapter as its callback.
 * onTaskBack then updates the note and the clicked view. Click state is kept in fields, so only
 * the most recent click's task, view and dialog are tracked.
 */
package com.belrefen.tiku.adapter;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.request.CollectNoteTask;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * 笔记adapter
 * 
 */
public class NoteCollectAdapter extends BaseRecyclerAdapter<Note> implements BackListener {

	/**
	 * Only holds the note most recently bound; the click handler reads its note from the list
	 * instead.
	 */
	private Note currentNote;
	private CollectNoteTask collectTask;
	private TextView collectView;
	private ProgressDialog progressDialog;

	public NoteCollectAdapter(UIEventListener listener, List<Note> list, int layoutResId) {
		super(listener, list, layoutResId);
	}

	@Override
	protected void bindItem(final ItemViewHolder holder, final int position, final List<Note> items) {
		currentNote = items.get(position);
		holder.setText(R.id.tv_title, currentNote.getContent());
		StringBuilder builder = new StringBuilder(AppUtils.formatTime(currentNote.getRegdate()));
		if (currentNote.isMine()) {
			builder.append(" 我的");
		}
		holder.setText(R.id.tv_time, builder.toString());
		// The follow counter is hidden for notes that are not public.
		holder.getView(R.id.tv_like_status).setVisibility(currentNote.isPub() ? View.VISIBLE : View.GONE);
		holder.setText(R.id.tv_like_status, String.valueOf(currentNote.getFollows()));
		holder.getView(R.id.tv_like_status).setSelected(currentNote.isCollected());
		holder.getView(R.id.tv_like_status).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the note up when the click happens, using the position captured at bind
				// time.
				Note note = items.get(position);
				collectView = (TextView) v;
				boolean isCollect = !note.isCollected();
				progressDialog = ProgressDialog.show(context, "", "加载中");
				// Disabled until onTaskBack re-enables it, which blocks repeat clicks while the
				// request runs.
				collectView.setEnabled(false);
				// Tag 1 is the value onTaskBack switches on to handle this request.
				collectTask = new CollectNoteTask(NoteCollectAdapter.this, (short) 1, note.getItemId(), note.getStudentId(), note.getNoteId(), isCollect, note);
				collectTask.start();
			}
		});
	}

	@Override
	public void onTaskBack(short tag) {
		switch (tag) {
		case 1:
			progressDialog.dismiss();
			Note note = collectTask.getNote();
			if (collectTask == null || collectView == null || note == null) {
				return;
			}
			boolean isCollected = note.isCollected();
			int follow = note.getFollows();
			// The note's collected flag and count change only when status is 100. Example: a note
			// not yet collected with 5 follows becomes collected with 6, and a collected note with
			// 5 drops to 4.
			if (collectTask.status == 100) {
				isCollected = !isCollected;
				if (isCollected) {
					follow++;
				} else {
					follow--;
				}
				note.setCollected(isCollected);
				note.setFollows(follow);
			}
			// Runs for any status, so the view is always re-synced to the note and re-enabled.
			collectView.setText(String.valueOf(follow));
			collectView.setSelected(isCollected);
			collectView.setEnabled(true);
			break;
		}
	}
}
