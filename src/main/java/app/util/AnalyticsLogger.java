/*
 * Turns app events into logcat lines. Each static method packs its arguments into a fresh Bundle
 * under fixed keys, as strings except prices, which are stored as doubles. It then logs the
 * Bundle's string form with the event name as the tag, and events without arguments log an empty
 * message under their tag. The methods share no state and can be called in any order. Two of them
 * do extra work first: logGamePurchaseOk collapses product identifiers into category names, and
 * logAdInterstitialTrigger asks the interstitial helper whether an ad is ready and appends that as
 * a digit to the source.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import ads.InterstitialHelper;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

public class AnalyticsLogger {
    /**
     * The integer id is converted to text and stored under "type", so 3 becomes "3"; msg is stored
     * as given, including null.
     */
    public static void logEachConfig(int id, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(id));
        bundle.putString("msg", msg);
        Log.d("each_config", bundle.toString());
    }

    /**
     * Parameterless events pass an empty message, so the tag alone identifies the event in logcat.
     */
    public static void logGame3rdRetention() {
        Log.d("game_3rd_retention", "");
    }

    public static void logGameLevel(String picID, String size, double time, String rate, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("picid", picID);
        bundle.putString("size", size);
        // Seconds use Java's double-to-string form plus an "s" suffix, so 12.5 logs as "12.5s" and
        // 30 logs as "30.0s".
        bundle.putString("time", time + "s");
        bundle.putString("rate", rate);
        bundle.putString("msg", msg);
        Log.d("game_level", bundle.toString());
    }

    public static void logGame30thRetention() {
        Log.d("game_30th_retention", "");
    }

    /**
     * The description goes under the key "network", the same key logEnterPicNetworkStatus uses, so
     * only the tag tells app entry and picture entry apart.
     */
    public static void logEnterAppNetworkStatus(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("network", msg);
        Log.d("enterapp_network_status", bundle.toString());
    }


    /**
     * The numeric source is logged as text under "type", so a caller passing 2 produces "2".
     */
    public static void logAdInterstitial(int source) {
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(source));
        Log.d("ad_interstitial", bundle.toString());
    }

    public static void logEnterPicNetworkStatus(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("network", status);
        Log.d("enterpic_network_status", bundle.toString());
    }

    /**
     * The caller's origin goes under "source"; ItemClickHelper passes "outofstars" when it sends
     * the user to the shop.
     */
    public static void logGameShopEnter(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("source", from);
        Log.d("game_shop_enter", bundle.toString());
    }

    public static void logGameTaskEnter() {
        Log.d("game_task_enter", "");
    }


    public static void logGame15thRetention() {
        Log.d("game_15th_retention", "");
    }

    public static void logGameAutoplayClick(String statuts) {
        Bundle bundle = new Bundle();
        bundle.putString("event", statuts);
        Log.d("game_autoplay_click", bundle.toString());
    }

    public static void logGameBackClick(String event) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        Log.d("game_back_click", bundle.toString());
    }

    public static void logGameDailyEnter(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("source", from);
        Log.d("game_daily_enter", bundle.toString());
    }

    public static void logGameEnterLikes() {
        Log.d("game_enter_likes", "");
    }

    public static void logGamePicFinish(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("event", type);
        Log.d("game_pic_finish", bundle.toString());
    }

    /**
     * The raw long is logged through String.valueOf with no unit attached, unlike logGameLevel,
     * which appends "s".
     */
    public static void logGameStartFirst(long time) {
        Bundle bundle = new Bundle();
        bundle.putString("value", String.valueOf(time));
        Log.d("game_start_first", bundle.toString());
    }

    /**
     * Writes two lines: a trace under the "lucky" tag with the raw info, then the event itself.
     * ItemClickHelper passes "removeads" just before it starts that purchase.
     */
    public static void logGamePurchaseShow(String info) {
        Log.d("lucky", "onGameIapShow : " + info);
        Bundle bundle = new Bundle();
        bundle.putString("event", info);
        Log.d("game_purchase_show", bundle.toString());
    }

    /**
     * Same shape as logGameStartFirst: the long is logged unformatted under "value".
     */
    public static void logGameLevelFinishTime(long time) {
        Bundle bundle = new Bundle();
        bundle.putString("value", String.valueOf(time));
        Log.d("game_level_finisht_time", bundle.toString());
    }

    public static void logGameDailyPlay(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("source", from);
        Log.d("game_daily_play", bundle.toString());
    }

    public static void logGamePopClick(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        Log.d("game_pop_click", bundle.toString());
    }

    public static void logGamePopShow(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        Log.d("game_pop_show", bundle.toString());
    }

    /**
     * The first matching substring wins, so an id containing "removeads" becomes "removeads" even
     * if it also holds another marker. "unlock5pics" maps to "picpacks", "strar" maps to
     * "buystars", and any other id is logged unchanged. A null info throws NullPointerException at
     * the first contains call.
     */
    public static void logGamePurchaseOk(String info) {
        if (info.contains("removeads")) {
            info = "removeads";
        } else if (info.contains("unlock5pics")) {
            info = "picpacks";
        } else if (info.contains("strar")) {
            info = "buystars";
        }
        Bundle bundle = new Bundle();
        bundle.putString("event", info);
        Log.d("game_purchase_ok", bundle.toString());
    }

    public static void logGameShareClick(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        Log.d("game_share_click", bundle.toString());
    }

    public static void logGamePicStart(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("event", type);
        Log.d("game_pic_start", bundle.toString());
    }

    /**
     * Like logGamePurchaseShow, this logs a "lucky" trace before the event; the subscription info
     * is logged as received, without the mapping logGamePurchaseOk applies.
     */
    public static void logGameSubsOk(String info) {
        Log.d("lucky", "onGameSubscribe : " + info);
        Bundle bundle = new Bundle();
        bundle.putString("event", info);
        Log.d("game_subs_ok", bundle.toString());
    }

    public static void logGameTaskRewardGet(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        Log.d("game_task_reward_get", bundle.toString());
    }

    public static void logFirstLoadInterstitial() {
        Log.d("firt_load_interstitial", "");
    }

    /**
     * Readiness is checked at log time, so it reflects whether an interstitial was loaded at that
     * moment. For source "home", a ready ad logs "home_1", and an unready or missing helper logs
     * "home_0".
     */
    public static void logAdInterstitialTrigger(Activity activity, String source) {
        boolean isReady = false;
        // The helper is looked up by the interstitial ad-unit string resource; a null result
        // leaves isReady false instead of failing.
        InterstitialHelper interstitialAd = InterstitialHelper.getInstance(activity,activity.getString(R.string.max_interstitial));
        if (interstitialAd != null) isReady = interstitialAd.isReady();

        Bundle bundle = new Bundle();
        bundle.putString("source", source + "_" + (isReady ? 1 : 0));
        Log.d("ad_interstitial_triggar", bundle.toString());
    }


    /**
     * The numbered rv and pic events carry no payload; the count is part of the tag itself, so
     * each milestone has its own method.
     */
    public static void logGame10rvEnd() {
        Log.d("game_10rv_end", "");
    }

    public static void logAdNativeClick(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("event", info);
        Log.d("ad_native_click", bundle.toString());
    }

    public static void logGame15rvEnd() {
        Log.d("game_15rv_end", "");
    }

    public static void logAdNativeShow(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("event", info);
        Log.d("ad_native_show", bundle.toString());
    }

    public static void logGame1rvEnd() {
        Log.d("game_1rv_end", "");
    }

    public static void logGameChannelClick(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        Log.d("game_channel_click", bundle.toString());
    }

    public static void logGame20rvEnd() {
        Log.d("game_20rv_end", "");
    }

    public static void logGameStarGet1(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("event", type);
        Log.d("game_star_get1", bundle.toString());
    }

    public static void logGame2rvEnd() {
        Log.d("game_2rv_end", "");
    }

    public static void logGameStarGet5(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("event", type);
        Log.d("game_star_get5", bundle.toString());
    }

    public static void logGame3rvEnd() {
        Log.d("game_3rv_end", "");
    }

    /**
     * ItemClickHelper.onItemClickAtPosition passes the item's Uuid here after spending stars to
     * unlock it.
     */
    public static void logGameStarUnlock(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("event", type);
        Log.d("game_star_unlock", bundle.toString());
    }

    public static void logGame4rvEnd() {
        Log.d("game_4rv_end", "");
    }

    /**
     * The price is stored with putDouble, so it keeps its numeric type while the other three
     * fields are strings. A trace with only the product id is logged under "lucky" first.
     */
    public static void logPurchase(String id, String code, double price, String orderId) {
        Log.d("lucky", "onPurchase productId : " + id);
        Bundle bundle = new Bundle();
        bundle.putString("productId", id);
        bundle.putString("orderId", orderId);
        bundle.putDouble("price", price);
        bundle.putString("currencyCode", code);
        Log.d("game_purchase", bundle.toString());
    }

    public static void logGame5rvEnd() {
        Log.d("game_5rv_end", "");
    }

    /**
     * Same fields as logPurchase under a separate tag, so the caller decides which purchase counts
     * as the first.
     */
    public static void logPurchaseFirstly(String id, String code, double price, String orderId) {
        Log.d("lucky", "onPurchaseFirstly productId : " + id);
        Bundle bundle = new Bundle();
        bundle.putString("productId", id);
        bundle.putString("orderId", orderId);
        bundle.putDouble("price", price);
        bundle.putString("currencyCode", code);
        Log.d("game_purchase_1st", bundle.toString());
    }

    public static void logGame6rvEnd() {
        Log.d("game_6rv_end", "");
    }

    public static void logGameAdVideoClick(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("source", status);
        Log.d("game_ad_video_click", bundle.toString());
    }

    public static void logGame7rvEnd() {
        Log.d("game_7rv_end", "");
    }

    public static void logGameAdVideoEnd(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("source", status);
        Log.d("game_ad_video_end", bundle.toString());
    }

    public static void logGame8rvEnd() {
        Log.d("game_8rv_end", "");
    }

    /**
     * Logs at error priority with Log.e, unlike the other methods, so this event still appears
     * when logcat is filtered to errors.
     */
    public static void logGameAdVideoShow(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("source", status);
        Log.e("game_ad_video_show", bundle.toString());
    }

    public static void logAdBannerClick(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("event", info);
        Log.d("ad_banner_click", bundle.toString());
    }


    public static void logGame2ndRetention() {
        Log.d("game_2nd_retention", "");
    }

    public static void logAdBannerShow(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("event", info);
        Log.d("ad_banner_show", bundle.toString());
    }


    public static void logGame7thRetention() {
        Log.d("game_7th_retention", "");
    }

    public static void logGameGetPicgift() {
        Log.d("game_get_picgift", "");
    }

    public static void logGame10picStart() {
        Log.d("game_10pic_start", "");
    }

    public static void logGame10picEnd() {
        Log.d("game_10pic_end", "");
    }

    public static void logGame15picStart() {
        Log.d("game_15pic_start", "");
    }

    public static void logGame15picEnd() {
        Log.d("game_15pic_end", "");
    }

    public static void logGame1picStart() {
        Log.d("game_1pic_start", "");
    }

    public static void logGame1picEnd() {
        Log.d("game_1pic_end", "");
    }

    public static void logGame20picStart() {
        Log.d("game_20pic_start", "");
    }

    public static void logGame20picEnd() {
        Log.d("game_20pic_end", "");
    }

    public static void logGame2picStart() {
        Log.d("game_2pic_start", "");
    }

    public static void logGame2picEnd() {
        Log.d("game_2pic_end", "");
    }

    public static void logGame3picStart() {
        Log.d("game_3pic_start", "");
    }

    public static void logGame3picEnd() {
        Log.d("game_3pic_end", "");
    }

    public static void logGame4picStart() {
        Log.d("game_4pic_start", "");
    }

    public static void logGame4picEnd() {
        Log.d("game_4pic_end", "");
    }

    public static void logGame5picStart() {
        Log.d("game_5pic_start", "");
    }

    public static void logGame5picEnd() {
        Log.d("game_5pic_end", "");
    }

    public static void logGame6picStart() {
        Log.d("game_6pic_start", "");
    }

    public static void logGame6picEnd() {
        Log.d("game_6pic_end", "");
    }

    public static void logGame7picStart() {
        Log.d("game_7pic_start", "");
    }

    public static void logGame7picEnd() {
        Log.d("game_7pic_end", "");
    }

    public static void logGame8picStart() {
        Log.d("game_8pic_start", "");
    }

    public static void logGame8picEnd() {
        Log.d("game_8pic_end", "");
    }

    public static void logGame9picStart() {
        Log.d("game_9pic_start", "");
    }

    public static void logGame9picEnd() {
        Log.d("game_9pic_end", "");
    }

    /**
     * Carries two fields: the channel under "event" and the origin under "source".
     */
    public static void logGameThemeEnter(String channel, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("event", channel);
        bundle.putString("source", source);
        Log.d("game_theme_enter", bundle.toString());
    }


}
