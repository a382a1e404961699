/*
 * Asks the server for the key of a class hour's or a live session's media and decrypts it. It then
 * stores the key, Base64-encoded, on the matching download record. The constructor picks the url
 * and fills requestParams, and putParams also keeps the token field that handleResponse later uses
 * to decrypt. The status table matches CourseRequest's but is written to statusType.
 */
package com.belrefen.course.api;

import android.content.Context;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.model.ClassHour;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.greendao.GDownloadInfoDao;
import com.belrefen.common.util.CipherUtil;
import com.belrefen.pay.util.Base64Util;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.model.Zhibo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取sewise key
 * 
 */
public class SewiseKeyRequest extends BaseHttpTask {

    private String action = "getSewiseKey";
    /**
     * 解密后的 sewise 密钥
     */
    public String decryptedKey;
    private Context context;
    public ClassHour classHour;
    public Zhibo zhibo;
    /**
     * Built in putParams and reused in decrypt, so the same token must sign the request and unlock
     * its reply.
     */
    private String token;

    private GDownloadInfoDao downloadDao;

    /**
     * 状态码映射后的结果，1 和 4 视为成功
     */
    public int statusType;
    public String retMsg;

    public SewiseKeyRequest(BackListener in_, short taskCode, Context c,
            ClassHour cur, Zhibo live) {
        // Only the class-hour branch below assigns url in this constructor.
        super(in_, taskCode);
        this.classHour = cur;
        this.zhibo = live;
        this.context = c;
        requestParams = new HashMap<String, String>();
        downloadDao = GreenDaoUtils.getDownloadDao(c);
        // tk-specific hours go to tkCourseUrl with project and subject ids; others go to
        // courseLearningUrl.
        if (cur != null) {
        	if(cur.isTkSpecific==1){
        		
        		this.url=ApiUrls.tkCourseUrl;
        		
        		requestParams.put("project_id", "" + cur.getProjectId());
        		requestParams.put("subject_id", "" + cur.getSubjectId());
        	}else{
        		this.url=ApiUrls.courseLearningUrl;
        	}
        	
            putParams(cur.getSourceId(), String.valueOf(cur.getCourseId()), "",
                    String.valueOf(cur.getId()));
        }
        // When both objects are given, this second call overwrites token and sewise_token and adds
        // live_id beside the class-hour fields.
        if (live != null) {
            putParams(live.getSourceId(), "", "" + live.id, null);
        }

    }

    /**
     * Empty or null arguments are left out of the map. The hash, however, joins them as they are,
     * so a null si would add the text "null".
     */
    private void putParams(String si, String ug, String lid, String mid) {
        if (!AppUtils.isNullOrEmpty(si)) {
            requestParams.put("sourceid", si);
        }
        if (!AppUtils.isNullOrEmpty(ug)) {
            requestParams.put("course_id", ug);
        }
        if (!AppUtils.isNullOrEmpty(mid)) {
            requestParams.put("part_id", mid);
        }
        if (!AppUtils.isNullOrEmpty(lid)) {
            requestParams.put("live_id", lid);
        }
        String studentId = "" + User.me().getStudentId();
        String sessionId = User.me().getSessionId();
        
        token = ApiUrls.buildToken(studentId, sessionId, action);
        // For a class hour lid is "". Course "58", student 7 and source "abc" therefore hash the
        // string "587abc".
        String sewise_token = AppUtils.md5(ug + lid + User.me().getStudentId()
                + si);
        requestParams.put("sewise_token", sewise_token);
        requestParams.put("token", token);
        requestParams.put("student_id", studentId);
        requestParams.put("session_id", sessionId);

        requestParams.put("source", "87");
        requestParams.put("act", action);

    }

    /**
     * Returns the text before the first "|" and the 32 characters after it. A missing "|" or fewer
     * than 32 following characters throws StringIndexOutOfBoundsException.
     */
    public final static String[] splitSewiseKey(String keyToken) {

        String[] params = new String[2];
        int i = keyToken.indexOf("|");
        params[0] = keyToken.substring(0, i);
        params[1] = keyToken.substring(i + 1, i + 1 + 32);
        return params;

    }

    /**
     * key is the Base64 key_iv payload returned by the server, not a key. For a token of odd
     * length the IV half is one character longer, so 33 characters give a 16-character key and a
     * 17-character IV.
     */
    protected String decrypt(String token, String key) {
        // 前半段 token 作密钥，后半段作 IV
        byte[] decode = Base64Util.decode(key);
        String tokenKey = token.substring(0, token.length() / 2);
        String ivv = token.substring(token.length() / 2, token.length());
        return CipherUtil.decrypt(decode, tokenKey, ivv);
    }

    @Override
    protected Map<String, String> getParams() {
        return requestParams;
    }

    /**
     * Same mapping as CourseRequest.mapStatus, except that it writes statusType.
     */
    protected final void mapStatus(int type) {
        switch (type) {
            case 100:
            case 1100:
            case 2100:
            case 2200:
            case 2300:
                statusType = 1;
                break;

            case 104:
            case 105:
            case 999:
                statusType = 2;
                break;

            case 1101:
            case 2101:
            case 2301:
                statusType = 4;
                break;

            default:
                statusType = 3;
                break;
        }
    }

    public final boolean isStatusOk() {
        return statusType == 1 || statusType == 4;
    }

    @Override
    protected void parseResult(String t) {
    }

    /**
     * Unlike parseResult, this does the work. A malformed reply or missing data object throws
     * JSONException.
     */
    @Override
    protected void handleResponse(String t) throws JSONException {
        JSONObject json = new JSONObject(t);
        int status = json.optInt("status");
        mapStatus(status);
        retMsg = json.optString("ret");
        if (isStatusOk()) {
            String keyIv = null;

            JSONObject json_data = json.getJSONObject("data");
            // key_iv is looked for under data.sewise first, then directly under data.
            if (json_data.has("sewise")) {
                JSONObject sewise = json_data
                        .getJSONObject("sewise");
                keyIv = sewise.getString("key_iv");
            } else if (json_data.has("key_iv")) {
                keyIv = json_data.getString("key_iv");
            }

            decryptedKey = decrypt(token, keyIv);

            long cid = 0;
            String vid = null;
            if (zhibo != null) {
                cid = zhibo.seriesId;
                vid = SourcePrefix.addOppositeSourcePrefix(zhibo.getSourceId(),
                        zhibo.vid);
            }
            // A class hour is checked after the live object, so when both are set its id and vid
            // win.
            if (classHour != null) {
                cid = classHour.getId();
                vid = SourcePrefix.addOppositeSourcePrefix(
                        classHour.getSourceId(), classHour.getVid());
            }
            // Returns only when there is neither an id nor a vid; a vid with id 0 still goes on to
            // the lookup.
            if (cid == 0 && AppUtils.isNullOrEmpty(vid)) {
                return;
            }
            // greenDAO's unique() returns null when no row has this vid and throws when more than
            // one does.
            GDownloadInfo down = downloadDao.queryBuilder().where(GDownloadInfoDao.Properties.Vid.
                    eq(vid)).unique();

            if (down != null) {
                // The decrypted key is stored Base64-encoded, and stays null if decryption gave an
                // empty result.
                down.setKey(encodeKey(decryptedKey));
                downloadDao.insertOrReplace(down);
            }

        }

    }

    /**
     * Returns null for null or empty input instead of an encoded empty string.
     */
    public final String encodeKey(String key) {
        if (!AppUtils.isNullOrEmpty(key)) {
            return Base64Util.encode(key.getBytes());
        }
        return null;
    }
}
