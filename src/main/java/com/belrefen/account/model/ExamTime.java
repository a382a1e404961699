/*
 * Holds one exam time option parsed from JSON. It keeps the start and end times, a display date
 * built once in the constructor, and a selection flag that the list screen toggles.
 */
package com.belrefen.account.model;

import com.belrefen.common.util.DateUtil;

import org.json.JSONObject;

/**
 * 考试时间对象
 */
public class ExamTime {

    private long startTime;
    private long endTime;
    private boolean isSelected;
    private String exactDate;

    public ExamTime(JSONObject json) {
        // A null json leaves both times at 0 and exactDate null.
        if (json != null) {
            startTime = json.optLong("start_time");
            endTime = json.optLong("end_time");
            // When both times format to the same day the label is that single date; otherwise it
            // is the start date and the formatEndDate value joined by "-".
            exactDate = DateUtil.formatDate(startTime).equals(
                    DateUtil.formatDate(endTime)) ? DateUtil
                    .formatDate(startTime) : DateUtil.formatDate(startTime)
                    + "-" + DateUtil.formatEndDate(endTime);
        }
    }

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * @return the exactDate
     */
    public String getExactDate() {
        return exactDate;
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @param isSelected the isSelected to set
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
