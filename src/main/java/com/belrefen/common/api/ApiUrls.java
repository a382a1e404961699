/*
 * Builds the addresses the app calls and the shared query parameters sent with each request. Each
 * base-URL method first checks the tiku.api.server system property through localUrl and returns a
 * per-service path on that server when it is set; otherwise it picks a host from the
 * LogFlags.DEBUG and LogFlags.PRE_RELEASE build flags. The static URL constants join these base
 * URLs with endpoint paths. The fill methods write login, project, subject and app-version fields
 * into a caller's map, and close with a token from buildToken over the same student id, session id
 * and action.
 */
package com.belrefen.common.api;

import android.text.TextUtils;

import com.belrefen.account.model.User;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.LogFlags;
import com.belrefen.common.util.Md5Utils;

import java.util.Map;

public class ApiUrls {

    /**
     * System property that sends every service host, the blank ones too, to one server (the local
     * API server), e.g. "http://127.0.0.1:8780/": each service gets its own path there. Unset, the
     * hosts below are used as written.
     */
    public static final String SERVER_PROPERTY = "tiku.api.server";

    private static String localUrl(String service) {
        // The property is read again on every call, so a later change reaches the base-URL methods
        // but not constants already built from them.
        String server = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(server) ? null : server + service + "/";
    }

