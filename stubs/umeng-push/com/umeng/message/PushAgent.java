// Stand-in for the Umeng push SDK's PushAgent (not served by any registry): no push server is reached.
// register() hands out a device token kept in the app's preferences; the called setters only store
// their values for the process.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static UmengNotificationClickHandler clickHandler;
    private static String messageChannel;
    private static boolean debugMode;
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new agent on every call, unlike Umeng, which hands out one shared agent. State
     * still carries between calls through the static fields and preferences.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Calls onSuccess at once on the caller's thread. Umeng answers later, after reaching its
     * server.
     */
    public void register(IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    public String getRegistrationId() {
        return prefs.getString("device_token", "");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void setMessageChannel(String channel) {
        messageChannel = channel;
    }

    public void onAppStart() {
    }
}
