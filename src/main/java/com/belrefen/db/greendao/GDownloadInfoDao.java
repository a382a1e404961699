/*
 * Maps GDownloadInfo objects to the nine-column GDOWNLOAD_INFO table for greenDAO's AbstractDao.
 * createTable and dropTable hold the DDL, and bindValues writes each non-null field into a
 * prepared statement. The two readEntity forms rebuild or refill an entity from a cursor row.
 * updateKeyAfterInsert and getKey keep the entity's id tied to the SQLite row id. Adding or moving
 * a column means changing the DDL, the Property ordinals, bindValues, both readEntity forms and
 * the entity constructor together, since all of them address columns by position.
 */
package com.belrefen.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GDOWNLOAD_INFO". The columns keep one order in createTable, Properties, bindValues and
 * readEntity.
 */
public class GDownloadInfoDao extends AbstractDao<GDownloadInfo, Long> {

    public static final String TABLENAME = "GDOWNLOAD_INFO";

    /**
     * Properties of entity GDownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the 0-based column position; these Property objects let query
         * builders name columns such as FILE_SAVE_PATH without string literals, and only Id is
         * flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property DownloadUrl = new Property(2, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property FileSavePath = new Property(3, String.class, "fileSavePath", false, "FILE_SAVE_PATH");
        /**
         * Integer fields are declared INTEGER and travel through bindLong and getInt; String
         * fields go through bindString and getString.
         */
        public final static Property State = new Property(4, Integer.class, "state", false, "STATE");
        public final static Property Key = new Property(5, String.class, "key", false, "KEY");
        public final static Property EnType = new Property(6, Integer.class, "enType", false, "EN_TYPE");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property SourceId = new Property(8, String.class, "sourceId", false, "SOURCE_ID");
    };


    public GDownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public GDownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column besides _id has NOT NULL or UNIQUE, so rows with a repeated vid or key, or
        // with any field missing, are all accepted.
        db.execSQL("CREATE TABLE " + constraint + "'GDOWNLOAD_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VID' TEXT," + // 1: vid
                "'DOWNLOAD_URL' TEXT," + // 2: downloadUrl
                "'FILE_SAVE_PATH' TEXT," + // 3: fileSavePath
                "'STATE' INTEGER," + // 4: state
                "'KEY' TEXT," + // 5: key
                "'EN_TYPE' INTEGER," + // 6: enType
                "'NAME' TEXT," + // 7: name
                "'SOURCE_ID' TEXT);"); // 8: sourceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GDOWNLOAD_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDownloadInfo entity) {
        // Clearing first turns every null field skipped below into SQL NULL, even when the
        // statement still holds values from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next row id for the
        // INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(3, downloadUrl);
        }
 
        String fileSavePath = entity.getFileSavePath();
        if (fileSavePath != null) {
            stmt.bindString(4, fileSavePath);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            // The Integer is unboxed and widened to long for binding; parameter 5 is column
            // position 4, one higher because bind indexes start at 1.
            stmt.bindLong(5, state);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(6, key);
        }
 
        Integer enType = entity.getEnType();
        if (enType != null) {
            stmt.bindLong(7, enType);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(9, sourceId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key at the entity's offset, without building the object.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GDownloadInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: with offset 0, column 4 gives state and column 8 gives
        // sourceId. getInt and getLong cannot return null, so the isNull check is what keeps a
        // missing state or id as null rather than a number.
        GDownloadInfo entity = new GDownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // downloadUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileSavePath
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // state
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // key
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // enType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // sourceId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDownloadInfo entity, int offset) {
        // Overwrites all nine fields of an existing object, setting a field to null wherever its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDownloadUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileSavePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEnType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSourceId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDownloadInfo entity, long rowId) {
        // Stores the row id in the entity and returns it as the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GDownloadInfo entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets a refresh reload fields into an existing instance through the three-argument
        // readEntity.
        return true;
    }

}
