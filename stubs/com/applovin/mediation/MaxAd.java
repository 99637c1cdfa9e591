// Stand-in for AppLovin MAX (com.applovin.mediation.MaxAd), which is not served: the ad a callback reports.
package com.applovin.mediation;

/**
 * Only getAdUnitId here; AppLovin's MaxAd also reports format, network and revenue.
 */
public interface MaxAd {
    String getAdUnitId();
}
