/*
 * Writes the rows a subscription part, course lesson or live replay download needs, then hands an
 * id to the DownloadManager through start. deleteClassHour later looks up the download record, the
 * lesson row and the replay row under one id, so the id given to start and the key of the lesson
 * or replay row must agree. startDownload rebuilds a catalogue row's lesson from the JSON its
 * DClassHour row kept before calling downloadVideo. resume falls back to the delegate when the
 * record has gone. The lesson and replay rows are tagged with the student id that User.me() holds
 * at the time of the call.
 */
package com.belrefen.db.download;

import android.content.Context;
import android.util.Log;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.api.CourseDetailRequest;
import com.belrefen.course.api.SynchroDownLogRequest;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.DClassHour;
import com.belrefen.db.greendao.DClassHourDao;
import com.belrefen.db.greendao.DZhibo;
import com.belrefen.db.greendao.DZhiboDao;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.greendao.GDownloadInfoDao;
import com.belrefen.db.greendao.UserDownloadDao;
import com.belrefen.db.storage.SdCard;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.model.Zhibo;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts, resumes and deletes lesson downloads. A download is written as a GDOWNLOAD_INFO record
 * (what to fetch, to where), a USER_DOWNLOAD row (the course of the user) and a DClassHour or
 * DZHIBO row (the lesson or replay, for the download lists), then handed to the DownloadManager.
 * The files go to "download/<source key>.mp4" under the app's external storage.
 */
public class CourseDownloadCtrl implements BackListener {

    private static final String TAG = "CourseDownloadCtrl";

    /**
     * May be null when the one-argument constructor is used; resume checks it before calling it.
     */
    private final Context context;
    private final DownloadDelegate delegate;

    public CourseDownloadCtrl(Context context, DownloadDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Without a delegate, resume does nothing at all when the download record has been deleted.
     */
    public CourseDownloadCtrl(Context context) {
        this(context, null);
    }

    /** Downloads a subscription part; type is 7. */
    public void downloadVideo(DownloadManager manager, UserDownloadDao userDao,
                              GDownloadInfoDao infoDao, SubscribeBean part, int type,
                              RequestCallBack<File> callback) {
        // A null part returns before any record or row is written, so nothing is half-stored.
        if (part == null) {
            return;
        }
        // The source key names the saved file and is stored as the record's vid, so the file name
        // and the record stay tied to the same video.
        String key = SourcePrefix.addSourcePrefix(part.getCCVid(), part.getSourceId());
        GDownloadInfo record = new GDownloadInfo();
        // The record is keyed by the part id, while the user download and the lesson row below
        // take part.getId() as their course id; the lesson row is keyed by this same record id.
        record.setId((long) part.getPartId());
        record.setVid(key);
        // A null or empty source id selects the CC file URL built from the CC vid; any other value
        // selects the video URL of that source.
        record.setDownloadUrl(isEmpty(part.getSourceId()) ? ApiUrls.ccFileUrl(part.getCCVid())
                : ApiUrls.videoUrl(part.getSourceId()));
        record.setFileSavePath(filePath(key, false));
        // Record and lesson row both start as WAITING, so the lists show the part as queued until
        // the manager reports a state.
        record.setState(HttpHandler.State.WAITING.value());
        // The part's encryption key and type travel with the record and are repeated in the lesson
        // row below.
        record.setKey(part.getEncypt());
        record.setEnType(part.getEncyptType());
        record.setName(part.getName());
        record.setSourceId(part.getSourceId());
        infoDao.insertOrReplace(record);
        GreenDaoUtils.setUserDownload(userDao, part.getId(), type);

        // The JSON is what the download lists show; the catch can stay empty because put only
        // throws for a null key or a non-finite number, and none occurs here.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("name", part.getName());
            json.put("courseName", part.getCourseName());
            json.put("cover", part.getCoverThumb());
            json.put("projectId", part.getProjectId());
        } catch (JSONException e) {
            // the values are plain
        }
        // A part has no section or series, so both are stored as 0.
        GreenDaoUtils.getDClassHourDao(context).insertOrReplace(new DClassHour(record.getId(),
                (long) part.getId(), studentId(), 0L, 0L, HttpHandler.State.WAITING.value(),
                json.toString(), part.getEncypt(), part.getEncyptType()));
        // addNewDownload receives only the id, so every record and row above is written first.
        start(manager, record.getId(), callback);
    }

