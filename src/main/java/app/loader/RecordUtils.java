/*
 * Static helpers over Record data. One scans a list for a uuid match, and the other fetches every
 * stored record through the GreenDaoManager singleton.
 */
package app.loader;

import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;

import java.util.List;

public class RecordUtils {

    public static Record findRecordByUuid(List<Record> list, String uuid){
        if (list != null && list.size() > 0){
            for (Record record : list){
                // The match ignores case and returns the first hit in list order. A null list, an
                // empty list or no match gives null.
                if (record.getUuid().equalsIgnoreCase(uuid)){
                    return record;
                }
            }
        }
        return null;
    }

    public static List<Record> getAllRecords() {
        GreenDaoManager daoManager = GreenDaoManager.getInstance();
        return daoManager.getAllRecord();
    }

}
