/*
 * Asks the Tiku endpoint to export the paper identified by a pdid and pdlid pair; the reply is
 * parsed by QuestionRequestBase.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 试卷导出
 *
 */
public class PaperExportRequest extends QuestionRequestBase {

    private int paperId;
    private final int paperLogId;

    public PaperExportRequest(BackListener backListener,
                              short taskFlag, int pdid, int pdlid) {
        super(backListener, taskFlag);
        paperId = pdid;
        paperLogId = pdlid;
        url = TikuKeys.tikuUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        // Both ids go out as decimal strings under their short server names.
        params.put("pdid", paperId + "");
        params.put("pdlid", paperLogId + "");
        TikuKeys.fillFundParams(params, "exportPaper");
        return params;
    }
}
