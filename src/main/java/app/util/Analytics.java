/*
 * Writes ad and revenue events to logcat, with the event name as the tag and a Bundle's text as
 * the message.
 */
package app.util;

import android.os.Bundle;
import android.util.Log;

/**
 * Ad and revenue events, written to logcat the way AnalyticsLogger writes its events: the event
 * name is the log tag and the payload is the Bundle's string form. Native ad clicks and
 * impressions are counted over the process and the running total goes with each event.
 */
public class Analytics {
    /**
     * Counters live in memory only and start again from zero in every new process.
     */
    private static int adClickCount;
    private static int adImpressionCount;

    public static void countAdClick() {
        adClickCount++;
        Bundle bundle = new Bundle();
        // Each log line carries the running total, e.g. the third click since launch logs total=3.
        bundle.putInt("total", adClickCount);
        Log.d("ad_click", bundle.toString());
    }

    public static void countAdImpression() {
        adImpressionCount++;
        Bundle bundle = new Bundle();
        bundle.putInt("total", adImpressionCount);
        Log.d("ad_impression", bundle.toString());
    }

    public static void onBannerLoaded() {
        // Events without a payload log an empty message under their tag.
        Log.d("ad_banner_loaded", "");
    }

    public static void onBannerClicked() {
        Log.d("ad_banner_clicked", "");
    }

    public static void onInterstitialDisplayed() {
        Log.d("ad_interstitial_displayed", "");
    }

    public static void onInterstitialClicked() {
        Log.d("ad_interstitial_clicked", "");
    }

    public static void onRewardedClicked() {
        Log.d("ad_rewarded_clicked", "");
    }

    public static void onRewardedEarned() {
        Log.d("ad_rewarded_earned", "");
    }

    public static void onPurchase(String orderId, String currency, String productId, double price) {
        Log.d("purchase", revenue(orderId, currency, productId, price).toString());
    }

    public static void onSubscribe(String orderId, String currency, String productId, double price) {
        Log.d("subscribe", revenue(orderId, currency, productId, price).toString());
    }

    /**
     * Package-private so that LevelEvents logs revenue with the same four keys.
     */
    static Bundle revenue(String orderId, String currency, String productId, double price) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("currencyCode", currency);
        bundle.putString("productId", productId);
        bundle.putDouble("price", price);
        return bundle;
    }
}