    public static final String memberBaseUrl() {
        if (localUrl("member") != null) return localUrl("member");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Every base-URL method uses this same order: the property override, then DEBUG with
     * PRE_RELEASE for the pre host, DEBUG alone for the test host, and anything else for the
     * production host.
     */
    public static final String eBaseUrl() {
        if (localUrl("e") != null) return localUrl("e");
        if (LogFlags.DEBUG){
            if (LogFlags.PRE_RELEASE){
                return "https://pre.e.learning-app.example/";

            } else {
                return "https://t.e.learning-app.example/";
            }
        } else {
            return "https://e.learning-app.example/";
        }
    }

    public static final String apigatewayBaseUrl() {
        if (localUrl("apigateway") != null) return localUrl("apigateway");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "https://pre-apigateway.learning-app.example/";
            } else {
                return "https://t-apigateway.learning-app.example/";
            }
        } else {
            return "https://apigateway.learning-app.example/";
        }
    }

    public static final String apideaBaseUrl() {
        if (localUrl("apidea") != null) return localUrl("apidea");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "https://pre-apidea.learning-app.example/";
            } else {
                return "https://t-apidea.learning-app.example/";

            }
        } else {
            return "https://apidea.learning-app.example/";

        }
    }

    public static final String mpBaseUrl() {
        if (localUrl("mp") != null) return localUrl("mp");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "";
            } else {
                return "https://t-mp.learning-app.example/";

            }
        } else {
            return "https://mp.learning-app.example/";

        }
    }


    public static final String vBaseUrl() {
        if (localUrl("v") != null) return localUrl("v");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "https://pre-v.learning-app.example/";
            } else {
                return "https://t-v.learning-app.example/";
            }
        } else {
            return "https://v.learning-app.example/";
        }
    }

    public static final String zhiboBaseUrl() {
        if (localUrl("zhibo") != null) return localUrl("zhibo");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "https://yun.zhibo.learning-app.example/";
            } else {
                return "https://t.zhibo.learning-app.example/";
            }
        } else {
            return "https://zhibo.learning-app.example/";
        }
    }

    /**
     * The file id is trimmed before it is appended, and a null fid throws NullPointerException.
     * With the override set, " abc " becomes "<server>cc/abc".
     */
    public static final String ccFileUrl(String fid) {
        if (localUrl("cc") != null) return localUrl("cc") + fid.trim();
        return "https://union.bokecc.com/file/YOUR_CC_USER_ID/" + fid.trim() + "";
    }

    /**
     * Builds the address the same way as ccFileUrl, from the "video" override path or the fixed
     * CDN prefix.
     */
    public static final String videoUrl(String fid) {
        if (localUrl("video") != null) return localUrl("video") + fid.trim();
        return "https://video1-cdn.learning-app.example/pub/" + fid.trim() + "";
    }

    public static final String fundBaseUrl() {
        if (localUrl("fund") != null) return localUrl("fund");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "https://pre-fund.learning-app.example/";
            } else {
                return "https://t-fund.learning-app.example/";
            }
        } else {
            return "https://fund.learning-app.example/";

        }
    }

    public static final String musesBaseUrl() {
        if (localUrl("muses") != null) return localUrl("muses");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "https://pre-muses.learning-app.example/";
            } else {
                return "https://t-muses.learning-app.example/";
            }
        } else {
            return "https://muses.learning-app.example/";

        }
    }

    public static final String emptyBaseUrl() {
        if (localUrl("empty") != null) return localUrl("empty");
        if (LogFlags.DEBUG) {
            if (LogFlags.PRE_RELEASE) {
                return "";
            } else {
                return "";
            }
        } else
            return "";
    }

    /**
     * These constants are computed once, when ApiUrls is first initialized. The override property
     * must be set before then, or these fields keep the hosts chosen at that moment.
     */
    public static final String membersUrl = apideaBaseUrl() + "Members";
    public static final String setUrl = apideaBaseUrl() + "Set";
    public static final String careUrl = apideaBaseUrl() + "Care";
    public static final String payUrl = apideaBaseUrl() + "Pay";

    public static final String bindGdStudentUrl = memberBaseUrl() + "api/member/bindGdStudent";

    public static final String bindPhoneUrl = memberBaseUrl() + "api/member/bindPhone";

    public static final String alipayNotifyUrl = apideaBaseUrl() + "Pay/alipayNotifyUrl";

    public static final String apiRootUrl = apideaBaseUrl() + "";

    public static final String pathUrl = apideaBaseUrl() + "Path";
    public static final String startPageUrl = apideaBaseUrl() + "StartPage";
    public static final String noteUrl = apideaBaseUrl() + "Note";
    public static final String otherUrl = apideaBaseUrl() + "Other";
    public static final String projectUrl = apideaBaseUrl() + "Project";
    public static final String signUrl = apideaBaseUrl() + "Sign";
    public static final String questionBankUrl = apideaBaseUrl() + "QuestionBank";
    public static final String oneWordUrl = apideaBaseUrl() + "OneWord";
    public static final String gLiveUrl = apideaBaseUrl() + "GLive";
    public static final String backedDataUrl = apideaBaseUrl() + "ke/getBackedData";
    public static final String dayLiveUrl = apideaBaseUrl() + "ke/getDayLive";
    public static final String apiRootUrlB = apideaBaseUrl() + "";
    public static final String versionIndexUrl = apideaBaseUrl() + "Version/index";
    public static final String tkZhiboUrl = apideaBaseUrl() + "TkZhibo";
    /**
     * This constant and applyingUrl's neighbours below are built on several different base URLs
     * (zhibo, fund, member, apigateway, v, muses). Changing one host moves only the constants
     * built on it.
     */
    public static final String applyingUrl = zhiboBaseUrl() + "index/applaying/";
    public static final String orderUrl = apideaBaseUrl() + "Order";
    public static final String redEnvelopeUrl = apideaBaseUrl() + "RedEnvelope";
    public static final String courseLearningUrl = apideaBaseUrl() + "CourseLearning";
    public static final String primaryUrl = apideaBaseUrl() + "primary";
    public static final String secondlyUrl = apideaBaseUrl() + "secondly";
    public static final String activityUrl = apideaBaseUrl() + "activity";
    public static final String chapterPointUrl = apideaBaseUrl() + "ChapterPoint";
    public static final String tkCourseUrl = apideaBaseUrl() + "TkCourse/";
    public static final String courseUrl = apideaBaseUrl() + "Course";

    public static final String apiRootUrlC = apideaBaseUrl() + "";
    public static final String doTimeUrl = apideaBaseUrl() + "DoTime";
    public static final String shareRegUrl = apideaBaseUrl() + "ShareReg";
    public static final String giftUrl = apideaBaseUrl() + "Gift";
    public static final String invitationUrl = apideaBaseUrl() + "invitation";
    public static final String secondlyGdInfoUrl = apideaBaseUrl() + "secondly/getGdInfo";
    public static final String feedbackUrl = fundBaseUrl() + "feedback";
    public static final String otherPathUrl = apideaBaseUrl() + "other";
    public static final String apiRootUrlD = apideaBaseUrl() + "";
    public static final String memberUrl = memberBaseUrl() + "api/member/";
    public static final String gdSidAndTokenUrl = memberBaseUrl() + "api/member/getGdSidAndToken";

    /**
     * Built on signUrl, so it inherits whichever apidea host was chosen at class initialization
     * and adds fixed query parameters after it.
     */
    public static final String signRuleUrl = signUrl + "?source=35&act=getSignRule&token=YOUR_SIGN_RULE_TOKEN";

    public static final String refreshTokenUrl = apigatewayBaseUrl() + "api/v1/token/refreshtoken";

    public static final String advertListUrl = apigatewayBaseUrl() + "sparta/v1/advert/getlist";

    public static final String newsUrl = fundBaseUrl() + "news/specific";

    public static final String apigatewayUrl = apideaBaseUrl() + "Apigateway";

    public static final String questionnaireUrl = apideaBaseUrl() + "questionnaire";

    public static final String inviteFriendUrl = fundBaseUrl() + "invitefriend";

    public static final String fundBaseInfoUrl = vBaseUrl() + "modin/fund/baseinfo";

    public static final String mallHomeUrl = musesBaseUrl() + "mall/home/38?class_sign=jj_shop#mall";

    public static final String gatewayUrl = apideaBaseUrl() + "Gateway";

    /**
     * A null act returns at once and leaves the map untouched. Otherwise every key is written with
     * put, so any value the caller already stored under these names is replaced.
     */
    public static final void fillStudentParams(Map<String, String> params, String act) {
        if (act == null)
            return;
        int studentId = 0;
        String sessionId = "";
        // When logged out, studentId stays 0 and sessionId stays empty. The request then carries
        // student_id "0", and the token is hashed with "0" as well.
        if (User.me().isLogin()) {
            studentId = User.me().getStudentId();
            sessionId = User.me().getSessionId();
        }
        params.put("student_id", studentId + "");
        params.put("session_id", sessionId);
        params.put("source", 87+"");
        params.put("act", act);
        // The project and subject ids are read whether or not the user is logged in.
        params.put("project_id", User.me().getProjectId() + "");
        params.put("subject_id", User.me().getSubjectId() + "");
        params.put("version", DensityUtil.VERSION_NAME);
        params.put("versionCode", DensityUtil.VERSION_CODE + "");
        // The token is computed from the same studentId and sessionId strings written above, so
        // the signed values match the sent ones.
        String token = buildToken(studentId + "", sessionId, act);
        params.put("token", token);
    }

    /**
     * Sends the fields of a logged-out student request. The token gets "" as student id, and
     * buildToken turns that into "0". For the same act it therefore equals the token
     * fillStudentParams makes while logged out.
     */
    public static final void fillGuestParams(Map<String, String> params, String act) {
        if (act == null)
            return;
        params.put("student_id", "0");
        params.put("session_id", "");
        params.put("source", 87+"");
        params.put("act", act);
        params.put("project_id", User.me().getProjectId() + "");
        params.put("subject_id", User.me().getSubjectId() + "");
        params.put("version", DensityUtil.VERSION_NAME);
        params.put("versionCode", DensityUtil.VERSION_CODE + "");
        // Passing "" for the session and "0"-equivalent for the student keeps the hash input at
        // salt + act + "0".
        String token = buildToken("", "", act);
        params.put("token", token);
    }

    /**
     * Unlike the other fill methods, a null act still fills every field; only act and token are
     * skipped. The student id is sent as a string and may stay empty.
     */
    public static final void fillFundParams(Map<String, String> params, String act) {
        String studentId = "";
        String sessionId = "";
        if (User.me().isLogin()) {
            studentId = User.me().getStudentId() + "";
            sessionId = User.me().getSessionId();
        } else {
                // When logged out, a non-empty SheQun student id is used as student_id with an
                // empty session. If none exists, student_id is sent as "" while buildToken hashes
                // it as "0".
                if(!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())){
                    studentId = User.me().getSheQunStudentId();
                }
        }
        params.put("source", 87 + "");
        params.put("student_id", studentId);
        params.put("session_id", sessionId);
        params.put("project_id", User.me().getProjectId() + "");
        params.put("subject_id", User.me().getSubjectId() + "");
        params.put("version", DensityUtil.VERSION_NAME);
        params.put("versionCode", DensityUtil.VERSION_CODE + "");
        params.put("index_type", "fund");
        params.put("user_agent", "Android");
        // clear_cache=1 is added only when DEBUG is false, so debug builds send no clear_cache key
        // at all.
        if (!LogFlags.DEBUG) {
        params.put("clear_cache",1+"");
        }
        // The token is added only together with act, and it is signed with the same studentId
        // chosen above, including a SheQun id.
        if (act != null) {
            params.put("act", act);
            String token = buildToken(studentId, sessionId, act);
            params.put("token", token);
        }
    }

    /**
     * Builds the request token as the MD5 of the salt, session id, action and student id.
     *
     * @param studentId student id, "0" is used when empty
     * @param sessionId session id
     * @param act       requested action
     * @return the token
     */
    public static final String buildToken(String studentId, String sessionId, String act) {
        // The pieces are concatenated in a fixed order with no separator: salt, session, act, then
        // student. Reordering them changes every token.
        StringBuilder builder = new StringBuilder();
        builder.append("YOUR_TOKEN_SALT");
        // TextUtils.isEmpty treats null as empty, so a null argument adds nothing instead of the
        // text "null".
        builder.append(TextUtils.isEmpty(sessionId) ? "" : sessionId);
        builder.append(TextUtils.isEmpty(act) ? "" : act);
        // An empty or null student id is hashed as "0". With session "s1", act "list" and student
        // "", the MD5 input is the salt followed by "s1list0".
        builder.append(TextUtils.isEmpty(studentId) ? "0" : studentId);
        return Md5Utils.md5(builder.toString());
    }

}
