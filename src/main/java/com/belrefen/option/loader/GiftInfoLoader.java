/*
 * Fetches the invite-gift page data with action getGiftInfo and parses it into two GiftBean lists
 * and a count. parseResult builds both lists fresh before it reads anything, so after a parse the
 * getters return non-null lists. The lists are empty when the body is blank or a key is missing.
 * parseList is the row loop that gift_list and record_list share.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.model.GiftBean;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请有礼: the gifts the user's invites can be converted into, the course gifts already
 * received, and the number of students invited so far.
 */
public class GiftInfoLoader extends BaseHttpTask {

    private List<GiftBean> gifts;
    private List<GiftBean> records;
    /**
     * Number of registered invitees from reg_num; 0 when the key is missing, and an empty body
     * leaves it unchanged.
     */
    private int regNum;

    public GiftInfoLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.giftUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "getGiftInfo");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        // Created before the empty check so callers never see null after a parse, even for an
        // empty body.
        gifts = new ArrayList<>();
        records = new ArrayList<>();
        if (AppUtils.isNullOrEmpty(result)) {
            return;
        }
        JSONObject dataObj = new JSONObject(result);
        regNum = dataObj.optInt("reg_num");
        parseList(dataObj.optJSONArray("gift_list"), gifts);
        parseList(dataObj.optJSONArray("record_list"), records);
    }

    /**
     * Appends each object element of array to into and skips nulls and non-objects; a missing
     * array adds nothing.
     */
    private void parseList(JSONArray array, List<GiftBean> into) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                into.add(new GiftBean(obj));
            }
        }
    }

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public List<GiftBean> getRecords() {
        return records;
    }

    public int getRegNum() {
        return regNum;
    }
}
