/*
 * Binds a small grid of picture previews, each paired with its saved Record, and forwards taps to
 * the base adapter's item click dispatch. The caller supplies the pairs through setItems before
 * the list is shown. Each cell loads the finished preview if one exists, otherwise the cover
 * preview. The like count comes from the shared click data when present, otherwise from the item
 * itself. Cells are square and sized to a third of the screen width, and Glide requests are
 * cleared when a holder is recycled.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureClicksInfo;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.AppUtils;
import app.util.DisplayUtil;
import app.util.ImageRequests;
import app.util.LogUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class FavItemAdapter extends BaseRecordAdapter<FavItemAdapter.ItemHolder> {
    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();
    private boolean premium;
    private Context context;

    public FavItemAdapter(Context context) {
        super(context);
        this.context = context;
        // Stable ids are plain positions (see getItemId), so an id means the same thing only while
        // the list stays unchanged.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        final ItemInfo itemInfo = items.get(position).first;
        final Record record = items.get(position).second;

        // The finished preview wins. The cover preview is only the fallback, and when neither is
        // set the cell only logs and keeps whatever image it had.
        if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {
            if (!TextUtils.isEmpty(itemInfo.Art_cover_preview_l)) {
                String previewUrl = NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l);
                ImageRequests.imageRequestsFor(context)
                        .load(previewUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform())
                        .into(holder.image);
            } else {
                LogUtil.info("luck", "no image :"+itemInfo.Art_cover_preview_l);
            }
        } else {

            String previewUrl = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
            ImageRequests.imageRequestsFor(context)
                    .load(previewUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform())
                    .into(holder.image);
        }
        // The per-picture count from the shared PictureClicksInfo, looked up by Uuid, overrides
        // the item's own Clicks. The item's value is used when that data or that entry is missing.
        PictureClicksInfo pictureClicksInfo = AppDataManager.getInstance().getPictureClicksInfo();
        if (pictureClicksInfo != null) {

            Integer likes = pictureClicksInfo.getDatas().get(itemInfo.Uuid);
            if (likes != null) {
                holder.likes.setText("" + likes);
            } else {
                holder.likes.setText("" + itemInfo.Clicks);
            }
        } else {
            holder.likes.setText("" + itemInfo.Clicks);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A holder that has been removed reports NO_POSITION, and such a tap is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // the item passed on is the one bound at this position
                    dispatchItemClick(adapterPosition, items.get(position).first, items.get(position).second);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_fav_item, parent, false);
        View layout = view.findViewById(R.id.layout);
        // Width after a 6 dp allowance, split into three, and then used as the height so each cell
        // is square. For example, on a 1080 px screen at density 3, 6 dp is 18 px, so the cell is
        // (1080 - 18) / 3 = 354 px high.
        Integer imageWidth = (DisplayUtil.getScreenSize(context).first - DisplayUtil.dp2px(context, 6.0F)) / 3;
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth));
        return new ItemHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull ItemHolder holder) {
        if (holder instanceof ItemHolder) {
            // Cancels any pending Glide load so a late image can't land in a holder that now shows
            // another picture.
            Glide.with(context).clear(holder.image);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference without notifying observers, so it is meant to be called before
     * the adapter is attached. It also snapshots the VIP flag.
     */
    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
        premium = AppDataManager.getInstance().isVip();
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

}
