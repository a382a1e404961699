/*
 * Each instance is filled once from a JSON object: already_rate becomes rate and exam_rate becomes
 * examRate. selected is client-side state only; it starts false and is never read from JSON.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

/**
 * 题库分类（一级目录），来自 getFirstCate：icid、标题、题数、学习进度和全站正确率。
 */
public class Category {

    private int icid;
    private String title;
    private int num;
    private int rate;
    private int examRate;
    private boolean selected;

    /**
     * o must not be null. Missing keys become 0 or an empty string through the opt* methods.
     */
    public Category(JSONObject o) {
        icid = o.optInt("icid");
        title = o.optString("title");
        num = o.optInt("num");
        rate = o.optInt("already_rate");
        examRate = o.optInt("exam_rate");
    }

    public int getIcid() {
        return icid;
    }

    public String getTitle() {
        return title;
    }

    /** 题目数量 */
    public int getNum() {
        return num;
    }

    /** 已练习的百分比 */
    public int getRate() {
        return rate;
    }

    /** 全站正确率（百分比） */
    public int getExamRate() {
        return examRate;
    }

    /** 智能组卷选择知识点时的选中状态 */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
