/*
 * Shows a list of (ItemInfo, Record) pairs as image cells. Each cover comes from a local file or a
 * remote preview URL, depending on the record's completion state, and a status icon marks records
 * whose game mode is complete. onCreateViewHolder fixes each cell's height from the screen width.
 * onBindViewHolder picks the image source and attaches the click handler, which hands the live
 * position and the bound pair to ArtItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.DisplayUtil;
import app.util.FileUtil;
import app.util.ImageLoadUtil;
import app.util.ImageRequests;
import app.util.NetworkUtil;

import java.io.File;
import java.util.List;

public class ArtListAdapter extends RecyclerView.Adapter<ArtListAdapter.ArtViewHolder> {

    /**
     * Read by getItemCount and onBindViewHolder with no null check, so setRecords must be called
     * before the list is laid out.
     */
    private List<Pair<ItemInfo, Record>> records;

    private ArtItemClickListener itemClickListener;

    private Context context;

    public ArtListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ArtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View coverView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_art_itemt, parent, false);

        View rootLayout = coverView.findViewById(R.id.layout);

        Integer screenWidth = DisplayUtil.getScreenSize(parent.getContext()).first;

        // Height is half the screen width less 24dp, for example (1080 - 72) / 2 = 504px on a
        // 1080px screen at density 3, with integer division dropping an odd pixel.
        Integer width = (screenWidth - DisplayUtil.dp2px(context, 24f)) / 2;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);

        rootLayout.setLayoutParams(layoutParams);

        return new ArtViewHolder(coverView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ArtViewHolder holder, int position) {

        final ItemInfo itemInfo = records.get(position).first;

        final Record record = records.get(position).second;

        // The match ignores case; any other mode, including null, hides the icon, so a recycled
        // holder is always reset.
        if ("complete".equalsIgnoreCase(record.getGameMode())) {

            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {

            holder.statusIcon.setVisibility(View.GONE);
        }

        File themeBgFile = FileUtil.getBgpFile(FileUtil.getTextureDir(this.context).getAbsolutePath(), itemInfo.Uuid);

        // A twin art with magic 0 sends a completed record to its own saved image instead of the
        // theme or remote preview.
        boolean isColorBg = "twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0;

        // The modified time is handed to ImageLoadUtil as the version string on each local load.
        String version = String.valueOf(record.getModifiedTime());

        // Branches are tried in order: a completed colour background uses the record's image;
        // completed with a theme background file prefers the remote preview and falls back to that
        // file; completed with only a preview URL loads it; anything else loads the record's image
        // path.
        if (record.isCurrentComplete() && isColorBg) {

            String localImgPath = record.getImgPath();

            ImageLoadUtil.loadImage(context, localImgPath, holder.coverImage, version);

        } else if (record.isCurrentComplete() && themeBgFile.exists()) {

            if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {

                ImageLoadUtil.loadImage(context, themeBgFile, holder.coverImage, version);
            } else {

                String url = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);

                // When ImageLoadUtil reports the context unusable, no request is made and the view
                // keeps its current image.
                if (ImageLoadUtil.isContextValid(context)) {

                    ImageRequests.imageRequestsFor(context).load(url).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(holder.coverImage);
                }
            }
        } else if (record.isCurrentComplete() && !TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {

            String url = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);

            if (ImageLoadUtil.isContextValid(context)) {

                ImageRequests.imageRequestsFor(context).load(url).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(holder.coverImage);
            }
        } else {

            String localImgPath = record.getImgPath();


            // With no saved path, no load is started.
            if (!TextUtils.isEmpty(localImgPath)) {

                Log.d("Recode", "imgPath: " + localImgPath);

                ImageLoadUtil.loadImage(context, localImgPath, holder.coverImage, version);
            }
        }

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read at click time, and NO_POSITION drops the click; itemInfo
                // and record are the values captured at the last bind.
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                    itemClickListener.onItemClick(holder.getAdapterPosition(), itemInfo, record);
                }
            }
        });
    }


    public void setOnRecyclerViewItemClickListener(ArtItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRecords(List<Pair<ItemInfo, Record>> records) {
        // Only the reference is stored; no change notification is sent here.
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }


    class ArtViewHolder extends RecyclerView.ViewHolder {

        private ImageView statusIcon;
        private ImageView coverImage;

        ArtViewHolder(@NonNull View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.image);
            statusIcon = itemView.findViewById(R.id.status);
        }
    }
    public interface ArtItemClickListener {
        void onItemClick(int position, ItemInfo itemInfo, Record record);
    }
}
