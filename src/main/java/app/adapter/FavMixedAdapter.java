/*
 * Shows a flat three-column grid of favourite pictures, each paired with its saved Record, with a
 * full-width native ad row after every nine pictures while banner ads are on and the user has
 * neither removed ads nor bought VIP. getItemCount and getItemViewType place the ad slots, and
 * onBindViewHolder maps picture positions back to list indexes. getSpanSize lets a grid give ad
 * rows the full width. Items arrive through setItems, which also records the VIP state that
 * binding uses. Picture cells share the preview, like count and click behaviour of FavItemAdapter,
 * and ad cells show the cached reward native ad.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureClicksInfo;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.ads.NativeAdLoader;
import app.util.AppUtils;
import app.util.DisplayUtil;
import app.util.ImageRequests;
import app.util.LogUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class FavMixedAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {

    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();
    private boolean premium;
    private Context context;

    public FavMixedAdapter(Context context) {
        super(context);
        this.context = context;
        // Ids are positions, so they shift whenever ad slots or items change.
        setHasStableIds(true);

    }

    /**
     * Static and mutable. Every tenth position is an ad, so each run holds adInterval - 1 = 9
     * pictures, and the count, view type and index mapping all derive from it.
     */
    public static int adInterval = 10;


    /**
     * Ads take 3 spans and pictures 1. In a three-span grid, which matches the one-third cell
     * width used in onCreateViewHolder, an ad fills a whole row.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == 1) {
            return 1;
        } else {
            return 3;
        }
    }


    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
        premium = AppDataManager.getInstance().isVip();
    }

    @Override
    public int getItemCount() {
        if (AppDataManager.showBannerAds && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
            // one ad slot per (adInterval - 1) items, plus a trailing one for a large remainder
            int totalAds;
            // Ads are added per 9 pictures, plus one trailing ad when at least 5 are left over.
            // For example, 23 items gives 23 % 9 = 5, so totalAds is 2 + 1 = 3 and the count is
            // 26. With 20 items, 20 % 9 = 2, so only 2 ads are added and the count is 22.
            if (items.size() % (adInterval -1)>=5) {
                totalAds = items.size() / (adInterval -1) + 1;
            } else {
                totalAds = items.size() / (adInterval -1);
            }
            return items == null ? 0 : items.size() + totalAds;
        }
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (AppDataManager.showBannerAds && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
            // The trailing ad, which exists only when the remainder is 5 or more, takes the last
            // position. The others fall on positions 9, 19, 29 and so on. With 23 items, positions
            // 9, 19 and 25 are ads.
            if (items.size() % (adInterval - 1)>=5 && position == getItemCount() - 1) {
                return 2;
            } else if ((position + 1) % adInterval == 0) {
                return 2;
            } else {
                return 1;
            }
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int cur_position) {
        if (getItemViewType(cur_position) == 1) {
            int position = cur_position;
            // This uses the premium flag captured in setItems, while getItemCount and
            // getItemViewType query isVip each time. The formula p - p / 10 maps position 10 to
            // item 9 and position 24 to item 22.
            if (AppDataManager.showBannerAds && !AppDataManager.getInstance().isRemoveAds() && !premium) {
                // skip the ad slots placed before this position
                position = cur_position - cur_position / adInterval;
            }

            final ItemInfo itemInfo = items.get(position).first;
            final Record record = items.get(position).second;


            // The finished preview wins, then the cover preview. With neither, the cell only logs
            // and keeps its previous image.
            if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {
                if (!TextUtils.isEmpty(itemInfo.Art_cover_preview_l)) {
                    String previewUrl = NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l);
                    ImageRequests.imageRequestsFor(context)
                            .load(previewUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform())
                            .into(((ItemHolder) holder).image);
                } else {
                    LogUtil.info("luck", "" + itemInfo.Art_cover_preview_l);
                }
            } else {
                String previewUrl = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
                ImageRequests.imageRequestsFor(context)
                        .load(previewUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform())
                        .into(((ItemHolder) holder).image);
            }
            PictureClicksInfo pictureClicksInfo = AppDataManager.getInstance().getPictureClicksInfo();
            if (pictureClicksInfo != null) {

                Integer likes = pictureClicksInfo.getDatas().get(itemInfo.Uuid);
                if (likes != null) {
                    ((ItemHolder) holder).likes.setText("" + likes);
                } else {
                    ((ItemHolder) holder).likes.setText("" + itemInfo.Clicks);
                }
            } else {
                ((ItemHolder) holder).likes.setText("" + itemInfo.Clicks);
            }
            // The mapped list index is captured for the listener, so a tap reports the picture
            // bound here, together with the live adapter position.
            int index = position;
            ((ItemHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        dispatchItemClick(position, items.get(index).first, items.get(index).second);
                    }
                }
            });
        } else if (getItemViewType(cur_position) == 2) {
            // Ad slots show the cached reward native ad with a white background, or collapse when
            // none is loaded. Each bind then asks the loader for another ad under this placement
            // tag.
            if (AppDataManager.getInstance().getRewardNativeAd() != null) {
                ((AdHolder) holder).template.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                ((AdHolder) holder).template.setStyles(styles);
                ((AdHolder) holder).template.setNativeAd(AppDataManager.getInstance().getRewardNativeAd());
            } else {
                ((AdHolder) holder).template.setVisibility(View.GONE);
            }

            NativeAdLoader.loadNativeP10(context, "likescontentnews");

        }


    }

    @Override
    @SuppressLint("InflateParams")
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets a square picture cell, (screen width - 6 dp) / 3 high. Every other type gets
        // the full-width, wrap-content native ad layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_fav_item, parent, false);
            View layout = view.findViewById(R.id.layout);
            Integer imageWidth = (DisplayUtil.getScreenSize(context).first - DisplayUtil.dp2px(context, 6.0F)) / 3;
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth));
            return new ItemHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_native_small, parent, false);
            View layout = view.findViewById(R.id.layout);
            Integer imageWidth = DisplayUtil.getScreenSize(context).first;
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdHolder(view);
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only picture holders own a Glide target. Clearing it stops a late image from appearing
        // in a recycled cell.
        if (holder instanceof ItemHolder) {
            Glide.with(context).clear(((ItemHolder) holder).image);
        }

        super.onViewRecycled(holder);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView likes;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            likes = itemView.findViewById(R.id.likes);
        }
    }

    class AdHolder extends RecyclerView.ViewHolder {
        private TemplateView template;

        AdHolder(@NonNull View itemView) {
            super(itemView);
            template = itemView.findViewById(R.id.ads_template);
        }
    }
}