    /**
     * Downloads a lesson (hour) or, without one, a live replay (zhibo); type is 0 for a course
     * lesson and 2 for a replay.
     */
    public void downloadVideo(DownloadManager manager, UserDownloadDao userDao,
                              GDownloadInfoDao infoDao, Zhibo zhibo, ClassHour hour, int type,
                              RequestCallBack<File> callback) {
        // With both null nothing is written; when both are given, the lesson branch wins and zhibo
        // is ignored.
        if (hour == null && zhibo == null) {
            return;
        }
        long id;
        if (hour != null) {
            String key = SourcePrefix.addSourcePrefix(hour.getVid(), hour.getSourceId());
            // The lesson branch passes the hour and a null zhibo to setDownloadInfo; the replay
            // branch passes the reverse and asks filePath for live storage.
            GreenDaoUtils.setDownloadInfo(context, infoDao, hour, null, filePath(key, false));
            GreenDaoUtils.setUserDownload(userDao, hour.getCourseId(), type);
            id = hour.getId();
            // name, vid and sourceId are exactly the keys startDownload reads back to rebuild a
            // lesson from this row.
            JSONObject json = new JSONObject();
            try {
                json.put("type", type);
                json.put("name", hour.getName());
                json.put("vid", hour.getVid());
                json.put("sourceId", hour.getSourceId());
            } catch (JSONException e) {
                // the values are plain
            }
            // The row keeps the lesson's key and encryption type so a restart from a catalogue row
            // can reuse them.
            GreenDaoUtils.getDClassHourDao(context).insertOrReplace(new DClassHour(id,
                    hour.getCourseId(), studentId(), hour.getSectionId(), hour.getSeriesId(),
                    HttpHandler.State.WAITING.value(), json.toString(), hour.getEncypt(),
                    hour.getEncyptType()));
        } else {
            String key = SourcePrefix.addSourcePrefix(zhibo.vid, zhibo.getSourceId());
            GreenDaoUtils.setDownloadInfo(context, infoDao, null, zhibo, filePath(key, true));
            GreenDaoUtils.setUserDownload(userDao, zhibo.id, type);
            // The replay's row and its download are keyed by the series id, while the user
            // download and the JSON also carry zhibo.id.
            id = zhibo.seriesId;
            JSONObject json = new JSONObject();
            try {
                json.put("id", zhibo.id);
                json.put("seriesId", zhibo.seriesId);
                json.put("title", zhibo.title);
                json.put("vid", zhibo.vid);
                json.put("sourceId", zhibo.getSourceId());
                json.put("encyptType", zhibo.getEncyptType());
                json.put("imgUrl", zhibo.imgUrl);
            } catch (JSONException e) {
                // the values are plain
            }
            GreenDaoUtils.getDZhiboDao(context).insertOrReplace(new DZhibo(id, (long) zhibo.id,
                    studentId(), json.toString(), null, 0, zhibo.getEncyptType()));
        }
        // Called after either branch, so the id started is the one its lesson or replay row was
        // written under.
        start(manager, id, callback);
    }

    /**
     * Keeps the course's catalogue for the download lists (its detail cached as "<id>.ke") and
     * tells the server which course the user downloads from (synchroDownLog).
     */
    public void startSaveCourseReq(long courseId, boolean isSaas) {
        // The request is set to cache only; its results come back to onTaskBack, which ignores
        // them.
        CourseDetailRequest request = new CourseDetailRequest(this, courseId, isSaas, context);
        request.setProjectSubject(User.me().getProjectId(), User.me().getSubjectId());
        request.setCacheOnly(true);
        request.start();
        // false marks a course; startSaveZbReq sends true with the live id instead.
        new SynchroDownLogRequest(this, context, String.valueOf(courseId), false).execute();
    }

    /** Tells the server which live course the user downloads a replay of. */
    public void startSaveZbReq(Zhibo zhibo) {
        // A null replay sends nothing.
        if (zhibo != null) {
            new SynchroDownLogRequest(this, context, String.valueOf(zhibo.id), true).execute();
        }
    }

    /**
     * Continues a paused or failed download. When its record is gone (deleted meanwhile), the
     * screen is asked to download the video afresh.
     */
    public void resume(RequestCallBack<File> callback, DownloadManager manager, DownloadInfo info) {
        if (info == null) {
            return;
        }
        // The record is looked up by the manager entry's id; if it was deleted, the manager is not
        // touched and the screen may start a fresh download.
        if (GreenDaoUtils.getDownloadDao(context).load(info.getId()) == null) {
            if (delegate != null) {
                delegate.download();
            }
            return;
        }
        // A DbException is only logged; the callback is not told.
        try {
            manager.resumeDownload(info, callback);
        } catch (DbException e) {
            Log.w(TAG, "cannot resume " + info.getFileName(), e);
        }
    }

