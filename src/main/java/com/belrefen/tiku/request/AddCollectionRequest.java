/*
 * Posts a collection entry to the gateway URL, sending the target host and path as ordinary
 * parameters alongside the partner fields, question and context. Both constructors set the gateway
 * URL, and parseResult keeps only the reply's code.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.util.http.BaseTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加信息
 */
public class AddCollectionRequest extends BaseTask {

    private String partnerKey;
    private String partnerId;
    private String partnerName;
    private String question;
    private String context;

    /**
     * Set from the reply's code field; it is 0 when the key is absent, because that is optInt's
     * default.
     */
    private int resultCode;

    public AddCollectionRequest(BackListener l, short taskId, String partnerKey, String partnerId, String question, String context, String partnerName) {
        super(l, taskId);

        this.partnerKey = partnerKey;
        this.partnerId = partnerId;
        this.question = question;
        this.context = context;
        this.partnerName = partnerName;
        url = TikuKeys.gatewayUrl;
    }

    /**
     * partnerName stays null, but getParams still puts partner_name with a null value.
     */
    public AddCollectionRequest(BackListener l, short taskId, String partnerKey, String partnerId, String question, String context) {
        super(l, taskId);

        this.partnerKey = partnerKey;
        this.partnerId = partnerId;
        this.question = question;
        this.context = context;

        url = TikuKeys.gatewayUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        // host and url are sent as plain parameters with fixed values, milano and the collection
        // path, while the request itself goes to TikuKeys.gatewayUrl.
        params.put("host", "milano");
        params.put("url", "/v1/collection/addCollection");
        params.put("partner_key", partnerKey);
        params.put("partner_id", partnerId);
        params.put("question", question);
        params.put("context", context);
        params.put("partner_name", partnerName);
        // The action passed here is post rather than an endpoint name, unlike the tiku requests in
        // this package.
        TikuKeys.fillFundParams(params, "post");
        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        JSONObject jobj = new JSONObject(data);
        this.resultCode = jobj.optInt("code");
    }

}
