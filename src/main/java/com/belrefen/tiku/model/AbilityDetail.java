/*
 * Holds one ability report. Setters fill the scalar fields, and addAnalysise and addKnowledge
 * append trend entries and weak knowledge points. getDates, getScores and getKnowledgeRate turn
 * those lists into primitive arrays that run parallel to them, index for index. The nested
 * Analysis and KnowledgePoint types each read one JSON object with defaults for missing keys.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 能力评估（abilityAssess）：练习总数、正确率、历次测评得分走势和薄弱知识点占比。
 */
public class AbilityDetail {

    private boolean recommend;
    private int recomCourseId;
    private String recomCourseName;
    private String reportTime;
    private int total;
    private String studySuggest;
    private String assessSuggest;
    private float score;
    private int accuracy;
    /**
     * Both lists start empty and are only ever appended to, so their getters never return null.
     * The derived arrays have length 0 when nothing was added.
     */
    private List<Analysis> analysises = new ArrayList<Analysis>();
    private List<KnowledgePoint> knowledges = new ArrayList<KnowledgePoint>();

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setRecomCourseId(int recomCourseId) {
        this.recomCourseId = recomCourseId;
    }

    public void setRecomCourseName(String recomCourseName) {
        this.recomCourseName = recomCourseName;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    /** 练习题总数 */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setStudySuggest(String studySuggest) {
        this.studySuggest = studySuggest;
    }

    public void setAssessSuggest(String assessSuggest) {
        this.assessSuggest = assessSuggest;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /** 正确率（百分比） */
    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public List<Analysis> getAnalysises() {
        return analysises;
    }

    public void addAnalysise(Analysis analysis) {
        analysises.add(analysis);
    }

    public List<KnowledgePoint> getKnowledges() {
        return knowledges;
    }

    public void addKnowledge(KnowledgePoint point) {
        knowledges.add(point);
    }

    /** 各次测评的时间（秒），与 getScores 一一对应 */
    public long[] getDates() {
        // A new array is built on each call. dates[i] and getScores()[i] come from the same
        // Analysis, in insertion order.
        long[] dates = new long[analysises.size()];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = analysises.get(i).date;
        }
        return dates;
    }

    /** 各次测评的得分 */
    public float[] getScores() {
        float[] scores = new float[analysises.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = analysises.get(i).score;
        }
        return scores;
    }

    /** 各知识点错题占比，顺序同 getKnowledges */
    public float[] getKnowledgeRate() {
        // rates[i] belongs to getKnowledges().get(i). For example, two added points give a
        // two-element array in the order they were added.
        float[] rates = new float[knowledges.size()];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = knowledges.get(i).rate;
        }
        return rates;
    }

    /**
     * 一次测评：时间和得分（trend_analysis 的一项）。
     */
    public static class Analysis {
        private long date;
        private float score;

        /**
         * o must not be null. A missing date gives 0, and a missing or non-numeric score gives 0.
         */
        public Analysis(JSONObject o) {
            date = o.optLong("date");
            // The double is narrowed to float, so very precise scores lose their low digits.
            score = (float) o.optDouble("score", 0);
        }
    }

    /**
     * 薄弱知识点及其在错题中的占比（wrong_knowledge_point.top5 的一项）。
     */
    public static class KnowledgePoint {
        private int id;
        private String title;
        private float rate;

        /**
         * Null input yields a point with id 0, a null title and rate 0 instead of throwing. A
         * missing title key gives an empty string.
         */
        public static KnowledgePoint parse(JSONObject o) {
            KnowledgePoint point = new KnowledgePoint();
            if (o != null) {
                point.id = o.optInt("id");
                point.title = o.optString("title");
                point.rate = (float) o.optDouble("rate", 0);
            }
            return point;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** 百分比 */
        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }
    }
}
