/*
 * Posts one gift conversion request: the chosen gift id plus the student parameters with action
 * convertGift, sent to the gift URL.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 兑换礼品: converts the user's invites into the chosen gift. The server's text is in message.
 */
public class GiftConvertLoader extends BaseHttpTask {

    /**
     * The gift to convert, fixed at construction and sent as gift_id.
     */
    private int giftId;

    public GiftConvertLoader(BackListener back, short type, int giftId) {
        super(back, type);
        this.giftId = giftId;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.giftUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("gift_id", String.valueOf(giftId));
        ApiUrls.fillStudentParams(params, "convertGift");
        return params;
    }

    /**
     * Nothing is read from the body; GiftFragment uses only the result code and message.
     */
    @Override
    protected void parseResult(String result) {
    }
}
