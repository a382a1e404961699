/*
 * Sends a like for one word to the daily-sentence endpoint. The params are built once in the
 * constructor, getParams returns them unchanged, and the response body is ignored.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public class WordLikeLoader extends BaseHttpTask {
    private Map<String, String> likeParams;

    public WordLikeLoader(BackListener back, short type, int wordId) {
        super(back, type);
        likeParams = new ArrayMap<>();
        likeParams.put("word_id", String.valueOf(wordId));
        // fillStudentParams runs once here, at construction, rather than each time getParams is
        // called.
        ApiUrls.fillStudentParams(likeParams, "likeIt");
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.oneWordUrl;
        // The same map instance is returned on every call.
        return likeParams;
    }

    @Override
    protected void parseResult(String result) {

    }
}
