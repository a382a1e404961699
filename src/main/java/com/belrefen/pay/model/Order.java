/*
 * The fields are public and mutable; the buy flow fills them directly or the two parse methods
 * fill them. parseMoreJson calls parseJson first, so a detail read overwrites every row field too.
 * Absent keys read as empty strings or 0, and neither method clears fields it does not read.
 */
package com.belrefen.pay.model;

import org.json.JSONObject;

/**
 * 订单。A course, live or paper order as the buy flow fills it (CreateOrderTask sends it) and as
 * the server lists it (parseJson for a row of myOrder, parseMoreJson for orderDetail).
 * orderStatus: 0 cancelled, 1 awaiting payment, 2 paid. Times are in seconds.
 */
public class Order {

    /** The shop's record id ("rid"); the pay page URL ends with it. */
    public String id;
    /** The order number ("order_id"). */
    public String orderId;
    public String title;
    /** 1 live, 2 paper, any other value a recorded course. */
    public int type;
    /** The live or paper bought (type 1 or 2). */
    public int infoId;
    public int courseId;
    public int subjectId;
    public double payPrice;
    /**
     * Prices other than payPrice are kept as the server's strings, not parsed into numbers.
     */
    public String appPrice;
    public String offerPrice;
    public String coupon;
    public int orderStatus;
    public String orderTime;
    public String picUrl;

    public String userName;
    public String userPhone;

    /** Invoice: title, receiver, postcode, phone, remark and street address. */
    public String billTitle;
    public String billName;
    public String billPostcode;
    public String billPhone;
    public String billRemark;
    public String billStreet;

    /**
     * Reads one row of the order list.
     */
    public void parseJson(JSONObject json) {
        // A null row leaves the object unchanged.
        if (json == null) {
            return;
        }
        id = json.optString("rid");
        orderId = json.optString("order_id");
        title = json.optString("title");
        type = json.optInt("type");
        infoId = json.optInt("info_id");
        courseId = json.optInt("course_id");
        subjectId = json.optInt("subject_id");
        // optDouble with default 0 also gives 0 for a value that is not numeric.
        payPrice = json.optDouble("payprice", 0);
        appPrice = json.optString("appprice");
        // 0, 1 or 2 as in the class rules; a missing key gives 0, which reads as cancelled.
        orderStatus = json.optInt("orderstatus");
        orderTime = json.optString("ordertime");
        picUrl = json.optString("img");
    }

    /**
     * Reads an order's detail: the row's fields plus the discounts, the buyer and the invoice.
     */
    public void parseMoreJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Row fields first, then the detail-only keys; offerPrice, coupon, buyer and invoice are
        // set only here.
        parseJson(json);
        offerPrice = json.optString("offerprice");
        coupon = json.optString("coupon");
        userName = json.optString("user_name");
        userPhone = json.optString("user_phone");
        billTitle = json.optString("bill_title");
        billName = json.optString("bill_name");
        billPostcode = json.optString("bill_code");
        billPhone = json.optString("bill_phone");
        billRemark = json.optString("bill_remark");
        billStreet = json.optString("bill_address");
    }
}
