/*
 * Parses a VIP paper list entry from JSON into public fields. The text of "orderstatus" becomes a
 * purchased flag, and img is not filled by parse.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

/**
 * VIP试卷实体类
 */
public class VipPaper {
    public static final String ORDER_SUCCESS_3 = "3";
    public static final String ORDER_SUCCESS_4 = "4";

    public int id;
    public String title;
    public double price;
    public boolean orderstatus;// 购买状态
    public String teacherName;
    public String img;
    public String mjNum;

    public static VipPaper parse(JSONObject jObject) {
        VipPaper vipPaper = new VipPaper();
        vipPaper.id = jObject.optInt("paper_id");
        vipPaper.title = jObject.optString("title");
        // optDouble returns NaN when "price" is missing or not numeric.
        vipPaper.price = jObject.optDouble("price");

        String status = jObject.optString("orderstatus");
        // Example: "3" or "4" gives true; any other value, including a missing key read as "",
        // gives false.
        vipPaper.orderstatus = ORDER_SUCCESS_3.equals(status)
                || ORDER_SUCCESS_4.equals(status);

        vipPaper.teacherName = jObject.optString("teacherName");
        vipPaper.mjNum = jObject.optString("mj_num");
        return vipPaper;
    }
}
