/*
 * Built straight from one JSON object with opt getters, so a missing key leaves 0 or an empty
 * string instead of throwing.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

/**
 * 报告和能力评估页的推荐（ads 的一项）：type 3 为课程，其余为 H5 链接。
 */
public class Recommend {

    private int type;
    private String title;
    private String linkUrl;
    private String picUrl;
    private long startTime;

    public Recommend(JSONObject o) {
        type = o.optInt("type");
        title = o.optString("title");
        linkUrl = o.optString("link_url");
        picUrl = o.optString("pic_url");
        // Read as a long so millisecond values fit; it can be compared with
        // System.currentTimeMillis() directly.
        startTime = o.optLong("start_time");
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /** 毫秒 */
    public long getStartTime() {
        return startTime;
    }
}
