/*
 * Shows one catalog item. The image is the item's saved progress when its record has an image
 * path, and otherwise the item's cover preview fetched by URL. The continue button closes the
 * dialog, starts the item's download task and opens the colouring screen.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.ImageLoadUtil;
import app.util.NetworkUtil;
import color.svg.SvgDownloadManager;

/**
 * Offers the last picture left unfinished: its saved progress image, a button that goes on
 * colouring it, and a close button.
 */
public class ItemDialog extends Dialog {

    private final Activity activity;
    private final ItemInfo item;

    public ItemDialog(@NonNull Activity activity, ItemInfo item, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        this.item = item;
    }

    /** Nothing to offer when the picture is no longer in the catalog. */
    @Override
    public void show() {
        // onCreate reads the item's fields directly, so skipping show for a null item also keeps
        // onCreate from ever running with null.
        if (item != null) super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item);
        ImageView image = findViewById(R.id.image);
        Record record = GreenDaoManager.getInstance().getRecord(item.Uuid);
        if (record != null && !TextUtils.isEmpty(record.getImgPath())) {
            ImageLoadUtil.loadPathImage(record.getImgPath(), image);
        } else {
            ImageLoadUtil.loadImage(NetworkUtil.buildUrl(item.Art_cover_preview_l), image);
        }
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_continue).setOnClickListener(v -> {
            dismiss();
            // The order is dismiss, start the item's download, then launch. The launch uses the
            // activity passed to the constructor, not the dialog's own context.
            SvgDownloadManager.getInstance().startTask(item);
            SvgActivity.launch(activity, item);
        });
    }
}
