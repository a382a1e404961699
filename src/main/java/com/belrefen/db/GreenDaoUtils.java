/*
 * Static helpers around one greenDAO SQLite database: a cached open helper, DAO accessors, raw
 * distinct-id queries over downloaded class hours and live rooms, and download bookkeeping rows.
 * getHelper opens the database once per application and runs updateDb, which creates missing
 * tables and adds later columns. Every accessor goes through getHelper, then builds a new
 * DaoMaster and a new DaoSession on each call. The id queries catch exceptions and return what
 * they collected. The insert helpers write GDownloadInfo and UserDownload rows that are later read
 * back by vid, part id, or user and course.
 */
package com.belrefen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belrefen.account.model.User;
import com.belrefen.common.util.AppUtils;
import com.belrefen.config.SourcePrefix;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.course.model.ClassHour;
import com.belrefen.db.greendao.DClassHourDao;
import com.belrefen.db.greendao.DZhiboDao;
import com.belrefen.db.greendao.DaoMaster;
import com.belrefen.db.greendao.DaoSession;
import com.belrefen.db.greendao.GClassHourDao;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.greendao.GDownloadInfoDao;
import com.belrefen.db.greendao.GMyCourseDao;
import com.belrefen.db.greendao.GSectionDao;
import com.belrefen.db.greendao.PastCourseDao;
import com.belrefen.db.greendao.StudyStateDao;
import com.belrefen.db.greendao.UserDownload;
import com.belrefen.db.greendao.UserDownloadDao;
import com.belrefen.db.greendao.VideoProgressDao;
import com.belrefen.zhibo.model.Zhibo;

import java.util.ArrayList;
import java.util.List;

public class GreenDaoUtils {
	/**
	 * Shared by all callers; replaced only when getHelper sees a different application context.
	 */
	private static DaoMaster.DevOpenHelper helper;
	/** The application the helper was opened for. */
	private static Context helperApp;

