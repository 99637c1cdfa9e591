/*
 * Sets up the greenDAO schema. OpenHelper creates the RECORD table in a new database at schema
 * version 1. A DaoMaster over an open database registers RecordDao and hands out DaoSessions that
 * share its per-DAO configuration.
 */
package com.bralazo.color.greendao.gen;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        RecordDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RecordDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, a session keeps one Record object per row id, so
        // repeated loads of a row return the same instance.
        return newSession(IdentityScopeType.Session);
    }

    /** AbstractDaoMaster declares this form abstract, so it stays; newSession() goes through it. */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passing false leaves out IF NOT EXISTS. onCreate runs only when the database is
            // newly created, so the table cannot exist yet.
            createAllTables(db, false);
        }
    }
}
