/*
 * Builds one column comment from a JSON object; any absent key falls back to org.json's empty
 * default.
 */
package com.belrefen.course.model;

import org.json.JSONObject;

/**
 * 专栏评论: one reader's comment on a subscription column. appraisal_date comes as Unix seconds and
 * is kept in milliseconds.
 */
public class SubscribeCommentBean {

    private String nickname;
    private String content;
    private long appraisal_date;
    private String pic_url;

    public SubscribeCommentBean(JSONObject json) {
        nickname = json.optString("nickname");
        content = json.optString("content");
        // Converts seconds to milliseconds, so 90 becomes 90000; an absent key gives 0.
        appraisal_date = json.optLong("appraisal_date") * 1000L;
        pic_url = json.optString("pic_url");
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public long getAppraisal_date() {
        return appraisal_date;
    }

    public String getPic_url() {
        return pic_url;
    }
}
