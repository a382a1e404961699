/*
 * All parameters are built once in the constructor, so getParams only sets the URL and returns
 * them. The student token taken from those parameters is later split in half to open the reply.
 * parseResult Base64-decodes key_iv, decrypts it with CipherUtil and keeps the text in
 * decryptedKey, which callers cut into key and IV with splitKey.
 */
package com.belrefen.course.api;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.CipherUtil;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.pay.util.Base64Util;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the key of an encrypted subscription part, the twin of SewiseKeyRequest for the
 * question-bank courses: TkCourse, act getSewiseKey, with the part's sourceid, part_id and
 * project_id. The server sends "key_iv" (in data.sewise or in data) encrypted with the request's
 * token, its first half the AES key and its second half the IV; decryptedKey holds the opened
 * "key|IV" text.
 */
public class SubscribeKeyRequest extends BaseHttpTask {

    private static final String ACT = "getSewiseKey";

    /** The opened "key|IV" text, null until a key came back. */
    public String decryptedKey;

    /** The part's sewise source id, the stream the key opens. */
    public String sourceId;

    private final Map<String, String> params = new ArrayMap<>();
    private String token;

    public SubscribeKeyRequest(BackListener l, short code, SubscribeBean part) {
        super(l, code);
        sourceId = part.getSourceId();
        ApiUrls.fillStudentParams(params, ACT);
        // The token is read right after fillStudentParams fills it. parseResult later uses it as
        // the cipher key and IV, so a null token makes parsing throw.
        token = params.get("token");
        params.put("sourceid", sourceId);
        params.put("part_id", String.valueOf(part.getPartId()));
        params.put("project_id", String.valueOf(part.getProjectId()));
        // sewise_token is the MD5 of the student id followed directly by the source id, joined as
        // text with no separator.
        params.put("sewise_token", AppUtils.md5("" + User.me().getStudentId() + sourceId));
    }

    /**
     * The text before the first '|' (the key) and the 32 characters after it (the IV).
     */
    public static String[] splitKey(String keyToken) {
        int i = keyToken.indexOf('|');
        // For "abc|" followed by 40 characters, the result is "abc" and the first 32 of those
        // characters; the rest are dropped. With no '|' indexOf gives -1 and substring throws, and
        // fewer than 32 characters after the bar throw as well.
        return new String[] {keyToken.substring(0, i), keyToken.substring(i + 1, i + 1 + 32)};
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.tkCourseUrl;
        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        if (data == null) {
            return;
        }
        JSONObject json = new JSONObject(data);
        JSONObject sewise = json.optJSONObject("sewise");
        // When the data has a sewise object, key_iv is read only from it, even if it is empty
        // there and present at the top level.
        String keyIv = sewise != null ? sewise.optString("key_iv") : json.optString("key_iv");
        if (AppUtils.isNullOrEmpty(keyIv)) {
            return;
        }
        // The token is cut at half its length. A 32-character token gives 16 and 16, and a
        // 33-character one gives 16 and 17, with the longer half as the IV.
        String key = CipherUtil.decrypt(Base64Util.decode(keyIv),
                token.substring(0, token.length() / 2), token.substring(token.length() / 2));
        // An empty decryption counts as no key, so decryptedKey is either null or non-empty text.
        decryptedKey = AppUtils.isNullOrEmpty(key) ? null : key;
    }
}
