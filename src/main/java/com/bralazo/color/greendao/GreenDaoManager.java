/*
 * Single shared access point to the records table. A lazily created singleton opens color.db once
 * in init, then forwards queries, inserts, updates and deletes to the RecordDao of one session.
 * Every other method dereferences recordDao, so until init runs they throw NullPointerException.
 */
package com.bralazo.color.greendao;

import android.content.Context;

import com.bralazo.color.greendao.gen.DaoMaster;
import com.bralazo.color.greendao.gen.DaoSession;
import com.bralazo.color.greendao.gen.RecordDao;
import com.bralazo.color.greendao.model.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The coloring records database. init must run before any other method.
 */
public class GreenDaoManager {

    private RecordDao recordDao;

    /**
     * The holder class loads only on the first getInstance call. Class initialisation then creates
     * the instance exactly once, even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final GreenDaoManager instance = new GreenDaoManager();
    }

    public static GreenDaoManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "color.db");
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession();
        recordDao = session.getRecordDao();
    }

    /**
     * The record of the picture, or null when it was never opened.
     */
    public Record getRecord(String uuid) {
        // unique() throws if more than one row matches. The UNIQUE constraint on the UUID column
        // keeps matches to at most one.
        return recordDao.queryBuilder().where(RecordDao.Properties.Uuid.eq(uuid)).unique();
    }

    public List<Record> getAllRecord() {
        return recordDao.loadAll();
    }

    /**
     * Records with at least one filled region.
     */
    public List<Record> getAllProgressRecord() {
        List<Record> result = new ArrayList<>();
        // Loads every row and filters in memory, keeping only records whose progressSize is above
        // zero.
        for (Record r : recordDao.loadAll()) {
            if (r.getProgressSize() > 0) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * A record for a picture that already has one replaces it, as uuid is unique.
     */
    public void addOrUpdateRecord(Record record) {
        recordDao.insertOrReplace(record);
    }

    public void updateRecord(Record record) {
        // update matches on the primary key id, so the record must already carry one from an
        // earlier load or insert.
        recordDao.update(record);
    }

    /**
     * Removes the record and its saved picture file.
     */
    public void delete(Record record) {
        if (record.getImgPath() != null) {
            // The delete result is not checked, so a missing file does not stop the row from being
            // removed.
            new java.io.File(record.getImgPath()).delete();
        }
        recordDao.delete(record);
    }
}
