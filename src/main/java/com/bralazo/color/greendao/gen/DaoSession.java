/*
 * Holds the RecordDao for one session. The DAO is built from a copy of the master's RecordDao
 * config, with its own identity scope.
 */
package com.bralazo.color.greendao.gen;

import com.bralazo.color.greendao.model.Record;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig recordDaoConfig;
    private final RecordDao recordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so that initialising the identity scope here leaves the master's shared config
        // unchanged for other sessions.
        recordDaoConfig = daoConfigMap.get(RecordDao.class).clone();
        recordDaoConfig.initIdentityScope(type);
        recordDao = new RecordDao(recordDaoConfig, this);
        registerDao(Record.class, recordDao);
    }

    public RecordDao getRecordDao() {
        return recordDao;
    }
}
