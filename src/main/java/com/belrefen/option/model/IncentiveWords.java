/*
 * Reads the word of the day from JSON once; absent keys give 0 or an empty string.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

/**
 * 每日一句 model: the word of the day, its like count and whether this user liked it (1).
 */
public class IncentiveWords {

	private int id;
	private String content;
	private int likeNum;
	/** 1 = 已点赞 */
	private int yetTouchLike;

	public IncentiveWords(JSONObject json) {
		id = json.optInt("id");
		content = json.optString("content");
		likeNum = json.optInt("like_num");
		yetTouchLike = json.optInt("is_like");
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getLikeNum() {
		return likeNum;
	}

	/**
	 * The only field that can change after construction; yetTouchLike has no setter and keeps its
	 * parsed value when the like count changes locally.
	 */
	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getYetTouchLike() {
		return yetTouchLike;
	}
}
