/*
 * Supplies the banner carousel with its slides: each one is a rounded image view with 10dp
 * corners, loaded through ImageRequests with a rectangle placeholder shown until the image
 * arrives.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

    @Override public ImageView createImageView(Context context) {
        RoundedImageView imageView = new RoundedImageView(context, null);
        imageView.setCornerRadius(DisplayUtil.dp2px(context, 10.0F));
        // Padding is 20 raw pixels per side, not converted from dp like the radius.
        imageView.setPadding(20, 0, 20, 0);
        return imageView;
    }

    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        // An invalid context ends the call before any request is made.
        if (!ImageLoadUtil.isContextValid(context))
            return;
        ImageRequests.imageRequestsFor(context)
                .load(path)
                .placeholder(R.drawable.bg_placeholder_rectangle)
                .into(imageView);
    }
}
