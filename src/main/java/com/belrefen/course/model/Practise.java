/*
 * An immutable value holding three string ids, set once in the constructor and read through public
 * final fields. Nothing is checked, so any of them may be null or empty.
 */
package com.belrefen.course.model;

/**
 * 课后练习: the paper a lesson links to ("listPractise"), by paper, project and subject id.
 */
public final class Practise {

    public final String paperId;
    public final String projectId;
    public final String subjectId;

    public Practise(String paperId, String projectId, String subjectId) {
        this.paperId = paperId;
        this.projectId = projectId;
        this.subjectId = subjectId;
    }
}
