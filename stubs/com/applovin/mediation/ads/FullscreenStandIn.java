// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads), which is not served: what the interstitial
// and the rewarded ad share. A load succeeds at once when online; a shown ad opens and closes at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

abstract class FullscreenStandIn<L extends MaxAdListener> {
    private final Activity activity;
    final StandInAd ad;
    private L listener;
    private boolean ready;

    FullscreenStandIn(String adUnitId, Activity activity) {
        this.activity = activity;
        this.ad = new StandInAd(adUnitId);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /**
     * A load here makes no request: online state is read at call time, and the posted run reports
     * loaded when online or NO_NETWORK when not, whereas an AppLovin ad is fetched from its
     * network.
     */
    public void loadAd() {
        final boolean online = StandInAd.isOnline(activity);
        ad.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    ready = true;
                    if (listener != null) listener.onAdLoaded(ad);
                } else if (listener != null) {
                    listener.onAdLoadFailed(ad.getAdUnitId(), StandInAd.error(StandInAd.NO_NETWORK, "No network"));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A shown ad here reports displayed, then onShown, then hidden in one posted run, whereas an
     * AppLovin fullscreen ad stays on screen until the user closes it.
     */
    public void showAd() {
        final boolean wasReady = ready;
        ready = false;
        ad.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!wasReady) {
                    listener.onAdDisplayFailed(ad, StandInAd.error(StandInAd.FULLSCREEN_AD_NOT_READY, "Ad not ready"));
                    return;
                }
                listener.onAdDisplayed(ad);
                onShown(listener);
                listener.onAdHidden(ad);
            }
        });
    }

    /** What happens between display and hide; nothing for an interstitial. */
    void onShown(L listener) {
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
