// Stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxAdView), which is not served: a banner that is a
// plain view. A load succeeds at once when online and shows a plain labelled strip.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final StandInAd ad;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.ad = new StandInAd(adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        // The stand-in's banner has one fixed look, so no parameter changes it.
    }

    public void loadAd() {
        final boolean online = StandInAd.isOnline(getContext());
        ad.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!online) {
                    listener.onAdLoadFailed(ad.getAdUnitId(), StandInAd.error(StandInAd.NO_NETWORK, "No network"));
                    return;
                }
                if (getChildCount() == 0) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad");
                    label.setTextColor(Color.DKGRAY);
                    label.setBackgroundColor(Color.LTGRAY);
                    label.setGravity(Gravity.CENTER);
                    label.setOnClickListener(v -> {
                        if (listener != null) listener.onAdClicked(ad);
                    });
                    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                listener.onAdLoaded(ad);
                listener.onAdDisplayed(ad);
            }
        });
    }

    public void stopAutoRefresh() {
        // The stand-in never refreshes on its own.
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
