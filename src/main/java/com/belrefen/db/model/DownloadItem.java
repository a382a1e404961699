/*
 * Builds the rows of a download tree, each created with its title, depth and row style. Group rows
 * can toggle whether their children show, and any row can toggle its selection. The copy methods
 * turn a row into a downloadable leaf by setting type to 1 and filling the ids its download record
 * uses. Child rows live in downloadItemList, which starts empty and has no setter, so it is never
 * null.
 */
package com.belrefen.db.model;

import com.belrefen.course.model.ClassHour;
import com.belrefen.zhibo.model.Zhibo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the download lists: a course, stage, series or section (a group), or a lesson or replay
 * (type 1, a leaf with a download record). hierarchy is its depth in the tree; showType picks the
 * row style (0 course, 1 stage/series, 2 series/section, 3 lesson, 7 subscription). fileName is
 * the lesson's source key, the key of its download ("sewise_..."/"ccplay_...").
 */
public class DownloadItem {

    public int hierarchy;
    public String fileName;
    /**
     * Holds the lesson or replay id once a copy method has run, and stays 0 unless a copy method
     * or a caller sets it.
     */
    public long id;
    public long courseId;
    public long seriesId;
    public long sectionId;
    /** 1 for a lesson or replay that can be downloaded, 0 for a group. */
    public int type;
    public boolean isFinish;
    public boolean hasChild;
    public boolean showChild;
    public boolean isGroupEnd;
    public boolean isLastItem;
    public boolean isSelecte;
    public String recoderId;
    public String parentTitle;
    public String epPartId;
    public boolean isEp;

    private String mTitle;
    private int showType;
    private String imgUrl;
    private boolean expand;
    private int seriesIndex;
    private int childCount;
    private String projectId;
    private long subjectId;
    private int isTask;
    private List<DownloadItem> downloadItemList = new ArrayList<DownloadItem>();

    /**
     * showType is set only here and has no setter, so a row's style cannot change after
     * construction; hierarchy is public and can.
     */
    public DownloadItem(String title, int hierarchy, int showType) {
        this.mTitle = title;
        this.hierarchy = hierarchy;
        this.showType = showType;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String title) {
        this.mTitle = title;
    }

    public int getShowType() {
        return showType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    /** The lessons under a group. */
    public void setChildCount(int count) {
        this.childCount = count;
    }

    /** The rows under this one (for the downloaded-course pages). */
    public List<DownloadItem> getDownloadItemList() {
        return downloadItemList;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public void setProjectSubjectId(String projectId, long subjectId, int isTask) {
        this.projectId = projectId;
        this.subjectId = subjectId;
        this.isTask = isTask;
    }

    /** Shows or hides the rows under this group. */
    public void turnOnOffChild() {
        // Flips only showChild; expand is a separate flag that this call leaves unchanged.
        showChild = !showChild;
    }

    public void changeSelect() {
        // Flips isSelecte, so calling it twice restores the original state.
        isSelecte = !isSelecte;
    }

    /** Makes this row the replay of a live course (its download record is the replay's). */
    public void copy(Zhibo zhibo) {
        // The row's id becomes the Zhibo's seriesId and its image is replaced, while courseId,
        // seriesId and sectionId keep their earlier values.
        type = 1;
        id = zhibo.seriesId;
        imgUrl = zhibo.imgUrl;
    }

    /** Makes this row the lesson (its download record is the lesson's). */
    public void copy(ClassHour hour) {
        // Unlike the Zhibo form, this copies all four ids from the ClassHour and leaves imgUrl
        // unchanged.
        type = 1;
        id = hour.getId();
        courseId = hour.getCourseId();
        seriesId = hour.getSeriesId();
        sectionId = hour.getSectionId();
    }
}
