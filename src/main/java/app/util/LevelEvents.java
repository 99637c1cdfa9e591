/*
 * Writes milestone and revenue events to logcat, with the event name as the tag and a Bundle's
 * text as the message. The fixed milestone methods all go through two private loggers, one for
 * levels and one for reward counts.
 */
package app.util;

import android.os.Bundle;
import android.util.Log;

/**
 * Milestone events (pictures finished, rewarded ads watched, days retained, purchases), written to
 * logcat the way AnalyticsLogger writes its events: the event name is the log tag and the payload
 * is the Bundle's string form.
 */
public class LevelEvents {
    private static void level(int level) {
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        // Every level milestone logs under one tag and differs only by the level number.
        Log.d("level_achieved", bundle.toString());
    }

    public static void logLevel5() {
        level(5);
    }

    public static void logLevel10() {
        level(10);
    }

    public static void logLevel15() {
        level(15);
    }

    public static void logLevel20() {
        level(20);
    }

    public static void logLevel25() {
        level(25);
    }

    public static void logLevel30() {
        level(30);
    }

    private static void rewardCount(int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        // Reward milestones share one tag, with the number of ads watched as count.
        Log.d("rewarded_ad_count", bundle.toString());
    }

    public static void onRewardCount5() {
        rewardCount(5);
    }

    public static void onRewardCount10() {
        rewardCount(10);
    }

    public static void onRewardCount15() {
        rewardCount(15);
    }

    public static void onRewardCount20() {
        rewardCount(20);
    }

    public static void onSecondDayRetention() {
        // Retention events carry no payload, only the tag.
        Log.d("retention_day2", "");
    }

    public static void onThirdDayRetention() {
        Log.d("retention_day3", "");
    }

    public static void onLaterDayRetention() {
        Log.d("retention_later", "");
    }

    public static void logIap(String productId, String currency, double price, String orderId) {
        // Reuses Analytics.revenue and passes the arguments in its order, so the keys match the
        // purchase events.
        Log.d("iap", Analytics.revenue(orderId, currency, productId, price).toString());
    }

    public static void logFirstIap(String productId, String currency, double price, String orderId) {
        Log.d("iap_first", Analytics.revenue(orderId, currency, productId, price).toString());
    }

    public static void logSubscribe(String productId, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("orderId", orderId);
        // Logs under the same tag as Analytics.onSubscribe but carries no price or currency.
        Log.d("subscribe", bundle.toString());
    }
}
