/*
 * Builds a tree of syllabus points from JSON. The constructor reads each scalar field with a
 * default for missing keys, then recurses into "son_chapter" to build the children, so the depth
 * of the tree follows the JSON nesting. The section flag, the positions, the chapter index and the
 * chapter name are not read from JSON. Callers set them through setters after construction, for
 * example while flattening chapters and sections into a list.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考纲实体类
 */
public class TestPoint {
    /**
     * 子考点集合
     */
    private List<TestPoint> childTestPointList;
    /**
     * 已学过
     */
    public static final int TYPE_YET_KONW = 1;
    /**
     * 考纲ID
     */
    private int id;
    /**
     * 考纲name
     */
    private String name;
    /**
     * Filled from "summary"; summaryUrl comes from "summary_url".
     */
    private String summary;
    private String summaryUrl;
    private int rank;
    private int projectId;
    private int subjectId;
    /**
     * Filled from "student_know".
     */
    private int studentKnow;
    /**
     * 已练习试题数量
     */
    private int known;
    /**
     * 考纲包含试题数量
     */
    private int all;
    /**
     * Filled from the JSON key "chapter_id".
     */
    private int mChapterId;
    /**
     * 题目分享链接
     */
    private String mShareUrl;
    /**
     * Not read from JSON; stays 0 until setIsSection is called.
     */
    private int isSection;
    /**
     * chapterPosition, sectionPosition, chapterIndex and chapterName are only set through setters.
     */
    private int chapterPosition;
    private int sectionPosition;
    private int chapterIndex;
    private String chapterName;
    /**
     * 每章所有子考点做题的总个数、
     */
    private int weight;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAll() {
        return all;
    }

    public int getKnown() {
        return known;
    }

    public int getChapterId() {
        return mChapterId;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setKnown(int known) {
        this.known = known;
    }

    public void setStudentKnow(int studentKnow) {
        this.studentKnow = studentKnow;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getStudentKnow() {
        return studentKnow;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummaryUrl() {
        return summaryUrl;
    }

    public List<TestPoint> getChildTestPointList() {
        return childTestPointList;
    }

    /**
     * Missing keys give 0 or "" through optInt and optString, so construction does not throw on
     * absent fields. jsonObject itself must be non-null.
     */
    public TestPoint(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        summary = jsonObject.optString("summary");
        rank = jsonObject.optInt("rank");
        projectId = jsonObject.optInt("project_id");
        subjectId = jsonObject.optInt("subject_id");
        studentKnow = jsonObject.optInt("student_know");
        summaryUrl = jsonObject.optString("summary_url");
        mShareUrl = jsonObject.optString("share_url");
        mChapterId = jsonObject.optInt("chapter_id");
        known = jsonObject.optInt("known");
        all = jsonObject.optInt("all");
        weight = jsonObject.optInt("weight");

        JSONArray jsonArray = jsonObject.optJSONArray("son_chapter");
        // childTestPointList stays null when "son_chapter" is missing or empty, so callers must
        // check for null before iterating.
        if (jsonArray != null && jsonArray.length() > 0) {
            childTestPointList = new ArrayList<TestPoint>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped instead of added as nulls.
                if (json != null) {
                    childTestPointList.add(new TestPoint(json));
                }
            }
        }

    }


    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public void setChapterPosition(int chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public int getChapterPosition() {
        return chapterPosition;
    }

    public int getIsSection() {
        return isSection;
    }

    public void setIsSection(int isSection) {
        this.isSection = isSection;
    }

    public String getmShareUrl() {
        return mShareUrl;
    }


}
