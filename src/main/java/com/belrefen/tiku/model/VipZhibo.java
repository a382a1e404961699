/*
 * Holds one live-item record, fills it from a JSON object through pares, and formats its start and
 * end times as a range with getDurTime. Flags come from integer fields: isNeedPay, isBuy and
 * isseries count as true only when equal to 1, while isZhanshi is true when isnewlive is 0.
 */
package com.belrefen.tiku.model;

import com.belrefen.common.util.DateUtil;

import org.json.JSONObject;

public class VipZhibo {
	public long endTime;
	public boolean hasBuy;
	public long id;
	public boolean isSeries;
	public String project;
	public boolean needPay;
	public int ordeman;
	public double price;
	public String subject;
	public String summary;
	public String teacherName;
	public String title;
	public String urlImg;
	public boolean isZhanshi;
	public long startTime;
	public int status;
	public String videoID;
	public String zhiboImg;
	public int countInlive;

	/**
	 * Uses the opt getters, so a missing key leaves 0, false, "" or NaN instead of throwing, and
	 * callers need not check keys first.
	 */
	public void pares(JSONObject obj) {
		ordeman = obj.optInt("countBespeak");
		status = obj.optInt("nowStatus");
		startTime = obj.optLong("startTime");
		endTime = obj.optLong("endTime");
		teacherName = obj.optString("teacherName");
		title = obj.optString("title");
		id = obj.optLong("liveId");
		zhiboImg = obj.optString("imgUrl");
		project = obj.optString("projectName");
		subject = obj.optString("subjectName");
		summary = obj.optString("summary");
		videoID = obj.optString("vid");
		// The test is inverted: a missing isnewlive reads as 0, so isZhanshi becomes true.
		isZhanshi = obj.optInt("isnewlive") == 0;
		countInlive = obj.optInt("countInlive");

		needPay = obj.optInt("isNeedPay") == 1;
		// optDouble gives NaN, not 0, when price is absent.
		price = obj.optDouble("price");
		hasBuy = obj.optInt("isBuy") == 1;

		isSeries = obj.optInt("isseries") == 1;

	}

	/**
	 * Joins the two formatted times with a hyphen; both read fields that pares sets, so before
	 * pares both times are 0.
	 */
	public final String getDurTime() {
		return (DateUtil.formatStartTime(startTime) + "-" + DateUtil
				.formatEndTime(endTime));
	}
}
