/*
 * Maps DZhibo objects to and from an SQLite table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity into a prepared statement, and readKey
 * and both readEntity methods read a row from a cursor starting at a column offset. All of them
 * depend on the same seven column positions, so a column change has to be made in each. The key is
 * the Long id, written back into the entity after an insert.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DZHIBO". The columns keep one order in createTable, Properties, bindValues and
 * readEntity.
 */
public class DZhiboDao extends AbstractDao<DZhibo, Long> {

    /**
     * The same name createTable and dropTable use.
     */
    public static final String TABLENAME = "DZHIBO";

    /**
     * Properties of entity DZhibo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by the cursor offsets below; only Id is
         * marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RoomId = new Property(1, Long.class, "roomId", false, "ROOM_ID");
        public final static Property StudentId = new Property(2, String.class, "studentId", false, "STUDENT_ID");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
        public final static Property Encrypt = new Property(4, String.class, "encrypt", false, "ENCRYPT");
        /**
         * FROM is an SQL keyword, so any hand-written query on this column has to quote it, as
         * createTable does.
         */
        public final static Property From = new Property(5, Integer.class, "from", false, "FROM");
        public final static Property EncryptType = new Property(6, Integer.class, "encryptType", false, "ENCRYPT_TYPE");
    };


    public DZhiboDao(DaoConfig config) {
        super(config);
    }

    public DZhiboDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Names are quoted, which lets FROM be used as a column name; _id as INTEGER PRIMARY KEY
        // is assigned by SQLite when inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'DZHIBO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ROOM_ID' INTEGER," + // 1: roomId
                "'STUDENT_ID' TEXT," + // 2: studentId
                "'JSON' TEXT," + // 3: json
                "'ENCRYPT' TEXT," + // 4: encrypt
                "'FROM' INTEGER," + // 5: from
                "'ENCRYPT_TYPE' INTEGER);"); // 6: encryptType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that isn't there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DZHIBO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DZhibo entity) {
        // Cleared first because the statement may be reused, so no value from an earlier entity
        // stays bound; a null field is left unbound and stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes run one above column positions: id is column 0 and index 1, encryptType
            // column 6 and index 7.
            stmt.bindLong(1, id);
        }
 
        Long roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindLong(2, roomId);
        }
 
        String studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindString(3, studentId);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(4, json);
        }
 
        String encrypt = entity.getEncrypt();
        if (encrypt != null) {
            stmt.bindString(5, encrypt);
        }
 
        Integer from = entity.getFrom();
        if (from != null) {
            // Integer fields are bound through bindLong, widened to long.
            stmt.bindLong(6, from);
        }
 
        Integer encryptType = entity.getEncryptType();
        if (encryptType != null) {
            stmt.bindLong(7, encryptType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin; with offset 2 the key is read from column
        // 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DZhibo readEntity(Cursor cursor, int offset) {
        // isNull is checked first because getLong and getInt can't return null, and a NULL column
        // must stay null in the boxed field.
        DZhibo entity = new DZhibo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // roomId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // studentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // json
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // encrypt
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // from
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // encryptType
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DZhibo entity, int offset) {
        // Same columns and checks as above, written into an existing object instead of a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStudentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEncrypt(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFrom(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setEncryptType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DZhibo entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DZhibo entity) {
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
