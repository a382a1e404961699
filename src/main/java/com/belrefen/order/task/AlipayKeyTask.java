/*
 * Requests the Alipay account details for one order from payUrl and decrypts them from the reply.
 * The constructor builds a token from the current student id, session id and API name and keeps it
 * as key. parseResult Base64-decodes the "info" field, decrypts it with the two halves of that key
 * and fills partner, seller and rsaPrivate. Callers read these fields after a success code.
 */
package com.belrefen.order.task;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.CipherUtil;
import com.belrefen.pay.util.Base64Util;
import com.belrefen.util.http.BackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayKeyTask extends BaseHttpTask {
    private final String apiName = "getAlipayKey";
    /**
     * Built once in the constructor, so decryption uses the session as it was when the task was
     * created.
     */
    private String key;
    /**
     * These stay null until parseResult runs. A key missing from the decrypted JSON yields an
     * empty string through optString.
     */
    public String partner = null;
    public String seller = null;
    public String rsaPrivate = null;
    protected Map<String, String> params;


    public AlipayKeyTask(BackListener listener, short witchTask, String orderId) {
        super(listener, witchTask);
        params = new HashMap<String, String>();
        params.put("order_id", orderId);
        int uid = User.me().getStudentId();
        String time = User.me().getSessionId();
        key = ApiUrls.buildToken(uid + "", time, apiName);
        ApiUrls.fillStudentParams(params, "getAlipayKey");
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.payUrl;
        return params;
    }

    @Override
    protected void parseResult(String response) throws JSONException {
        // A null response leaves all three public fields null.
        if (response == null)
            return;
        JSONObject json = new JSONObject(response);
        String info = json.optString("info");
        byte[] decryInfo = Base64Util.decode(info);

        // 用会话密钥的前后两半解密
        String k1 = key.substring(0, key.length() / 2);
        // For a 33-character key, length/2 is 16, so k1 gets characters 0 to 15 and k2 the
        // remaining 17.
        String k2 = key.substring(key.length() / 2);
        String msg = CipherUtil.decrypt(decryInfo, k1, k2);
        // The decrypted text is itself a JSON object holding the three account fields.
        json = new JSONObject(msg);
        partner = json.optString("partner");
        seller = json.optString("seller");
        rsaPrivate = json.optString("rsa_private");
    }

}