    /**
     * Deletes a downloaded (or downloading) lesson: stops it, deletes its file, its download record
     * and its lesson row, and the user's course row once the course has nothing downloaded left.
     */
    public void deleteClassHour(long id, DownloadManager manager, Context context, String fileName) {
        // The manager's map is tried first by file name, then by the id as a string, the same key
        // startDownload uses.
        DownloadInfo info = fileName == null ? null : manager.getDownloadInfoMap().get(fileName);
        if (info == null) {
            info = manager.getDownloadInfoMap().get(String.valueOf(id));
        }
        GDownloadInfoDao infoDao = GreenDaoUtils.getDownloadDao(context);
        // The manager entry's id wins over the passed id, so the rows are looked up under the id
        // the download really runs with.
        long recordId = info != null ? info.getId() : id;
        GDownloadInfo record = infoDao.load(recordId);
        // The path comes from the live entry, else from the stored record; when neither exists no
        // file is deleted.
        String path = info != null ? info.getFileSavePath()
                : record != null ? record.getFileSavePath() : null;
        if (info != null) {
            try {
                // The download leaves the manager before its record and file are deleted; a
                // failure here is logged and the deletion goes on.
                manager.removeDownload(info);
            } catch (DbException e) {
                Log.w(TAG, "cannot remove download " + recordId, e);
            }
        }
        if (record != null) {
            infoDao.deleteByKey(recordId);
        }
        if (path != null) {
            SdCard.deleteVideoFile(path);
        }

        DClassHourDao hourDao = GreenDaoUtils.getDClassHourDao(context);
        DClassHour hour = hourDao.load(recordId);
        if (hour != null) {
            hourDao.deleteByKey(recordId);
            // Once the last lesson row of a course is gone, the user's course row goes too; for
            // example, deleting course 101's only lesson leaves a count of 0. A null course id
            // skips the check.
            if (hour.getCourseId() != null && hourDao.queryBuilder()
                    .where(DClassHourDao.Properties.CourseId.eq(hour.getCourseId())).count() == 0) {
                deleteUserDownload(hour.getCourseId());
            }
        }
        DZhiboDao zhiboDao = GreenDaoUtils.getDZhiboDao(context);
        // The replay table is checked under the same id as well, with the same rule applied per
        // room id.
        DZhibo replay = zhiboDao.load(recordId);
        if (replay != null) {
            zhiboDao.deleteByKey(recordId);
            if (replay.getRoomId() != null && zhiboDao.queryBuilder()
                    .where(DZhiboDao.Properties.RoomId.eq(replay.getRoomId())).count() == 0) {
                deleteUserDownload(replay.getRoomId());
            }
        }
    }

    /**
     * Starts the lesson of a catalogue row (it carries the ids only): continues its download when
     * there is one, else downloads it with what its lesson row kept, then has the list redrawn
     * (17).
     */
    public void startDownload(UIEventListener listener, ClassHour hour, Zhibo zhibo) {
        // hour is used without a null check, so callers must pass one.
        DownloadManager manager = DownloadManager.getInstance(context);
        // The map is keyed by the id as a string, matching deleteClassHour's fallback lookup.
        DownloadInfo info = manager.getDownloadInfoMap().get(String.valueOf(hour.getId()));
        if (info != null) {
            // Resumed with no callback; progress only reaches the manager and its stored record.
            resume(null, manager, info);
        } else {
            // Without a stored row, or with one holding no JSON, the lesson is downloaded with the
            // fields it already has.
            DClassHour row = GreenDaoUtils.getDClassHourDao(context).load(hour.getId());
            if (row != null && row.getJson() != null) {
                try {
                    JSONObject json = new JSONObject(row.getJson());
                    // optString returns an empty string for a missing key, so a row without a vid
                    // yields an empty vid rather than null.
                    hour.setName(json.optString("name"));
                    hour.setVid(json.optString("vid"));
                    hour.setSourceId(json.optString("sourceId"));
                } catch (JSONException e) {
                    Log.w(TAG, "bad lesson row " + hour.getId(), e);
                }
                // A null type is skipped, because unboxing it into setEncyptType's int would
                // throw.
                if (row.getEncryptType() != null) {
                    hour.setEncyptType(row.getEncryptType());
                }
                hour.setEncypt(row.getEncrypt());
            }
            // Type 0 marks a course lesson; since hour is non-null here, downloadVideo takes its
            // lesson branch and never uses zhibo.
            downloadVideo(manager, GreenDaoUtils.getUserDownloadDao(context),
                    GreenDaoUtils.getDownloadDao(context), zhibo, hour, 0, null);
        }
        // Tag 17 is sent whether the download was resumed or started afresh.
        if (listener != null) {
            listener.update((short) 17);
        }
    }

    @Override
    public void onTaskBack(short tag) {
        // the catalogue is cached and the log synced by the requests themselves
    }

    private void start(DownloadManager manager, long id, RequestCallBack<File> callback) {
        try {
            // A DbException is only logged; the callback passed in is never called for it.
            manager.addNewDownload(id, callback);
        } catch (DbException e) {
            Log.w(TAG, "cannot start download " + id, e);
        }
    }

    private void deleteUserDownload(long courseId) {
        UserDownloadDao userDao = GreenDaoUtils.getUserDownloadDao(context);
        // Deletes, in one transaction, every user download row of the current student for this
        // course.
        userDao.deleteInTx(userDao.queryBuilder()
                .where(UserDownloadDao.Properties.UserId.eq(studentId()),
                        UserDownloadDao.Properties.CourseId.eq(courseId)).list());
    }

    private String filePath(String key, boolean live) {
        // The live flag is passed on to SdCard; the relative path is always download/ plus the key
        // plus .mp4.
        return SdCard.getUserSetUrl(context, "download/" + key + ".mp4", live);
    }

    private static String studentId() {
        // Read on every call, so rows written after a change of user carry the new student id.
        return String.valueOf(User.me().getStudentId());
    }

    private static boolean isEmpty(String s) {
        // Null and the empty string both count as empty.
        return s == null || s.length() == 0;
    }
}
