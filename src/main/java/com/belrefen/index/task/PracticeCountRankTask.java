/*
 * Reuses all of StudyTimeRankTask's parameters and parsing and changes only the act it sends, so
 * this request goes to the same doTimeUrl with getPracticeCountRank.
 */
package com.belrefen.index.task;

import com.belrefen.util.http.BackListener;

/**
 * 做题次数排行 for a period ("yesterday", "lastweek" or "all"): the same list as {@link StudyTimeRankTask},
 * with num the number of practice sessions.
 */
public class PracticeCountRankTask extends StudyTimeRankTask {

    public PracticeCountRankTask(BackListener listener, short taskId, String period) {
        super(listener, taskId, period);
    }

    @Override
    protected String getAct() {
        return "getPracticeCountRank";
    }
}
