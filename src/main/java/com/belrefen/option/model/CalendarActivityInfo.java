/*
 * Reads one calendar activity from a JSON object; absent string keys become empty strings and
 * absent times 0.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

/**
 * 日历活动 model: an activity shown on one day of the sign-in calendar. The day is keyed as
 * yyyyMMdd; the server sends its start and end in seconds, kept here in milliseconds.
 */
public class CalendarActivityInfo {

	/** 活动日期 yyyyMMdd */
	private String actDate;
	/** 活动名称 */
	private String actName;
	/** 活动详情页 */
	private String actUrl;
	/** 开始时间 (毫秒) */
	private long startTime;
	/** 结束时间 (毫秒) */
	private long endTime;

	/**
	 * Needs a non-null json; every field is read once here and never changed afterwards.
	 */
	public CalendarActivityInfo(JSONObject json) {
		actDate = json.optString("act_date");
		actName = json.optString("act_name");
		actUrl = json.optString("act_url");
		// Seconds times 1000L as a long, e.g. 1500000000 s becomes 1500000000000 ms; a missing key
		// stays 0.
		startTime = json.optLong("start_time") * 1000L;
		endTime = json.optLong("end_time") * 1000L;
	}

	public String getActDate() {
		return actDate;
	}

	public String getActName() {
		return actName;
	}

	public String getActUrl() {
		return actUrl;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
