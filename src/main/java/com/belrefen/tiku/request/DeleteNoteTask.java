/*
 * Asks the server to delete a note on a question. It sends the same set of ids as the collect
 * request, under the action name deleteNote. The reply's status and ret are copied into public
 * fields for the listener to read.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 删除笔记
 * 
 */
public class DeleteNoteTask extends BaseTask {

	private int itemId;

	private int friendId;

	private int noteId;
	public String message;
	public int status;

	/**
	 * Holds the constructor argument p. true sends status "0" and false sends "1".
	 */
	private boolean flag;

	public DeleteNoteTask(BackListener lis, short reqCode, int itemId, int friendId, int noteId, boolean p) {
		super(lis, reqCode);
		this.itemId = itemId;
		this.friendId = friendId;
		this.noteId = noteId;
		flag = p;
		url = TikuKeys.noteUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("project_id", User.me().getProjectId());
		params.put("subject_id", User.me().getSubjectId());
		params.put("item_id", "" + itemId);
		params.put("friend_id", friendId + "");
		params.put("note_id", noteId + "");
		params.put("status", flag ? "0" : "1");
		TikuKeys.fillFundParams(params, "deleteNote");
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// A missing status yields 0 and a missing ret yields an empty string, so neither makes
		// parsing throw.
		status = obj.optInt("status");
		message = obj.optString("ret");
	}

}
