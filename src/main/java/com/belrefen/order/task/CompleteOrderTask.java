/*
 * Fetches one page of completed paper orders for the user's current project and subject, and turns
 * the reply into PaperOrder objects with their PaperItem lists. Unlike the other tasks it extends
 * BaseTask and builds its parameters in getParams at send time, so project and subject come from
 * User.me() when the request runs. Callers check status first: 100 fills paperOrders, and any
 * other value leaves paperOrders untouched and stores ret.
 */
package com.belrefen.order.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.order.model.PaperItem;
import com.belrefen.order.model.PaperOrder;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOrderTask extends BaseTask {

    /**
     * Null until a status-100 reply arrives. An empty list means success with no completed orders.
     */
    public List<PaperOrder> paperOrders;
    public int status;
    public String ret;
    private int pageNum;

    public CompleteOrderTask(BackListener listener, short dataId, int pageNumer) {
        super(listener, dataId);
        this.pageNum = pageNumer;
        url = ApiUrls.payUrl;
    }

    /**
     * Missing fields take the optX defaults: 0, an empty string, or NaN for the price. Array
     * entries that are not objects are skipped.
     */
    private PaperOrder parsePaperOrder(JSONObject jsonIn) {
        PaperOrder paperOrder = new PaperOrder();
        paperOrder.setTitle(jsonIn.optString("paper_title"));
        paperOrder.setCourseId(jsonIn.optInt("courseId"));
        paperOrder.setOrderId(jsonIn.optString("orderId"));
        paperOrder.setPrice(jsonIn.optDouble("payPrice"));
        JSONArray subArray = jsonIn.optJSONArray("paper_mj");
        if (subArray != null && subArray.length() > 0) {
            int len = subArray.length();
            JSONObject jsonNode;
            for (int i = 0; i < len; i++) {
                jsonNode = subArray.optJSONObject(i);
                if (jsonNode != null) {
                    PaperItem pItem = new PaperItem();
                    pItem.setPagerId(jsonNode.optInt("paper_id"));
                    pItem.setTitle(jsonNode.optString("title"));
                    // A default of -1 lets a missing status be told apart from a real 0.
                    pItem.setStatus(jsonNode.optInt("status", -1));
                    pItem.setPdid(jsonNode.optInt("pdid"));
                    pItem.setType(jsonNode.optInt("type"));
                    paperOrder.addItem(pItem);
                }
            }
        }
        return paperOrder;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("page_num", pageNum + "");
        params.put("type", "paper");
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        // Uses the fund parameter set with the accessCompleteOrder name, not the student set used
        // by the other order tasks.
        ApiUrls.fillFundParams(params, "accessCompleteOrder");
        return params;
    }

    @Override
    protected void parseResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        status = json.optInt("status");
        if (status == 100) {
            paperOrders = new ArrayList<PaperOrder>();
            // Under status 100 a missing "data" object throws JSONException. A missing or empty
            // listComplete only leaves the list empty.
            JSONObject jsonNode = json.getJSONObject("data");
            JSONArray dataArray = jsonNode.optJSONArray("listComplete");
            if (dataArray != null && dataArray.length() > 0) {
                int len = dataArray.length();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws on an element that is not an object and stops the
                    // parse, unlike parsePaperOrder, which skips such items.
                    jsonNode = dataArray.getJSONObject(i);
                    paperOrders.add(parsePaperOrder(jsonNode));
                }
            }

        } else {
            ret = json.optString("ret");
        }
    }
}
