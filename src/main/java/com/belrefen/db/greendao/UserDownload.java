/*
 * Holds one USER_DOWNLOAD row linking a user id to a course id with a type code, read and written
 * by UserDownloadDao; id stays null until an insert sets it to the SQLite row id.
 */
package com.belrefen.db.greendao;

/**
 * A course a user downloads from, with its kind (0 course, 2 live, 7 subscription).
 * Entity of table "USER_DOWNLOAD".
 */
public class UserDownload {

    private Long id;
    private String userId;
    private Long courseId;
    /**
     * Boxed, so a row without a type reads back as null rather than 0.
     */
    private Integer type;

    public UserDownload() {
    }

    public UserDownload(Long id, String userId, Long courseId, Integer type) {
        this.id = id;
        this.userId = userId;
        this.courseId = courseId;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
