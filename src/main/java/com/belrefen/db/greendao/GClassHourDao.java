/*
 * Maps GClassHour objects to the three-column GCLASS_HOUR table for greenDAO's AbstractDao.
 * createTable and dropTable hold the DDL, and bindValues writes an entity into a prepared insert
 * or update statement. The two readEntity forms turn a cursor row back into an object.
 * updateKeyAfterInsert and getKey keep the entity's id in step with the SQLite row id.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GCLASS_HOUR". The columns keep one order in createTable, Properties, bindValues and
 * readEntity.
 */
public class GClassHourDao extends AbstractDao<GClassHour, Long> {

    public static final String TABLENAME = "GCLASS_HOUR";

    /**
     * Properties of entity GClassHour.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's 0-based position, equal to the cursor offset step in
         * readEntity; bind indexes in bindValues are that position plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SectionId = new Property(1, Long.class, "sectionId", false, "SECTION_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    };


    public GClassHourDao(DaoConfig config) {
        super(config);
    }

    public GClassHourDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null id makes
        // SQLite pick the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'GCLASS_HOUR' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SECTION_ID' INTEGER," + // 1: sectionId
                "'NAME' TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GCLASS_HOUR'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GClassHour entity) {
        // A statement may be reused across entities, so clearing first makes every field skipped
        // below bind as NULL rather than keep a value from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            // Bind indexes are 1-based: sectionId sits at column position 1 and binds at index 2.
            stmt.bindLong(2, sectionId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 4, as when other
        // columns come first, the id is read from column 4 and the name from column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GClassHour readEntity(Cursor cursor, int offset) {
        GClassHour entity = new GClassHour( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sectionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GClassHour entity, int offset) {
        // Refills an existing object in place; every field is assigned, so a NULL column clears
        // the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSectionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GClassHour entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity so later updates and deletes by
        // key find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GClassHour entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True allows the three-argument readEntity to overwrite an existing object, as a refresh
        // does.
        return true;
    }

}
