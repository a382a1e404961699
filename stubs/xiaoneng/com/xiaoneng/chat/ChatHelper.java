// Stand-in for the Xiaoneng customer-service chat SDK (not served by any registry): no chat server can
// be reached, so startChat tells the user that consulting is unavailable; the user set for the chat is kept.
package com.xiaoneng.chat;

import android.content.Context;
import android.widget.Toast;

public class ChatHelper {
    /** The entry the next chat is started from (set by the screens before startChat(context)). */
    public static String source;
    private static String appName;
    private static String userId = "";
    private static String userName;

    public static void init(Context context, String name) {
        appName = name;
    }

    public static void startChat(Context context) {
        startChat(context, source != null && !source.isEmpty() ? source : appName);
    }

    public static void startChat(Context context, String source) {
        Toast.makeText(context, "在线咨询暂不可用", Toast.LENGTH_SHORT).show();
    }

    public static void setUser(String id, String name, String avatar) {
        userId = id;
        userName = name;
    }

    public static void setUser(String id) {
        userId = id;
        userName = null;
    }

    public static void clearUser() {
        setUser("");
    }

    public static String getUserId() {
        return userId;
    }
}
