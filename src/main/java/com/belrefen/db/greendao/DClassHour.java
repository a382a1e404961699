/*
 * Plain entity for one row of the DClassHour table. DClassHourDao builds it through the
 * nine-argument constructor or the setters and reads it back through the getters, always in the
 * same column order.
 */
package com.belrefen.db.greendao;

/**
 * A downloaded lesson of a student: its place in the course, download state and data (JSON).
 * Entity of table "DClassHour".
 */
public class DClassHour {

    /**
     * All fields are boxed so a NULL column comes back as null, not 0; id stays null until the DAO
     * writes the inserted row id back.
     */
    private Long id;
    /**
     * The downloads screen selects rows by this column when it builds a subscription's tile.
     */
    private Long courseId;
    private String studentId;
    private Long sectionId;
    private Long seriesId;
    private Integer dState;
    /**
     * Lesson data as JSON text; the downloads screen reads type, courseName, cover, projectId and
     * name from it, and a missing key gives 0 or an empty string there.
     */
    private String json;
    private String encrypt;
    private Integer encryptType;

    public DClassHour() {
    }

    /**
     * Argument order follows columns 0 to 8, the order readEntity passes them in.
     */
    public DClassHour(Long id, Long courseId, String studentId, Long sectionId, Long seriesId, Integer dState, String json, String encrypt, Integer encryptType) {
        this.id = id;
        this.courseId = courseId;
        this.studentId = studentId;
        this.sectionId = sectionId;
        this.seriesId = seriesId;
        this.dState = dState;
        this.json = json;
        this.encrypt = encrypt;
        this.encryptType = encryptType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Long seriesId) {
        this.seriesId = seriesId;
    }

    public Integer getDState() {
        return dState;
    }

    public void setDState(Integer dState) {
        this.dState = dState;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public Integer getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(Integer encryptType) {
        this.encryptType = encryptType;
    }
}
