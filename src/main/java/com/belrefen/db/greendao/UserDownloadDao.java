/*
 * Maps UserDownload to the USER_DOWNLOAD table for greenDAO's AbstractDao. The base class calls
 * bindValues to write an entity, readEntity and readKey to read a row, and updateKeyAfterInsert to
 * store the row id, while createTable and dropTable manage the schema. A field's Property ordinal
 * n fixes its bind index at n + 1 and its cursor column at offset + n, so all four places change
 * together.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_DOWNLOAD". The columns keep one order in createTable, Properties, bindValues and
 * readEntity.
 */
public class UserDownloadDao extends AbstractDao<UserDownload, Long> {

    public static final String TABLENAME = "USER_DOWNLOAD";

    /**
     * Properties of entity UserDownload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property CourseId = new Property(2, Long.class, "courseId", false, "COURSE_ID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
    };


    public UserDownloadDao(DaoConfig config) {
        super(config);
    }

    public UserDownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes the CREATE fail when the table already exists, while IF NOT EXISTS
        // skips it instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_DOWNLOAD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'COURSE_ID' INTEGER," + // 2: courseId
                "'TYPE' INTEGER);"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_DOWNLOAD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserDownload entity) {
        // Resets the four parameters to NULL, so fields skipped below are stored as NULL instead
        // of carrying over from an earlier entity bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(3, courseId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // type is an Integer widened to long for bindLong, since SQLiteStatement has no int
            // binder; it is read back with getInt.
            stmt.bindLong(4, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; isNull is checked first, so a NULL _id yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserDownload readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are _id, USER_ID, COURSE_ID and TYPE at positions 0 to 3; a
        // non-zero offset shifts all four by the same amount.
        UserDownload entity = new UserDownload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // courseId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDownload entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserDownload entity, long rowId) {
        // Example: inserting an entity with id null that SQLite stores as row 3 sets its id to 3
        // and returns 3.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserDownload entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets the base class set keys on inserted entities and refill existing ones through
        // the in-place readEntity.
        return true;
    }

}
