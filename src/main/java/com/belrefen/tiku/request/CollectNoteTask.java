/*
 * Sends a collect or uncollect action for one note on a question. The note is identified by item,
 * friend and note ids, plus the user's project and subject. The reply's status and ret become
 * public fields. The second constructor also keeps a Note, which getNote hands back untouched so
 * the listener can tell which note the answer belongs to.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.tiku.model.Note;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 收藏 笔记
 * 
 */
public class CollectNoteTask extends BaseTask {

	private int itemId;

	private int friendId;

	private int noteId;

	public String message;

	public int status;

	/**
	 * Chooses the status parameter: true sends "0" and false sends "1".
	 */
	private boolean collectFlag;

	private Note note;

	public CollectNoteTask(BackListener listener, short reqCode, int itemId, int friendId, int noteId, boolean collectFlag) {
		super(listener, reqCode);
		this.itemId = itemId;
		this.friendId = friendId;
		this.noteId = noteId;
		this.collectFlag = collectFlag;
		url = TikuKeys.noteUrl;
	}

	/**
	 * Same as the first constructor, but it also keeps the note for getNote. When the first
	 * constructor is used, getNote returns null.
	 */
	public CollectNoteTask(BackListener listener, short reqCode, int itemId, int friendId, int noteId, boolean collectFlag,
			Note note) {
		super(listener, reqCode);
		this.itemId = itemId;
		this.friendId = friendId;
		this.noteId = noteId;
		this.collectFlag = collectFlag;
		this.note = note;
		url = TikuKeys.noteUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("project_id", User.me().getProjectId());
		params.put("subject_id", User.me().getSubjectId());
		params.put("item_id", itemId + "");
		params.put("friend_id", friendId + "");
		params.put("note_id", noteId + "");
		params.put("status", collectFlag ? "0" : "1");
		TikuKeys.fillFundParams(params, "collect");
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// optInt gives 0 when status is missing, so a missing status cannot be told apart from a
		// real 0.
		status = obj.optInt("status");
		message = obj.optString("ret");
	}

	/**
	 * @return the note
	 */
	public Note getNote() {
		// Returns the note passed to the constructor, unchanged by parsing.
		return note;
	}

}
