package com.belrefen.glive.presenter;

import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.glive.request.HistoryLiveTask;
import com.belrefen.util.http.BackListener;

import java.util.List;

/**
 * Loads history lives page by page and reports the outcome to a LiveView through the same callback
 * rules as the date-based presenter. Each load cancels the previous task and starts a
 * HistoryLiveTask with id 121 for the current page, which starts at 1. setView must come first,
 * because view is used without a null check.
 */
public class HistoryLivePresenter implements BackListener {
    private HistoryLiveTask task;
    private LiveView view;
    private int page = 1;

    public void loadHistoryPage() {
        if (task != null) {
            task.cancel();
        }
        // Only the first page shows the full loading indicator.
        if (page == 1) {
            view.showLoading();
        }
        task = new HistoryLiveTask(this, (short) 121, page);
        task.start();
    }

    public void setView(LiveView view) {
        this.view = view;
    }

    @Override
    public void onTaskBack(short state) {
        short actId = BaseHttpTask.getTaskId(state);
        short resultCode = BaseHttpTask.getResultCode(state);
        if (actId == 121 && task != null) {
            if (view == null) {
                return;
            }
            view.hideLoading();
            if (resultCode != 0) {
                // A result of 8192 reports a network error and then still goes through the
                // task-code check.
                if (resultCode == 8192) {
                    view.onNetworkError();
                }
                // A failure whose task code is not 101 shows the server message and stops; a code
                // of 101 ends in the empty state.
                if (task.code != 101) {
                    view.showDate(task.message);
                    return;
                }
            } else {
                List<LiveBeanNew> list = task.getLiveList();
                if (list != null) {
                    // On the first page, showEmpty is called before showLives, so the new list is
                    // the last thing shown.
                    if (page == 1) {
                        view.showEmpty();
                    }
                    view.showLives(list);
                    return;
                }
            }
            view.showEmpty();
            view.onLoadComplete();
        }
    }
}
