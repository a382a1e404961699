/*
 * Sends a question text to the gateway endpoint, addressing the milano host and the collection
 * path along with a partner key and id, and keeps only the numeric code from the reply. isSuccess
 * reads that code, so it only means something after parseResult has run.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionQuestionRequest extends BaseTask {

    private String partnerKey;
    private String partnerId;
    private int code;
    private String question;

    public boolean isSuccess() {
        // code starts at 0, so this returns true until a reply sets another value.
        return code == 0;
    }

    public CollectionQuestionRequest(BackListener backListener,
                                     short taskFlag, String partnerKey, String partnerId, String question) {
        super(backListener, taskFlag);
        this.partnerKey = partnerKey;
        this.partnerId = partnerId;
        this.question = question;
        url = TikuKeys.gatewayUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("host", "milano");
        params.put("url", "/v1/collection/getCollection");
        params.put("partner_key", partnerKey);
        params.put("partner_id", partnerId);
        params.put("question", question);
        TikuKeys.fillFundParams(params, "get");
        return params;
    }


    @Override
    protected void parseResult(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        // A missing code field also reads as 0 and so counts as success.
        code = jo.optInt("code");
    }
}
