/*
 * Read-only holder of the share texts: no code here sets the fields, so their values come only
 * from filling them by name from the JSON, and a missing key leaves its field null.
 */
package com.belrefen.account.model;

import java.util.List;

/**
 * The invite share texts of assets/shareAppTxt.json: {"shareAppInfo": [{"title", "subTitle"}]}.
 */
public class ShareAppTxtBean {

    /**
     * Stays null when the JSON has no shareAppInfo array.
     */
    private List<ShareAppInfoBean> shareAppInfo;

    public List<ShareAppInfoBean> getShareAppInfo() {
        return shareAppInfo;
    }

    /** One share text: the title after the inviter's line, and the text under it. */
    public static class ShareAppInfoBean {
        private String title;
        private String subTitle;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }
}
