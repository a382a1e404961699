/*
 * A holder whose field names match the JSON keys exactly, underscores included. Renaming a field
 * therefore changes which key fills it, while the getters keep the underscore names.
 */
package com.belrefen.tiku.model;

/**
 * 练习历史的一条（exerciesHistoryListFund，按 JSON 键由 Gson 填充）。status 0 未完成，1 已完成；type 为试卷类型 etype。
 */
public class ExerciseHistoryNew {

    private String title;
    private int type;
    private int status;
    private int paper_data_id;
    private int paper_data_log_id;
    /** 秒 */
    private long modifydate;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getPaper_data_id() {
        return paper_data_id;
    }

    public int getPaper_data_log_id() {
        return paper_data_log_id;
    }

    public long getModifydate() {
        return modifydate;
    }
}
