/*
 * Holds the user's profile, session, tokens and subject choices in one process-wide instance
 * returned by me(). The JSON constructor parses a login response; login copies such an object into
 * the instance and saves it through UserPreferences, load restores it, and logout blanks the
 * fields and saves null. Login state is derived rather than stored: isLogin needs a positive
 * studentId and a non-empty sessionId on the shared instance. After login and load the chat helper
 * is given the current user or cleared, and logout clears it. noPathSubjects drives the
 * subject-path checks and converts to and from a comma string.
 */
package com.belrefen.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DateUtil;
import com.belrefen.common.util.FileUtil;
import com.belrefen.db.UserPreferences;
import com.xiaoneng.chat.ChatHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息对象
 */
public final class User {

    private static User instance;

    /**
     * The bindStatus value that needBindPhone treats as already bound.
     */
    public static final int WX_LOGIN_BIND = 1;
    public static final int QQ_OPEN_TYPE = 1;

    public User() {
    }

    /**
     * Missing keys fall back to optX defaults (0 or ""), and has_phone counts only when it is
     * exactly 1. avatarModifyTime is set to the current time, which getAvatar appends to the image
     * URL.
     */
    public User(JSONObject json) {
        this();
        this.membersId = json.optInt("membersId");
        this.studentId = json.optInt("studentId");
        this.nickname = json.optString("nickname");
        this.sessionId = json.optString("sessionId");
        this.uid = json.optInt("uid");
        this.img = json.optString("img");
        this.phone = json.optString("phone");
        this.email = json.optString("email");
        this.city = json.optString("city");

        int tmp = json.optInt("has_phone");
        this.hasPhone = (tmp == 1);
        this.avatarModifyTime = System.currentTimeMillis();
        // 免考试科目Json解析
        JSONObject object = json.optJSONObject("user_other_data");
        // noPathSubjects is filled only from a non-empty no_path_subject array and otherwise stays
        // null; entries that are not numbers become 0.
        if (object != null) {
            this.doSubject = object.optString("do_subject");
            JSONArray jSubject = object.optJSONArray("no_path_subject");
            if (jSubject != null && jSubject.length() > 0) {
                int tSize = jSubject.length();
                this.noPathSubjects = new int[tSize];
                for (int i = 0; i < tSize; i++) {
                    this.noPathSubjects[i] = jSubject.optInt(i);
                }
            }
        }
    }

    private String phone = "";
    private String nickname;
    private String email;
    private String city;
    private String img;
    private long avatarModifyTime;
    private boolean hasPhone;
    private String studentFlag;

    private int uid;

    /**
     * These defaults stand until load or a setter replaces them; copy and login leave them
     * untouched, and only load takes them from saved data.
     */
    private String projectId = "38", subjectId = "210";
    private String subjectName;

    /**
     * Subject ids for which needSelectPath is true; removeSelectPath zeroes entries instead of
     * shrinking the array.
     */
    private int[] noPathSubjects;
    public int qqOpenType;
    public String qqWebUrl;
    public String weChatUnionid;
    public boolean weChatFirstLogin = false;

    private int membersId, studentId;
    private String sessionId;

    private int icidModulPosition;

    public long getAvatarModifyTime() {
        return avatarModifyTime;
    }

    public void setAvatarModifyTime(long avatarModifyTime) {
        this.avatarModifyTime = avatarModifyTime;
    }

    public String getStudentFlag() {
        return studentFlag;
    }

