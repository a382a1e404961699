/*
 * Holds one exam record and its attempts, with getters only. No setters or constructor are
 * declared, so every value comes from outside the class.
 */
package com.belrefen.tiku.model;

import java.util.List;

/**
 * 一份试卷的考试记录：标题、状态、交卷时间，以及每次作答的记录。
 */
public class ExamHistory {

    private String title;
    private int status;
    private long subTime;
    /**
     * May be null when no attempt list was filled, so check for null before iterating.
     */
    private List<History> histories;

    public String getTitle() {
        return title;
    }

    /** 0 未完成，1 已交卷 */
    public int getStatus() {
        return status;
    }

    /** 秒 */
    public long getSubTime() {
        return subTime;
    }

    public List<History> getHistories() {
        return histories;
    }

    /**
     * 一次作答记录。
     */
    public static class History {
        private String title;
        private long modifyDate;
        private int status;
        private int logid;

        public String getTitle() {
            return title;
        }

        /** 秒 */
        public long getModifyDate() {
            return modifyDate;
        }

        public int getStatus() {
            return status;
        }

        public int getLogid() {
            return logid;
        }
    }
}
