/*
 * Holds one PAST_COURSE row as a mutable bean with fourteen boxed fields. PastCourseDao fills it
 * through the all-arguments constructor or the setters, and reads it back through the getters when
 * binding a statement. The constructor's argument order matches the table's column order, and
 * PastCourseDao.readEntity relies on that match.
 */
package com.belrefen.db.greendao;

/**
 * A past (expired) course of the student, as the course list reports it.
 * Entity of table "PAST_COURSE".
 */
public class PastCourse {

    /**
     * Null until the row is inserted; PastCourseDao then sets it to the row id SQLite assigns.
     */
    private Long id;
    private String projectId;
    private String subjectId;
    /**
     * Stored in a REAL column; null means the column is NULL, which is distinct from a price of
     * zero.
     */
    private Double price;
    /**
     * The flags isApp, isPurchase, isBig and isTask are kept as text exactly as set; nothing here
     * turns them into booleans, so code reading them must compare the stored strings.
     */
    private String isApp;
    private Double appPrice;
    private String picUrl;
    private String courseName;
    private String isPurchase;
    private String isBig;
    private String isTask;
    private String teacherName;
    /**
     * Bound with bindLong after widening to long and read back with getInt, so any Integer value
     * makes the round trip unchanged.
     */
    private Integer rating;
    /**
     * The only student field in the table, so rows of several students sharing the table are told
     * apart by this value alone.
     */
    private String studentId;

    public PastCourse() {
    }

    /**
     * Arguments follow column order 0 to 13; swapping two of the same type, such as projectId and
     * subjectId, would still compile but would store the values in the wrong fields.
     */
    public PastCourse(Long id, String projectId, String subjectId, Double price, String isApp, Double appPrice, String picUrl, String courseName, String isPurchase, String isBig, String isTask, String teacherName, Integer rating, String studentId) {
        this.id = id;
        this.projectId = projectId;
        this.subjectId = subjectId;
        this.price = price;
        this.isApp = isApp;
        this.appPrice = appPrice;
        this.picUrl = picUrl;
        this.courseName = courseName;
        this.isPurchase = isPurchase;
        this.isBig = isBig;
        this.isTask = isTask;
        this.teacherName = teacherName;
        this.rating = rating;
        this.studentId = studentId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getIsApp() {
        return isApp;
    }

    public void setIsApp(String isApp) {
        this.isApp = isApp;
    }

    public Double getAppPrice() {
        return appPrice;
    }

    public void setAppPrice(Double appPrice) {
        this.appPrice = appPrice;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getIsPurchase() {
        return isPurchase;
    }

    public void setIsPurchase(String isPurchase) {
        this.isPurchase = isPurchase;
    }

    public String getIsBig() {
        return isBig;
    }

    public void setIsBig(String isBig) {
        this.isBig = isBig;
    }

    public String getIsTask() {
        return isTask;
    }

    public void setIsTask(String isTask) {
        this.isTask = isTask;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
