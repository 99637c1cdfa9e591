/*
 * Builds the favourites screen's list of categories, with native ad rows mixed in when category
 * ads are enabled and the user has neither removed ads nor bought VIP. getItemCount and
 * getItemViewType decide where ad slots go, and bindItem maps each category row back to its index
 * in the category list. Each category row holds a nested three-column grid of up to six previews,
 * served by a FavItemAdapter. Items are paired with saved Records loaded once in the constructor.
 * Tapping the More button or any preview opens FavCategoryActivity at that category's index.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.FavCategoryActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.ads.NativeAdLoader;
import app.util.AppUtils;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class FavCategoryAdapter extends BaseListAdapter<CategoryBean> {

    private Activity activity;
    private List<CategoryBean> categories;
    /**
     * Every saved Record, read once in the constructor and reused for every row this adapter
     * binds.
     */
    List<Record> records ;

    public FavCategoryAdapter(Activity activity, List<CategoryBean> items) {
        super(activity, R.layout.adapter_fav_heart, items);
        this.activity = activity;
        this.categories = items;
        this.records = GreenDaoManager.getInstance().getAllRecord();
    }

    /**
     * Linear scan that matches Uuid without regard to case and returns the first hit. It returns
     * null when the list is null or empty, or when nothing matches, so a picture with no saved
     * progress pairs with a null Record.
     */
    private Record findRecord(List<Record> records, String id) {
        if (records != null && records.size() > 0) {
            for (Record record : records) {
                if (record.getUuid().equalsIgnoreCase(id)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Pairs the category's sorted pictures with their Records and stops after six pairs, which in
     * the three-column inner grid gives at most two rows.
     */
    private List<Pair<ItemInfo, Record>> getItems(int position, List<Record> records) {
        final List<ItemInfo> items = categories.get(position).getSortList();
        List<Pair<ItemInfo, Record>> item_pairs = new ArrayList<>();
        for (ItemInfo item : items) {
            Record record = findRecord(records, item.Uuid);
            item_pairs.add(new Pair<>(item, record));
            if (item_pairs.size() >= 6) {
                break;
            }
        }
        return item_pairs;
    }

    @Override
    protected void bindItem(BaseViewHolder helper, int position) {
        // Type 1 is a category row. Its adapter position must be turned back into a category index
        // before categories can be read.
        if (getItemViewType(position) == 1) {
            if (AppDataManager.showCategoryAds && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
                // skip the ad slots placed before this position
                position = position - position / columns;
            }
            // Kept final so that both click listeners below capture the category index rather than
            // the adapter position.
            final int index = position;

            // The title always shows the English localization.
            helper.setText(R.id.category_title, categories.get(index).Localization.en);
            helper.setOnClickListener(R.id.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The More button and every preview cell both open the category screen at this
                    // category index, and each sets the interstitial flag first.
                    AppDataManager.getInstance().setShowInterstitial(true);
                    FavCategoryActivity.start(activity ,index);
                }
            });
            RecyclerView recyclerView = helper.getRecyclerView(R.id.rv_fav_category);
            // A new layout manager and inner adapter are set on every bind, so a recycled row
            // never keeps another category's previews.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            FavItemAdapter adapter = new FavItemAdapter(activity);
            adapter.setItems(getItems(index, records));
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, @NonNull ItemInfo item, @Nullable Record record) {
                    AppDataManager.getInstance().setShowInterstitial(true);
                    FavCategoryActivity.start(activity, index);

                }
            });
            // The tag is set only after the first bind. Checking it here stops a recycled inner
            // RecyclerView from stacking one more spacing decoration on each rebind.
            if (recyclerView.getTag() == null) {
                final int spacing = DisplayUtil.dp2px(activity, 3.0F);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // The column is taken from the inner adapter position modulo 3. The outer
                        // columns get the half gap only on their inner side and the middle column
                        // gets it on both sides, so neighbouring cells end up one full spacing
                        // apart while the grid stays flush with the row edges.
                        int pos = parent.getChildAdapterPosition(view) % 3;
                        boolean isFirst = (pos == 0);
                        boolean isEnd = (pos == 2);
                        if (isFirst) {
                            outRect.left = 0;
                            outRect.right = spacing / 2;
                        } else if (isEnd) {
                            outRect.left = spacing / 2;
                            outRect.right = 0;
                        } else {
                            outRect.left = spacing / 2;
                            outRect.right = spacing / 2;
                        }
                        outRect.top = spacing / 2;
                        outRect.bottom = spacing / 2;
                    }
                });
            }
            recyclerView.setAdapter(adapter);
            recyclerView.setTag(index);

        } else if (getItemViewType(position) == 2) {
            // Type 2 is an ad slot. It shows the cached palette native ad with a white background,
            // or collapses when no ad is loaded yet.
            if (AppDataManager.getInstance().getPaletteNativeAd() != null) {
                ((AdHolder) helper).template.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                ((AdHolder) helper).template.setStyles(styles);
                ((AdHolder) helper).template.setNativeAd(AppDataManager.getInstance().getPaletteNativeAd());
            } else {
                ((AdHolder) helper).template.setVisibility(View.GONE);
            }

            // Each ad bind asks the loader for another native ad under this placement tag, so a
            // later bind can show it.
            NativeAdLoader.loadNativeP5(activity, "likesnews");

        }

    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 uses the base adapter's layout. Every other type is inflated as a
        // full-width, wrap-content native ad holder.
        if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_native_small, parent, false);
            View layout = view.findViewById(R.id.layout);
            Integer imageWidth = DisplayUtil.getScreenSize(activity).first;
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdHolder(view);
        }

    }

    @Override
    public int getItemCount() {
        // For example, with 5 categories and columns = 3, 5 % 2 is 1, so totalAds = 5 / 2 + 1 = 3
        // and the count is 8.
        if (AppDataManager.showCategoryAds && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
            // one ad slot per (columns - 1) categories, rounded up
            int totalAds;
            if (categories.size() % (columns -1) ==0 ) {
                totalAds = categories.size() /(columns -1);
            } else {
                totalAds = categories.size() /(columns -1) + 1;
            }
            return categories == null ? 0 : categories.size() + totalAds;
        }
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ads sit at every position p where (p + 1) is a multiple of columns, and also at the last
        // position. With 8 rows these are 2, 5 and 7. Rows 0, 1, 3, 4 and 6 map to categories 0 to
        // 4 through the p - p / columns formula in bindItem.
        if (AppDataManager.showCategoryAds && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
            if ( position == getItemCount() - 1) {
                return 2;
            } else if ((position + 1) % columns == 0) {
                return 2;
            } else {
                return 1;
            }
        }
        return 1;
    }


    /**
     * Static and mutable, and read by the count, view type and binding logic together. Changing it
     * moves the ad slots and the index mapping along with them.
     */
    public static int columns = 3;

    /**
     * Holder for ad rows. bindItem casts to it whenever the view type is 2, so onCreateViewHolder
     * must return this class for that type.
     */
    class AdHolder extends BaseListAdapter.BaseViewHolder {
        private TemplateView template;

        AdHolder(@NonNull View itemView) {
            super(activity, itemView);
            template = itemView.findViewById(R.id.ads_template);
        }
    }
}
