/*
 * Requests native ads through the Google Mobile Ads AdLoader for a fixed set of screen slots, plus
 * one general loader whose unit id the caller chooses. Each slot method reads its ad unit id from
 * a string resource and stores the loaded ad in the matching AppDataManager slot: reward, exit,
 * level, home, palette, gallery or shop. A static per-slot boolean is raised just before loadAd
 * and cleared in that request's loaded or failed callback, so repeat calls for the same slot
 * return early while a request is pending. loadNative instead hands its result to a
 * NativeAdListener and keeps no such flag. Every method asks for a single image with video
 * starting muted, counts clicks and impressions tagged with placementName, and skips loading when
 * AppDataManager.VipEnable is false.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.bralazo.color.AppDataManager;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.Analytics;
import app.util.AnalyticsLogger;
import app.util.LogUtil;

public class NativeAdLoader {
    /**
     * Guard for the home-slot load. Like each loadingPx flag it is static, so it is shared by
     * every caller and context, and it is true only from just before loadAd until that request's
     * loaded or failed callback clears it. Example: a second loadNativeP4 call while the first is
     * pending logs and returns; once onNativeAdLoaded runs, the next call starts a fresh request.
     */
    private static boolean loadingP4 = false;

    /**
     * Loads the p10 unit into the reward slot. It returns at once when a p10 load is already
     * running or when VipEnable is false, and both cases log the same message.
     */
    public static void loadNativeP10(Context context, String placementName) {
        // The check comes before any AdLoader is built, so a skipped call does no resource lookup
        // or builder work.
        if (loadingP10 || !AppDataManager.VipEnable) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        // The ad unit id comes from the native_ads_p10 string resource, so changing the unit means
        // editing resources rather than this code.
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ads_p10))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        LogUtil.info("lucknative", "native p10 Loaded  ");
                        // The loaded ad goes only to AppDataManager's reward slot, and the method
                        // itself returns nothing, so screens read the ad from there after this
                        // callback has run.
                        AppDataManager.getInstance().setRewardNativeAd(ad);
                        // This callback and onAdFailedToLoad are the only places that clear
                        // loadingP10, so later calls stay blocked until one of them runs.
                        loadingP10 = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // One click raises both the shared click counter and a native-click event
                        // tagged with the caller's placementName, which the anonymous listener
                        // captures from the method parameter.
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native p10 errorCode : " + loadAdError.getMessage());
                        // On failure nothing is stored and no retry is made here; clearing the
                        // flag lets the next call try again.
                        loadingP10 = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        // Impressions are counted the same way as clicks: a shared counter plus a
                        // placement-tagged native-show event.
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        // The context is joined by string concatenation, so the log shows its toString form.
        LogUtil.info("lucknative", "native p10 start load :" + context);
        // The flag is raised only after the loader is fully built and right before loadAd, so the
        // clear in either callback comes after it, and an exception while building leaves the flag
        // false.
        loadingP10 = true;
        // A fresh default AdRequest is built on each call, with no extras or targeting.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Declared after its method; as a static field, its position has no effect on use.
     */
    private static boolean loadingP10 = false;

    /**
     * Same flow as loadNativeP10, with its own loadingP12 guard and the native_ads_p12 unit, and
     * the loaded ad is stored in the exit slot.
     */
    public static void loadNativeP12(Context context, String placementName) {
        if (loadingP12 || !AppDataManager.VipEnable) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ads_p12))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        LogUtil.info("lucknative", "native p12 Loaded  ");
                        // Only the exit slot receives p12 ads.
                        AppDataManager.getInstance().setExitNativeAd(ad);
                        loadingP12 = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native p12 errorCode : " + loadAdError.getMessage());
                        loadingP12 = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        LogUtil.info("lucknative", "native p12 start load :" + context);
        loadingP12 = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static boolean loadingP12 = false;

    /**
     * Same flow for the level slot, using the native_ads_p2 unit and the loadingP2 guard. Each
     * slot has its own flag, so loads for different slots can run at the same time, while two
     * loads for the same slot cannot.
     */
    public static void loadNativeP2(Context context, String placementName) {
        if (loadingP2 || !AppDataManager.VipEnable) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ads_p2))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        LogUtil.info("lucknative", "native p2 Loaded  ");
                        AppDataManager.getInstance().setLevelNativeAd(ad);
                        loadingP2 = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native p2 errorCode : " + loadAdError.getMessage());
                        loadingP2 = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        LogUtil.info("lucknative", "native p2 start load :" + context);
        loadingP2 = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static boolean loadingP2 = false;

    /**
     * Same flow for the home slot with the native_ads_p4 unit; its guard, loadingP4, is declared
     * at the top of the class.
     */
    public static void loadNativeP4(Context context, String placementName) {
        if (loadingP4 || !AppDataManager.VipEnable) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ads_p4))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        LogUtil.info("lucknative", "native p4 Loaded  ");
                        AppDataManager.getInstance().setHomeNativeAd(ad);
                        loadingP4 = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native p4 errorCode : " + loadAdError.getMessage());
                        loadingP4 = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        LogUtil.info("lucknative", "native p4 start load :" + context);
        loadingP4 = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Same flow for the palette slot with the native_ads_p5 unit; the loadingP5 guard is declared
     * just below this method.
     */
    public static void loadNativeP5(Context context, String placementName) {
        if (loadingP5 || !AppDataManager.VipEnable) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ads_p5))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        LogUtil.info("lucknative", "native p5 Loaded  ");
                        AppDataManager.getInstance().setPaletteNativeAd(ad);
                        loadingP5 = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native p5 errorCode : " + loadAdError.getMessage());
                        loadingP5 = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        LogUtil.info("lucknative", "native p5 start load :" + context);
        loadingP5 = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static boolean loadingP5 = false;

    /**
     * Same flow for the gallery slot with the native_ads_p6 unit and the loadingP6 guard.
     */
    public static void loadNativeP6(Context context, String placementName) {
        if (loadingP6 || !AppDataManager.VipEnable) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ads_p6))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        LogUtil.info("lucknative", "native p6 Loaded  ");
                        AppDataManager.getInstance().setGalleryNativeAd(ad);
                        loadingP6 = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native p6 errorCode : " + loadAdError.getMessage());
                        loadingP6 = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        LogUtil.info("lucknative", "native p6 start load :" + context);
        loadingP6 = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static boolean loadingP6 = false;

    /**
     * Same flow for the shop slot with the native_ads_p8 unit and the loadingP8 guard.
     */
    public static void loadNativeP8(Context context, String placementName) {
        if (loadingP8 || !AppDataManager.VipEnable) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ads_p8))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        LogUtil.info("lucknative", "native p8 Loaded  ");
                        AppDataManager.getInstance().setShopNativeAd(ad);
                        loadingP8 = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native p8 errorCode : " + loadAdError.getMessage());
                        loadingP8 = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        LogUtil.info("lucknative", "native p8 start load :" + context);
        loadingP8 = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static boolean loadingP8 = false;

    /**
     * General loader: the caller supplies the unit id and receives the ad or a failure through the
     * listener, and clicks and impressions are counted as in the slot methods.
     */
    public static void loadNative(Context context, String nativeId, NativeAdListener listener, String placementName) {
        // This returns with no listener callback when context is null or VipEnable is false, and
        // also for a finishing or destroyed Activity. In those cases a caller waiting on
        // onAdFailed hears nothing.
        if (context == null || !AppDataManager.VipEnable) {
            return;
        }
        // Only Activity contexts get the lifecycle check; an application or service context goes
        // straight on to the load.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // The unit id is the caller's nativeId rather than a resource, and no loading flag guards
        // it, so two overlapping calls start two independent requests.
        AdLoader adLoader = new AdLoader.Builder(context, nativeId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        LogUtil.info("lucknative", " native Loaded  ");
                        // The ad goes to the caller's listener and is not stored in
                        // AppDataManager. The listener is used without a null check, so callers
                        // must pass one.
                        listener.onAdLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.info("lucknative", "native load failed  : " + loadAdError.getMessage());
                        // Only the message is logged; onAdFailed receives no error details.
                        listener.onAdFailed();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Analytics.countAdClick();
                        AnalyticsLogger.logAdNativeClick(placementName);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Analytics.countAdImpression();
                        AnalyticsLogger.logAdNativeShow(placementName);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build();
        LogUtil.info("lucknative", "native start load :" + context);
        // Unlike the slot loaders, nothing is flagged before loadAd.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
