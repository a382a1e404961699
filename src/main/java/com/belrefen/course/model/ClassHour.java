package com.belrefen.course.model;

import com.belrefen.zhibo.model.Zhibo;

import java.util.List;

/**
 * 课时: one lesson (mission) of a course's chapter, with its video source, its download state and
 * its lock. CourseDetailRequest builds it from a course's "listMission" entries; the players and
 * the download list rebuild it from a media item or a download row.
 */
public class ClassHour {

    private long id;
    private String name;
    /** The mission's "partpath". */
    private String partPath;
    private boolean downloaded;
    private long sectionId;
    private long courseId;
    private long seriesId;
    /** The CC video id; the sewise source id when there is none. */
    private String vid = "";
    /** The download state of its record (HttpHandler.State value), -1 for none. */
    private Integer dState = -1;
    /** 1 for a video lesson. */
    private int mission;

    private String sourceId;
    private int encyptType;
    /** The Base64 "key|IV" of an encrypted video, once fetched. */
    private String encypt;
    private String localUrl;
    private String chapterName;
    private int studyState;
    /** The "listentest" mark: "1" for a trial lesson. */
    private String trialLesson;
    private String projectId;
    private long subjectId;
    private int isTask;
    private String epPartid;
    private List<Knowledge> knowList;
    private Practise practise;
    private Zhibo zhibo;

    /** 1 when the lesson belongs to a question-bank course (its key comes from TkCourse). */
    public int isTkSpecific;
    /** Not bought: it can neither be played nor downloaded. */
    public boolean locked;
    public boolean showFaq;

    public ClassHour() {
    }

    public ClassHour(String name, long id, String partPath, boolean downloaded, long sectionId,
            long courseId, long seriesId, String vid, Integer dState, int mission) {
        this.name = name;
        this.id = id;
        this.partPath = partPath;
        this.downloaded = downloaded;
        this.sectionId = sectionId;
        this.courseId = courseId;
        this.seriesId = seriesId;
        this.vid = vid;
        this.dState = dState;
        this.mission = mission;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getEncyptType() {
        return encyptType;
    }

    public void setEncyptType(int encyptType) {
        this.encyptType = encyptType;
    }

    public String getEncypt() {
        return encypt;
    }

    public void setEncypt(String encypt) {
        this.encypt = encypt;
    }

    public int getMission() {
        return mission;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public Integer getDState() {
        return dState;
    }

    public void setDState(Integer dState) {
        this.dState = dState;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setStudyState(int studyState) {
        this.studyState = studyState;
    }

    public boolean isTrialLesson() {
        return "1".equals(trialLesson);
    }

    public void setTrialLesson(String trialLesson) {
        this.trialLesson = trialLesson;
    }

    /**
     * isTask is 1 for a task course (its lessons count towards the study plan), else 0.
     */
    public void setProjectSubjectId(String projectId, long subjectId, int isTask) {
        this.projectId = projectId;
        this.subjectId = subjectId;
        this.isTask = isTask;
    }

    public String getProjectId() {
        return projectId;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public String getEpPartid() {
        return epPartid;
    }

    public void setKnowList(List<Knowledge> knowList) {
        this.knowList = knowList;
    }

    public void setPractise(Practise practise) {
        this.practise = practise;
    }

    public void setZhibo(Zhibo zhibo) {
        this.zhibo = zhibo;
    }
}
