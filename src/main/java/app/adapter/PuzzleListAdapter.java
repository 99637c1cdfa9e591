/*
 * Lays out pictures as item cells with native ad rows mixed in. Each cell's cover, new badge and
 * unlock badge are bound from a pair of ItemInfo and its saved Record. Ad mode is on only while
 * billing is ready, ads are not removed, and the VIP flag read in setItems is false. getItemCount,
 * getItemViewType and onBindViewHolder each test these three conditions and have to agree, because
 * positions shift when ads are counted. In ad mode, every seventh position and the final position
 * are ads, and binding turns a position back into a data index.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.ads.NativeAdLoader;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PuzzleListAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {
    /**
     * setItems replaces this reference instead of copying it. The adapter does not call any notify
     * method itself.
     */
    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();

    /**
     * Snapshot of the VIP state taken in setItems. A later VIP change is only seen after the next
     * setItems.
     */
    private boolean adsRemoved;
    private Context context;
    /**
     * Shared by all instances. With 7, six items come before each ad, so positions 6, 13, 20 and
     * so on hold ads.
     */
    public static int adInterval = 7;

    public PuzzleListAdapter(Context context) {
        super(context);
        this.context = context;
        // getItemId returns the position, so an id belongs to a slot rather than to a picture.
        setHasStableIds(true);
    }

    /**
     * Item cells take one span and ad rows take two.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
        adsRemoved = AppDataManager.getInstance().isVip();
    }

    @Override
    public int getItemCount() {
        if (!AppDataManager.billingReady ||
                AppDataManager.getInstance().isRemoveAds() || adsRemoved) {
            return items != null ? items.size() : 0;
        } else {
            // This is the ceiling of items / (adInterval - 1). For example, 12 items give 2 ads
            // and 14 positions, while 13 items give 3 ads and 16 positions. An empty list gives 0
            // ads.
            int adCount = items.size() % (adInterval - 1) == 0 ? items.size() / (adInterval - 1) : items.size() / (adInterval - 1) + 1;
            return items != null ? items.size() + adCount : 0;
        }
    }

    @Override
    public long getItemId(int position) {
         return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (!AppDataManager.billingReady || AppDataManager.getInstance().isRemoveAds() || adsRemoved) {
            return 1;
        } else {
            // In ad mode the last position is always an ad; it holds the extra ad added by
            // rounding up in getItemCount. For example, 7 items give 9 positions, with ads at 6
            // and 8.
            if (position == getItemCount() - 1) {
                return 2;
            }
            if ((position + 1) % adInterval == 0) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            if (AppDataManager.billingReady && !AppDataManager.getInstance().isRemoveAds() && !adsRemoved) {
                // skip the ad slots placed before this position
                position = position - position / adInterval;
            }

            // This is the data index after the shift. For example, position 8 becomes 8 - 8 / 7 =
            // 7. The click listener below reads the item pair through this captured value.
            int finalPosition = position;
            ItemInfo itemInfo = items.get(position).first;
            Record record = items.get(position).second;
            boolean newItem = false;
            // A picture is marked new only if its timestamp falls on the same day as the
            // first-picture timestamp and it has no record. Both values are multiplied by 1000 as
            // longs before the day comparison.
            if (DateUtils.isSameDay(AppDataManager.getInstance().getFirstPicTimestamp() * 1000L, itemInfo.Timestamp * 1000L)) {
                if (record == null) {
                    newItem = true;
                }
            }
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.newBadge.setVisibility(newItem ? View.VISIBLE : View.GONE);
            loadCover(itemHolder.image, record, itemInfo);

            itemHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is re-read when tapped, and the tap is dropped if the holder
                    // has no position. dispatchItemClick gets this adapter position, which counts
                    // ad slots.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        dispatchItemClick(position, items.get(finalPosition).first,
                                items.get(finalPosition).second);
                    }
                }
            });

            // Reset first because holders are reused. Only the custom branch turns the star row
            // back on.
            itemHolder.starLayout.setVisibility(View.GONE);
            String type = itemInfo.Unlock_type_android;
            // Ad pictures show a video tag unless the user is VIP, the record shows progress, or
            // the Uuid is already unlocked.
            if ("ad".equalsIgnoreCase(type)) {
                if (AppDataManager.getInstance().isVip()) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.typeIcon.setVisibility(View.VISIBLE);

                    if (!itemInfo.isGif()) {
                        // 静态图片
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_10);
                    } else {
                        // 动态图片
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_20);
                    }
                }
            } else if ("iap".equalsIgnoreCase(type)) {
                // Unlike the ad case, VIP status does not hide this tag. Only progress or an
                // unlocked Uuid does.
                if (record != null && record.getProgressSize() > 0) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.typeIcon.setVisibility(View.VISIBLE);
                    itemHolder.typeIcon.setImageResource(R.drawable.tag_vip);
                }
            } else if ("custom".equalsIgnoreCase(type)) {
                // Custom unlocks show a star row with Unlock_times instead of a type icon, with
                // the same three exemptions as ad pictures.
                itemHolder.typeIcon.setVisibility(View.GONE);
                if (AppDataManager.getInstance().isVip()) {
                    itemHolder.starLayout.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    itemHolder.starLayout.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    itemHolder.starLayout.setVisibility(View.GONE);
                } else {
                    itemHolder.starLayout.setVisibility(View.VISIBLE);
                    itemHolder.starCount.setText(String.valueOf(itemInfo.Unlock_times));
                }
            } else {
                itemHolder.typeIcon.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == 2) {
            // The shared exit native ad fills the slot if one is loaded. Otherwise the template is
            // set to GONE.
            if (AppDataManager.getInstance().getExitNativeAd() != null) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.adTemplate.setVisibility(View.VISIBLE);

                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(
                        new ColorDrawable(Color.WHITE)).build();
                adHolder.adTemplate.setStyles(styles);
                adHolder.adTemplate.setNativeAd(AppDataManager.getInstance().getExitNativeAd());
            } else {
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.adTemplate.setVisibility(View.GONE);
            }
            // Called on every ad bind, whether or not an ad was shown above.
            NativeAdLoader.loadNativeP12(context, "collecnews");
        }

    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_main, parent, false);

            View adLayout = view.findViewById(R.id.layout);
            Pair<Integer, Integer> size = DisplayUtil.getScreenSize(context);
            // Item cells are half the screen width less 24dp tall. For example, a 1080px screen
            // where 24dp is 72px gives (1080 - 72) / 2 = 504px.
            int width = (size.first - DisplayUtil.dp2px(context, 24)) / 2;
            ViewGroup.LayoutParams lp = new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
            adLayout.setLayoutParams(lp);

            return new ItemViewHolder(view);
        } else {
            // Ad rows match the parent's width and wrap their content's height.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_native_ads, parent, false);

            View adLayout = view.findViewById(R.id.layout);
            Pair<Integer, Integer> size = DisplayUtil.getScreenSize(context);
            ViewGroup.LayoutParams lp = new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayout.setLayoutParams(lp);

            return new AdViewHolder(view);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            // Clears any pending Glide load and the shown cover before reuse, so an old picture
            // cannot land in a new cell.
            Glide.with(context).clear(((ItemViewHolder) holder).image);
        }
        super.onViewRecycled(holder);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        private ImageView newBadge;
        private ImageView image;
        private LinearLayout starLayout;
        private TextView starCount;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            typeIcon = itemView.findViewById(R.id.type);
            image = itemView.findViewById(R.id.image);
            newBadge = itemView.findViewById(R.id.newItem);
            starLayout = itemView.findViewById(R.id.ll_star);
            starCount = itemView.findViewById(R.id.star_count);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        private TemplateView adTemplate;


        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adTemplate = itemView.findViewById(R.id.ads_template);
        }
    }
}
