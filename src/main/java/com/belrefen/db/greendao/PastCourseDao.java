/*
 * Maps PastCourse to the PAST_COURSE table for greenDAO's AbstractDao, which calls these hooks.
 * createTable and dropTable manage the schema, bindValues writes the fourteen fields into a
 * prepared insert or update statement, and the two readEntity forms and readKey read a row back
 * from a cursor. updateKeyAfterInsert then records the new row id. The field with Property ordinal
 * n binds at index n + 1 and is read at offset + n, so the Properties, the CREATE columns, the
 * bind indexes and the cursor indexes must change together.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PAST_COURSE". The columns keep one order in createTable, Properties, bindValues and
 * readEntity.
 */
public class PastCourseDao extends AbstractDao<PastCourse, Long> {

    public static final String TABLENAME = "PAST_COURSE";

    /**
     * Properties of entity PastCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks Id as the primary key; its column name _id differs from the
         * upper-case naming of every other column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProjectId = new Property(1, String.class, "projectId", false, "PROJECT_ID");
        public final static Property SubjectId = new Property(2, String.class, "subjectId", false, "SUBJECT_ID");
        public final static Property Price = new Property(3, Double.class, "price", false, "PRICE");
        public final static Property IsApp = new Property(4, String.class, "isApp", false, "IS_APP");
        public final static Property AppPrice = new Property(5, Double.class, "appPrice", false, "APP_PRICE");
        public final static Property PicUrl = new Property(6, String.class, "picUrl", false, "PIC_URL");
        public final static Property CourseName = new Property(7, String.class, "courseName", false, "COURSE_NAME");
        public final static Property IsPurchase = new Property(8, String.class, "isPurchase", false, "IS_PURCHASE");
        public final static Property IsBig = new Property(9, String.class, "isBig", false, "IS_BIG");
        public final static Property IsTask = new Property(10, String.class, "isTask", false, "IS_TASK");
        public final static Property TeacherName = new Property(11, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property Rating = new Property(12, Integer.class, "rating", false, "RATING");
        public final static Property StudentId = new Property(13, String.class, "studentId", false, "STUDENT_ID");
    };


    public PastCourseDao(DaoConfig config) {
        super(config);
    }

    public PastCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java types: Long and Integer become INTEGER, Double becomes REAL
        // and String becomes TEXT, so a new field needs the matching type here and the matching
        // bind and get calls below.
        db.execSQL("CREATE TABLE " + constraint + "'PAST_COURSE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PROJECT_ID' TEXT," + // 1: projectId
                "'SUBJECT_ID' TEXT," + // 2: subjectId
                "'PRICE' REAL," + // 3: price
                "'IS_APP' TEXT," + // 4: isApp
                "'APP_PRICE' REAL," + // 5: appPrice
                "'PIC_URL' TEXT," + // 6: picUrl
                "'COURSE_NAME' TEXT," + // 7: courseName
                "'IS_PURCHASE' TEXT," + // 8: isPurchase
                "'IS_BIG' TEXT," + // 9: isBig
                "'IS_TASK' TEXT," + // 10: isTask
                "'TEACHER_NAME' TEXT," + // 11: teacherName
                "'RATING' INTEGER," + // 12: rating
                "'STUDENT_ID' TEXT);"); // 13: studentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PAST_COURSE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PastCourse entity) {
        // Clearing first resets all fourteen parameters to NULL, so each null field skipped below
        // is stored as NULL and nothing from the previous entity bound to this statement remains.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving _id unbound when id is null lets SQLite choose the row id, since an INTEGER
        // PRIMARY KEY column stands for the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindString(2, projectId);
        }
 
        String subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindString(3, subjectId);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            // bindDouble takes a primitive, so the Double is unboxed here; the null check above is
            // what keeps a missing price from throwing a NullPointerException.
            stmt.bindDouble(4, price);
        }
 
        String isApp = entity.getIsApp();
        if (isApp != null) {
            stmt.bindString(5, isApp);
        }
 
        Double appPrice = entity.getAppPrice();
        if (appPrice != null) {
            stmt.bindDouble(6, appPrice);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(7, picUrl);
        }
 
        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(8, courseName);
        }
 
        String isPurchase = entity.getIsPurchase();
        if (isPurchase != null) {
            stmt.bindString(9, isPurchase);
        }
 
        String isBig = entity.getIsBig();
        if (isBig != null) {
            stmt.bindString(10, isBig);
        }
 
        String isTask = entity.getIsTask();
        if (isTask != null) {
            stmt.bindString(11, isTask);
        }
 
        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(12, teacherName);
        }
 
        Integer rating = entity.getRating();
        if (rating != null) {
            // The Integer rating is widened to long because SQLiteStatement has no int binder;
            // readEntity reads it back with getInt, giving the same value.
            stmt.bindLong(13, rating);
        }
 
        String studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindString(14, studentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the start of this entity's columns; checking isNull first
        // keeps a NULL _id as a null key instead of relying on what getLong returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PastCourse readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the fourteen-argument constructor; offset lets the same code
        // read a row whose PastCourse columns start after others, so with offset 5 the id is
        // column 5 and studentId column 18.
        PastCourse entity = new PastCourse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subjectId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // price
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // isApp
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // appPrice
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // picUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // courseName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isPurchase
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // isBig
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // isTask
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // teacherName
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // rating
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // studentId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PastCourse entity, int offset) {
        // Refills an existing entity in place from the same column positions as the constructor
        // form, so both readers must change together when a column is added or moved.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubjectId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setIsApp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppPrice(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setPicUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCourseName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsPurchase(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsBig(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsTask(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTeacherName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRating(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setStudentId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PastCourse entity, long rowId) {
        // Example: an entity inserted with id null that SQLite stores as row 12 gets id 12 here,
        // and the same value is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PastCourse entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks PastCourse entities as mutable, so the base class may write the key
        // into them after insert and refill them through the in-place readEntity.
        return true;
    }

}