    public void setStudentFlag(String studentFlag) {
        this.studentFlag = studentFlag;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    private String refreshtoken;
    private String accesstoken;
    private String accesstoken2;

    /**
     * @return the sheQunStudentId
     */
    public String getSheQunStudentId() {
        return sheQunStudentId;
    }

    private String sheQunStudentId;

    private int bindStatus;

    public boolean isLogout;

    public int getIcidModulPosition() {
        return icidModulPosition;
    }

    public void setIcidModulPosition(int icidModulPosition) {
        this.icidModulPosition = icidModulPosition;
    }

    public Map weChatMap;

    public Map<Long, String> keSubjectMap;

    /**
     * Creates the shared instance on first use under a class lock, so it never returns null.
     */
    public static final User me() {
        synchronized (User.class) {
            if (instance == null) {
                instance = new User();
            }
        }
        return instance;
    }

    /**
     * Copies profile, session, binding and token fields. projectId, subjectId, subjectName,
     * accesstoken2, the QQ fields and the maps keep their current values, and noPathSubjects is
     * shared by reference, not cloned.
     */
    private void copy(User u) {
        this.city = u.city;
        this.email = u.email;
        this.img = u.img;
        this.membersId = u.membersId;
        this.nickname = u.nickname;
        this.phone = u.phone;
        this.sessionId = u.sessionId;
        this.studentId = u.studentId;
        this.uid = u.uid;
        this.avatarModifyTime = u.avatarModifyTime;
        this.hasPhone = u.hasPhone;
        this.noPathSubjects = u.noPathSubjects;
        // 已选科目
        this.doSubject = u.doSubject;

        this.bindStatus = u.bindStatus;
        this.sheQunStudentId = u.sheQunStudentId;
        this.studentFlag = u.studentFlag;
        this.refreshtoken = u.refreshtoken;
        this.accesstoken = u.accesstoken;
        this.weChatUnionid = u.weChatUnionid;
        this.weChatFirstLogin = u.weChatFirstLogin;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getRefreshtoken() {
        return refreshtoken;
    }

    public void setRefreshtoken(String refreshtoken) {
        this.refreshtoken = refreshtoken;
    }

    public String getAccesstoken2() {
        return accesstoken2;
    }

    /**
     * 是否无需跳转学习路径
     */
    public boolean needSelectPath() {
        // Uses the shared instance's subjectId, which must parse as an int, e.g. the default
        // "210".
        return needSelectPath(Integer.parseInt(me().subjectId));
    }

    /**
     * True only for a logged-in user whose noPathSubjects contains the id; e.g. with [210, 305],
     * 305 gives true and 12 gives false.
     */
    public boolean needSelectPath(int subjectId) {
        boolean isNeedPath = false;
        if (isLogin() && noPathSubjects != null && noPathSubjects.length > 0) {
            for (int i = 0; i < noPathSubjects.length; i++) {
                if (noPathSubjects[i] == subjectId) {
                    isNeedPath = true;
                    break;
                }
            }
        }
        return isNeedPath;
    }

    /**
     * 格式化免考试科目字符串
     */
    public String selectPathString() {
        if (noPathSubjects != null && noPathSubjects.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < noPathSubjects.length; i++) {
                sb.append(',');
                sb.append(noPathSubjects[i]);
            }
            // Each id is written with a leading comma and substring(1) drops the first one, so
            // [210, 305] becomes "210,305"; null or empty gives "".
            return sb.substring(1);
        }
        return "";
    }

    /**
     * 免考试科目信息清空
     */
    public void removeSelectPath() {
        // Zeroes every entry equal to the current subjectId, so [210, 305] with subject "210"
        // becomes [0, 305] and needSelectPath(210) turns false. The array keeps its length.
        int pathSub = Integer.parseInt(subjectId);
        if (noPathSubjects != null && noPathSubjects.length > 0) {
            for (int i = 0; i < noPathSubjects.length; i++) {
                if (noPathSubjects[i] == pathSub) {
                    noPathSubjects[i] = 0;
                }
            }
        }
    }

    /**
     * 免考试科目串转换为数组
     */
    public void parsePathString(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The inverse of selectPathString. Each piece must be an integer, since Integer.parseInt
        // throws NumberFormatException otherwise, and an empty path leaves the array as it was.
        String[] tx = path.split(",");
        this.noPathSubjects = new int[tx.length];
        for (int i = 0; i < tx.length; i++) {
            noPathSubjects[i] = Integer.parseInt(tx[i]);
        }
    }

    // 用户已选的科目
    public String doSubject;

    public boolean isHasPhone() {
        return hasPhone;
    }

    public void setHasPhone(boolean hasPhone) {
        this.hasPhone = hasPhone;
    }

    /**
     * If nothing is saved, this instance is left untouched and the chat helper is not updated.
     * Project and subject fields are taken here because copy skips them.
     */
    public void load(Context context) {
        User u = UserPreferences.get(context);
        if (u != null) {
            copy(u);
            projectId = u.projectId;
            subjectId = u.subjectId;
            subjectName = u.subjectName;
            if (isLogin()) {
                // isLogin reads me(), so this check reflects the copied data only when the method
                // runs on the shared instance.
                ChatHelper.setUser("" + u.getStudentId(), u.getNickname(), u.img);
            } else {
                ChatHelper.setUser("");
            }
        }
    }

    public void save(Context context) {
        // Saves only when logged in, and it always saves me(), whatever object it is called on.
        if (isLogin()) {
            UserPreferences.save(context, me());
        }
    }

    public void login(Context context, User u) {

        isLogout = false;

        copy(u);
        // Saves the passed object u rather than this instance.
        UserPreferences.save(context, u);
        if (isLogin()) {
            ChatHelper.setUser("" + u.getStudentId(), u.getNickname(), u.img);
        } else {
            ChatHelper.setUser("");
        }
    }

    /**
     * 退出登录，清空用户数据
     */
    public void logout(Context context) {
        // Resets profile, session, token and subject-path fields; projectId, subjectId and
        // subjectName keep their values.
        city = "";
        email = "";
        img = "";
        membersId = 0;
        nickname = "";
        phone = "";
        sessionId = "";
        studentId = 0;
        uid = 0;

        noPathSubjects = null;
        doSubject = "";
        this.hasPhone = false;
        hadCommectApp = -1;

        bindStatus = 0;
        sheQunStudentId = "";
        studentFlag = "";
        refreshtoken = "";
        accesstoken = "";
        weChatUnionid = "";
        weChatFirstLogin = false;
        FileUtil.localStudyTimes.clear();
        useLearnStatisticsList = null;
        UserPreferences.save(context, null);
        ChatHelper.clearUser();
    }

    public void setMembersId(int membersId) {
        this.membersId = membersId;
    }

    public int getMembersId() {
        return membersId;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone 要设置的 phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param nickname 要设置的 nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getSessionId() {
        // Never returns null; a null session reads as "".
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return uid;
    }

    /**
     * @param uid 要设置的 uid
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * @return 是否已登录
     */
    public boolean isLogin() {
        // Always checks the shared instance, whatever object it is called on.
        User u = me();
        return (u.studentId > 0 && !TextUtils.isEmpty(u.sessionId));
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email 要设置的 email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city 要设置的 city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return the img地址
     */
    public String getImg() {
        return img;
    }

    /**
     * @param img 要设置的 img
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * @return the img地址
     */
    public String getAvatar() {
        // Appends the modify time as a query parameter, e.g. img "a.png" and time 1000 give
        // "a.png?time=1000".
        return img + "?time=" + avatarModifyTime;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * @param subjectId 要设置的 subjectId
     */
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * @return the subject id
     */
    public String getSubjectId() {
        return subjectId;
    }

    /**
     * @return the projectId
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * 科目名
     *
     * @param subjectName 要设的值
     */
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * 科目名
     *
     * @return 返回科目名
     */
    public String getSubjectName() {
        return subjectName;
    }

    /**
     * @param projectId the projectId to set
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setSheQunStudentId(String sheQunStudentId) {
        this.sheQunStudentId = sheQunStudentId;
    }

    /**
     * 是否需要绑定手机
     */
    public boolean needBindPhone() {
        // A phone binding is needed when sheQunStudentId is set and bindStatus is not
        // WX_LOGIN_BIND (1).
        return (!AppUtils.isNullOrEmpty(sheQunStudentId)) && (bindStatus != WX_LOGIN_BIND);
    }

    /** 获取上次登录时间 **/
    public String getLoginDate(Context context) {
        // Returns "0" when no login date has been stored.
        String date = UserPreferences
                .getSharedPreData(context, "login_date", "0");
        return date;
    }

    /** 设置登录时间 **/
    public void reSetLoginDate(Context context) {
        UserPreferences.setSharedPreData(context, "login_date",
                DateUtil.currentDate());
    }

    public List<FileUtil> useLearnStatisticsList;
    /**
     * Starts at -1, and logout sets it back to -1.
     */
    public int hadCommectApp = -1;

}
