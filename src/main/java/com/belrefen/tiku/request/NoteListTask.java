/*
 * Loads a page of notes and fills public fields with the status, the message, the notes and, for
 * one reply form, per-type counts. The status tells which reply form arrived: 0 carries an object
 * holding type counts and a note list, and 100 carries a bare array of notes. parseNote turns each
 * note object into a Note, and uses the logged-in user's own profile for notes that user wrote.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 根据itemId 获取笔记
 * 
 */
public class NoteListTask extends BaseTask {

	/**
	 * Sent unchanged as the type parameter.
	 */
	private int type;
	/** 按考试类型 排序 */
	private boolean isSortedByStyle;
	public int itemId;
	private String apiName;
	/**
	 * Filled only when the reply status is 0; null otherwise.
	 */
	public List<QuestionType> questionTypes;
	/**
	 * Null for any status other than 0 or 100.
	 */
	public List<Note> notes;
	private int pageNum;

	public int status;
	public String message;

	public NoteListTask(BackListener listener, short reqCode, int type, int itemId, boolean isSortedByStyle, int pageNum, String apiName) {
		super(listener, reqCode);
		this.apiName = apiName;
		this.type = type;
		this.itemId = itemId;
		this.isSortedByStyle = isSortedByStyle;
		this.pageNum = pageNum;
		url = TikuKeys.noteUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("type", "" + type);
		// true sends style "0" and false sends "1".
		params.put("style", isSortedByStyle ? "0" : "1");
		params.put("item_id", "" + itemId);
		params.put("subject_id", User.me().getSubjectId());
		params.put("project_id", User.me().getProjectId());
		params.put("page_num", pageNum + "");
		TikuKeys.fillFundParams(params, apiName);
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		status = obj.optInt("status");
		message = obj.optString("ret");
		JSONObject jo = null;
		JSONArray ja = null, jsonArray = null;
		switch (status) {
		// Status 0: data holds an item_type_num array of counts and a list array of notes.
		case 0:
			// 题目笔记列表 与 笔记列表 返回数据结构不同
			JSONObject note = null;
			notes = new ArrayList<Note>();
			// data is read as text and parsed again, which works whether the server embeds an
			// object or a JSON string. The getJSONArray calls below throw if either array is
			// missing.
			jo = new JSONObject(obj.optString("data"));
			jsonArray = jo.getJSONArray("item_type_num");
			JSONObject job1 = null;
			questionTypes = new ArrayList<QuestionType>();
			for ( int i = 0; i < jsonArray.length(); i++ ) {
				job1 = jsonArray.getJSONObject(i);
				// Each entry becomes a QuestionType from its name, its num kept as text, and its
				// type.
				questionTypes.add(new QuestionType(job1.optString("name"), job1.optString("num"), job1.optInt("type")));
			}
			ja = jo.getJSONArray("list");
			int len = ja.length();
			for ( int i = 0; i < len; i++ ) {
				note = ja.getJSONObject(i);
				notes.add(parseNote(note));
			}
			break;
		// Status 100: data is a plain array of notes with no type counts, so questionTypes stays
		// null.
		case 100:// 成功
			JSONObject job2 = null;
			notes = new ArrayList<Note>();
			JSONArray jsonArr = obj.getJSONArray("data");
			// Reuses the len declared under case 0. Switch cases share one scope in Java, and len
			// is assigned here before use.
			len = jsonArr.length();
			for ( int i = 0; i < len; i++ ) {
				job2 = jsonArr.getJSONObject(i);
				notes.add(parseNote(job2));
			}
			break;
		// Any other status leaves notes and questionTypes null, and callers rely on status and
		// message instead.
		default:
			break;
		}
	}

	/**
	 * 解析笔记数据
	 */
	private Note parseNote(JSONObject note) {
		Note n = new Note();
		n.setItemId(note.optInt("item_id"));
		n.setNoteId(note.optInt("note_id"));
		n.setFollows(note.optInt("num"));
		n.setContent(note.optString("content"));
		n.setStudentId(note.optInt("student_id"));
		// A note counts as the user's own when its student_id equals the logged-in student id; for
		// example, 42 against 42 gives true.
		isSortedByStyle = note.optInt("student_id") == User.me().getStudentId();
		n.setMine(isSortedByStyle);
		// For the user's own notes, avatar and nickname come from the local profile, and
		// visibility comes from isself, where 0 means public. Other users' notes always count as
		// public.
		if (isSortedByStyle) {
			User u = User.me();
			n.setAvatar(u.getAvatar());
			n.setNickName(u.getNickname());
			n.setPub(note.optInt("isself") == 0);
		} else {
			n.setAvatar(note.optString("img"));
			n.setNickName(note.optString("nickname"));
			n.setPub(true);
		}
		// Collected only when cai equals 1.
		n.setCollected(note.optInt("cai") == 1);
		n.setRegdate(note.optLong("regdate"));
		return n;
	}

}
