package com.belrefen.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readies a message for the log: JSON (server replies) is indented so it reads line by line, and
 * null becomes "null".
 */
public class LogFormatter {

    public static String format(String msg) {
        if (msg == null) {
            return "null";
        }
        String text = msg.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // Not JSON after all: logged as it is.
        }
        return msg;
    }
}
