/*
 * One class serves for both a column and its parts. The JSON constructor reads every field from
 * each object and, when part_list is present, builds each part with the same constructor. Column
 * fields in a part, and part fields in a column, are therefore just defaults. optInt and optString
 * turn missing keys into 0 and empty strings, and the numeric flags become booleans either here or
 * in the getters.
 */
package com.belrefen.course.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅专栏: a subscription column (the list and the details page), or one of its parts (an audio
 * or video lesson of the column, in partInfoList). Times come as Unix seconds and are kept in
 * milliseconds.
 */
public class SubscribeBean {

    private int id;
    private String name;
    private String summary;
    private int subNum;
    private int hasSub;
    private String detailsThumb;
    private String coverThumb;
    private boolean isUpdate;
    private String shareUrl;
    private List<SubscribeBean> partInfoList;

    private int partId;
    private int projectId;
    private String courseName;
    private String teacherName;
    private long endDate;
    private String sourceId;
    private String cCVid;
    private int encyptType;
    private String encypt;

    /**
     * The no-argument constructor leaves the strings and the part list null and the numbers 0, so
     * its getters can return null where the JSON constructor would give empty strings.
     */
    public SubscribeBean() {
    }

    public SubscribeBean(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        summary = json.optString("summary");
        subNum = json.optInt("sub_num");
        hasSub = json.optInt("has_sub");
        detailsThumb = json.optString("details_thumb");
        coverThumb = json.optString("cover_thumb");
        // is_update counts only when it is exactly 1; 0, 2 or a missing key give false.
        isUpdate = json.optInt("is_update") == 1;
        shareUrl = json.optString("share_url");
        partId = json.optInt("part_id");
        projectId = json.optInt("project_id");
        courseName = json.optString("course_name");
        teacherName = json.optString("teacher_name");
        // Seconds become milliseconds in long arithmetic: 1500000000 becomes 1500000000000, and a
        // missing end_date gives 0.
        endDate = json.optLong("end_date") * 1000L;
        sourceId = json.optString("sourceid");
        cCVid = json.optString("cc_vid");
        encyptType = json.optInt("enctype");
        encypt = json.optString("encypt");
        // partInfoList stays null when part_list is missing, so getPartInfoList can return null.
        // An empty array gives an empty list.
        JSONArray parts = json.optJSONArray("part_list");
        if (parts != null) {
            partInfoList = new ArrayList<SubscribeBean>();
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.optJSONObject(i);
                // Entries that are not objects are skipped, so the part list can be shorter than
                // part_list.
                if (part != null) {
                    partInfoList.add(new SubscribeBean(part));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public int getSubNum() {
        return subNum;
    }

    /**
     * The count is stored as given, and nothing here keeps it from going negative.
     */
    public void setSubNum(int subNum) {
        this.subNum = subNum;
    }

    public boolean getHasSub() {
        // Only 1 counts as subscribed; any other value gives false.
        return hasSub == 1;
    }

    /** 1 subscribed, 0 not. */
    public void setHasSub(int hasSub) {
        this.hasSub = hasSub;
    }

    public String getDetailsThumb() {
        return detailsThumb;
    }

    public String getCoverThumb() {
        return coverThumb;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<SubscribeBean> getPartInfoList() {
        return partInfoList;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getCCVid() {
        return cCVid;
    }

    public int getEncyptType() {
        return encyptType;
    }

    /** The Base64 "key|IV" of an encrypted part, once fetched. */
    public String getEncypt() {
        return encypt;
    }
}
