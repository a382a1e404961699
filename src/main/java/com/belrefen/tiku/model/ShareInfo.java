/*
 * Read once from the share_info object with opt getters, so an absent key gives an empty string
 * rather than an exception; the fields never change afterwards.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

/**
 * 交卷后分享的内容（share_info）。
 */
public class ShareInfo {

    private String url;
    private String title;
    private String content;

    public ShareInfo(JSONObject o) {
        url = o.optString("url");
        title = o.optString("title");
        content = o.optString("content");
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
