/*
 * Requests an order's details from orderUrl in one of two modes chosen by isIP. With isIP true,
 * the whole "listReturn" object is parsed into a fresh Order. With false, only payPrice is
 * refreshed on the Order passed in, which the caller shares. getOrder returns whichever Order was
 * used.
 */
package com.belrefen.order.task;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.pay.model.Order;
import com.belrefen.util.http.BackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailTask extends BaseHttpTask {

	private Order torder;
	private final String apiName = "orderDetail";
	private Map<String, String> params;
	private boolean isSubmit = false;

	public OrderDetailTask(BackListener listener, final short witchTask,
			Order order, boolean isIP) {
		super(listener, witchTask);
		isSubmit = isIP;
		if (isSubmit) {
			torder = new Order();
		} else {
			torder = order;
		}
		params = new HashMap<String, String>();
		// order's id is read in both modes, so order must be non-null even when a fresh Order
		// receives the result.
		params.put("order_id", order.orderId);
		ApiUrls.fillStudentParams(params, "orderDetail");
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.orderUrl;
		return params;
	}

	@Override
	protected void parseResult(String response) throws JSONException {
		// An empty or null response leaves the order unchanged.
		if (AppUtils.isNullOrEmpty(response))
			return;
		JSONObject json = new JSONObject(response);
		json = json.optJSONObject("listReturn");
		if (isSubmit) {
			torder.parseMoreJson(json);
		} else {
			// The key here is lowercase "payprice". A missing key sets payPrice to NaN through
			// optDouble.
			torder.payPrice = json.optDouble("payprice");
		}
	}

	public Order getOrder() {
		return torder;
	}

}
