/*
 * Maps Record objects to rows of the RECORD table and back for greenDAO. Properties fixes each
 * field's column name and ordinal, and createTable lists the columns in that same order. bind
 * writes an entity into the 1-based statement parameters, and readEntity reads columns at offset
 * plus ordinal. All three must keep one order. The progress and svgProgress lists pass through the
 * two list converters in both directions.
 */
package com.bralazo.color.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bralazo.color.greendao.converter.IntegerListConverter;
import com.bralazo.color.greendao.converter.StringListConverter;
import com.bralazo.color.greendao.model.Record;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;

/**
 * DAO for table "RECORD" (Record), written by hand for this build; greenDAO's generator is not run.
 */
public class RecordDao extends AbstractDao<Record, Long> {

    public static final String TABLENAME = "RECORD";

    /**
     * Ordinal n is read at cursor offset + n and bound at parameter n + 1. Id is the primary key,
     * stored in the _id column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Category = new Property(2, String.class, "category", false, "CATEGORY");
        public final static Property TotalCount = new Property(3, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property Uuid = new Property(4, String.class, "uuid", false, "UUID");
        public final static Property ModifiedTime = new Property(5, Long.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property ImgPath = new Property(6, String.class, "imgPath", false, "IMG_PATH");
        public final static Property GameMode = new Property(7, String.class, "gameMode", false, "GAME_MODE");
        public final static Property Progress = new Property(8, String.class, "progress", false, "PROGRESS");
        public final static Property SvgProgress = new Property(9, String.class, "svgProgress", false, "SVG_PROGRESS");
        public final static Property Config = new Property(10, String.class, "config", false, "CONFIG");
        public final static Property Tag = new Property(11, String.class, "tag", false, "TAG");
        public final static Property Magic = new Property(12, int.class, "magic", false, "MAGIC");
    }

    /**
     * The converters have no fields, so one instance of each serves every call.
     */
    private final IntegerListConverter progressConverter = new IntegerListConverter();
    private final StringListConverter svgProgressConverter = new StringListConverter();

    public RecordDao(DaoConfig config) {
        super(config);
    }

    public RecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TOTAL_COUNT and MAGIC are NOT NULL because their entity fields are primitive ints and
        // are always bound. The UNIQUE constraint on UUID is what lets insertOrReplace replace a
        // picture's older row.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"CATEGORY\" TEXT," +
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," +
                "\"UUID\" TEXT UNIQUE ," +
                "\"MODIFIED_TIME\" INTEGER," +
                "\"IMG_PATH\" TEXT," +
                "\"GAME_MODE\" TEXT," +
                "\"PROGRESS\" TEXT," +
                "\"SVG_PROGRESS\" TEXT," +
                "\"CONFIG\" TEXT," +
                "\"TAG\" TEXT," +
                "\"MAGIC\" INTEGER NOT NULL );");
    }

    private void bind(Record entity, Binder stmt) {
        // Cleared first because statements are reused. A null field skips its bind and so stays
        // NULL after the clear.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next AUTOINCREMENT value on insert.
        if (id != null) stmt.bindLong(1, id);
        String name = entity.getName();
        if (name != null) stmt.bindString(2, name);
        String category = entity.getCategory();
        if (category != null) stmt.bindString(3, category);
        stmt.bindLong(4, entity.getTotalCount());
        String uuid = entity.getUuid();
        if (uuid != null) stmt.bindString(5, uuid);
        Long modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) stmt.bindLong(6, modifiedTime);
        String imgPath = entity.getImgPath();
        if (imgPath != null) stmt.bindString(7, imgPath);
        String gameMode = entity.getGameMode();
        if (gameMode != null) stmt.bindString(8, gameMode);
        ArrayList<Integer> progress = entity.getProgress();
        // An empty list binds the empty string rather than NULL, so it reads back as an empty
        // list.
        if (progress != null) stmt.bindString(9, progressConverter.convertToDatabaseValue(progress));
        ArrayList<String> svgProgress = entity.getSvgProgress();
        if (svgProgress != null) stmt.bindString(10, svgProgressConverter.convertToDatabaseValue(svgProgress));
        String config = entity.getConfig();
        if (config != null) stmt.bindString(11, config);
        String tag = entity.getTag();
        if (tag != null) stmt.bindString(12, tag);
        // Always bound, matching the NOT NULL column.
        stmt.bindLong(13, entity.getMagic());
    }

    /** The two statement types share no interface, so bind goes through this. */
    private interface Binder {
        void clearBindings();

        void bindLong(int index, long value);

        void bindString(int index, String value);
    }

    /**
     * greenDAO calls either this DatabaseStatement form or the SQLiteStatement form, depending on
     * the statement it prepared. Both wrap the statement in a Binder, so the column order is
     * written only once, in bind.
     */
    @Override
    protected final void bindValues(final DatabaseStatement stmt, Record entity) {
        bind(entity, new Binder() {
            public void clearBindings() { stmt.clearBindings(); }
            public void bindLong(int index, long value) { stmt.bindLong(index, value); }
            public void bindString(int index, String value) { stmt.bindString(index, value); }
        });
    }

    @Override
    protected final void bindValues(final SQLiteStatement stmt, Record entity) {
        bind(entity, new Binder() {
            public void clearBindings() { stmt.clearBindings(); }
            public void bindLong(int index, long value) { stmt.bindLong(index, value); }
            public void bindString(int index, String value) { stmt.bindString(index, value); }
        });
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column. A NULL id reads back as null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Record readEntity(Cursor cursor, int offset) {
        Record entity = new Record();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Record entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No isNull check is made here, because the NOT NULL columns always hold a value.
        entity.setTotalCount(cursor.getInt(offset + 3));
        entity.setUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModifiedTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setImgPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGameMode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProgress(cursor.isNull(offset + 8) ? null : progressConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setSvgProgress(cursor.isNull(offset + 9) ? null : svgProgressConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setConfig(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMagic(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Record entity, long rowId) {
        // Runs after an insert so the entity carries its new row id, which later update and delete
        // calls match on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Record entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Record entity) {
        // A record without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
