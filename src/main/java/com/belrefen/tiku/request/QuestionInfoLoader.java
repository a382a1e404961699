/*
 * Background thread that downloads and caches the question HTML, the analysis HTML and the info
 * JSON for each question in a list, skipping any part the cache reports as fresh. After each
 * top-level question it posts a message to a main-thread handler. That handler reports progress to
 * the listener at most once: when five questions are done or when the list ends. A final message
 * clears the context and list references. Cancelling drops the listener and stops the loop before
 * the next question.
 */
package com.belrefen.tiku.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.util.Logger;
import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.HttpHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从试卷列表中加载每题对应的详情（文本格式/解析格式/题目信息）
 *
 */
public class QuestionInfoLoader extends Thread {

    public interface ProgressListener {
        /**
         * @param progress 当前完成的进度条
         * @param total    总数
         */
        void onProgress(int progress, int total);
    }

    /**
     * Bound to the main looper, so handleMessage and the listener run on the UI thread whichever
     * thread posts.
     */
    @SuppressLint("HandlerLeak")
    private class UiHandler extends Handler {
        public UiHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * progress and total are written by the loader thread and read here. With 12 questions the
         * callback fires once with (5, 12); with 3 it fires with (3, 3). An empty list leaves both
         * at 0, so the final message reports (0, 0).
         */
        private void notifyProgress() {
            if (callback == null || notified) return;
            if (progress >= 5 || progress == total) {
                notified = true;
                callback.onProgress(progress, total);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted after each top-level question.
                case 1:
                    notifyProgress();
                    break;
                // Posted once when run ends, whether the loop finished, was cancelled or had no
                // questions.
                case 2:
                    // Once context is null, saveItem and saveQuestionInfo return without saving.
                    context = null;
                    questions = null;
                    notifyProgress();
                    break;
            }
        }
    }

    private Context context;
    private ProgressListener callback;
    private Handler handler;
    private List<Question> questions;
    private String tag;
    private boolean cancelled;
    /**
     * 总任务数
     */
    private int total;
    /**
     * 进度
     */
    private int progress;
    /**
     * 标记是否已回调
     */
    private boolean notified;

    public QuestionInfoLoader(Context context, List<Question> questions,
                              ProgressListener callback) {
        this.context = context;
        this.callback = callback;
        this.questions = questions;
        // The raw requests below are sent to the Tiku endpoint.
        tag = TikuKeys.tikuUrl;
        cancelled = false;
        handler = new UiHandler();
    }

    /**
     * Each of the three parts is fetched only when its cache check fails. One try block covers all
     * three, so an exception in the first part skips the rest for that item. The exception is
     * printed and swallowed, so the loop moves on to the next question.
     */
    private void loadItemData(Question item) {
        try {
            if (!QuestionHtmlCache.isExamHtmlFresh(context,
                    item.getItemId())) {
                String exam = new HttpHelper()
                        .setParams(buildItemParams(item, "title")).executeRaw(tag);
                saveItem(item, exam, "title");
                Logger.info("title \n" + exam);
            }

            if (!QuestionHtmlCache.isAnalysisHtmlFresh(context,
                    item.getItemId())) {
                String analysis = new HttpHelper()
                        .setParams(buildItemParams(item, "analysis")).executeRaw(tag);
                saveItem(item, analysis, "analysis");
                Logger.info("analysis \n" + analysis);
            }
            if (!QuestionHtmlCache.isInfoFresh(context,
                    item.getItemId())) {
                String json = new HttpHelper()
                        .setParams(buildInfoParams(item)).setConnectTimeout(30).setReadTimeout(30).executeRaw(tag);
                saveQuestionInfo(item, json);
                Logger.info("isQuestionInfoDownloaded \n" + json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> buildItemParams(Question item, String type) {
        Map<String, String> params;
        params = new ArrayMap<>();
        params.put("item_id", item.getItemId() + "");
        params.put("type", type);
        TikuKeys.fillFundParams(params, "getItemInfoByUrl");
        return params;
    }

    /**
     * Any type other than "title" is stored as analysis HTML.
     */
    private void saveItem(Question item, String result, String type) {
        if (context == null) return;
        if ("title".equals(type)) {
            QuestionHtmlCache.saveExamHtml(context,
                    result, item.getItemId());
        } else {
            QuestionHtmlCache.saveAnalysisHtml(context,
                    result, item.getItemId());
        }
    }

    private Map<String, String> buildInfoParams(Question item) {
        Map<String, String> params;
        params = new ArrayMap<>();
        params.put("item_id", item.getItemId() + "");
        params.put("type", "iteminfo");
        // 生成公共参数
        ApiUrls.fillFundParams(params, "getItemInfo");
        return params;
    }

    private void saveQuestionInfo(Question item, String json) {
        if (context == null) return;
        JSONObject jo;
        try {
            jo = new JSONObject(json);
            // Only status 100 is cached, and the data field is saved in its string form; any other
            // status leaves the cache as it was.
            int status = jo.optInt("status");
            if (status == 100) {
                String data = jo.optString("data");
                QuestionHtmlCache.saveInfo(context, data, item.getItemId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The listener is dropped at once, but the thread checks the flag only between top-level
     * questions, so the item in progress still finishes downloading.
     */
    public void cancel() {
        callback = null;
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            // Waits 512 ms before starting; an interrupt just ends the wait early.
            Thread.sleep(512);
        } catch (InterruptedException ignore) {
        }
        if (questions != null && questions.size() > 0) {
            this.total = questions.size();
            for (int i = 0; i < total; i++) {
                // Checked once for each top-level question.
                if (cancelled) break;
                Question item = questions.get(i);
                loadItemData(item);

                // Type 5 questions carry sons, each fetched after its parent; progress still
                // counts only the top-level item.
                if (item.getType() == 5) {
                    List<Question> sons = item.getSons();
                    if (sons != null && sons.size() > 0) {
                        for (Question son : sons) {
                            loadItemData(son);
                        }
                    }
                }
                // One-based count of finished top-level questions.
                progress = i + 1;
                handler.sendEmptyMessage(1);
            }
        }
        handler.sendEmptyMessage(2);
        // Marks the loader as done, so isCancelled also returns true after a normal finish.
        cancelled = true;
    }
}
