/*
 * Square ad tile: a padded container of images under a colored border frame, cycling through a
 * list of image URLs. With more than one URL, a second ImageView is created after a random 3 to 8
 * s wait. The two images then take turns sliding left every 3 s, with each incoming image loading
 * the next URL as it starts to move. The loop stops once the host activity is finishing or
 * destroyed, because the animations are not kept anywhere that could cancel them.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xiaomi.ggsdk.R;
import com.xiaomi.ggsdk.ad.SquareAd;

import java.util.List;
import java.util.Random;

public final class SquareAdView extends FrameLayout {

    public ImageView firstImage;
    public ImageView secondImage;
    /**
     * Holds the sliding images; its padding shows around them inside the border.
     */
    public ViewGroup container;
    public List<String> urls;
    /**
     * Counts switches; the next image is urls[(index + 1) % size].
     */
    public int index;

    public SquareAdView(Context context) {
        super(context);
    }

    public SquareAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * urls must hold at least one entry, since the first is loaded without a check.
     */
    public void setupAds(int style, List<String> urls) {
        this.urls = urls;
        container = new FrameLayout(getContext());
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_4);
        container.setPadding(padding, padding, padding, padding);
        addView(container);
        firstImage = new ImageView(getContext());
        firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getContext()).load(urls.get(0)).into(firstImage);
        container.addView(firstImage);
        ImageView borderView = new ImageView(getContext());
        // Maps the style to its border drawable; any unrecognized style gets gray.
        borderView.setImageResource(style != SquareAd.Style.BORDER_COLOR_PINK ?
                style != SquareAd.Style.BORDER_COLOR_YELLOW ?
                        style != SquareAd.Style.BORDER_COLOR_BLUE ?
                                style != SquareAd.Style.BORDER_COLOR_GREEN ?
                                        R.drawable.mi_gg_square_ad_border_gray :
                                        R.drawable.mi_gg_square_ad_border_green :
                                R.drawable.mi_gg_square_ad_border_blue :
                        R.drawable.mi_gg_square_ad_border_yellow :
                R.drawable.mi_gg_square_ad_border_pink);
        // Added to this view after the container, so the border draws over the images.
        addView(borderView);
        if (urls.size() > 1) {
            Random random = new Random();
            // nextInt(5000) gives 0 to 4999, so the first slide starts 3000 to 7999 ms after
            // setup.
            long delay = 3000 + random.nextInt(5000);
            postDelayed(this::startSlideshow, delay);
        }
    }

    private void startSlideshow() {
        secondImage = new ImageView(getContext());
        secondImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 1 puts it above firstImage inside the container.
        container.addView(secondImage, 1);
        secondImage.setX(container.getWidth());
        animateSwitch(firstImage, secondImage, 0);
    }

    /**
     * Parks the outgoing image off to the right and swaps roles for the next switch, 3 s later.
     */
    private void onSlideEnd(ImageView visibleImage, int width, ImageView invisibleImage) {
        container.bringChildToFront(visibleImage);
        visibleImage.setX(width);
        animateSwitch(invisibleImage, visibleImage, 3000);
    }

    public final void animateSwitch(ImageView first, ImageView second, long delay) {
        Context context = getContext();
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            // With two URLs and index 0 this picks urls[1], then urls[0], alternating from there.
            String url = urls.get((index + 1) % urls.size());
            index++;
            int width = container.getWidth();
            first.animate().setStartDelay(delay).setDuration(250).setInterpolator(new AccelerateInterpolator())
                    .translationX(-width).withEndAction(() -> onSlideEnd(first, width, second));
            second.animate().setStartDelay(delay).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationX(0).withStartAction(() -> loadImage(url, second));
        }
    }

    /**
     * Loads only when the context is a live Activity; with any other context no image is loaded.
     */
    private void loadImage(String url, ImageView view) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(context).load(url).into(view);
            }
        }
    }

}
