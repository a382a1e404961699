/*
 * Maps GMyCourse objects to the eleven-column GMY_COURSE table for greenDAO's AbstractDao. The
 * DDL, the Properties ordinals, the bindValues parameters and both readEntity forms all use the
 * same positional layout. Writes go from the entity through bindValues into a prepared statement,
 * after which updateKeyAfterInsert stores the row id. Reads go from a cursor through readKey and
 * readEntity. Nine columns are TEXT, IS_PAST is INTEGER and _id is the row-id key, so only isPast
 * and id pass through numeric cursor calls.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GMY_COURSE". The columns keep one order in createTable, Properties, bindValues and
 * readEntity.
 */
public class GMyCourseDao extends AbstractDao<GMyCourse, Long> {

    public static final String TABLENAME = "GMY_COURSE";

    /**
     * Properties of entity GMyCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 10 and must equal the column positions in createTable and the offsets
         * used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsApp = new Property(1, String.class, "isApp", false, "IS_APP");
        public final static Property PicUrl = new Property(2, String.class, "picUrl", false, "PIC_URL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property TeacherName = new Property(5, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property CourseProgress = new Property(6, String.class, "courseProgress", false, "COURSE_PROGRESS");
        public final static Property EndTime = new Property(7, String.class, "endTime", false, "END_TIME");
        public final static Property StudentCounts = new Property(8, String.class, "studentCounts", false, "STUDENT_COUNTS");
        /**
         * IsPast is the only Integer property besides the Long key; all the others map to TEXT
         * columns.
         */
        public final static Property IsPast = new Property(9, Integer.class, "isPast", false, "IS_PAST");
        public final static Property IsTask = new Property(10, String.class, "isTask", false, "IS_TASK");
    };


    public GMyCourseDao(DaoConfig config) {
        super(config);
    }

    public GMyCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table has no constraints beyond the primary key, so two rows may share a name or any
        // other value, and any column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GMY_COURSE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'IS_APP' TEXT," + // 1: isApp
                "'PIC_URL' TEXT," + // 2: picUrl
                "'NAME' TEXT," + // 3: name
                "'TYPE' TEXT," + // 4: type
                "'TEACHER_NAME' TEXT," + // 5: teacherName
                "'COURSE_PROGRESS' TEXT," + // 6: courseProgress
                "'END_TIME' TEXT," + // 7: endTime
                "'STUDENT_COUNTS' TEXT," + // 8: studentCounts
                "'IS_PAST' INTEGER," + // 9: isPast
                "'IS_TASK' TEXT);"); // 10: isTask
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GMY_COURSE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GMyCourse entity) {
        // Clearing the previous bindings is what makes each null field skipped below reach the
        // table as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so an insert lets SQLite choose the row id, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String isApp = entity.getIsApp();
        if (isApp != null) {
            stmt.bindString(2, isApp);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(3, picUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(6, teacherName);
        }
 
        String courseProgress = entity.getCourseProgress();
        if (courseProgress != null) {
            stmt.bindString(7, courseProgress);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(8, endTime);
        }
 
        String studentCounts = entity.getStudentCounts();
        if (studentCounts != null) {
            stmt.bindString(9, studentCounts);
        }
 
        Integer isPast = entity.getIsPast();
        if (isPast != null) {
            // isPast is column position 9 and bind index 10; bindLong widens the Integer to long.
            stmt.bindLong(10, isPast);
        }
 
        String isTask = entity.getIsTask();
        if (isTask != null) {
            // Last parameter, index 11, for column position 10, the eleventh column of the table.
            stmt.bindString(11, isTask);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this table's columns start later in a wider row; with offset 3 the key is
        // read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GMyCourse readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getInt and getLong cannot return null;
        // for offset 0, column 9 becomes isPast and column 10 becomes isTask.
        GMyCourse entity = new GMyCourse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // isApp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // teacherName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // courseProgress
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // endTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // studentCounts
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // isPast
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // isTask
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMyCourse entity, int offset) {
        // Refills an existing object; every field is assigned, so values that are NULL in the row
        // become null rather than staying as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsApp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTeacherName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCourseProgress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEndTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStudentCounts(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsPast(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsTask(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GMyCourse entity, long rowId) {
        // Stores the new row id in the entity; without this an inserted object would keep a null
        // id and could not be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GMyCourse entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets the three-argument readEntity refresh an existing object in place.
        return true;
    }

}
