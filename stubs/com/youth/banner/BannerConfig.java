// Stand-in for the youth Banner library's BannerConfig (com.youth.banner, not served): the
// indicator style constant the app passes.
package com.youth.banner;

public class BannerConfig {
    /** No indicator drawn by the banner itself. */
    public static final int NOT_INDICATOR = 0;
}
