// Stand-in for ShareSDK's Platform (WeChat sign-in and share; not served by any registry). No WeChat
// client or server can be reached: showUser answers, on the main thread, with this device's local
// WeChat identity (a unionid/openid made once and kept in preferences); share answers done.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    /**
     * Does nothing in this stub, so the id that showUser keeps in preferences survives and a later
     * sign-in gets the same unionid and openid. ShareSDK's removeAccount drops the stored
     * authorization.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void showUser(String account) {
        SharedPreferences prefs = MobSDK.getContext().getSharedPreferences("sharesdk_wechat", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).apply();
        }
        HashMap<String, Object> user = new HashMap<>();
        user.put("unionid", "u" + id);
        user.put("openid", "o" + id);
        user.put("nickname", "微信用户");
        user.put("headimgurl", "");
        user.put("sex", 0);
        answer(ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void answer(final int action, final HashMap<String, Object> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, result);
                }
            }
        });
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
