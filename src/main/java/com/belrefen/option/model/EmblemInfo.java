package com.belrefen.option.model;

import org.json.JSONObject;

/**
 * 勋章 model
 *
 */

public class EmblemInfo {

	/** 已获得勋章的标识 */
	public static final int TYPE_YET_GAIN = 1;
	/** 勋章图标 */
	private String imgUrl;
	/** 勋章暗图 */
	private String darkImgUrl;
	/** 是否得到 */
	private int yetGain;
	/** 勋章名称 */
	private String name;
	/** 天数*/
	private int needDays;
	/** 下标*/
	private int index;

	/**
	 * 通过json数据创建对象
	 *
	 * @param json
	 */
	public EmblemInfo(JSONObject json) {
		// Missing keys fall back to an empty string or 0, so an emblem without is_get reads as not
		// gained. The index is never read from the JSON and stays 0 until setIndex is called.
		imgUrl = json.optString("g_pic");
		darkImgUrl = json.optString("n_pic");
		yetGain = json.optInt("is_get");
		name = json.optString("name");
		needDays = json.optInt("need_days");
	}

	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * @return the yetGain
	 */
	public int getYetGain() {
		return yetGain;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 *
	 * @return the darkImgUrl
	 */
	public String getDarkImgUrl() {
		return darkImgUrl;
	}

	/**
	 *
	 * @return need days
	 */
	public int getNeedDays() {
		return needDays;
	}
	/**
	 * 勋章下标
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 设置勋章下标
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
