/*
 * Holds a chapter's identity and its lessons. chList is replaced through setChList, while
 * downloadChList starts empty and callers fill it through the public field. isOpen keeps the
 * catalogue's expand state on the model itself.
 */
package com.belrefen.course.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节: a chapter of a series ("listChapter"), holding its lessons. downloadChList keeps only the
 * lessons that have a download record.
 */
public class Section {

    private long id;
    private String name;
    private String seriesName;
    private long courseId;
    private long seriesId;
    private List<ClassHour> chList;

    /** Expanded in the catalogue. */
    public boolean isOpen;
    /**
     * downloadChList is a separate list from chList, so filling it leaves chList unchanged.
     */
    public List<ClassHour> downloadChList = new ArrayList<ClassHour>();

    /**
     * The ids come boxed and are unboxed into long fields, so a null id, courseId or seriesId
     * throws a NullPointerException here.
     */
    public Section(Long id, String name, String seriesName, Long courseId, Long seriesId,
            List<ClassHour> chList) {
        this.id = id;
        this.name = name;
        this.seriesName = seriesName;
        this.courseId = courseId;
        this.seriesId = seriesId;
        this.chList = chList;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ClassHour> getChList() {
        return chList;
    }

    public void setChList(List<ClassHour> chList) {
        this.chList = chList;
    }
}
