// Local stand-in for the learning platform's API server: the JSON envelope of every reply.
package com.ixberix.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * {"status": 100, "ret": "...", "msg": "...", "data": ...}. The app's tasks read the message as
 * "ret" (and the brief names it "msg"), so the text goes under both keys. A "flat" reply also
 * copies the members of its data object to the top level, for tasks whose parse hook reads the
 * payload keys from the body itself (AppList "app-list", WechatLoginTask "user_info").
 */
final class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final int status;
    final String msg;
    final JsonElement data;
    private boolean flat;
    /** A body sent as it is instead of the envelope (an HTML page the app loads or caches). */
    private String html;

    Reply(int status, String msg, JsonElement data) {
        this.status = status;
        this.msg = msg == null ? "" : msg;
        this.data = data == null ? JsonNull.INSTANCE : data;
    }

    static Reply ok(String msg, JsonElement data) {
        return new Reply(Status.OK, msg, data);
    }

    static Reply error(int status, String msg) {
        return new Reply(status, msg, null);
    }

    /** Answers the HTML itself (status 100 in the log). */
    static Reply html(String body) {
        Reply reply = new Reply(Status.OK, "", null);
        reply.html = body == null ? "" : body;
        return reply;
    }

    Reply flat() {
        flat = true;
        return this;
    }

    String toJson() {
        if (html != null) {
            return html;
        }
        JsonObject root = new JsonObject();
        root.addProperty("status", status);
        root.addProperty("ret", msg);
        root.addProperty("msg", msg);
        root.add("data", data);
        if (flat && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                if (!root.has(e.getKey())) {
                    root.add(e.getKey(), e.getValue());
                }
            }
        }
        return GSON.toJson(root);
    }
}
