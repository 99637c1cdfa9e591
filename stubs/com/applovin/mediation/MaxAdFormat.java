// Stand-in for AppLovin MAX (com.applovin.mediation.MaxAdFormat), which is not served: ad formats and the
// adaptive banner size (in dp).
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 50);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0);

    private final String label;
    private final int height;

    private MaxAdFormat(String label, int height) {
        this.label = label;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    /** Full screen width; a banner 50 dp high on phones, 90 dp on screens 728 dp wide or more. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        android.content.res.Configuration c = context.getResources().getConfiguration();
        int h = c.screenWidthDp >= 728 && this == BANNER ? 90 : height;
        return new AppLovinSdkUtils.Size(c.screenWidthDp, h);
    }
}
