/*
 * Reads one invited student from JSON; absent keys give an empty phone and time 0.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

/**
 * 邀请注册的学员 model: the (masked) phone of a student who registered through the user's invite
 * and the registration time in seconds.
 */
public class StudentInfo {

	private String phone;
	private long registerTime;

	public StudentInfo(JSONObject json) {
		phone = json.optString("phone");
		// reg_time is kept in seconds, unconverted.
		registerTime = json.optLong("reg_time");
	}

	public String getPhone() {
		return phone;
	}

	public long getRegisterTime() {
		return registerTime;
	}
}
