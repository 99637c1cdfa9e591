/*
 * Full-screen splash ad. The constructor sets the background, and showAd fades out a placeholder,
 * inserts the ad image behind the other children and adds a close button and a countdown badge. A
 * Timer runs CountDownTask once per second against the badge, with onSkip registered as the
 * badge's finish listener. Skip, close and ad taps all report to the SplashAd listener reached by
 * casting the stored SplashListener. The placeholder must be assigned and the listener set before
 * showAd runs.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import sdk.internal.core.ad.timer.CountDownTask;
import sdk.internal.core.stats.AdReporter;
import sdk.internal.core.util.AdLinkOpener;

import com.bumptech.glide.Glide;
import com.xiaomi.ggsdk.R;
import com.xiaomi.ggsdk.ad.SplashAd;

import java.util.HashMap;
import java.util.Timer;

public class SplashAdView extends RelativeLayout {
    /**
     * Empty interface; every handler casts it to SplashAd.AdViewListener.
     */
    public interface SplashListener {
    }

    /**
     * Not created here; it must be assigned before showAd, which animates it.
     */
    public ImageView placeholder;
    public ImageView adImage;
    public CountDownView countDownView;
    public ImageView closeButton;
    public SplashListener listener;
    /**
     * Cancelled when the user closes or taps the ad, so the countdown cannot dismiss it again.
     */
    private Timer timer;

    public SplashAdView(Context context) {
        this(context, null);
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context);
    }

    public void showAd(String imageUrl) {
        placeholder.animate().setDuration(250).alpha(0f).withEndAction(this::hidePlaceholder);
        adImage = new ImageView(getContext());
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 places the ad image beneath existing children such as the placeholder, which
        // fades out above it.
        addView(adImage, 0, params);
        adImage.setOnClickListener(this::onAdClick);
        Glide.with(getContext()).load(imageUrl).into(adImage);
        setupOverlay();
    }

    public final void setupOverlay() {
        Context context = getContext();
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.mi_gg_close);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_23_3);
        int touchSize = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_48);
        // Centers the icon inside the larger touch target. For example, with a 70px icon and a
        // 144px target the padding is 37px on each side; odd differences floor.
        int padding = (touchSize - buttonSize) / 2;
        closeButton.setPadding(padding, padding, padding, padding);
        LayoutParams closeParams = new LayoutParams(touchSize, touchSize);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_11_65);
        boolean isRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The margin goes on the top edge and on the right in RTL, or on the left otherwise.
        if (isRtl) {
            closeParams.setMargins(0, margin, margin, 0);
        } else {
            closeParams.setMargins(margin, margin, 0, 0);
        }
        addView(closeButton, closeParams);
        closeButton.setOnClickListener(this::onCloseClick);
        countDownView = new CountDownView(context);
        // The badge takes the icon size, not the touch size.
        LayoutParams countDownParams = new LayoutParams(buttonSize, buttonSize);
        // The end edge follows the layout direction, and the margin is placed on the same side.
        countDownParams.addRule(ALIGN_PARENT_END);
        int margin2 = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_24);
        boolean isRtl2 = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (isRtl2) {
            countDownParams.setMargins(margin2, margin2, 0, 0);
        } else {
            countDownParams.setMargins(0, margin2, margin2, 0);
        }
        addView(countDownView, countDownParams);
        // Start a five second countdown that ticks once per second
        CountDownView.CountDownListener countDownListener = this::onSkip;
        countDownView.seconds = 5;
        countDownView.countText.setText(String.valueOf(5));
        countDownView.listener = countDownListener;
        // The ring drains over 5000 ms while the timer ticks; the first tick runs at once.
        countDownView.progressBar.setProgressWithAnimation(0.0F, 5000);
        timer = new Timer("CountDownTimer");
        timer.scheduleAtFixedRate(new CountDownTask(countDownView, timer), 0L, 1000L);
    }

    public final void setupBackground(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.mi_gg_splash_bg));
    }

    private void hidePlaceholder() {
        placeholder.setVisibility(GONE);
    }

    /**
     * Only dismisses the ad; nothing is tracked as a click.
     */
    private void onSkip() {
        if (listener != null) {
            SplashAd.AdViewListener viewListener = (SplashAd.AdViewListener) listener;
            if (viewListener.splashAd.mListener != null) {
                viewListener.splashAd.mListener.onAdDismiss();
            }
        }
    }

    /**
     * The timer is cancelled first. The link launches only if the SplashAd reports its activity
     * alive, while ad_click is tracked either way. The listener then gets onAdClick followed by
     * onAdDismiss.
     */
    private void onAdClick(View view) {
        timer.cancel();
        if (listener != null) {
            SplashAd.AdViewListener viewListener = (SplashAd.AdViewListener) listener;
            Context context = viewListener.splashAd.mWeakContext.get();
            if (viewListener.splashAd.isActivityAlive()) {
                AdLinkOpener.launch(context, viewListener.splashAd.mLink);
            }
            String positionId = viewListener.splashAd.mPositionId;
            String id = viewListener.splashAd.mContentId;
            HashMap<String, String> trackParams = new HashMap<>();
            trackParams.put("placement_id", positionId);
            trackParams.put("content_id", id);
            AdReporter.track("ad_click", trackParams);
            if (viewListener.splashAd.mListener != null) {
                viewListener.splashAd.mListener.onAdClick();
                viewListener.splashAd.mListener.onAdDismiss();
            }
        }
    }

    /**
     * Same dismissal as onSkip, but the timer is cancelled first.
     */
    private void onCloseClick(View view) {
        timer.cancel();
        if (listener != null) {
            SplashAd.AdViewListener viewListener = (SplashAd.AdViewListener) listener;
            if (viewListener.splashAd.mListener != null) {
                viewListener.splashAd.mListener.onAdDismiss();
            }
        }
    }

    /**
     * Must be given a SplashAd.AdViewListener, because the click and skip handlers cast to it.
     */
    public void setListener(SplashListener listener) {
        this.listener = listener;
    }
}
