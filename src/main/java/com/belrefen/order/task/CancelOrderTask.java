/*
 * Sends a cancelOrder request for one order to payUrl. Only the order id and the student fields
 * from fillStudentParams are sent. parseResult ignores the body, so callers learn the outcome only
 * from the result code packed into the task id.
 */
package com.belrefen.order.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.pay.model.Order;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public class CancelOrderTask extends BaseHttpTask {
	private Map<String, String> params = new ArrayMap<String, String>();

	/**
	 * orders must be non-null, because its orderId is read here at construction.
	 */
	public CancelOrderTask(BackListener listener, Order orders, short dataId) {
		super(listener, dataId);
		params.put("order_id", orders.orderId);
		ApiUrls.fillStudentParams(params, "cancelOrder");
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.payUrl;
		return params;
	}

	@Override
	protected void parseResult(String response) {

	}
}
