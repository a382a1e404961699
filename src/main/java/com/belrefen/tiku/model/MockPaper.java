/*
 * Public mutable fields. The JSON constructor reads each key with a default, and the no-argument
 * constructor leaves every field at its initial value.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

/**
 * 模拟题/真题试卷（testPaper 的一项）。stuStatus：999 未做，0 未完成，1 已完成。
 */
public class MockPaper {

    /** 试卷id，创建试卷时使用 */
    public int paperId;
    /** 做题记录id（paper data id） */
    public int pdId;
    /** 交卷记录id（paper data log id） */
    public int pdlid;
    public String paperTitle;
    public int stuStatus = 999;
    /** 参考人数 */
    public int peopleTotal;
    /** 平均分 */
    public String avgScore;

    public MockPaper() {
    }

    public MockPaper(JSONObject o) {
        paperId = o.optInt("paper_id");
        pdId = o.optInt("pdid");
        pdlid = o.optInt("pdlid");
        paperTitle = o.optString("title");
        // The explicit default 999 makes a missing key mean not taken, the same as the field's
        // initial value.
        stuStatus = o.optInt("stu_status", 999);
        peopleTotal = o.optInt("people_total");
        avgScore = o.optString("avg_score");
    }
}
