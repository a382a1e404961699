/*
 * Maps VideoProgress objects to the three-column VIDEO_PROGRESS table: an id key, a text vid and
 * an integer progress. AbstractDao drives it: bindValues fills insert and update statements,
 * readKey and readEntity build objects from cursor rows, and updateKeyAfterInsert stores the new
 * row id. The static createTable and dropTable must run before or outside DAO use. The column
 * order 0 to 2 is shared by Properties, the CREATE statement, the bind positions (1 to 3) and the
 * cursor offsets.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "VIDEO_PROGRESS".
*/
public class VideoProgressDao extends AbstractDao<VideoProgress, Long> {

    /**
     * Must match the table name written into the create and drop SQL.
     */
    public static final String TABLENAME = "VIDEO_PROGRESS";

    /**
     * Properties of entity VideoProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are also the cursor offsets used by readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property Progress = new Property(2, Integer.class, "progress", false, "PROGRESS");
    };


    public VideoProgressDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passing the session lets the DAO use the session's identity scope.
     */
    public VideoProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true skips creation when the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_PROGRESS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VID' TEXT," + // 1: vid
                "'PROGRESS' INTEGER);"); // 2: progress
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VideoProgress entity) {
        // The statement is reused, so clearing stops a null vid or progress from inheriting the
        // previous row's binding.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, and SQLite then assigns the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }
 
        Integer progress = entity.getProgress();
        if (progress != null) {
            // progress is an Integer, widened to long for binding.
            stmt.bindLong(3, progress);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, at the entity's starting offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoProgress readEntity(Cursor cursor, int offset) {
        // isNull checks keep NULL cells as null rather than 0.
        VideoProgress entity = new VideoProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // progress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoProgress entity, int offset) {
        // Refreshes an existing object in place, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProgress(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VideoProgress entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the insert's rowId is the key itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoProgress entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks entities as updatable, so loaded rows can be written into existing instances.
        return true;
    }
    
}
