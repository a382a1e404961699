/*
 * Keeps an in-memory list and lookup map of downloads that mirror the download table, and runs
 * each download through an xUtils HttpHandler. The singleton is rebuilt for each application
 * context, and its constructor loads every record. addNewDownload and resumeDownload start
 * requests, stopDownload and removeDownload cancel them, and each state change is written back to
 * the record through save. ManagerCallBack sits between xUtils and the caller's callback, so the
 * shared DownloadInfo and the database are up to date before the caller hears of any event.
 */
package com.ixberix.xutils;

import android.content.Context;

import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.greendao.GDownloadInfoDao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the lesson downloads (xUtils HTTP downloads, resumed where they stopped) and keeps one
 * DownloadInfo per record of the GDOWNLOAD_INFO table, whose state it keeps up to date. The map is
 * keyed by the record's file name (its source key, "sewise_..."/"ccplay_...") and by its id.
 * Downloads that were running when the app ended come back paused (CANCELLED).
 */
public class DownloadManager {

    /**
     * The manager built last; getInstance replaces it whenever another application context asks.
     */
    private static DownloadManager instance;

    private final Context context;
    /**
     * Holds each DownloadInfo once, while the map below may hold the same object under two keys.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    /**
     * Keyed by the record id as a string and, when there is one, by the file name. Both keys point
     * at the same object, so removeDownload has to drop both.
     */
    private final Map<String, DownloadInfo> downloadInfoMap = new HashMap<String, DownloadInfo>();
    /**
     * Given to each new HttpUtils as the size of its request thread pool.
     */
    private final int maxDownloadThread = 3;

    public static synchronized DownloadManager getInstance(Context context) {
        // One per application instance (each Robolectric test has its own), like the records.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        // This runs in the constructor, so the first getInstance call reads the whole table on the
        // calling thread.
        for (GDownloadInfo record : GreenDaoUtils.getDownloadDao(context).loadAll()) {
            DownloadInfo info = fromRecord(record);
            // Records that ended in SUCCESS or FAILURE keep their state; any other state had no
            // live handler in this process.
            if (info.getState() != HttpHandler.State.SUCCESS
                    && info.getState() != HttpHandler.State.FAILURE) {
                info.setState(HttpHandler.State.CANCELLED);
            }
            add(info);
        }
    }

    public Map<String, DownloadInfo> getDownloadInfoMap() {
        return downloadInfoMap;
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    /**
     * Starts downloading the record with this id (written by GreenDaoUtils.setDownloadInfo) from
     * its URL to its file, or resumes it when it is known already.
     */
    public DownloadInfo addNewDownload(long id, RequestCallBack<File> callback) throws DbException {
        // The lookup by id string lets a download that is already known, from the constructor or
        // an earlier call, be reused instead of listed twice.
        DownloadInfo info = downloadInfoMap.get(String.valueOf(id));
        GDownloadInfo record = GreenDaoUtils.getDownloadDao(context).load(id);
        // The record has to exist first: it supplies the URL and the save path, and save needs it
        // to store the state.
        if (record == null) {
            throw new DbException("no download record " + id);
        }
        if (info == null) {
            info = fromRecord(record);
            add(info);
        } else {
            // A known entry takes the record's current URL and path, so a record rewritten since
            // it was loaded downloads from its new source.
            info.setDownloadUrl(record.getDownloadUrl());
            info.setFileSavePath(record.getFileSavePath());
        }
        resumeDownload(info, callback);
        return info;
    }

    /** Starts or continues a stopped download; a finished one is left as it is. */
    public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
        // A finished download returns at once: no handler is touched and the caller's callback is
        // never called.
        if (info.getState() == HttpHandler.State.SUCCESS) {
            return;
        }
        HttpHandler<File> running = info.getHandler();
        // A handler that is still waiting, started or loading is kept and only its callback is
        // swapped. This way a second call does not start a second request that writes to the same
        // file.
        if (running != null && !running.isCancelled()
                && (running.getState() == HttpHandler.State.WAITING
                || running.getState() == HttpHandler.State.STARTED
                || running.getState() == HttpHandler.State.LOADING)) {
            running.setRequestCallBack(new ManagerCallBack(info, callback));
            return;
        }
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(maxDownloadThread);
        HttpHandler<File> handler = http.download(info.getDownloadUrl(), info.getFileSavePath(),
                true, false, new ManagerCallBack(info, callback));
        info.setHandler(handler);
        // The handler's state is copied and saved at once, so the record shows the new run before
        // any callback arrives.
        info.setState(handler.getState());
        save(info);
    }

