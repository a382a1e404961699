/*
 * Fetches one page of the student's orders from payUrl and parses each entry of "listReturn" into
 * an Order through Order.parseJson. getOrders returns null when the reply was empty or had no
 * listReturn array. It returns an empty list when the array was empty.
 */
package com.belrefen.order.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.pay.model.Order;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListTask extends BaseHttpTask {
    private List<Order> orders;
    private Map<String, String> params = new ArrayMap<String, String>();

    public MyOrderListTask(BackListener listener, int page, short dataId) {
        super(listener, dataId);
        // The page number is sent as decimal text, so 3 becomes "3".
        params.put("page_num", String.valueOf(page));
        ApiUrls.fillStudentParams(params, "myOrder");
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.payUrl;
        return params;
    }

    @Override
    protected void parseResult(String response) throws JSONException {
        if (AppUtils.isNullOrEmpty(response))
            return;
        JSONObject json = new JSONObject(response);
        JSONArray items = json.optJSONArray("listReturn");
        if (items != null) {
            // The list is assigned before the loop, so an element that throws leaves getOrders
            // returning only the entries parsed before it.
            orders = new ArrayList<Order>();
            for (int i = 0; i < items.length(); i++) {
                json = items.getJSONObject(i);
                Order m = new Order();
                m.parseJson(json);
                orders.add(m);
            }
        }
    }

    public List<Order> getOrders() {
        return orders;
    }

}
