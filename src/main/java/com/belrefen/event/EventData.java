/*
 * Collects the fields of one analytics event and fills defaults when they are read. The extension
 * JSON falls back to the channel, and the user JSON falls back to the current user's profile. The
 * app name falls back to a fixed title when no context is available.
 */
package com.belrefen.event;

import android.content.Context;

import com.belrefen.account.model.User;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.media.R;
import com.ixberix.tiku.funds.JjcyApplication;

import org.json.JSONException;
import org.json.JSONObject;

//app的统计事件数据
public class EventData {

    //事件的英文名
    private String eventName;
    //事件链接
    private String pageUrl;
    //app内部状态下的浏览器类型
    private String browType;
    //事件拓展的json字符串
    private String extendJson;
    //用户扩展的json字符串
    private String userExtendJson;
    //事件拓展id 大于0时才会上报
    private int extendId;

    /**
     * Only the name is set here. The other fields start as null or zero.
     */
    public EventData(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getBrowType() {
        return browType;
    }

    public int getExtendId() {
        return extendId;
    }

    public String getExtendJson() {
        // When no extension JSON is set, a new JSON object is built on each call, and its only key
        // is the channel.
        if (AppUtils.isNullOrEmpty(extendJson)) {
            JSONObject object = new JSONObject();
            try {
                object.put("channel", DensityUtil.channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
        return extendJson;
    }

    public String getUserExtendJson() {
        if (AppUtils.isNullOrEmpty(userExtendJson)) {
            // The user JSON is read from User.me() each time this getter runs. The unionid key
            // appears only when it is non-empty.
            JSONObject object = new JSONObject();
            try {
                object.put("nickname", User.me().getNickname());
                object.put("phone", User.me().getPhone());
                object.put("studentId", User.me().getStudentId());
                if (!AppUtils.isNullOrEmpty(User.me().weChatUnionid)) {
                    object.put("wechat_unionid", User.me().weChatUnionid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
        return userExtendJson;
    }

    public String getAppId() {
        //固定的app id
        return "87";
    }

    public String getStudentId2() {
        //不仅仅是获取studentId 因为需要检测是否已经绑定手机号 没绑定需要走社群sid
        //否则需要走sid
        if (User.me().needBindPhone()) {
            return User.me().getSheQunStudentId();
        }
        return String.valueOf(User.me().getStudentId());
    }

    public String getAppName() {
        Context context = JjcyApplication.getInstance()
                .getApplicationContext();
        // Falls back to the fixed name when the application has no context.
        if (context != null) {
            return context.getString(R.string.app_name);
        }
        return "基金从业题库";
    }
}