    /** Pauses a download; its file stays for resumeDownload. */
    public void stopDownload(DownloadInfo info) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        // A handler that is already cancelled is not cancelled again. Either way the state becomes
        // CANCELLED, unless the download had already finished.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // A download that finished stays SUCCESS even when stop is called on it.
        if (info.getState() != HttpHandler.State.SUCCESS) {
            info.setState(HttpHandler.State.CANCELLED);
        }
        save(info);
    }

    /** Stops a download and forgets it: its record is deleted (the file is the caller's). */
    public void removeDownload(DownloadInfo info) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // Both map keys are dropped, the reverse of add.
        downloadInfoList.remove(info);
        downloadInfoMap.remove(String.valueOf(info.getId()));
        if (info.getFileName() != null) {
            downloadInfoMap.remove(info.getFileName());
        }
        try {
            // greenDAO errors are unchecked, so they are wrapped in DbException to keep the
            // failure type that this method declares.
            GreenDaoUtils.getDownloadDao(context).deleteByKey(info.getId());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /**
     * With duplicate file names, the list keeps both entries but the map keeps only the later one
     * under that name. The id key is written last, so it wins if a file name happens to equal some
     * record's id string.
     */
    private void add(DownloadInfo info) {
        downloadInfoList.add(info);
        if (info.getFileName() != null) {
            downloadInfoMap.put(info.getFileName(), info);
        }
        downloadInfoMap.put(String.valueOf(info.getId()), info);
    }

    /**
     * The record's vid becomes the file-name key and a null state becomes WAITING. Progress is the
     * length of whatever file is at the save path; File.length() gives 0 when the file does not
     * exist, so a fresh download starts at 0.
     */
    private static DownloadInfo fromRecord(GDownloadInfo record) {
        DownloadInfo info = new DownloadInfo();
        info.setId(record.getId());
        info.setFileName(record.getVid());
        info.setDownloadUrl(record.getDownloadUrl());
        info.setFileSavePath(record.getFileSavePath());
        HttpHandler.State state = record.getState() == null ? null
                : HttpHandler.State.valueOf(record.getState().intValue());
        info.setState(state == null ? HttpHandler.State.WAITING : state);
        if (record.getFileSavePath() != null) {
            File file = new File(record.getFileSavePath());
            info.setProgress(file.length());
            // The file length counts as the total only for a finished download; for any other
            // download the total stays unknown until onLoading reports it.
            if (info.getState() == HttpHandler.State.SUCCESS) {
                info.setFileLength(file.length());
            }
        }
        return info;
    }

    /** Writes the state to the download record. */
    private void save(DownloadInfo info) throws DbException {
        try {
            GDownloadInfoDao dao = GreenDaoUtils.getDownloadDao(context);
            GDownloadInfo record = dao.load(info.getId());
            // Only the state column is written. A missing record or a null state writes nothing
            // and raises no error.
            if (record != null && info.getState() != null) {
                record.setState(info.getState().value());
                dao.update(record);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Keeps the DownloadInfo and its record in step, then tells the caller's callback. */
    private class ManagerCallBack extends RequestCallBack<File> {

        private final DownloadInfo info;
        private final RequestCallBack<File> base;

        /**
         * Takes the caller's user tag and rate, so xUtils treats the wrapper as it would the
         * caller's own callback.
         */
        ManagerCallBack(DownloadInfo info, RequestCallBack<File> base) {
            this.info = info;
            this.base = base;
            if (base != null) {
                userTag = base.getUserTag();
                setRate(base.getRate());
            }
        }

        /**
         * Reads the state from the handler and saves it. A database error is only printed, so the
         * caller's callback still runs after it.
         */
        private void update() {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState());
            }
            try {
                save(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            update();
            if (base != null) {
                base.onStart();
            }
        }

        @Override
        public void onCancelled() {
            update();
            if (base != null) {
                base.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Progress ticks change only the in-memory info and are never saved, so there is no
            // database write per tick. The state is written again at the next start, cancel,
            // success or failure.
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState());
            }
            info.setFileLength(total);
            info.setProgress(current);
            if (base != null) {
                base.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // On success both progress and length are set to the response's content length, so a
            // finished download reads as complete, for example 5000 of 5000.
            info.setProgress(responseInfo.contentLength);
            info.setFileLength(responseInfo.contentLength);
            update();
            if (base != null) {
                base.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            update();
            if (base != null) {
                base.onFailure(error, msg);
            }
        }
    }
}
