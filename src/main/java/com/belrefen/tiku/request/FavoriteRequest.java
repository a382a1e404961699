/*
 * Adds or removes a question from the user's favorites by sending its item id and a delete flag;
 * the reply body is not read.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 添加/取消收藏
 *
 */
public class FavoriteRequest extends BaseHttpTask {

    private int itemId;
    private int deleteFlag;

    public boolean favorite;

    public FavoriteRequest(int itemId, int isdel,
                           BackListener backListener, short taskFlag) {
        super(backListener, taskFlag);
        this.itemId = itemId;
        deleteFlag = isdel;
        // Set at construction, not from the reply: isdel 2 gives true and any other value gives
        // false.
        favorite = deleteFlag == 2;
        url = TikuKeys.tikuUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", "" + itemId);
        params.put("isdel", "" + deleteFlag);
        // Paper and course ids are always sent as 0.
        params.put("paper_id", "0");
        params.put("course_id", "0");
        TikuKeys.fillFundParams(params,
                "favoriteExam");
        return params;
    }

    /**
     * Nothing is read from the reply body.
     */
    @Override
    protected void parseResult(String json) {
    }

}
