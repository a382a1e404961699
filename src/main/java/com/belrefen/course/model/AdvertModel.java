/*
 * Reads the five advert fields from JSON once and exposes them read-only. Every value is kept as a
 * string, the flags and the course id included, and optString turns a missing key into an empty
 * string.
 */
package com.belrefen.course.model;

import org.json.JSONObject;

/**
 * An advert that leads to a course: CourseInfo.copy takes the course id, title, picture and the
 * big-course and purchase flags from it.
 */
public final class AdvertModel {

    private String isBig;
    private String isPurchase;
    private String courseId;
    private String title;
    private String picUrl;

    public AdvertModel(JSONObject json) {
        // isBig and isPurchase keep the raw strings the server sent, and their values are not
        // checked here.
        isBig = json.optString("isBig");
        isPurchase = json.optString("isPurchase");
        courseId = json.optString("courseId");
        title = json.optString("title");
        picUrl = json.optString("picUrl");
    }

    public String getIsBig() {
        return isBig;
    }

    public String getIsPurchase() {
        return isPurchase;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
