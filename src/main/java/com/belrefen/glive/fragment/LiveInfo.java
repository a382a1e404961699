/*
 * Holds one live session parsed from a JSON object, flattening the nested teacher_info and
 * share_info objects into plain fields. The JSON constructor fills every field except tag, while
 * the no-argument constructor leaves all fields at their defaults for the setters to fill. Only
 * the teacher fields and the subscription flag can be read back through getters.
 */
package com.belrefen.glive.fragment;

import org.json.JSONObject;

/**
 * 直播间实体类
 */
 public class LiveInfo {
    private String title;
    private long gliveId;
    private long startTimestamp;
    private long endTimestamp;
    private String sTime;
    private String eTime;
    private String showUrl;
    private String backUrl;
    private int sub;
    private String teacherName;
    private String tag;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String wxCode;
    private String introduce;
    private String headUrl;
    public LiveInfo() {
    }

    public LiveInfo(JSONObject object) {
         title=object.optString("title");
         gliveId=object.optLong("glive_id");
         startTimestamp=object.optLong("start_timestamp");
         endTimestamp=object.optLong("end_timestamp");
         sTime=object.optString("s_time");
         eTime=object.optString("e_time");
         showUrl=object.optString("show_url");
         backUrl=object.optString("back_url");
         // issub is read as an int, and optInt gives 0 when the key is absent, so isSub then
         // reports false.
         sub=object.optInt("issub");
         JSONObject teacherInfo = object.optJSONObject("teacher_info");
        // When teacher_info is missing or not an object, the four teacher fields stay null rather
        // than empty strings, so their getters can return null.
        if (teacherInfo!=null){
            teacherName=teacherInfo.optString("name");
            introduce=teacherInfo.optString("introduce");
            headUrl=teacherInfo.optString("head_url");
            wxCode=teacherInfo.optString("wxcode");
        }
         JSONObject infoJSONObject = object.optJSONObject("share_info");
        if (infoJSONObject!=null){
            shareUrl=infoJSONObject.optString("url");
            shareTitle=infoJSONObject.optString("title");
            shareContent=infoJSONObject.optString("content");
        }
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }
    public void setGliveId(long gliveId) {
        this.gliveId = gliveId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getWxCode() {
        return wxCode;
    }

    /**
     * Only the exact value 1 counts as subscribed; 0, 2 or any negative value all read as not
     * subscribed.
     */
    public boolean isSub(){
        return sub==1;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
