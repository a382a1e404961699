/*
 * Reads one gift row from JSON; keys absent from a row read as 0 or an empty string.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

/**
 * 礼品 model, for both the gifts that can be converted (id, name, status 1 = can be converted
 * now) and the course gifts already received (name, invite version, time in seconds).
 */
public class GiftBean {

	private int giftId;
	private String giftName;
	private int status;
	private String giftVersion;
	private long registerTime;
	/**
	 * UI state only, never read from JSON; GiftFragment sets it so exactly one convertible gift is
	 * marked.
	 */
	private boolean selected;

	public GiftBean(JSONObject json) {
		giftId = json.optInt("gift_id");
		giftName = json.optString("gift_name");
		status = json.optInt("status");
		giftVersion = json.optString("version");
		// get_time is stored as it comes, in seconds, not converted to milliseconds.
		registerTime = json.optLong("get_time");
	}

	public int getGiftId() {
		return giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public int getStatus() {
		return status;
	}

	public String getGiftVersion() {
		return giftVersion;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
