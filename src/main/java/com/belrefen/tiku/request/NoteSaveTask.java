/*
 * Creates or edits a note on a question. The caller passes the existing Note to edit it, or null
 * to create one. After a status-100 reply, an existing note is updated in place, or a new Note is
 * built from local data and the returned note id. Either way, the result is left in the public
 * note field.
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
 * 更新笔记
 * 
 */
public class NoteSaveTask extends BaseTask {

	private boolean isPublic;
	private int itemId;
	private String content;
	private int noteId;
	public Note note;

	public int status;
	public String message;

	public NoteSaveTask(BackListener lis, short reqCode, boolean isPublic, String content, int itemId, Note note) {
		super(lis, reqCode);
		this.isPublic = isPublic;
		this.content = content;
		this.itemId = itemId;
		this.note = note;
		// 0 stands for a new note when none is given, and this value is sent as the type
		// parameter.
		noteId = note == null ? 0 : note.getNoteId();
		url = TikuKeys.noteUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("project_id", User.me().getProjectId());
		params.put("subject_id", User.me().getSubjectId());
		params.put("item_id", "" + itemId);
		params.put("type", "" + noteId);
		// A public note sends isself "0" and a private one sends "1", the same meaning
		// NoteListTask reads back.
		params.put("isself", isPublic ? "0" : "1");
		params.put("content", content);
		TikuKeys.fillFundParams(params, "noteHandle");
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		status = jo.optInt("status");
		message = jo.optString("ret");
		// Only status 100 touches the note; any other status leaves it as it was passed, which may
		// be null.
		if (status == 100) {
			// Success
			int noteId = jo.optJSONObject("data").optInt("note_id");
			// New note: its fields come from the request and the logged-in user, and it starts
			// with no follows, not collected and marked as the user's own.
			if (note == null) {
				note = new Note();
				User user = User.me();
				note.setNoteId(noteId);
				note.setPub(isPublic);
				note.setItemId(itemId);
				note.setCollected(false);
				note.setContent(content);
				note.setFollows(0);
				note.setMine(true);
				note.setNickName(user.getNickname());
				note.setStudentId(user.getStudentId());
				note.setAvatar(user.getImg());
				// regdate is kept in seconds since the epoch, hence the division by 1000.
				note.setRegdate(System.currentTimeMillis() / 1000);
			} else {
				// Edit: the caller's Note object itself is changed, so any list holding it shows
				// the new content and visibility without a reload.
				note.setContent(content);
				note.setPub(isPublic);
			}
		}
	}

}
