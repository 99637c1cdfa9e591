// Stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxRewardedAd), which is not served. A load succeeds at once when online; a shown ad opens, reports its reward and closes at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final Activity activity;
    private final StandInAd ad;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.activity = activity;
        this.ad = new StandInAd(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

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
                listener.onRewardedVideoStarted(ad);
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward() {
                    @Override
                    public String getLabel() {
                        return "";
                    }

                    @Override
                    public int getAmount() {
                        return 0;
                    }
                });
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
