/*
 * Holds one shared instance with plain fields: one page sets a value before opening another, and
 * the next page reads it. Nothing is cleared here, so each value stays as last set until it is
 * overwritten.
 */
package com.belrefen.course.catalog;

import com.belrefen.course.model.CourseInfo;
import com.belrefen.db.model.DownloadItem;

import java.util.List;

/**
 * Hands data between the course pages, which open each other by page code only: the course the
 * catalogue or the detail page shows, which subscription list to show, and the downloaded course
 * the download detail page opens.
 */
public final class CourseCache {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final CourseCache INSTANCE = new CourseCache();

    private CourseInfo courseInfo;

    /** True shows all subscription columns (getCourseList), false the user's own (getCourseSubList). */
    public boolean showAllSubscribe;

    /** True hides the "updated" badge of the subscription rows. */
    public boolean hideUpdate;

    /** The downloaded course that MyDownYetDetailsFragment opens, as its only element. */
    public List<DownloadItem> downloadItemList;

    private CourseCache() {
    }

    public static CourseCache getInstance() {
        return INSTANCE;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }
}
