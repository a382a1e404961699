/*
 * BaseTask calls process with the raw reply. process resets code, message and data, readEnvelope
 * fills them from the JSON, getStatusCodes turns the status into a result, and handleResponse
 * parses the data part. The reply short is built at the end from the masked id and that result.
 * Subclasses can change the key map, the status map or the whole response handling; code, message
 * and data are per-reply state and are overwritten on each call.
 */
package com.belrefen.common.framework;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link BaseTask} for the platform's JSON envelope {status, msg or message, data}. The status
 * goes to {@link #code} and the text to {@link #message}; {@link #parseResult} gets only the data
 * part, and only when the status means success. The listener hears one short that packs the task
 * id (low 12 bits) with a result: 0 ok, 4096 a server message, 8192 logged out, 16384 a network
 * error. {@link #getTaskId} and {@link #getResultCode} take it apart.
 */
public abstract class BaseHttpTask extends BaseTask {

    private static final int ID_MASK = 0x0FFF;
    private static final int RESULT_MASK = 0x7000;
    private static final int SERVER_MESSAGE = 4096;
    private static final int NETWORK_ERROR = 16384;

    /** The server's status, 100 when all went well. */
    public int code;

    /** The server's text for the status. */
    public String message;

    private final short taskId;
    private int result;
    private String data;

    public BaseHttpTask(BackListener listener, short taskId) {
        super(listener, taskId);
        // Masked so the id cannot spill into the result bits when process ORs the two together.
        this.taskId = (short) (taskId & ID_MASK);
    }

    public static short getTaskId(short back) {
        return (short) (back & ID_MASK);
    }

    public static short getResultCode(short back) {
        // Example: task 5 ending in a network error sends 5 | 16384 = 16389; getTaskId gives 5 and
        // getResultCode gives 16384.
        return (short) (back & RESULT_MASK);
    }

    /** Called on the worker thread with the envelope's data part (null when there is none). */
    @Override
    protected abstract void parseResult(String data) throws JSONException;

    /** Maps the envelope's keys to "code", "message" and "data". */
    protected Map<String, String> getResponseKeys() {
        Map<String, String> keys = new LinkedHashMap<>();
        // Insertion order matters: "msg" is read before "message", and readEnvelope keeps the
        // first non-empty text.
        keys.put("status", "code");
        keys.put("msg", "message");
        keys.put("message", "message");
        keys.put("data", "data");
        return keys;
    }

    /** Maps server statuses to results; a status not listed is a server message (4096). */
    protected SparseIntArray getStatusCodes() {
        SparseIntArray codes = new SparseIntArray();
        codes.put(100, 0);
        codes.put(104, 8192);
        codes.put(105, 8192);
        return codes;
    }

    /**
     * Takes the whole reply once code and message are read from it. By default it hands the data
     * part to parseResult when the status means success; a task that reads the envelope itself
     * overrides this.
     */
    protected void handleResponse(String reply) throws JSONException {
        if (result == 0) {
            parseResult(data);
        }
    }

    @Override
    protected short process(String reply) {
        code = 0;
        message = null;
        data = null;
        // Stays a network error for a null reply and for any exception while reading, mapping or
        // parsing, including one thrown by parseResult.
        int outcome = NETWORK_ERROR;
        if (reply != null) {
            try {
                readEnvelope(new JSONObject(reply));
                // A missing status leaves code at 0, which is not listed, so the reply counts as a
                // server message (4096).
                result = getStatusCodes().get(code, SERVER_MESSAGE);
                handleResponse(reply);
                outcome = result;
            } catch (Exception e) {
                Log.w("BaseHttpTask", "bad reply from " + url, e);
            }
        }
        return (short) (taskId | outcome);
    }

    private void readEnvelope(JSONObject root) {
        for (Map.Entry<String, String> key : getResponseKeys().entrySet()) {
            if (!root.has(key.getKey())) {
                continue;
            }
            Object value = root.opt(key.getKey());
            switch (key.getValue()) {
                case "code":
                    // optInt gives 0 for a status that is not a number, which then maps to a
                    // server message.
                    code = root.optInt(key.getKey());
                    break;
                case "message":
                    if (TextUtils.isEmpty(message)) {
                        message = root.optString(key.getKey());
                    }
                    break;
                case "data":
                    // JSON null becomes Java null; an object, array or number becomes its JSON
                    // text for parseResult to read.
                    data = value == JSONObject.NULL ? null : String.valueOf(value);
                    break;
            }
        }
    }
}
