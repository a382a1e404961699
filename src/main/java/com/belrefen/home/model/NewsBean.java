/*
 * Carries one page of the news feed as gson reads it. max is the category's total, so a pager can
 * compare how many articles it holds with max to tell whether another page exists.
 */
package com.belrefen.home.model;

import java.util.List;

/**
 * One page of the news feed (the data part of getGdIndex), read with gson: the articles and
 * max, the number of articles of the category in all.
 */
public class NewsBean {

    private int max;
    private List<DataBean> data;

    public int getMax() {
        return max;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * An article: pubdate is its time in seconds, as text; click its view count.
     */
    public static class DataBean {
        private String title;
        private String arcurl;
        /**
         * Seconds since the epoch, as text. Parse it and multiply by 1000 before building a Java
         * date: "1500000000" becomes 1500000000000 ms.
         */
        private String pubdate;
        private String litpic;
        private int click;

        public String getTitle() {
            return title;
        }

        public String getArcurl() {
            return arcurl;
        }

        public String getPubdate() {
            return pubdate;
        }

        public String getLitpic() {
            return litpic;
        }

        public int getClick() {
            return click;
        }
    }
}
