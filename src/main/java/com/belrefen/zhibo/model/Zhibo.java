/*
 * Plain data holder, filled by parse from one JSON object of the live API and used for list rows
 * as well as a course's detail and lessons. Most fields are public and read directly; the booking
 * flag, source id, encryption type and isBig are private behind accessors. The booking flag and
 * roomState move together through changeOrderState, so a booked course shows state 6 and an
 * unbooked one 7 without a reload.
 */
package com.belrefen.zhibo.model;

import com.belrefen.common.util.DateUtil;

import org.json.JSONObject;

/**
 * A live course (or one lesson of a live series). roomState: 1 and 2 opening soon, 3 running,
 * 4 ended with a replay (vid), 5 ended, 6 booked, 7 open for booking. type: 0 a web room,
 * 1 the app's live room, 2 a recorded room played back. Times are in seconds.
 */
public class Zhibo {

    public long id;
    public int type;
    public int roomState;
    public double price;
    public int countBespeak;
    public long startTime;
    public long endTime;
    public String title;
    public String tName;
    public String imgUrl;
    public String summary;
    public String vid;
    public String nickname;
    /** The live room's join password, salt, API base, config and slide URLs. */
    public String livePwd;
    public String liveSalt;
    public String liveConfirm;
    public String liveConfig;
    public String livePPT;
    public boolean isNeedPay;
    public boolean isBuy;
    public boolean isSeries;
    public String projectId;
    public String subjectId;
    public String project;
    public String subject;
    public int roomGenessId;
    public String videoID;
    public boolean isZhanshi;
    public int countInlive;
    public long seriesId;
    public String recoderId;

    private boolean isOrder;
    private String sourceId;
    private int encyptType;
    private String isBig;

    /**
     * Reads the keys of the platform's live JSON; a missing key leaves 0, false or "".
     */
    public void parse(JSONObject obj) {
        // JSON keys differ from the field names: liveId, liveType, nowStatus and teacherName fill
        // id, type, roomState and tName.
        id = obj.optLong("liveId");
        type = obj.optInt("liveType");
        roomState = obj.optInt("nowStatus");
        // A missing or non-numeric price reads as 0.
        price = obj.optDouble("price", 0);
        countBespeak = obj.optInt("countBespeak");
        startTime = obj.optLong("startTime");
        endTime = obj.optLong("endTime");
        title = obj.optString("title");
        tName = obj.optString("teacherName");
        imgUrl = obj.optString("imgUrl");
        summary = obj.optString("summary");
        vid = obj.optString("vid");
        nickname = obj.optString("nickname");
        livePwd = obj.optString("livePwd");
        liveSalt = obj.optString("liveSalt");
        liveConfirm = obj.optString("liveConfirm");
        liveConfig = obj.optString("liveConfig");
        livePPT = obj.optString("livePPT");
        // Flags arrive as integers, and only the value 1 means true; 0, a missing key or any other
        // number gives false.
        isNeedPay = obj.optInt("isNeedPay") == 1;
        isBuy = obj.optInt("isBuy") == 1;
        isSeries = obj.optInt("isseries") == 1;
        projectId = obj.optString("projectId");
        subjectId = obj.optString("subjectId");
        project = obj.optString("projectName");
        subject = obj.optString("subjectName");
        roomGenessId = obj.optInt("roomGenessId");
        // videoID mirrors vid as parsed; setting one of them later does not change the other.
        videoID = vid;
        // The sense is reversed: isZhanshi is true when isnewlive is 0, and so also when the key
        // is missing.
        isZhanshi = obj.optInt("isnewlive") == 0;
        countInlive = obj.optInt("countInlive");
        seriesId = obj.optLong("seriesId");
        recoderId = obj.optString("recoderId");
        isOrder = obj.optInt("isOrder") == 1;
        sourceId = obj.optString("sourceId");
        encyptType = obj.optInt("encyptType");
        isBig = obj.optString("isBig");
    }

    /** "yyyy-MM-dd HH:mm-HH:mm". */
    public final String getDurTime() {
        return DateUtil.formatStartTime(startTime) + "-" + DateUtil.formatEndTime(endTime);
    }

    /** True once the user has booked this live. */
    public boolean hasOrder() {
        return isOrder;
    }

    /** Marks the live booked or not; a bookable live shows as booked and back. */
    public void changeOrderState(boolean ordered) {
        // Only states 6 and 7 are switched. Booking a course in state 7 moves it to 6, and
        // cancelling one in 6 moves it back to 7. A running, ended or opening course keeps its
        // roomState and only takes the new flag.
        isOrder = ordered;
        if (ordered && roomState == 7) {
            roomState = 6;
        } else if (!ordered && roomState == 6) {
            roomState = 7;
        }
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getEncyptType() {
        return encyptType;
    }

    public void setEncyptType(int encyptType) {
        this.encyptType = encyptType;
    }

    public String getIsBig() {
        return isBig;
    }
}
