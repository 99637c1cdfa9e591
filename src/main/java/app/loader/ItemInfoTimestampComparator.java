/*
 * Orders ItemInfo by Timestamp, newest first: a larger value sorts earlier, and equal values
 * compare as 0.
 */
package app.loader;

import com.bralazo.color.bean.ItemInfo;

import java.util.Comparator;

public class ItemInfoTimestampComparator implements Comparator<ItemInfo> {
    @Override
    public int compare(ItemInfo o1, ItemInfo o2) {
        return o1.Timestamp == o2.Timestamp ? 0 : (o1.Timestamp > o2.Timestamp ? -1 : 1);
    }
}
