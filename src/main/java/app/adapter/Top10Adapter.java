/*
 * Shows a list of pictures followed by one trailing "more" cell. Each picture cell is bound with a
 * cover through loadCover, a new badge, and an unlock badge chosen from the item's unlock type.
 * The more cell always sits at position items.size(), so earlier positions map straight onto the
 * list. Taps on the more cell go to an OnMoreClickListener. Both cell kinds are squares of half
 * the screen width less 48dp.
 */
package app.adapter;

import android.content.Context;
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
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class Top10Adapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {
    /**
     * setItems replaces this reference without copying it. An empty list still yields one
     * position, the more cell.
     */
    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();

    private boolean adsRemoved;
    private Context context;
    /**
     * Read when tapped, so it can be set after binding. Without it, the more cell ignores taps.
     */
    private OnMoreClickListener moreListener;

    public Top10Adapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
        adsRemoved = AppDataManager.getInstance().isVip();
    }

    @Override
    public int getItemCount() {
        // One extra position for the more cell. A null list gives zero positions.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the data is the more cell, and every other position is a picture.
        if (position == items.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            ItemInfo itemInfo = items.get(position).first;
            Record record = items.get(position).second;
            boolean newItem = false;
            // A picture counts as new if its timestamp is on the same day as the first-picture
            // timestamp and it has no saved record. Both values are multiplied by 1000 as longs
            // before the comparison.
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
                    // Re-read when tapped. Since nothing comes before the pictures, the adapter
                    // position is also the list index. Taps while the holder has no position are
                    // dropped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        dispatchItemClick(position, items.get(position).first,
                                items.get(position).second);
                    }
                }
            });

            // Hidden by default because holders are reused. Only the custom branch below can show
            // it again.
            itemHolder.starLayout.setVisibility(View.GONE);
            String unlockType = itemInfo.Unlock_type_android;
            // Shows a video tag unless the user is VIP, the record shows progress, or the Uuid is
            // unlocked. GIF pictures get the second tag.
            if ("ad".equalsIgnoreCase(unlockType)) {
                if (AppDataManager.getInstance().isVip()) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.typeIcon.setVisibility(View.VISIBLE);
                    if (!itemInfo.isGif()) {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_10);
                    } else {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_20);
                    }
                }
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // VIP status is not an exemption here. The tag hides only for progress or an
                // unlocked Uuid.
                if (record != null && record.getProgressSize() > 0) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.typeIcon.setVisibility(View.VISIBLE);
                    itemHolder.typeIcon.setImageResource(R.drawable.tag_vip);
                }
            } else if ("custom".equalsIgnoreCase(unlockType)) {
                // Custom unlocks replace the type icon with a star row showing Unlock_times, with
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
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            // A fresh listener is set on each bind, and it checks moreListener on each tap.
            moreViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_top10_item, parent, false);

            View adLayout = view.findViewById(R.id.layout);
            Pair<Integer, Integer> size = DisplayUtil.getScreenSize(context);
            // For example, a 1080px screen where 48dp is 144px gives (1080 - 144) / 2 = 468px for
            // both the width and the height.
            int padding = DisplayUtil.dp2px(context, 48);
            int width = (size.first - padding) / 2;
            adLayout.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.home_top10_more, parent, false);

            View adLayout = view.findViewById(R.id.layout);
            Pair<Integer, Integer> size = DisplayUtil.getScreenSize(context);
            int padding = DisplayUtil.dp2px(context, 48);
            int width = (size.first - padding) / 2;
            // The more cell gets the same square size as a picture cell.
            adLayout.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            return new MoreViewHolder(view);
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        MoreViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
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

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }
}
