/*
 * Maps DClassHour objects to and from an SQLite table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into a prepared statement, and
 * readKey and the two readEntity methods read a row from a cursor starting at a column offset.
 * Every method depends on the same column positions, so adding or moving a column means changing
 * all of them together. The key is the Long id, which is written back into the entity after an
 * insert.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DClassHour". The columns keep one order in createTable, Properties, bindValues and
 * readEntity.
 */
public class DClassHourDao extends AbstractDao<DClassHour, Long> {

    /**
     * The same name createTable and dropTable use.
     */
    public static final String TABLENAME = "DClassHour";

    /**
     * Properties of entity DClassHour.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by the cursor offsets below; the boolean
         * marks the primary key, true only for Id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CourseId = new Property(1, Long.class, "courseId", false, "COURSE_ID");
        public final static Property StudentId = new Property(2, String.class, "studentId", false, "STUDENT_ID");
        public final static Property SectionId = new Property(3, Long.class, "sectionId", false, "SECTION_ID");
        public final static Property SeriesId = new Property(4, Long.class, "seriesId", false, "SERIES_ID");
        public final static Property DState = new Property(5, Integer.class, "dState", false, "D_STATE");
        public final static Property Json = new Property(6, String.class, "json", false, "JSON");
        public final static Property Encrypt = new Property(7, String.class, "encrypt", false, "ENCRYPT");
        public final static Property EncryptType = new Property(8, Integer.class, "encryptType", false, "ENCRYPT_TYPE");
    };


    public DClassHourDao(DaoConfig config) {
        super(config);
    }

    public DClassHourDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted with a NULL id;
        // the other columns have no constraints and accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'DClassHour' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COURSE_ID' INTEGER," + // 1: courseId
                "'STUDENT_ID' TEXT," + // 2: studentId
                "'SECTION_ID' INTEGER," + // 3: sectionId
                "'SERIES_ID' INTEGER," + // 4: seriesId
                "'D_STATE' INTEGER," + // 5: dState
                "'JSON' TEXT," + // 6: json
                "'ENCRYPT' TEXT," + // 7: encrypt
                "'ENCRYPT_TYPE' INTEGER);"); // 8: encryptType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that isn't there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DClassHour'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DClassHour entity) {
        // Cleared first because the statement may be reused, so a value from an earlier entity
        // can't stay bound; a null field is left unbound and stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, one above the column position: id is column 0 and index 1,
            // encryptType column 8 and index 9.
            stmt.bindLong(1, id);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(2, courseId);
        }
 
        String studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindString(3, studentId);
        }
 
        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(4, sectionId);
        }
 
        Long seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindLong(5, seriesId);
        }
 
        Integer dState = entity.getDState();
        if (dState != null) {
            // Integer fields are bound through bindLong, widened to long.
            stmt.bindLong(6, dState);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(7, json);
        }
 
        String encrypt = entity.getEncrypt();
        if (encrypt != null) {
            stmt.bindString(8, encrypt);
        }
 
        Integer encryptType = entity.getEncryptType();
        if (encryptType != null) {
            stmt.bindLong(9, encryptType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; with offset 3 the key is read
        // from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DClassHour readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter because getLong and getInt can't return null, and a
        // NULL column must stay null in the boxed field.
        DClassHour entity = new DClassHour( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // studentId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // sectionId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // seriesId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // dState
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // json
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // encrypt
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // encryptType
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DClassHour entity, int offset) {
        // Same columns and checks as above, written into an existing object instead of a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStudentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSectionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSeriesId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setJson(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEncrypt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEncryptType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DClassHour entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DClassHour entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets the base class update rows already stored.
        return true;
    }

}
