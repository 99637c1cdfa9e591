/*
 * Builds the daily picture feed. Row 0 is always a header with today's month name and day, row 1
 * is a large day cell bound to items[0], and every later row shows items[position - 1] as a month
 * title, an ad row or a small day cell. setItems may interleave ad placeholders into the list.
 * getSpanSize gives small cells one span and every other row two, and getTitleOffset counts title
 * and padding rows before a position. Binding loads covers through loadCover, sets lock badges
 * from the item's unlock type and the user's state, and forwards taps with the item and record
 * captured at bind time.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.DailySortItem;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.ads.NativeAdLoader;
import app.util.DateUtils;
import app.util.DisplayUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {
    /**
     * Holds one entry fewer than the adapter has rows, because row 0 has no item.
     */
    private List<Pair<DailySortItem, Record>> items;
    private Context context;
    private String[] monthNames;
    /**
     * Shared by the binds; each use sets its time first, so no date carries over between rows.
     */
    private Calendar calendar;
    public DailyAdapter(Context context) {
        super(context);
        this.context = context;
        calendar = Calendar.getInstance(Locale.getDefault());
    }

    // Counts the title rows (plus padding for odd-sized groups) before the given position.
    public int getTitleOffset(int position) {
        if (position == 0) {
            return 0;
        }
        int offset = 0;
        int posInSecond = 0;
        // Only indexes up to position - 2 are checked. Example: titles at 0 and 4 with position 7.
        // Index 0 adds 1 and no padding, since -1 % 2 is -1 in Java. Index 4 adds 1 plus 1
        // padding, because the three entries between the titles are odd in number, giving 3.
        for (int i = 0; i< position -1; i++) {
            DailySortItem header = items.get(i).first;
            if ((header != null) && header.isTitle()) {
                offset += 1;
                if (posInSecond >= 0) {
                    // i - posInSecond - 1 counts the entries between this title and the previous
                    // one, or before index 0 for the first title.
                    if (((i-posInSecond-1) % 2) == 1) {
                        offset += 1;
                    }
                }
                posInSecond = (i);
            }
        }
        return offset;
    }


    /**
     * Type 2 is the small day cell; the header, big cell, title and ad rows all return 2.
     */
    public int getSpanSize(int position) {
        int type = getItemViewType(position);
        if (type == 2) {
            return 1;
        } else {
            return 2;
        }
    }


    // Inserts an ad placeholder before each title and at the end when ads are shown.
    public void setItems(List<Pair<DailySortItem, Record>> items) {
        // Placeholders are added only when autoSaveEnabled is set and the user has neither removed
        // ads nor is VIP; otherwise the given list is stored as it is. Example: [title, a, b,
        // title, c] becomes [ph, title, a, b, ph, title, c, ph]. Nothing is notified here, so the
        // caller must refresh the list afterwards.
        if (AppDataManager.autoSaveEnabled && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
            List<Pair<DailySortItem, Record>> list = new ArrayList<>();
            for (Pair<DailySortItem, Record> item : items) {
                if (item.first.isTitle()) {
                    // Placeholder pairs carry a null record.
                    list.add(new Pair<>(new DailySortItem(-1L),null));
                    list.add(item);
                } else {
                    list.add(item);
                }
            }
            list.add(new Pair<>(new DailySortItem(-1L),null));
            this.items = list;
        } else {
            this.items = items;
        }

    }


    public void refreshItem(int position) {
        // Out-of-range positions, including RecyclerView.NO_POSITION, are ignored.
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0, which exists even when there are no items.
        return items != null? items.size() + 1: 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 4;
        }
        if (position == 1) {
            return 1;
        }
        // Rows after the first two map to items[position - 1]; position 1 is always the big cell,
        // whatever items[0] holds.
        if (items.get(position-1).first.isTitle()) {
            return 3;
        } else if (items.get(position-1).first.isAd()) {
            return 5;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Row 0 has no data, so pair, record, item and itemInfo are all null for it.
        Pair<DailySortItem, Record> pair = (position>0)? items.get(position-1) : null;
        Record record = (pair == null)? null: pair.second;
        DailySortItem item = (pair == null)? null: pair.first;
        ItemInfo itemInfo = (item == null)? null: item.getDailyItem();
        if (holder instanceof DayViewHolder) {
            if (!item.isTitle()) {
                loadCover(((DayViewHolder) holder).coverImage,record,itemInfo);
            }
            try {
                ItemInfo image = item.getDailyItem();
                // Timestamps are in seconds and are scaled to milliseconds. Any exception in this
                // block, such as a missing daily item, hides the day label instead of failing the
                // bind.
                calendar.setTimeInMillis(image.Timestamp*1000L);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (DateUtils.isSameDay(image.Timestamp*1000L, System.currentTimeMillis())) {
                    ((DayViewHolder) holder).dayText.setText(R.string.Today);
                } else {
                    ((DayViewHolder) holder).dayText.setText(String.valueOf(day));
                }
                ((DayViewHolder) holder).dayText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                ((DayViewHolder) holder).dayText.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof DailySmallViewHolder) {
            DailySmallViewHolder viewHolder = (DailySmallViewHolder) holder;
            // Reset first because a recycled holder may still show stars from another cell; only
            // the custom branch turns the star row back on.
            viewHolder.starLayout.setVisibility(View.GONE);
            String unlockType = itemInfo.Unlock_type_android;
            // Ad-unlocked items hide the badge for VIP users, for pictures already started and for
            // ones already unlocked. Otherwise a video tag is shown, with a different drawable for
            // GIF items.
            if ("ad".equalsIgnoreCase(unlockType)) {
                if (AppDataManager.getInstance().isVip()) {
                    viewHolder.typeIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    viewHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    viewHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    ((DailySmallViewHolder) holder).typeIcon.setVisibility(View.VISIBLE);
                    if (itemInfo.isGif()) {
                        ((DailySmallViewHolder) holder).typeIcon.setImageResource(R.drawable.tag_video_20);
                    } else {
                        ((DailySmallViewHolder) holder).typeIcon.setImageResource(R.drawable.tag_video_10);
                    }
                }
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // Paid items show the VIP tag until the picture has progress or is unlocked.
                if (record != null && record.getProgressSize() > 0) {
                    viewHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    viewHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.typeIcon.setVisibility(View.VISIBLE);
                    viewHolder.typeIcon.setImageResource(R.drawable.tag_vip);
                }
            } else if ("custom".equalsIgnoreCase(unlockType)) {
                // Custom unlocks use the star row instead of the badge, showing Unlock_times until
                // VIP status, progress or an unlock hides it.
                viewHolder.typeIcon.setVisibility(View.GONE);
                if (AppDataManager.getInstance().isVip()) {
                    viewHolder.starLayout.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    viewHolder.starLayout.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    viewHolder.starLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.starLayout.setVisibility(View.VISIBLE);
                    viewHolder.starCount.setText(String.valueOf(itemInfo.Unlock_times));
                }
            } else {
                viewHolder.typeIcon.setVisibility(View.GONE);
            }

            if (!item.isTitle()) {
                loadCover(viewHolder.coverImage, record, itemInfo);
            }
            try {
                // Same seconds-to-milliseconds conversion as the big cell, but small cells never
                // show the Today label.
                calendar.setTimeInMillis(item.getDailyItem().Timestamp * 1000L);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                ((DailySmallViewHolder) holder).dayText.setVisibility(View.VISIBLE);
                ((DailySmallViewHolder) holder).dayText.setText(String.valueOf(day));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.dayText.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof HeaderViewHolder) {
            if (item.isTitle()) {
                // getDate goes straight to setTimeInMillis, unlike Timestamp. Calendar.MONTH is
                // zero-based, so it indexes monthNames directly, with January at 0.
                calendar.setTimeInMillis(item.getDate());
                int month = calendar.get(Calendar.MONTH);
                LogUtil.debug("日期: " + month);
                ((HeaderViewHolder) holder).titleText.setText(monthNames[month]);
            }
        } else if (holder instanceof MonthViewHolder) {
            // A fresh Calendar holds the current time, because the shared field may have been
            // moved to an item's date by an earlier bind.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            String name = context.getResources().getStringArray(R.array.months)[month];
            if (!TextUtils.isEmpty(name)) {
                ((MonthViewHolder) holder).monthText.setText(name);
            }
            ((MonthViewHolder) holder).dayText.setText(String.valueOf(day));
        } else if (holder instanceof AdViewHolder) {
            // The shared gallery native ad is shown if one has been loaded; otherwise the row
            // collapses. Either way, another load is requested with the daily tag.
            if (AppDataManager.getInstance().getGalleryNativeAd() != null) {
                ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                ((AdViewHolder) holder).adView.setStyles(styles);
                ((AdViewHolder) holder).adView.setNativeAd(AppDataManager.getInstance().getGalleryNativeAd());
            } else {
                ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            }
            NativeAdLoader.loadNativeP6(context,"daily");
        }
        // Copied into effectively final locals so the anonymous listener can capture them; a tap
        // reports the values from this bind even if the list changes later.
        ItemInfo clickInfo = itemInfo;
        Record clickRecord = record;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A holder that is being removed or is not yet laid out reports NO_POSITION, and
                // such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    dispatchItemClick(position,clickInfo,clickRecord);
                }
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         // Context and month names are refreshed from the parent on each creation, and every bind
         // that uses them follows at least one creation.
         this.context = parent.getContext();
         this.monthNames = context.getResources().getStringArray(R.array.months);
        LayoutInflater inflater = LayoutInflater.from(context);
        Pair<Integer, Integer> size = DisplayUtil.getScreenSize(context);
        Integer rowHeight = size.first;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.adapter_daily_big,parent,false);
            View root = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            // The big cell is as tall as size.first from getScreenSize.
            lp.height = rowHeight;
            root.setLayoutParams(lp);
            viewHolder = new DayViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.adapter_daily_header,parent,false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.layout_daily_update,parent,false);
            viewHolder = new MonthViewHolder(view);
        } else if (viewType == 5) {
            // The ad layout's own params are replaced with match-parent width and wrap-content
            // height.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = inflater.inflate(R.layout.adapter_native_ads,parent,false);
            View root = view.findViewById(R.id.layout);
            root.setLayoutParams(lp);
            viewHolder = new AdViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.adapter_daily_small,parent,false);
            View root = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            // Two small rows plus a 24dp gap match one big row. Example: rowHeight 1080px at 3x
            // density gives (1080 - 72) / 2 = 504px.
            lp.height = (rowHeight - DisplayUtil.dp2px(context, 24.0F)) / 2;
            root.setLayoutParams(lp);
            viewHolder = new DailySmallViewHolder(view);
        }

        return viewHolder;
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        private TemplateView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adView = itemView.findViewById(R.id.ads_template);
        }
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView dayText;
        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            this.coverImage = itemView.findViewById(R.id.image);
            this.dayText = itemView.findViewById(R.id.tv_day);
        }

    }
    /**
     * Small day cell; typeIcon is the unlock badge, and starLayout with starCount shows the star
     * cost for custom unlocks.
     */
    public class DailySmallViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView dayText;
        private ImageView typeIcon;
        private TextView starCount;
        private LinearLayout starLayout;
        public DailySmallViewHolder(@NonNull View itemView) {
            super(itemView);
            this.coverImage = itemView.findViewById(R.id.image);
            this.dayText = itemView.findViewById(R.id.tv_day);
            this.typeIcon = itemView.findViewById(R.id.type);
            this.starLayout = itemView.findViewById(R.id.ll_star);
            this.starCount = itemView.findViewById(R.id.star_count);
        }
    }

    /**
     * Top header row showing today's month and day.
     */
    public class MonthViewHolder extends RecyclerView.ViewHolder {
        private TextView monthText;
        private TextView dayText;
        public MonthViewHolder(@NonNull View itemView) {
            super(itemView);
            this.monthText = itemView.findViewById(R.id.tv_month);
            this.dayText = itemView.findViewById(R.id.tv_day);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.tv_header);
        }
    }
}
