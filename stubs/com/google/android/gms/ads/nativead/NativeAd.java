// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd), which is not served: a plain
// native ad with a headline and a call to action. Showing it records one impression; clicks are reported to
// the loader's AdListener.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private final String headline;
    private final String callToAction;
    private final AdListener adListener;
    private boolean impressionRecorded;

    public NativeAd(String headline, String callToAction, AdListener adListener) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public boolean recordImpression(Bundle clickData) {
        if (impressionRecorded) {
            return false;
        }
        impressionRecorded = true;
        if (adListener != null) adListener.onAdImpression();
        return true;
    }

    public void performClick(Bundle clickData) {
        if (adListener != null) adListener.onAdClicked();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
