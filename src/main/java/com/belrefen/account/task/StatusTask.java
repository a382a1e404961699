/*
 * Base for the account requests whose reply has a status envelope. parseResult reads status and
 * ret, then hands the data object to the subclass's parseData, so a subclass checks status there
 * before using data. The static helpers build User objects from login data for the subclasses in
 * this package.
 */
package com.belrefen.account.task;

import com.belrefen.account.model.User;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose reply is {status, ret, data}: the status and ret (the message) are kept, and
 * parseData gets the data object, null when the reply has none.
 */
public abstract class StatusTask extends BaseTask {

    /**
     * Zero until a reply is parsed, and zero when the reply has no status.
     */
    protected int status;
    protected String message;

    protected StatusTask(BackListener listener, short taskId) {
        super(listener, taskId);
    }

    @Override
    protected void parseResult(String reply) throws JSONException {
        // The whole reply has to be a JSON object; otherwise JSONException leaves status and
        // message unchanged and parseData is not called.
        JSONObject root = new JSONObject(reply);
        status = root.optInt("status");
        message = root.optString("ret");
        // optJSONObject gives null when data is missing or is not an object, e.g. when data is an
        // array.
        parseData(root.optJSONObject("data"));
    }

    /** Reads the reply's data after the status; nothing by default. */
    protected void parseData(JSONObject data) {
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /** The user in a login reply's data, with the web tokens. */
    static User loginUser(JSONObject data) {
        User user = new User(data);
        user.setAccesstoken(data.optString("accesstoken"));
        user.setRefreshtoken(data.optString("refreshtoken"));
        return user;
    }

    /** The user in a login reply's data, with the web tokens and the WeChat binding. */
    static User weChatUser(JSONObject data) {
        User user = loginUser(data);
        user.setBindStatus(data.optInt("is_bind"));
        user.setSheQunStudentId(data.optString("shequn_student_id"));
        // The student flag is given the community student id just read from the reply.
        user.setStudentFlag(user.getSheQunStudentId());
        user.weChatUnionid = data.optString("unionid");
        return user;
    }
}
