/*
 * Data holder for one live session, with a getter and setter per field and a nested ShareInfoBean
 * for share details. Its field names match the JSON keys that LiveInfo reads, such as glive_id and
 * start_timestamp. The types differ in places: glive_id is an int here but a long in LiveInfo, and
 * issub is a String rather than an int.
 */
package com.belrefen.glive.model;

public class LiveBeanNew {

    private String title;
    /**
     * An int, which LiveTodayFragment compares with the stored live id and saves through
     * LoginPrefs.
     */
    private int glive_id;
    private ShareInfoBean share_info;
    /**
     * Seconds, not milliseconds: LiveTodayFragment compares both timestamps with the clock divided
     * by 1000, so storing milliseconds here would misjudge the live window.
     */
    private long start_timestamp;
    private long end_timestamp;
    private String s_time;
    private String e_time;
    private String show_url;
    private String back_url;
    /**
     * Kept as text, unlike LiveInfo's int sub, so no numeric check is applied to it in this class.
     */
    private String issub;

    public String getBack_url() {
        return back_url;
    }

    public String getE_time() {
        return e_time;
    }

    public long getEnd_timestamp() {
        return end_timestamp;
    }

    public int getGlive_id() {
        return glive_id;
    }

    public String getIssub() {
        return issub;
    }

    public String getS_time() {
        return s_time;
    }

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public String getShow_url() {
        return show_url;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setBack_url(String back_url) {
        this.back_url = back_url;
    }

    public void setE_time(String e_time) {
        this.e_time = e_time;
    }

    public void setEnd_timestamp(long end_timestamp) {
        this.end_timestamp = end_timestamp;
    }

    public void setGlive_id(int glive_id) {
        this.glive_id = glive_id;
    }

    public void setIssub(String issub) {
        this.issub = issub;
    }

    public void setS_time(String s_time) {
        this.s_time = s_time;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    public void setShow_url(String show_url) {
        this.show_url = show_url;
    }

    public void setStart_timestamp(long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Share details for a session: content, URL and title, each with a getter and setter.
     */
    public static class ShareInfoBean {

        private String content;
        private String url;
        private String title;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
