/*
 * Turns a JSON object of per-type question counts into display entries. parse checks six keys in a
 * fixed order: radio, multi, judge, indefinite, shortanswer and comprehensive. It adds an entry
 * only when the key's integer value is above zero. Each entry keeps the count as its raw string
 * and gets type code 1, 2, 3, 7, 6 or 5 respectively.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionType {

    private String name;
    private String num;
    private int color;
    private int type;

    public QuestionType() {
    }

    public QuestionType(String name, String num, int type) {
        // The three-argument form leaves color at 0.
        this(name, num, 0, type);
    }

    public QuestionType(String name, String num, int color, int type) {
        super();
        this.name = name;
        this.num = num;
        this.color = color;
        this.type = type;
    }

    /**
     * Example: {"radio":"10","judge":0} gives one entry, ("单选", "10", type 1). optInt reads the
     * numeric string and optString keeps "10". jObject must be non-null.
     */
    public static List<QuestionType> parse(JSONObject jObject) {
        List<QuestionType> list = new ArrayList<QuestionType>();
        if (jObject.optInt("radio") > 0) {
            list.add(new QuestionType("单选", jObject.optString("radio"),
                    1));
        }
        if (jObject.optInt("multi") > 0) {
            list.add(new QuestionType("多选", jObject.optString("multi"),
                    2));
        }
        if (jObject.optInt("judge") > 0) {
            list.add(new QuestionType("判断", jObject.optString("judge"),
                    3));
        }
        if (jObject.optInt("indefinite") > 0) {
            list.add(new QuestionType("不定项", jObject.optString("indefinite"),
                    7));
        }
        if (jObject.optInt("shortanswer") > 0) {
            list.add(new QuestionType("简答", jObject.optString("shortanswer"),
                    6));
        }
        if (jObject.optInt("comprehensive") > 0) {
            list.add(new QuestionType("综合", jObject.optString("comprehensive"),
                    5));
        }
        return list;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setType(int type) {
        this.type = type;
    }
}
