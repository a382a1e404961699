// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): the client connection.
// Instead of RTMP it speaks JSON over HTTP to the local live-room endpoint (stubs/api-server LiveActs, module bbb/room).
package com.quanoria.uv.client;

import android.util.Log;

import com.quanoria.uv.Responder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A connection to a live-room application. The URL names the application and, as its last path
 * segment, the room instance: {@code http://host:port/zhibo/bbb/room/<room>}. Every exchange is a
 * form POST to the application URL with {@code act} = connect, call, poll or close and the values
 * as a JSON array; the reply is the platform's envelope {status: 100 ok, msg, data}. The server's
 * calls to this client are fetched by polling and invoke the public method of the
 * {@link #client(Object) client object} with the same name and number of arguments (numbers
 * arrive as Double, objects as Map, arrays as List, as AMF0 gives them); calls with no such method
 * are dropped. Listeners and responders are called on the connection's own threads.
 */
public class NetConnection implements INetConnection {

    private static final String TAG = "NetConnection";
    private static final int POLL_INTERVAL_MS = 300;

    private final List<IListener> listeners = new CopyOnWriteArrayList<IListener>();
    private final ExecutorService calls = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NetConnection-call");
            t.setDaemon(true);
            return t;
        }
    });

    private volatile Object client;
    private volatile String endpoint;
    private volatile String clientId;
    private volatile boolean connected;
    private volatile boolean closed;

    @Override
    public void addEventListener(IListener listener) {
        listeners.add(listener);
    }

    @Override
    public void client(Object client) {
        this.client = client;
    }

    @Override
    public boolean connected() {
        return connected;
    }

    /**
     * Connects in the background; the listeners then hear "NetConnection.Connect.Success", or
     * "NetConnection.Connect.Rejected" / "NetConnection.Connect.Failed".
     */
    @Override
    public void connect(final String url, final Object... args) {
        closed = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect(url, args);
            }
        }, "NetConnection-connect");
        t.setDaemon(true);
        t.start();
    }

    private void doConnect(String url, Object[] args) {
        int slash = url.lastIndexOf('/');
        if (slash < 0 || !url.startsWith("http")) {
            fireStatus("NetConnection.Connect.Failed", "error", "bad url " + url);
            return;
        }
        endpoint = url.substring(0, slash);
        Map<String, String> form = new HashMap<String, String>();
        form.put("act", "connect");
        form.put("instance", url.substring(slash + 1));
        form.put("args", toJson(args).toString());
        JSONObject reply;
        try {
            reply = post(form);
        } catch (Exception e) {
            for (IListener l : listeners) {
                l.onIOError(this, String.valueOf(e.getMessage()));
            }
            fireStatus("NetConnection.Connect.Failed", "error", String.valueOf(e.getMessage()));
            return;
        }
        if (closed) {
            return;
        }
        JSONObject data = reply.optJSONObject("data");
        if (reply.optInt("status") != 100 || data == null) {
            fireStatus("NetConnection.Connect.Rejected", "error", reply.optString("msg"));
            return;
        }
        clientId = data.optString("clientId");
        connected = true;
        startPolling();
        fireStatus(data.optString("code", "NetConnection.Connect.Success"), "status", reply.optString("msg"));
    }

    /**
     * Calls a procedure of the room application; the responder (may be null) hears the result or
     * a "NetConnection.Call.Failed" status.
     */
    @Override
    public void call(final String procedureName, final Responder responder, final Object... args) {
        if (!connected) {
            if (responder != null) {
                responder.onStatus(status("NetConnection.Call.Failed", "error", "not connected"));
            }
            return;
        }
        try {
            calls.execute(new CallTask(procedureName, responder, args));
        } catch (RejectedExecutionException e) {
            if (responder != null) {
                responder.onStatus(status("NetConnection.Call.Failed", "error", "closed"));
            }
        }
    }

    /** One remote call, sent on the call thread. */
    private final class CallTask implements Runnable {
        private final String procedureName;
        private final Responder responder;
        private final Object[] args;

        CallTask(String procedureName, Responder responder, Object[] args) {
            this.procedureName = procedureName;
            this.responder = responder;
            this.args = args;
        }

        @Override
        public void run() {
            Map<String, String> form = new HashMap<String, String>();
            form.put("act", "call");
            form.put("clientId", clientId);
            form.put("method", procedureName);
            form.put("args", toJson(args).toString());
            try {
                JSONObject reply = post(form);
                if (responder == null) {
                    return;
                }
                if (reply.optInt("status") == 100) {
                    JSONObject data = reply.optJSONObject("data");
                    responder.onResult(data == null ? null : fromJson(data.opt("result")));
                } else {
                    responder.onStatus(status("NetConnection.Call.Failed", "error", reply.optString("msg")));
                }
            } catch (Exception e) {
                for (IListener l : listeners) {
                    l.onAsyncError(NetConnection.this, "call " + procedureName + " failed", e);
                }
                if (responder != null) {
                    responder.onStatus(status("NetConnection.Call.Failed", "error", String.valueOf(e.getMessage())));
                }
            }
        }
    }

    /** Leaves the room; the listeners hear "NetConnection.Connect.Closed". */
    @Override
    public void close() {
        closed = true;
        if (!connected) {
            return;
        }
        connected = false;
        final String id = clientId;
        calls.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                form.put("act", "close");
                form.put("clientId", id);
                try {
                    post(form);
                } catch (Exception e) {
                    Log.w(TAG, "close: " + e.getMessage());
                }
            }
        });
        calls.shutdown();
        fireStatus("NetConnection.Connect.Closed", "status", "");
    }

    private void startPolling() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                pollLoop();
            }
        }, "NetConnection-poll");
        t.setDaemon(true);
        t.start();
    }

    private void pollLoop() {
        while (connected && !closed) {
            Map<String, String> form = new HashMap<String, String>();
            form.put("act", "poll");
            form.put("clientId", clientId);
            try {
                JSONObject reply = post(form);
                JSONObject data = reply.optJSONObject("data");
                if (reply.optInt("status") != 100 || data == null || data.optBoolean("closed")) {
                    if (connected && !closed) {
                        connected = false;
                        fireStatus("NetConnection.Connect.Closed", "status", reply.optString("msg"));
                    }
                    return;
                }
                JSONArray messages = data.optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject m = messages.optJSONObject(i);
                    if (m != null) {
                        invokeClient(m.optString("method"), (List<?>) fromJson(m.optJSONArray("args")));
                    }
                }
            } catch (Exception e) {
                for (IListener l : listeners) {
                    l.onIOError(this, String.valueOf(e.getMessage()));
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Calls the client object's public method of that name and argument count, if it has one. */
    private void invokeClient(String name, List<?> args) {
        Object target = client;
        if (target == null || name == null) {
            return;
        }
        Object[] values = args == null ? new Object[0] : args.toArray();
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != values.length) {
                continue;
            }
            try {
                m.invoke(target, values);
            } catch (Exception e) {
                Log.w(TAG, "client method " + name + " failed", e);
                for (IListener l : listeners) {
                    l.onAsyncError(this, "client method " + name + " failed", e);
                }
            }
            return;
        }
        Log.d(TAG, "no client method " + name + "/" + values.length);
    }

    private void fireStatus(String code, String level, String description) {
        Map<String, Object> info = status(code, level, description);
        for (IListener l : listeners) {
            l.onNetStatus(this, info);
        }
    }

    private static Map<String, Object> status(String code, String level, String description) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("code", code);
        info.put("level", level);
        info.put("description", description);
        return info;
    }

    private JSONObject post(Map<String, String> form) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            http.setConnectTimeout(10000);
            http.setReadTimeout(15000);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = http.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = http.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
        } finally {
            http.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                try {
                    o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                } catch (JSONException ignore) {
                    // only non-finite numbers are refused
                }
            }
            return o;
        }
        if (value instanceof Object[]) {
            JSONArray a = new JSONArray();
            for (Object item : (Object[]) value) {
                a.put(toJson(item));
            }
            return a;
        }
        if (value instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object item : (Collection<Object>) value) {
                a.put(toJson(item));
            }
            return a;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return String.valueOf(value);
    }

    private static Object fromJson(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, fromJson(o.opt(k)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(a.length());
            for (int i = 0; i < a.length(); i++) {
                list.add(fromJson(a.opt(i)));
            }
            return list;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
