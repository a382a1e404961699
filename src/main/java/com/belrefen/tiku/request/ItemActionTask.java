/*
 * Sends a single-question action, chosen by apiName, with the item id and the current student id.
 * Any reply at all counts as success.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 单个题目 操作，请求加上用户信息 即可
 */
public class ItemActionTask extends BaseHttpTask {

	private int itemId;
	private String apiName;
	private boolean success;

	public ItemActionTask(int itemId, String apiName, BackListener lis, short reqCode) {
		super(lis, reqCode);
		this.itemId = itemId;
		// apiName is what fillFundParams receives, so it alone decides which server action runs.
		this.apiName = apiName;
		url = TikuKeys.collectionUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("item_id", itemId + "");
		params.put("student_id", User.me().getStudentId()+"");
		TikuKeys.fillFundParams(params, apiName);
		return params;
	}

	/**
	 * The body is ignored. success becomes true once any reply reaches this method and stays false
	 * if it is never reached.
	 */
	@Override
	protected void parseResult(String json) {
		// 返回内容不做处理 只能是 提交 成功的提示
		success = true;
	}

	public boolean isSuccess() {
		return success;
	}

}
