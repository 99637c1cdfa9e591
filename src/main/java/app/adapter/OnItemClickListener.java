/*
 * Tap callback giving a cell's position, item and a record that may be null.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

public interface OnItemClickListener {
    void onItemClick(int position, @NonNull ItemInfo item, @Nullable Record record);
}
