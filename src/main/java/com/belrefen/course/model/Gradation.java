/*
 * A plain holder with getters only. downloadSeries starts as an empty list and is filled by
 * callers through the same list object that getDownloadSeries returns.
 */
package com.belrefen.course.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 阶段: a stage of a course that groups its series; the download list shows its title above the
 * series that have downloads.
 */
public class Gradation {

    private String title;
    private List<Series> downloadSeries = new ArrayList<Series>();

    public String getTitle() {
        return title;
    }

    public List<Series> getDownloadSeries() {
        return downloadSeries;
    }
}
