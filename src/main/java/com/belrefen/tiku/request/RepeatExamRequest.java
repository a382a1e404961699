package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 重新考试请求
 */
public class RepeatExamRequest extends QuestionRequestBase {

    private int paperDataId;

    /**
     * id is sent as pdid. The url and history mode are fixed here, so getParams only fills
     * parameters.
     */
    public RepeatExamRequest(BackListener l, short taskId, int id) {
	super(l, taskId);
	paperDataId = id;
	url = TikuKeys.tikuUrl;
	markHistoryMode();
    }

    @Override
    protected Map<String, String> getParams() {
	Map<String, String> params = new ArrayMap<>();
	params.put("pdid", "" + paperDataId);
	TikuKeys.fillFundParams(params, "repeatExam");
	return params;
    }

}
