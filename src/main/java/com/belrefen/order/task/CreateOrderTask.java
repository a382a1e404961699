/*
 * Builds and sends a createOrder request from an Order, then writes the server's order id and
 * record id back into that same Order. All parameters are set in the constructor. Price, contact
 * and project are always sent, billing fields only when isSubmit is true, and product fields are
 * chosen by order.type.
 */
package com.belrefen.order.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.pay.model.Order;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends BaseHttpTask {
    private final String apiName = "createOrder";
    private Order order;
    private Map<String, String> params;

    public CreateOrderTask(BackListener listener, Order order, boolean isSubmit, short witchTask) {
        super(listener, witchTask);
        this.order = order;
        params = new ArrayMap<String, String>();
        // The double is sent as Java's text form, so 12.5 becomes "12.5" and 12 becomes "12.0".
        params.put("price", order.payPrice + "");
        params.put("user_name", order.userName);
        params.put("user_phone", order.userPhone);
        params.put("project_id", User.me().getProjectId());
        if (isSubmit) {
            params.put("bill_title", order.billTitle);
            params.put("bill_name", order.billName);
            params.put("bill_code", order.billPostcode);
            params.put("bill_phone", order.billPhone);
            params.put("bill_remark", order.billRemark);
            params.put("bill_address", order.billStreet);
        }

        // 现场课 type -> ret （原type） 1：现场课 2：试卷 others：录播课
        if (1 == order.type) {
            // Type 1 sends ret "1" and live_id, with no subject or type parameter.
            params.put("ret", "1");
            params.put("live_id", order.infoId + "");
        } else if (2 == order.type) {
            // For papers the subject comes from the current user, not from the order.
            params.put("subject_id", User.me().getSubjectId());
            params.put("paper_id", order.infoId + "");
            params.put("type", "paper");
        } else {
            // Any other type, such as 0, is sent as a course using the order's own subject and
            // course ids.
            params.put("subject_id", order.subjectId + "");
            params.put("course_id", order.courseId + "");
            params.put("type", "course");
        }
        // 表示使用原生支付
        params.put("editorsnote", "alipay.native");
        ApiUrls.fillFundParams(params, "createOrder");
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.payUrl;
        return params;
    }

    /**
     * Empty until parseResult runs. A reply without "order_id" leaves it empty through optString.
     */
    public String orderId = "";

    @Override
    protected void parseResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        orderId = json.optString("order_id");
        // Writing into the caller's Order lets later tasks, such as the detail and key requests,
        // read order.orderId.
        order.orderId = orderId;
        order.id = json.optString("rid");
    }

}
