/*
 * Loads the lives for one date and reports the outcome to a LiveView. loadAllLives cancels any
 * running task, shows loading and starts an AllLiveTask with id 121; onTaskBack unpacks the task
 * id and result code from the state it receives. setView and setDate must come first, because view
 * is used without a null check and date is sent as is.
 */
package com.belrefen.glive.presenter;

import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.glive.request.AllLiveTask;
import com.belrefen.util.http.BackListener;

import java.util.List;

public class AllLivePresenter implements BackListener {
    private AllLiveTask task;
    private LiveView view;
    private String date;

    public void loadAllLives() {
        if (task != null) {
            task.cancel();
        }
        view.showLoading();
        task = new AllLiveTask(this, (short) 121, date);
        task.start();
    }

    public void setView(LiveView view) {
        this.view = view;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void onTaskBack(short state) {
        short actId = BaseHttpTask.getTaskId(state);
        short resultCode = BaseHttpTask.getResultCode(state);
        // Only callbacks for id 121 are handled, and only while a task exists.
        if (actId == 121 && task != null) {
            if (view == null) {
                return;
            }
            view.hideLoading();
            if (resultCode != 0) {
                // A result of 8192 reports a network error and then also falls through to the code
                // check below.
                if (resultCode == 8192) {
                    view.onNetworkError();
                }
                // A failure whose task code is not 101 shows the server message and stops; a code
                // of 101 falls through to the empty state.
                if (task.code != 101) {
                    view.showDate(task.message);
                    return;
                }
            } else {
                List<LiveBeanNew> list = task.getLiveList();
                // A null list, as left by an empty response, also ends in the empty state.
                if (list != null) {
                    view.showLives(list);
                    return;
                }
            }
            view.showEmpty();
            view.onLoadComplete();
        }
    }
}
