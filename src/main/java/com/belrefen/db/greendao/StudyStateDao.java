/*
 * Maps StudyState objects to rows of the STUDY_STATE SQLite table, which has seven columns: id,
 * studentId, courseId, seriesId, sectionId, status and modifydate. greenDAO's AbstractDao calls
 * bindValues to fill insert and update statements. It calls readKey and the two readEntity methods
 * to turn cursor rows back into objects, and updateKeyAfterInsert once SQLite has assigned a row
 * id. createTable and dropTable are static and run at schema setup, before any DAO call. One
 * column order runs through every part: Properties ordinals, the CREATE TABLE list, the 1-based
 * bind positions and the 0-based cursor offsets. A column added or moved in one place must change
 * in all four.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STUDY_STATE".
*/
public class StudyStateDao extends AbstractDao<StudyState, Long> {

    /**
     * Same table name as the one quoted in the CREATE and DROP statements below; a rename must
     * change all three.
     */
    public static final String TABLENAME = "STUDY_STATE";

    /**
     * Properties of entity StudyState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, which readEntity adds to its offset. The
         * true flag marks this as the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StudentId = new Property(1, String.class, "studentId", false, "STUDENT_ID");
        public final static Property CourseId = new Property(2, Long.class, "courseId", false, "COURSE_ID");
        public final static Property SeriesId = new Property(3, Long.class, "seriesId", false, "SERIES_ID");
        public final static Property SectionId = new Property(4, Long.class, "sectionId", false, "SECTION_ID");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Modifydate = new Property(6, Long.class, "modifydate", false, "MODIFYDATE");
    };


    /**
     * Used when no DaoSession is needed.
     */
    public StudyStateDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form lets AbstractDao take part in the session's shared identity scope.
     */
    public StudyStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, rerunning table creation on an existing database is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Null is allowed in every column; only _id has a constraint.
        db.execSQL("CREATE TABLE " + constraint + "'STUDY_STATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STUDENT_ID' TEXT," + // 1: studentId
                "'COURSE_ID' INTEGER," + // 2: courseId
                "'SERIES_ID' INTEGER," + // 3: seriesId
                "'SECTION_ID' INTEGER," + // 4: sectionId
                "'STATUS' INTEGER," + // 5: status
                "'MODIFYDATE' INTEGER);"); // 6: modifydate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists=false makes the call throw when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STUDY_STATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StudyState entity) {
        // The compiled statement is reused across entities. Without clearing, a null field would
        // keep the previous entity's bound value instead of writing NULL.
        stmt.clearBindings();
 
        // Bind positions are the Properties ordinal plus one, so id goes to 1 and modifydate to 7.
        // A null id leaves _id unbound, so SQLite picks the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindString(2, studentId);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(3, courseId);
        }
 
        Long seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindLong(4, seriesId);
        }
 
        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(5, sectionId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // SQLiteStatement has no int binder; the Integer is widened to long and read back with
            // getInt.
            stmt.bindLong(6, status);
        }
 
        Long modifydate = entity.getModifydate();
        if (modifydate != null) {
            stmt.bindLong(7, modifydate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a joined query can place
        // them after other columns; offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StudyState readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong or getInt on a NULL cell would
        // give 0 instead of null.
        StudyState entity = new StudyState( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // studentId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // courseId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // seriesId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // sectionId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // modifydate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StudyState entity, int offset) {
        // Fills an existing instance in the same column order as the constructor call above, so
        // greenDAO can refresh an object instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStudentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSeriesId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSectionId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setModifydate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StudyState entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, it aliases SQLite's rowid, so the inserted row id is
        // the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StudyState entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao write loaded values back into existing entity objects through the
        // setters used above.
        return true;
    }
    
}
