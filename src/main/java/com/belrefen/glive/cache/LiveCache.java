/*
 * Reads saved lives from the glive_info SQLite table, deletes those dated before the start of
 * today, and groups the rest by their yyyyMMdd date string into an in-memory map of lists. The map
 * is never cleared, so calling loadLives again appends the same rows to the lists it already
 * holds.
 */
package com.belrefen.glive.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.belrefen.glive.fragment.LiveInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class LiveCache {

    private LiveDbHelper dbHelper;
    private Map<String, List<LiveInfo>> dateLiveMap;

    public LiveCache(Context context) {
        dbHelper = new LiveDbHelper(context);
        dateLiveMap = new ArrayMap<>();
    }

    /**
     * Midnight at the start of today, in the device's default time zone.
     */
    private long getTodayStartMillis() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    public final void loadLives() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long todayMill = getTodayStartMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            Cursor cursor = db.rawQuery("select * from glive_info", null);
            while (cursor.moveToNext()) {
                // Columns are read by position from select *, so this depends on the table's
                // column order: index 1 holds the live id and index 2 holds the date string.
                long gliveId = cursor.getLong(1);
                String liveDate = cursor.getString(2);
                // The parsed date is local midnight of that day, so a live dated today equals
                // todayMill and is kept rather than deleted.
                long dateMill = format.parse(liveDate).getTime();
                if (dateMill < todayMill) {
                    // drop lives dated before today
                    db.execSQL("delete from glive_info where gliveId = ?", new Long[]{gliveId});
                } else {
                    LiveInfo liveInfo = new LiveInfo();
                    liveInfo.setGliveId(gliveId);
                    liveInfo.setTag(liveDate);
                    List<LiveInfo> list;
                    // The first live of a date creates that date's list; later lives with the same
                    // string join it.
                    if (dateLiveMap.containsKey(liveDate)) {
                        list = dateLiveMap.get(liveDate);
                    } else {
                        list = new ArrayList<>();
                        dateLiveMap.put(liveDate, list);
                    }
                    list.add(liveInfo);
                }
            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            // Any exception, such as a date that will not parse, ends the loop with no report, and
            // the database is still closed here.
            db.close();
        }
    }
}
