/*
 * Holds one VIDEO_PROGRESS row as a mutable bean keyed by a Long id, with vid and progress boxed
 * so either may be null.
 */
package com.belrefen.db.greendao;

/**
 * Where a video was left (progress in ms), by its lesson id and vid.
 * Entity of table "VIDEO_PROGRESS".
 */
public class VideoProgress {

    private Long id;
    private String vid;
    /**
     * An Integer of milliseconds reaches at most 2,147,483,647, about 24.8 days of playback.
     */
    private Integer progress;

    public VideoProgress() {
    }

    public VideoProgress(Long id, String vid, Integer progress) {
        this.id = id;
        this.vid = vid;
        this.progress = progress;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }
}
