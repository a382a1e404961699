/*
 * Plain bean for one GMY_COURSE row, mirrored column by column by GMyCourseDao. Most values,
 * including courseProgress, endTime and studentCounts, are kept as Strings and stored as TEXT, so
 * no number or date parsing happens here. isPast is the only Integer field besides the Long id.
 * Every field is nullable, and a null id means the course has not been inserted yet; the DAO sets
 * it afterwards.
 */
package com.belrefen.db.greendao;

/**
 * A course of the student (base of course.model.MyCourse).
 * Entity of table "GMY_COURSE".
 */
public class GMyCourse {

    private Long id;
    private String isApp;
    private String picUrl;
    private String name;
    private String type;
    private String teacherName;
    private String courseProgress;
    private String endTime;
    private String studentCounts;
    /**
     * Nullable Integer: a NULL IS_PAST column yields null, not 0, so callers must check before
     * unboxing.
     */
    private Integer isPast;
    private String isTask;

    public GMyCourse() {
    }

    /**
     * Eleven arguments in column order, id through isTask; GMyCourseDao.readEntity calls this
     * positionally, so reordering parameters here without changing the DAO silently swaps values
     * between String columns.
     */
    public GMyCourse(Long id, String isApp, String picUrl, String name, String type, String teacherName, String courseProgress, String endTime, String studentCounts, Integer isPast, String isTask) {
        this.id = id;
        this.isApp = isApp;
        this.picUrl = picUrl;
        this.name = name;
        this.type = type;
        this.teacherName = teacherName;
        this.courseProgress = courseProgress;
        this.endTime = endTime;
        this.studentCounts = studentCounts;
        this.isPast = isPast;
        this.isTask = isTask;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIsApp() {
        return isApp;
    }

    public void setIsApp(String isApp) {
        this.isApp = isApp;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getCourseProgress() {
        return courseProgress;
    }

    public void setCourseProgress(String courseProgress) {
        this.courseProgress = courseProgress;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStudentCounts() {
        return studentCounts;
    }

    public void setStudentCounts(String studentCounts) {
        this.studentCounts = studentCounts;
    }

    public Integer getIsPast() {
        return isPast;
    }

    public void setIsPast(Integer isPast) {
        this.isPast = isPast;
    }

    public String getIsTask() {
        return isTask;
    }

    public void setIsTask(String isTask) {
        this.isTask = isTask;
    }
}
