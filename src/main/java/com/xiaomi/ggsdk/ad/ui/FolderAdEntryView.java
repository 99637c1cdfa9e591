/*
 * Shows a small card for a list of ads and reacts to taps on it. With one ad the card shows that
 * ad's image, and a tap opens its link. With several ads, two ImageViews take turns sliding left
 * every 6 seconds, each slide loading the next ad's image into the incoming view, and a tap opens
 * a FolderAdView grid. While the grid is open the slide animations are cancelled, and when it is
 * dismissed they restart from the image left in view. The fields index, adList and the two
 * animators are shared between the binding, click and animation callbacks.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import sdk.internal.core.ad.model.AdItem;
import sdk.internal.core.stats.AdReporter;
import sdk.internal.core.util.AdLinkOpener;

import com.bumptech.glide.Glide;
import com.xiaomi.ggsdk.R;

import java.util.List;
import java.util.Map;

public class FolderAdEntryView extends FrameLayout {

    public ImageView firstImage;
    public ImageView secondImage;
    /**
     * Handles for the slide in progress, kept so a click can cancel it; null after cancellation.
     */
    public ViewPropertyAnimator firstAnimator;
    public ViewPropertyAnimator secondAnimator;
    public ViewGroup imageContainer;
    public List<AdItem> adList;
    /**
     * Counts switches made so far; the next switch shows adList[(index + 1) % size].
     */
    public int index;

    public FolderAdEntryView(Context context) {
        super(context);
    }

    public FolderAdEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderAdEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list must hold at least one ad, and this view must already have layout params, since
     * both are read without a check.
     */
    public void bindAds(Activity activity, List<AdItem> ads, View.OnClickListener closeListener) {
        this.adList = ads;
        CardView entryView = (CardView) View.inflate(getContext(), R.layout.mi_gg_folder_ad_entry, null);
        firstImage = entryView.findViewById(R.id.image_view_1);
        secondImage = entryView.findViewById(R.id.image_view_2);
        imageContainer = entryView.findViewById(R.id.image_container);
        addView(entryView);
        // Fixes the entry width to the 64dp dimension, truncated to whole pixels.
        getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.mi_gg_dp_64);
        // Built once and shared by the view report and the click report.
        Map<String, String> params = AdReporter.buildParams(ads);
        entryView.setOnClickListener(v -> onEntryClick(ads, activity, closeListener, params, v));
        Glide.with(activity).load(ads.get(0).imageUrl).into(firstImage);
        // The first slide waits 6 s; after that onSlideEnd keeps the loop going.
        if (ads.size() > 1) {
            postDelayed(this::startSlideshow, 6000);
        } else {
            // For a multi-ad list the view event is reported when the folder opens instead.
            AdReporter.report("Ad_Moregame_View", params);
        }
    }

    /**
     * Several ads open the folder, exactly one ad opens its link directly, and an empty list does
     * nothing.
     */
    private void onEntryClick(List<AdItem> ads, Activity activity, OnClickListener closeListener, Map<String, String> params, View v) {
        if (ads.size() > 1) {
            FolderAdView folderAdView = new FolderAdView(activity);
            folderAdView.setOnDismissListener(new FolderAdView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resume the slideshow with the image that is currently in view
                    ImageView shownImage;
                    // The image further left is taken as the one in view, and the other one slides
                    // in after 6 s.
                    if (firstImage.getX() > secondImage.getX()) {
                        shownImage = secondImage;
                    } else {
                        shownImage = firstImage;
                    }
                    ImageView hiddenImage = shownImage == firstImage ? secondImage : firstImage;
                    animateSwitch(shownImage, hiddenImage, 6000);
                }
            });
            // Both animations are cancelled while the folder is open. A cancelled
            // ViewPropertyAnimator skips its end action, so the onSlideEnd loop stops until
            // dismissal restarts it. The cancelled slide's ad is the one dismissal slides in.
            if (firstAnimator != null) {
                firstAnimator.cancel();
                firstAnimator = null;
                index--;
            }
            if (secondAnimator != null) {
                secondAnimator.cancel();
                secondAnimator = null;
            }
            folderAdView.show(activity, ads, closeListener);
            AdReporter.report("Ad_Moregame_View", params);
        } else if (ads.size() == 1) {
            AdItem item = ads.get(0);
            AdLinkOpener.open(activity, item.link);
            if (closeListener != null) {
                // The close callback is invoked with a null view, so it must not rely on its
                // argument.
                closeListener.onClick(null);
            }
            AdReporter.report("Ad_Moregame_Click", params);
        }
    }

    /**
     * Parks the second image one container width to the right, then starts the first switch with
     * no delay, because the wait already happened in postDelayed.
     */
    private void startSlideshow() {
        secondImage.setX(imageContainer.getWidth());
        animateSwitch(firstImage, secondImage, 0);
    }

    /**
     * Once the outgoing image has left, it is brought to the front and parked on the right. The
     * roles then swap, so it becomes the incoming image for the next switch 6 s later.
     */
    private void onSlideEnd(ImageView visibleImage, int width, ImageView invisibleImage) {
        imageContainer.bringChildToFront(visibleImage);
        visibleImage.setX(width);
        animateSwitch(invisibleImage, visibleImage, 6000);
    }

    /**
     * Returns without animating when the host activity is finishing or destroyed, and that ends
     * the loop. The url is chosen before index is incremented. With three ads and index 0 it picks
     * ad 1, then ad 2, then ad 0.
     */
    public final void animateSwitch(ImageView first, ImageView second, long delay) {
        Context context = getContext();
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            String url = adList.get((index + 1) % adList.size()).imageUrl;
            index++;
            // The width is captured once, so both the slide and the parking in onSlideEnd use the
            // same value.
            int width = imageContainer.getWidth();
            firstAnimator = first.animate().setStartDelay(delay).setDuration(250).setInterpolator(new AccelerateInterpolator())
                    .translationX(-width).withEndAction(() -> onSlideEnd(first, width, second));
            // Both animators share the same delay and 250 ms duration. The outgoing image moves to
            // -width while the incoming one returns to translation 0. The incoming image is loaded
            // only when its slide starts.
            secondAnimator = second.animate().setStartDelay(delay).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationX(0).withStartAction(() -> loadImage(url, second));
        }
    }

    /**
     * Loads only when the context is an Activity that is still alive. With any other context
     * nothing is loaded.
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
