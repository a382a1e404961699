/*
 * Holds one STUDY_STATE row: a student's status for a section, placed by course, series and
 * section ids, with a modifydate stamp. Every field is boxed, so any of them may be null until
 * set.
 */
package com.belrefen.db.greendao;

/**
 * The study state of a section of a course for a student.
 * Entity of table "STUDY_STATE".
 */
public class StudyState {

    private Long id;
    private String studentId;
    private Long courseId;
    private Long seriesId;
    private Long sectionId;
    /**
     * No values of status are defined here; it is only stored and returned as set.
     */
    private Integer status;
    /**
     * A Long kept exactly as set; this class does not interpret its value.
     */
    private Long modifydate;

    public StudyState() {
    }

    /**
     * Arguments follow the field order id, studentId, courseId, seriesId, sectionId, status,
     * modifydate; three of them are Long ids, so swapping them compiles without error.
     */
    public StudyState(Long id, String studentId, Long courseId, Long seriesId, Long sectionId, Integer status, Long modifydate) {
        this.id = id;
        this.studentId = studentId;
        this.courseId = courseId;
        this.seriesId = seriesId;
        this.sectionId = sectionId;
        this.status = status;
        this.modifydate = modifydate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Long seriesId) {
        this.seriesId = seriesId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getModifydate() {
        return modifydate;
    }

    public void setModifydate(Long modifydate) {
        this.modifydate = modifydate;
    }
}
