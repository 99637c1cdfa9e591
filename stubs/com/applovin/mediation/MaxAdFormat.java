// Stand-in for AppLovin MAX (com.applovin.mediation.MaxAdFormat), which is not served: the banner format
// and its adaptive size (in dp).
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    /**
     * Only BANNER exists in this stub, unlike AppLovin's MaxAdFormat, which also defines LEADER,
     * MREC, INTERSTITIAL, REWARDED and other formats.
     */
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    private MaxAdFormat() {
    }

    /** Full screen width; a banner 50 dp high on phones, 90 dp on screens 728 dp wide or more. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        android.content.res.Configuration c = context.getResources().getConfiguration();
        return new AppLovinSdkUtils.Size(c.screenWidthDp, c.screenWidthDp >= 728 ? 90 : 50);
    }
}
