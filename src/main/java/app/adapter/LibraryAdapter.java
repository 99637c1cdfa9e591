/*
 * Feeds a RecyclerView with coloring items, each an ItemInfo paired with a Record that may be
 * null, and mixes native ad rows in unless ads are off. getItemCount and getItemViewType both
 * place ad slots from the AppDataManager flags, and onBindViewHolder reverses that layout to turn
 * an adapter position back into an index in items, so all three must follow the same rule. Item
 * cells show a cover, a new badge and an unlock tag. Ad cells show the cached level native ad.
 * Recycled item cells have their Glide load cleared. setItems only swaps the list reference and
 * issues no notify itself.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.SubActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.ads.NativeAdLoader;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DisplayUtil;
import app.util.ImageLoadUtil;
import app.util.ImageRequests;

import java.util.ArrayList;
import java.util.List;

public class LibraryAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {


    private Context context;


    /**
     * Data entries only; an index here differs from the adapter position once ad rows are mixed
     * in.
     */
    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();
    /**
     * Counts data entries without ad slots, unlike getItemCount.
     */
    public int getDataSize() {
        return items.size();
    }

    /**
     * Item cells take one span; ad rows and any other type take two spans.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * An adapter position p is an ad row when (p + 1) is a multiple of this value, so 20 data
     * items sit between ads. Being static, it is shared by every instance and by the count
     * formula.
     */
    public static int adInterval = 21;

    public LibraryAdapter(Context context) {
        super(context);
        this.context = context;
        setHasStableIds(true);
    }


    /**
     * Ids equal positions, so an id names a slot in the list rather than a particular picture.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
    }

    /**
     * Positions outside the current count, including -1, are ignored instead of notified.
     */
    public void refreshItem(int position) {
        if (position > -1 && position < getItemCount())
            notifyItemChanged(position);
    }


    class AdHolder extends RecyclerView.ViewHolder {

        private TemplateView adTemplate;
        private CardView layout;

        AdHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            adTemplate = itemView.findViewById(R.id.ads_template);

        }
    }

    class GifHolder extends RecyclerView.ViewHolder {

        private ImageView gifImage;

        GifHolder(@NonNull View itemView) {
            super(itemView);
            gifImage = itemView.findViewById(R.id.home_sub_gif_image);
            // Tapping the animated banner opens SubActivity from the adapter's context.
            gifImage.setOnClickListener(v -> {
                // 创建一个Intent，用于跳转到目标Activity
                Intent intent = new Intent(context, SubActivity.class);

                // 启动目标Activity
                context.startActivity(intent);
            });
        }
    }


    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        private ImageView coverImage;
        private ImageView newBadge;
        private LinearLayout starLayout;
        private TextView starCount;


        ItemHolder(@NonNull View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.type);
            coverImage = itemView.findViewById(R.id.image);
            newBadge = itemView.findViewById(R.id.newItem);
            starLayout = itemView.findViewById(R.id.ll_star);
            starCount = itemView.findViewById(R.id.star_count);
        }
    }


    @Override
    public int getItemCount() {


        // If the sound effects flag is off, ads are removed or the user is VIP, no ad slots are
        // added and the count equals the data size.
        if (!AppDataManager.soundFxEnabled || AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isVip()) {
            return items != null ? items.size() : 0;
        }
        // one native ad slot per (adInterval - 1) items, rounded up
        int adCount = 0;
        // The ad count is ceil(n / (adInterval - 1)). With 20 items per block, 20 items give 1 ad,
        // 25 items give 2 ads (27 rows in all), and 0 items give 0 ads.
        if (items.size() % (adInterval - 1) == 0) {
            adCount += items.size() / (adInterval - 1);
        } else {
            adCount += items.size() / (adInterval - 1) + 1;
        }
        return items != null ? items.size() + adCount : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (AppDataManager.soundFxEnabled && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
            // When ads apply, the final row is always an ad; it holds the ad of the last, possibly
            // partial, block. For example, with 25 items the count is 27 and row 26 is an ad.
            if (position == getItemCount() - 1) {
                return 2;
            }
            // With adInterval 21 this makes positions 20, 41, 62 and so on into ads.
            if ((position + 1) % adInterval == 0) {
                return 2;
            }
        }
        return 1;

    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Item cells are half as tall as the screen width minus 24dp. For example, a 1080px screen
        // at density 3 gives 1080 - 72 = 1008, so the cell is 504px high.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_main, parent, false);
            View layout = itemView.findViewById(R.id.layout);

            Integer width = DisplayUtil.getScreenSize(context).first - DisplayUtil.dp2px(context, 24);
            Integer height = width / 2;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layout.setLayoutParams(params);

            return new ItemHolder(itemView);
        } else if (viewType == 2) {
            // The ad cell fills the width and wraps its height, so it sizes to whatever the
            // template shows.
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_native_ads, parent, false);

            View layout = itemView.findViewById(R.id.layout);
            Integer width = DisplayUtil.getScreenSize(context).first;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);

            return new AdHolder(itemView);
        } else {
            // Any type other than 1 or 2 builds the 80dp GIF banner cell.
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_sub_gif, parent, false);
            View layout = itemView.findViewById(R.id.layout);
            Integer height = DisplayUtil.dp2px(context, 80);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layout.setLayoutParams(params);

            return new GifHolder(itemView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {


        int viewType = getItemViewType(position);

        if (viewType == 1) {

            // This subtracts the number of ad rows before the position. Position 25 minus 25 / 21
            // = 1 gives index 24, and position 42 minus 2 gives index 40.
            if (AppDataManager.soundFxEnabled && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
                // map the adapter position to the data index, skipping ad slots
                position = position - position / adInterval;
            }

            final int clickPosition = position;
            ItemInfo item = items.get(clickPosition).first;
            Record record = items.get(clickPosition).second;
            int showNew = 0;
            // Timestamps are in seconds and are scaled to milliseconds. An item is new when it
            // shares a day with the first picture's timestamp and has no saved record.
            if (DateUtils.isSameDay(AppDataManager.getInstance().getFirstPicTimestamp() * 1000L, item.Timestamp * 1000L) && record == null) {
                showNew = 1;
            }

            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.newBadge.setVisibility(showNew != 0 ? View.VISIBLE : View.GONE);
            loadCover(itemHolder.coverImage, record, item);
            // The listener first checks that the holder is still attached. It then reports the
            // holder's current adapter position together with the data entry captured at bind
            // time.
            itemHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        dispatchItemClick(adapterPosition, items.get(clickPosition).first, items.get(clickPosition).second);
                    }
                }
            });

            String unlockType = item.Unlock_type_android;

            // Stars are hidden first so a recycled cell never keeps the star count of an earlier
            // custom item.
            itemHolder.starLayout.setVisibility(View.GONE);
            // The video tag shows only for non-VIP users on items with no paint progress that are
            // not yet unlocked. GIF items get a different tag image.
            if ("ad".equalsIgnoreCase(unlockType)) {
                // reward by watch advertisement
                if (AppDataManager.getInstance().isVip()) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    if (record != null && record.getProgressSize() > 0) {
                        // have paint
                        itemHolder.typeIcon.setVisibility(View.GONE);
                    } else {
                        if (AppDataManager.getInstance().isUnlocked(item.Uuid)) {
                            itemHolder.typeIcon.setVisibility(View.GONE);
                        } else {

                            itemHolder.typeIcon.setVisibility(View.VISIBLE);
                            if (!item.isGif()) {
                                itemHolder.typeIcon.setImageResource(R.drawable.tag_video_10);
                            } else {
                                itemHolder.typeIcon.setImageResource(R.drawable.tag_video_20);
                            }
                        }
                    }
                }

            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // vip
                if (record != null && record.getProgressSize() > 0) {
                    // have paint
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    // For iap items, the VIP tag hides once the picture has paint progress or its
                    // Uuid is unlocked.
                    if (AppDataManager.getInstance().isUnlocked(item.Uuid)) {
                        itemHolder.typeIcon.setVisibility(View.GONE);
                    } else {
                        itemHolder.typeIcon.setVisibility(View.VISIBLE);
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_vip);
                    }
                }
            } else if ("custom".equalsIgnoreCase(unlockType)) {
                // Custom items never show the type icon. Instead, the star block shows
                // Unlock_times to non-VIP users on locked items with no paint progress.
                itemHolder.typeIcon.setVisibility(View.GONE);
                if (AppDataManager.getInstance().isVip()) {
                    itemHolder.starLayout.setVisibility(View.GONE);
                } else {
                    if (record != null && record.getProgressSize() > 0) {
                        // have paint
                        itemHolder.starLayout.setVisibility(View.GONE);
                    } else {
                        if (AppDataManager.getInstance().isUnlocked(item.Uuid)) {
                            itemHolder.starLayout.setVisibility(View.GONE);
                        } else {
                            itemHolder.starLayout.setVisibility(View.VISIBLE);
                            itemHolder.starCount.setText(String.valueOf(item.Unlock_times));
                        }
                    }
                }
            } else {
                // Any other unlock type, including null, shows no tag, since equalsIgnoreCase
                // returns false for null.
                itemHolder.typeIcon.setVisibility(View.GONE);
            }

        } else if (getItemViewType(position) == 2) {
            // Ad rows show the native ad cached in AppDataManager on a white template, or hide the
            // template when none is cached.
            if (AppDataManager.getInstance().getLevelNativeAd() != null) {
                AdHolder adHolder = (AdHolder) holder;
                adHolder.adTemplate.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adHolder.adTemplate.setStyles(styles);
                adHolder.adTemplate.setNativeAd(AppDataManager.getInstance().getLevelNativeAd());

            } else {
                ((AdHolder) holder).adTemplate.setVisibility(View.GONE);

            }
            // A native ad load is requested on every ad-row bind, whether or not an ad was shown.
            NativeAdLoader.loadNativeP2(context, "librarynews");
        } else if (getItemViewType(position) == 3) {
            // The bundled GIF is loaded only when ImageLoadUtil accepts the context.
            if (ImageLoadUtil.isContextValid(context)) {
                ImageRequests.imageRequestsFor(context)
                        .load("file:///android_asset/gif/home_sub.gif")
                        .into(((GifHolder) holder).gifImage);
            }
        }

    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemHolder) {
            // Clearing the Glide request cancels any pending cover load, so a reused cell does not
            // show an old picture.
            Glide.with(context).clear(((ItemHolder) holder).coverImage);
        }

        super.onViewRecycled(holder);
    }
}