	/**
	 * Reports whether a table has a column. The LIMIT 0 query returns no rows but still carries
	 * the column names, so getColumnIndex can be checked. A missing table or any other error
	 * yields false.
	 */
	public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String fieldName) {
        Cursor cursor = null;
        boolean result = false;

        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(fieldName) != -1;
        } catch (Exception e) {
            // Do nothing
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

	/**
	 * Distinct course ids from DClassHour whose student id is the current user's or the empty
	 * string, so rows saved without a student id count for every user. Errors are printed, and the
	 * ids read so far are returned.
	 */
	public static List<String> getCourseId(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT ").append(DClassHourDao.Properties.CourseId.columnName);
            sb.append(" FROM DClassHour WHERE ");
            sb.append(DClassHourDao.Properties.StudentId.columnName).append(" = ");
            sb.append(User.me().getStudentId()).append(" OR ");
            sb.append(DClassHourDao.Properties.StudentId.columnName).append(" = ").append("''");
            Cursor c = getDaoSession(context).getDatabase().rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static DClassHourDao getDClassHourDao(Context context) {
        return getDaoSession(context).getDClassHourDao();
    }

    public static DZhiboDao getDZhiboDao(Context context) {
        return getDaoSession(context).getDZhiboDao();
    }

    /**
     * A new DaoMaster wraps the shared helper's writable database on every call; only the helper
     * is cached.
     */
    public static DaoMaster getDaoMaster(Context context) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster;
    }

    /**
     * Each call builds a fresh session, so the DAO getters below never share one session between
     * calls.
     */
    public static DaoSession getDaoSession(Context context) {
        return getDaoMaster(context).newSession();
    }

	public static GDownloadInfoDao getDownloadDao(Context context) {
        return getDaoSession(context).getGDownloadInfoDao();
    }

    public static GClassHourDao getGClassHourDao(Context context) {
        return getDaoSession(context).getGClassHourDao();
    }

    public static GMyCourseDao getGMyCourseDao(Context context) {
        return getDaoSession(context).getGMyCourseDao();
    }

    public static GSectionDao getGSectionDao(Context context) {
        return getDaoSession(context).getGSectionDao();
    }

    /**
     * The first call opens gdwx-db and runs updateDb before any DAO uses it. Later calls reuse it
     * while the context belongs to the same application.
     */
    public static synchronized DaoMaster.DevOpenHelper getHelper(Context context) {
        // Opened again for another application instance (each Robolectric test has its own).
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (null == helper || helperApp != app) {
            helperApp = app;
            helper = new DaoMaster.DevOpenHelper(app, "gdwx-db", null);
            updateDb(helper.getWritableDatabase());
        }
        return helper;
    }

    public static PastCourseDao getPastCourseDao(Context context) {
        return getDaoSession(context).getPastCourseDao();

    }

    /**
     * Distinct section ids in one series whose download state equals state. Unlike the other id
     * queries, an error makes this one return null instead of a list, so callers must handle null.
     */
    public static List<String> getSectionId(Context context, long seriesId, int state) {
        List<String> list = new ArrayList<String>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT ").append(DClassHourDao.Properties.SectionId.columnName);
            sb.append(" FROM DClassHour WHERE ");
            sb.append(DClassHourDao.Properties.DState.columnName).append(" = ");
            sb.append(state).append(" AND ");
            sb.append(DClassHourDao.Properties.SeriesId.columnName).append(" = ");
            sb.append(seriesId);
            Cursor c = getGSectionDao(context).getDatabase().rawQuery(sb.toString(), null);

            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Distinct series ids of one course in the given download state. Null ids are skipped, and an
     * error returns the ids read so far.
     */
    public static List<String> getSeriesId(Context context, long courseId, int state) {
        List<String> list = new ArrayList<String>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT ").append(DClassHourDao.Properties.SeriesId.columnName);
            sb.append(" FROM DClassHour WHERE ");
            sb.append(DClassHourDao.Properties.DState.columnName).append(" = ");
            sb.append(state).append(" AND ");
            sb.append(DClassHourDao.Properties.CourseId.columnName).append(" = ");
            sb.append(courseId);
            Cursor c = getDaoSession(context).getDatabase().rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    if (null != c.getString(0))
                        list.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
    public static UserDownloadDao getUserDownloadDao(Context context) {
        return getDaoSession(context).getUserDownloadDao();
    }

    public static VideoProgressDao getVideoProgressDao(Context context) {
        return getDaoSession(context).getVideoProgressDao();
    }

    /**
     * Distinct live room ids from DZHIBO, filtered by the same student-id-or-empty rule as
     * getCourseId. Errors are printed, and the partial list is returned.
     */
    public static List<String> getZbId(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT ").append(DZhiboDao.Properties.RoomId.columnName);
            sb.append(" FROM DZHIBO WHERE ");
            sb.append(DClassHourDao.Properties.StudentId.columnName).append(" = ");
            sb.append(User.me().getStudentId()).append(" OR ");
            sb.append(DClassHourDao.Properties.StudentId.columnName).append(" = ").append("''");
            Cursor c = getDaoSession(context).getDatabase().rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static StudyStateDao getstudyStateDao(Context context) {
        return getDaoSession(context).getStudyStateDao();
    }

	/**
	 * Finds the local download record for a video. A vid match wins. Only when it finds nothing is
	 * a non-zero part id matched against the record id, which setDownloadInfo fills from the class
	 * hour id or the live series id. Zero means there is no part id and returns null at once. With
	 * several matches, the first is returned.
	 */
	public final static GDownloadInfo queryDownloadByVid(Context context, String vid, long currentPartId) {
		// 先按vid查询
		List<GDownloadInfo> downloadInfoList =
				getDownloadDao(context).queryBuilder().where(GDownloadInfoDao.Properties.Vid.eq(vid)).list();

		// 按vid查不到时再按partId查询
		if (downloadInfoList.size() == 0){
			if (currentPartId == 0){
				return null;
			}else{
				downloadInfoList = getDownloadDao(context).queryBuilder().where(GDownloadInfoDao.Properties.Id.eq(currentPartId)).list();
				if (downloadInfoList.size() <= 0){
					return null;
				}else{
					return downloadInfoList.get(0);
				}
			}

		}else{
			if (downloadInfoList.size() <= 0){
				return null;
			}else{
				return downloadInfoList.get(0);
			}
		}
	}
	/**
	 * The UserDownload row for the current student and a course, or null if none. unique() expects
	 * at most one match, and setUserDownload keeps that by inserting only when no row exists.
	 */
	public final static UserDownload queryUserDownload(Context context, long courseId) {
		return getUserDownloadDao(context).queryBuilder()
				.where(UserDownloadDao.Properties.UserId.eq(User.me().getStudentId()),
						UserDownloadDao.Properties.CourseId.eq(courseId)).unique();
	}
	
	/**
	 * Queues a download record as WAITING. A class hour takes precedence; zhibo is read only when
	 * hour is null, so at least one must be non-null. Without a source id the URL is built from
	 * the vid, otherwise from the source id. The stored vid carries the source prefix, and the
	 * encryption key is copied only for class hours. insertOrReplace overwrites an earlier record
	 * with the same id, so queuing again resets its state and save path.
	 */
	public final static void setDownloadInfo(Context context, GDownloadInfoDao dao, ClassHour hour, Zhibo zhibo, String fileSavePath) {

		GDownloadInfo download = new GDownloadInfo();

		long id;
		String downloadUrl;

		if (hour != null) {
			id = hour.getId();
			if (TextUtils.isEmpty(hour.getSourceId())) {
				downloadUrl = ApiUrls.ccFileUrl(hour.getVid());
			} else {
				downloadUrl = ApiUrls.videoUrl(hour.getSourceId());
			}
			 download.setEnType(hour.getEncyptType());
			 download.setKey(hour.getEncypt());
			 download.setName(hour.getName());
			 download.setSourceId(hour.getSourceId());
			 download.setVid(SourcePrefix.addSourcePrefix(hour.getVid(),hour.getSourceId()));
		} else {
			// For live lessons, the series id serves as the record id.
			id = zhibo.seriesId;
			if (AppUtils.isNullOrEmpty(zhibo.getSourceId())) {
				downloadUrl = ApiUrls.ccFileUrl(zhibo.vid);
			} else {
				downloadUrl = ApiUrls.videoUrl(zhibo.getSourceId());
			}

			 download.setEnType(zhibo.getEncyptType());
			 download.setName(zhibo.title);
			 download.setSourceId(zhibo.getSourceId());
			 download.setVid(SourcePrefix.addSourcePrefix(zhibo.vid,zhibo.getSourceId()));
		}

		download.setState(com.lidroid.xutils.http.HttpHandler.State.WAITING.value());
		download.setId(id);
		download.setDownloadUrl(downloadUrl);
		download.setFileSavePath(fileSavePath);
		dao.insertOrReplace(download);
	}
	
	/**
	 * Records once that the current student downloads from a course. An existing row is left as
	 * is, including its type. The user id is stored as the student id in string form.
	 */
	public final static void setUserDownload(UserDownloadDao dao, long courseId, int type) {
		String userId = "" + User.me().getStudentId();
		List<UserDownload> list = dao.queryBuilder()
				.where(UserDownloadDao.Properties.UserId.eq(userId),
						UserDownloadDao.Properties.CourseId.eq(courseId)).list();
		if (list.size() == 0) {
			UserDownload ud = new UserDownload();
			ud.setCourseId(courseId);
			ud.setUserId(userId);
			ud.setType(type);
			dao.insertOrReplace(ud);
		}
	}

	/**
	 * A null name counts as existing, so updateDb would create nothing for it. The name is trimmed
	 * and matched against table entries in sqlite_master; query errors are printed and return
	 * false.
	 */
	public static boolean tabIsExist(String tabName, SQLiteDatabase db) {
		if (tabName == null) {
			return true;
		}
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			cursor = db.rawQuery(sql, new String[]{tabName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
    /**
     * Brings an older database up to the current schema; getHelper runs it once per helper it
     * opens. Missing tables are created, with createTable's false flag leaving out IF NOT EXISTS
     * because existence was just checked.
     */
    public static void updateDb(SQLiteDatabase db) {
        if (!tabIsExist("DZHIBO", db)) {
            DZhiboDao.createTable(db, false);
        }
        if (!tabIsExist("STUDY_STATE", db)) {
            StudyStateDao.createTable(db, false);
        }
        if (!tabIsExist("USER_DOWNLOAD", db)) {
            UserDownloadDao.createTable(db, false);
        }
        if (!tabIsExist("GDOWNLOAD_INFO", db)) {
            GDownloadInfoDao.createTable(db, false);
        }
        // The JSON column stands as the marker for the whole group: if it is absent, all three
        // columns are added together, and if it exists the others are taken as present.
        if (!checkColumnExist(db, "DClassHour", DClassHourDao.Properties.Json.columnName)) {
            db.execSQL("ALTER TABLE DClassHour ADD COLUMN 'JSON' TEXT;");
            db.execSQL("ALTER TABLE DClassHour ADD COLUMN 'ENCRYPT' TEXT;");
            db.execSQL("ALTER TABLE DClassHour ADD COLUMN 'ENCRYPT_TYPE' INTEGER;");
        }

        // The same marker rule for DZHIBO, which adds four columns.
        if (!checkColumnExist(db, "DZHIBO", DZhiboDao.Properties.Json.columnName)) {
            db.execSQL("ALTER TABLE DZHIBO ADD COLUMN 'JSON' TEXT;");
            db.execSQL("ALTER TABLE DZHIBO ADD COLUMN 'ENCRYPT' TEXT;");
            db.execSQL("ALTER TABLE DZHIBO ADD COLUMN 'FROM' INTEGER;");
            db.execSQL("ALTER TABLE DZHIBO ADD COLUMN 'ENCRYPT_TYPE' INTEGER;");
        }

    }
}
