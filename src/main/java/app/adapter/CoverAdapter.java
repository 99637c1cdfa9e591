/*
 * Shows (ItemInfo, Record) pairs as cover cells in one of two layouts, chosen for the whole list
 * by the theme key. The key unlocktheme_5 gives travel cells labelled by a fixed name per Uuid;
 * any other key gives feature cells that are square or taller. Binding loads the cover through
 * loadCover. It then decides whether a lock icon or a star count appears: from the item's own
 * unlock type when no theme key is set, or from the theme's unlock and purchase state otherwise.
 * The selected and tall flags and the click listener are read only when holders are created, so
 * they must be set before the list first lays out.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.TriangleImageView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CoverAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {

    /**
     * setItems clears this list and copies into it, so later changes to the caller's list do not
     * reach the adapter; no change notification is sent.
     */
    List<Pair<ItemInfo, Record>> items = new ArrayList<>();
    /**
     * Read in onCreateViewHolder and by FeatureCoverViewHolder's constructor, so only holders
     * created after it changes pick it up.
     */
    boolean selected = false;
    boolean tall = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setItems(List<Pair<ItemInfo, Record>> pairs) {
        this.items.clear();
        this.items.addAll(pairs);
    }

    public void setTall(boolean tall) {
        this.tall = tall;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if ("unlocktheme_5".equals(themeKey)) {
            return 2;
        }
        return 1;
    }

    private int screenWidth;

    public CoverAdapter(Context context, String themeKey) {
        super(context);
        this.context = context;
        this.themeKey = themeKey;
        // Screen width is captured once here and reused for every cell height computed later.
        screenWidth = DisplayUtil.getScreenSize(context).first;
    }

    private String themeKey;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if ("unlocktheme_5".equals(themeKey)) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_travel_cover_item, parent, false);
            View rootLayout = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Travel cells are a quarter taller than half the screen width less 36dp. The int
            // division runs before the float multiply: on a 1080px screen at density 3, (1080 -
            // 108) / 2 = 486, then 486 * 1.25 = 607.5, truncated to 607.
            layoutParams.height = (int) ((screenWidth - DisplayUtil.dp2px(context, 36f)) / 2 * 1.25f);
            rootLayout.setLayoutParams(layoutParams);
            TravelCoverViewHolder viewHolder = new TravelCoverViewHolder(view);
            // The listener is attached only if it was set before this holder was created.
            // getLayoutPosition is read at click time, so the reported position follows later
            // moves.
            if (itemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, viewHolder.getLayoutPosition());
                    }
                });
            }
            return viewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_feature_cover_item, parent, false);
            View rootLayout = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            if (tall) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Tall cells are four thirds of the base height, so 486 * 1.3333334 gives 648 on
                // the same screen; the other branch keeps the square 486.
                layoutParams.height = (int) ((screenWidth - DisplayUtil.dp2px(context, 36f)) / 2 * 1.3333334f);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = (screenWidth - DisplayUtil.dp2px(context, 36f)) / 2;
            }
            rootLayout.setLayoutParams(layoutParams);
            // The background is fixed here at creation, so a later setSelected only affects
            // holders built afterwards.
            if (selected) {
                rootLayout.setBackgroundColor(Color.parseColor("#225BD9EC"));
            } else {
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            FeatureCoverViewHolder viewHolder = new FeatureCoverViewHolder(view);
            if (itemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, viewHolder.getLayoutPosition());
                    }
                });
            }
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final Pair<ItemInfo, Record> item = items.get(position);
        final Record record = item.second;

        ItemInfo data = item.first;

        // The type is recomputed from themeKey, so the casts below match the holder
        // onCreateViewHolder built for the same key.
        int viewType = getItemViewType(position);

        if (viewType == 2) {

            TravelCoverViewHolder travelCoverViewHolder = (TravelCoverViewHolder) holder;

            loadCover(travelCoverViewHolder.coverImage, record, data);

            // A fixed set of Uuids maps to display names; any other Uuid leaves nameText as it was
            // from an earlier bind.
            switch (data.Uuid) {

                case "f4820d":
                    travelCoverViewHolder.nameText.setText("Sagrada familia cathedral");
                    break;

                case "874f87":
                    travelCoverViewHolder.nameText.setText("Pragser Wildsee");
                    break;

                case "2f3d6f":
                    travelCoverViewHolder.nameText.setText("Venice");
                    break;

                case "e21e9b":
                    travelCoverViewHolder.nameText.setText("Fisherman's fortress");
                    break;

                case "e07d34":
                    travelCoverViewHolder.nameText.setText("Burg Eltz");
                    break;

                case "944e5f":
                    travelCoverViewHolder.nameText.setText("Venice night");
                    break;

                case "2322ba":
                    travelCoverViewHolder.nameText.setText("Colosseum");
                    break;

                case "827ae6":
                    travelCoverViewHolder.nameText.setText("Pyramid of Khafre");
                    break;

                case "79ba37":
                    travelCoverViewHolder.nameText.setText("Gold coast");
                    break;

                case "6d5e30":
                    travelCoverViewHolder.nameText.setText("The Eiffel Tower");
                    break;

                case "faf95d":
                    travelCoverViewHolder.nameText.setText("Dubai trip");
                    break;

                case "3e80bd":
                    travelCoverViewHolder.nameText.setText("Old Bagan");
                    break;
            }

            // Hidden on every bind, so a recycled holder starts without a star count.
            travelCoverViewHolder.starLayout.setVisibility(View.GONE);

            if (TextUtils.isEmpty(themeKey)) {

                String type = data.Unlock_type_android;

                if ("ad".equalsIgnoreCase(type)) {

                    if (AppDataManager.getInstance().isVip()) {

                        travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else if (record != null && record.getProgressSize() > 0) {

                        travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {

                        travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else {

                        travelCoverViewHolder.lockIcon.setVisibility(View.VISIBLE);
                        if (!data.isGif()) {

                            travelCoverViewHolder.lockIcon.setImageResource(R.drawable.tag_video_10);
                        } else {

                            travelCoverViewHolder.lockIcon.setImageResource(R.drawable.tag_video_20);
                        }
                    }
                } else if ("iap".equalsIgnoreCase(type)) {

                    if (record != null && record.getProgressSize() > 0) {

                        travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {
                        travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else {

                        travelCoverViewHolder.lockIcon.setVisibility(View.VISIBLE);
                        travelCoverViewHolder.lockIcon.setImageResource(R.drawable.tag_vip);
                    }
                } else if ("custom".equalsIgnoreCase(type)) {

                    travelCoverViewHolder.lockIcon.setVisibility(View.GONE);

                    if (AppDataManager.getInstance().isVip()) {

                        travelCoverViewHolder.starLayout.setVisibility(View.GONE);

                    } else if (record != null && record.getProgressSize() > 0) {

                        travelCoverViewHolder.starLayout.setVisibility(View.GONE);

                    } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {

                        travelCoverViewHolder.starLayout.setVisibility(View.GONE);

                    } else {

                        travelCoverViewHolder.starLayout.setVisibility(View.VISIBLE);

                        travelCoverViewHolder.starCountText.setText(String.valueOf(data.Unlock_times));
                    }
                } else {

                    travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                }
            } else {

                // With a theme key, the checks run in this order and the first match hides the
                // lock: whole theme unlocked, the theme's product purchased, this Uuid unlocked on
                // its own, or a record with progress. The record may be null, which only skips the
                // last check.
                if (AppDataManager.getInstance().isThemeUnlocked(themeKey)) {

                    travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isProductPurchased(themeKey)) {

                    travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {

                    travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {

                    travelCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else {
                    travelCoverViewHolder.lockIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {

            FeatureCoverViewHolder featureCoverViewHolder = (FeatureCoverViewHolder) holder;

            loadCover(featureCoverViewHolder.coverImage, record, data);

            // Reset on each bind; only a locked custom item turns it back on below.
            featureCoverViewHolder.starLayout.setVisibility(View.GONE);

            if (TextUtils.isEmpty(themeKey)) {

                // With no theme key, the item's own unlock type decides, compared ignoring case;
                // an unknown or null type shows no lock.
                String type = data.Unlock_type_android;

                // Ad items unlock for VIP users, for records with progress, or for Uuids already
                // unlocked. Otherwise the video tag shows, using the 20 variant for GIF items and
                // the 10 variant for all others.
                if ("ad".equalsIgnoreCase(type)) {

                    if (AppDataManager.getInstance().isVip()) {

                        featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else if (record != null && record.getProgressSize() > 0) {

                        featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {

                        featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else {

                        featureCoverViewHolder.lockIcon.setVisibility(View.VISIBLE);
                        if (!data.isGif()) {

                            featureCoverViewHolder.lockIcon.setImageResource(R.drawable.tag_video_10);
                        } else {

                            featureCoverViewHolder.lockIcon.setImageResource(R.drawable.tag_video_20);
                        }
                    }
                } else if ("iap".equalsIgnoreCase(type)) {

                    // Paid items have no VIP exception: only progress or a per-Uuid unlock hides
                    // the VIP tag.
                    if (record != null && record.getProgressSize() > 0) {

                        featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {

                        featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                    } else {

                        featureCoverViewHolder.lockIcon.setVisibility(View.VISIBLE);
                        featureCoverViewHolder.lockIcon.setImageResource(R.drawable.tag_vip);
                    }
                } else if ("custom".equalsIgnoreCase(type)) {

                    // Custom items never show the lock icon. The star row shows Unlock_times as
                    // text (an Unlock_times of 3 shows "3") unless the user is VIP, the record has
                    // progress or the Uuid is unlocked.
                    featureCoverViewHolder.lockIcon.setVisibility(View.GONE);

                    if (AppDataManager.getInstance().isVip()) {

                        featureCoverViewHolder.starLayout.setVisibility(View.GONE);

                    } else if (record != null && record.getProgressSize() > 0) {

                        featureCoverViewHolder.starLayout.setVisibility(View.GONE);

                    } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {

                        featureCoverViewHolder.starLayout.setVisibility(View.GONE);

                    } else {

                        featureCoverViewHolder.starLayout.setVisibility(View.VISIBLE);

                        featureCoverViewHolder.starCountText.setText(String.valueOf(data.Unlock_times));
                    }
                } else {

                    featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                }
            } else {

                // Same order of checks as for travel cells above.
                if (AppDataManager.getInstance().isThemeUnlocked(themeKey)) {

                    featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isProductPurchased(themeKey)) {

                    featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(data.Uuid)) {

                    featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {

                    featureCoverViewHolder.lockIcon.setVisibility(View.GONE);
                } else {

                    featureCoverViewHolder.lockIcon.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Holds the feature cell views; the cover image takes the selected flag once, at construction.
     */
    public class FeatureCoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView lockIcon;
        private TriangleImageView coverImage;
        private LinearLayout starLayout;
        private TextView starCountText;

        public FeatureCoverViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            coverImage.setConstellation(selected);
            starLayout = itemView.findViewById(R.id.ll_star);
            starCountText = itemView.findViewById(R.id.star_count);
        }
    }

    /**
     * Holds the travel cell views, including the name label filled from the Uuid table in
     * onBindViewHolder.
     */
    public class TravelCoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView lockIcon;
        private TextView nameText;
        private LinearLayout starLayout;
        private TextView starCountText;

        public TravelCoverViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            nameText = itemView.findViewById(R.id.item_name);
            starLayout = itemView.findViewById(R.id.ll_star);
            starCountText = itemView.findViewById(R.id.star_count);
        }
    }

    /**
     * Read only in onCreateViewHolder, so it must be set before holders are created for clicks to
     * reach it.
     */
    private OnItemClickListener itemClickListener;
    private Context context;

    public void setOnRecyclerViewItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
