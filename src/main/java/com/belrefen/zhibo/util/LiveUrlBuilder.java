/*
 * Puts the student params, the live id and the user's nickname into one map, then appends each
 * entry as a query parameter on the applying URL, which Uri.Builder encodes.
 */
package com.belrefen.zhibo.util;

import android.app.Activity;
import android.net.Uri;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.zhibo.model.Zhibo;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the URL of a live course's web room (the zhibo service's "applaying" page) for the user:
 * the live's id, the nickname and the student params with their token.
 */
public final class LiveUrlBuilder {

    private LiveUrlBuilder() {
    }

    public static String build(Activity activity, Zhibo zhibo) {
        Map<String, String> params = new HashMap<String, String>();
        ApiUrls.fillStudentParams(params, "appLiving");
        // These are put after the student params, so they replace any key of the same name; a
        // course with id 42 sends live_id=42.
        params.put("live_id", String.valueOf(zhibo.id));
        params.put("nickname", User.me().getNickname());
        Uri.Builder builder = Uri.parse(ApiUrls.applyingUrl).buildUpon();
        // HashMap order is not fixed, so the order of parameters in the URL may vary between runs.
        for (Map.Entry<String, String> p : params.entrySet()) {
            builder.appendQueryParameter(p.getKey(), p.getValue());
        }
        return builder.build().toString();
    }
}
