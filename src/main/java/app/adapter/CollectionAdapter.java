/*
 * Fills each collection row from a list of CollectionBean: the title gets the bean's translated
 * name, and the cover image gets a URL that NetworkUtil.buildUrl builds from the cover path.
 */
package app.adapter;

import android.content.Context;

import com.bralazo.color.bean.CollectionBean;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.NetworkUtil;

import java.util.List;

public class CollectionAdapter extends BaseListAdapter<CollectionBean> {
    /**
     * This is the same list object handed to the base class, so bindItem reads it by position.
     */
    private List<CollectionBean> collections;

    public CollectionAdapter(Context context, int itemLayoutId, List<CollectionBean> items) {
        super(context, itemLayoutId, items);
        this.collections = items;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        CollectionBean collection = collections.get(position);

        String name = collection.getName().getTranslate();
        holder.setText(R.id.home_theme_title, name);

        String url = NetworkUtil.buildUrl(collection.getCover());
        holder.setImageUrl(R.id.home_theme_cover, url);
    }
}
