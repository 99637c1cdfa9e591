// Stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxInterstitialAd), which is not served. A load
// succeeds at once when online; a shown ad opens and closes at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenStandIn<MaxAdListener> {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }
}
