/*
 * A mutable bean for one assembled paper. Setters store values as given, with no checks, and
 * status and subTime are read back through their getters.
 */
package com.belrefen.tiku.model;

/**
 * 组卷历史中的一份试卷（getHistoryPaperList）。id 为 pdid，status 0 表示未完成。
 */
public class Paper {

    /**
     * Holds the pdid that the class comment names, not a separate paper id.
     */
    private int id;
    private int status;
    private String title;
    private int projectId;
    private int subjectId;
    private int type;
    private long subTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** 秒 */
    public long getSubTime() {
        return subTime;
    }

    public void setSubTime(long subTime) {
        this.subTime = subTime;
    }
}
