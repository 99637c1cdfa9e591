/*
 * Base for adapters that show pictures alongside saved coloring records. It forwards cell taps to
 * one registered OnItemClickListener and picks the cover image for a cell. loadCover shows the
 * remote preview until a record has progress and a saved image path. After that it chooses between
 * the saved picture, a local background file and a remote completed preview, depending on
 * completion state and art type.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.FileUtil;
import app.util.ImageLoadUtil;
import app.util.ImageRequests;
import app.util.NetworkUtil;

import java.io.File;

public abstract class BaseRecordAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private OnItemClickListener listener;
    private Context context;
    protected BaseRecordAdapter(Context context) {
        this.context = context;
    }
    /**
     * Does nothing when no listener has been set.
     */
    public void dispatchItemClick(int position, @Nullable ItemInfo item, @Nullable Record record) {
        if (listener != null) {
            listener.onItemClick(position, item, record);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void loadCover(ImageView coverImage,Record record,ItemInfo itemInfo) {
        // itemInfo must not be null, because it is dereferenced before any check.
        String coverUrl = NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l);
        if (record == null || record.getProgressSize() == 0 || TextUtils.isEmpty(record.getImgPath())) {
            // When isContextValid is false the view keeps whatever it showed before.
            if (ImageLoadUtil.isContextValid(context)) {
                ImageRequests.imageRequestsFor(context).load(coverUrl).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(coverImage);
            }
        } else {
            File bgpFile = FileUtil.getBgpFile(FileUtil.getTextureDir(context).getAbsolutePath(), itemInfo.Uuid);
            boolean needLoadResult = "twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0;
            // The record's modified time goes with each local load, so a newer save passes a
            // different key than the previous one.
            String key = String.valueOf(record.getModifiedTime());
            // Branch order matters: a finished twin picture with magic 0 always shows its own
            // saved image, even when a background file or a completed preview URL exists. Example:
            // a finished picture of type twin with magic 1, no background file and a completed URL
            // falls to the third branch and loads the remote URL.
            if (record.isCurrentComplete() && needLoadResult) {
                String path = record.getImgPath();
                ImageLoadUtil.loadImage(context, path, coverImage, key);
            } else if (record.isCurrentComplete() && bgpFile.exists()) {
                if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {
                    ImageLoadUtil.loadImage(this.context,bgpFile,coverImage,key);
                } else {
                    String completeCoverUrl = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
                    if (ImageLoadUtil.isContextValid(this.context)) {
                        ImageRequests.imageRequestsFor(this.context).load(completeCoverUrl).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(coverImage);
                    }
                }
            } else if (record.isCurrentComplete() && (!TextUtils.isEmpty(itemInfo.Art_complete_preview_l))) {
                String completeCoverUrl = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
                if (ImageLoadUtil.isContextValid(this.context)) {
                    ImageRequests.imageRequestsFor(this.context).load(completeCoverUrl).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(coverImage);
                }
            } else {
                // Unfinished work, or finished work with no local background file and no completed
                // URL, shows the saved image at imgPath.
                String path = record.getImgPath();
                ImageLoadUtil.loadImage(this.context, path, coverImage, key);
            }
        }
    }
}
