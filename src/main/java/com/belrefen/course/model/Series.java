/*
 * The constructor takes boxed ids and unboxes them, so a null id or courseId throws. sectionList
 * is null until setSectionList is called, while downloadSections starts as an empty list that
 * callers fill.
 */
package com.belrefen.course.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列: a course's top level ("listSeries"), holding its chapters. downloadSections keeps only the
 * chapters that have downloaded lessons.
 */
public class Series {

    private long id;
    private String name;
    private long courseId;
    private List<Section> sectionList;

    /** Expanded in the catalogue. */
    public boolean isOpen;
    /**
     * downloadSections is kept apart from sectionList, so filling it leaves the full chapter list
     * unchanged.
     */
    public List<Section> downloadSections = new ArrayList<Section>();

    public Series(Long id, String name, Long courseId) {
        this.id = id;
        this.name = name;
        this.courseId = courseId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Section> getSectionList() {
        return sectionList;
    }

    public void setSectionList(List<Section> sectionList) {
        this.sectionList = sectionList;
    }
}
