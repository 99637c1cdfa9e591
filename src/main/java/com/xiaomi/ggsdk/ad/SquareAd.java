/*
 * Loads a square or square-group ad for a position and shows its image groups as a set of
 * clickable tiles. load first requires the global ad config to be loaded and enabled. A background
 * task then reads a cached JSON response with no freshness check, falling back to the network, and
 * accepts either of two ad types. On the main thread the ad becomes ready only if every image of
 * every group is already on disk; otherwise all URLs go to a downloader. show() builds one tile
 * per group inside a group view. Each tile click reports an event, notifies the listener and opens
 * the same link. hide() removes the view and reports dismissal.
 */
package com.xiaomi.ggsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import gg.sdk.core.ad.AdType;
import gg.sdk.core.ad.ConfigManager;
import gg.sdk.core.ad.SquareImageCallback;
import gg.sdk.core.ad.model.AdData;
import gg.sdk.core.track.AdReporter;
import gg.sdk.core.api.AdApi;
import gg.sdk.core.api.response.AdResponse;
import gg.sdk.core.download.ImageDownloader;
import gg.sdk.core.util.AdFileNames;
import gg.sdk.core.util.AdHttp;
import gg.sdk.core.util.AdLinkOpener;
import gg.sdk.core.util.AdLog;
import gg.sdk.core.util.AdParser;

import com.xiaomi.ggsdk.ad.ui.SquareAdView;
import com.xiaomi.ggsdk.ad.ui.SquareGroupAdView;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>SquareAd API</h1>
 *
 * <pre>
 * 示例：
 * public class SquareAdActivity extends Activity {
 *     private SquareAd squareAd;
 *
 *     public void loadSquareAd() {
 *     // 准备好 ViewGroup 排版
 *     ViewGroup container = findViewById(R.id.splash_container);
 *         squareAd = new SquareAd(this, container, SquareAd.Style.BORDER_COLOR_GRAY, squareAdListener);
 *         squareAd.load("1_2");
 *     }
 *
 *     public void loadSquareAdAndShow() {
 *         ViewGroup container = findViewById(R.id.splash_container);
 *         squareAd = new SquareAd(this, container, SquareAd.Style.BORDER_COLOR_GRAY, squareAdListener);
 *         squareAd.loadAndShow("1_2");
 *     }
 *
 *     private void showSplashAdVoluntarily() {
 *         if (squareAd.isReady()) {
 *             squareAd.show();
 *         }
 *     }
 *
 *     private AdListener squareAdListener = new AdListener() {
 *         @Override
 *         public void onAdLoaded() {
 *             // show ad immediately
 *             showSplashAdVoluntarily();
 *         }
 *
 *         @Override
 *         public void onAdPresent() {
 *             // ...
 *         }
 *
 *         @Override
 *         public void onAdDismiss() {
 *             // ...
 *         }
 *
 *         @Override
 *         public void onAdClick() {
 *             // ...
 *         }
 *
 *         @Override
 *         public void onAdLoadFailed(String errMsg) {
 *             // ...
 *         }
 *     };
 *
 *     @Override
 *     protected void onDestroy() {
 *         // ...
 *         super.onDestroy();
 *     }
 * }
 * </pre>
 */
@Keep
public class SquareAd {
    private static final String TAG = "ggsdk-squaregad";
    private WeakReference<Context> mWeakContext;
    private ViewGroup mContainer;
    /**
     * One of the Style constants, passed unchanged to each tile's setupAds.
     */
    private int mStyle;
    public AdListener mListener;
    public boolean mIsReady = false;
    public boolean mAutoShow = false;
    /**
     * Non-null while an ad view is shown; show() uses it to skip a second display, and hide()
     * clears it.
     */
    private View mAdView;
    private String mPositionId;
    private String mLink;
    /**
     * Mirrors the ad's image groups. For example, [[a, b], [c]] yields two tiles, the first built
     * from two files.
     */
    public List<List<String>> mFilePaths;
    private String mContentId;

    public SquareAd(Context context, ViewGroup container, int style, AdListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (container == null) {
            throw new IllegalArgumentException("container is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("adListener is null");
        }
        mWeakContext = new WeakReference<>(context);
        mContainer = container;
        mListener = listener;
        mStyle = style;
    }

    /**
     * A context that is not an Activity counts as alive while the weak reference still resolves.
     */
    private boolean isActivityAlive() {
        Context activity = mWeakContext.get();
        if (activity == null) {
            return false;
        }
        if (activity instanceof Activity) {
            return !((Activity) activity).isFinishing() && !((Activity) activity).isDestroyed();
        }
        return true;
    }

    public void load(String positionId) {
        if (TextUtils.isEmpty(positionId)) {
            throw new IllegalArgumentException("positionId is null");
        }
        mPositionId = positionId;
        // Loading before the global config exists is treated as misuse and throws, rather than
        // reporting a failure.
        if (ConfigManager.INSTANCE.config == null) {
            throw new IllegalStateException(
                    "square ad can not be shown before ad config is loaded!");
        }
        // A disabled config fails synchronously: no task runs and no request event is sent.
        if (!ConfigManager.INSTANCE.getConfig().enabled) {
            if (mListener != null) {
                mListener.onAdLoadFailed("ad is disable");
            }
            return;
        }

        SquareLoadTask task = new SquareLoadTask(this, positionId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class SquareLoadTask extends AsyncTask<Void, Void, Void> {
        public SquareAd owner;
        public String positionId;
        public boolean dataReady;
        public AdData adData;
        public String error;

        public SquareLoadTask(SquareAd ad, String posId) {
            adData = null;
            owner = ad;
            positionId = posId;
        }

        /**
         * Unlike the splash loader, the cache is read without any age check, keyed by the position
         * and the config's storageKey.
         */
        @Override
        public Void doInBackground(Void... params) {
            // 首先获取缓存数据
            String cachedJson =
                    AdReporter.readCache(positionId, ConfigManager.INSTANCE.getConfig()
                    .storageKey);
            if (TextUtils.isEmpty(cachedJson)) {
                // 没有缓存数据，后续从网络获取
            } else {
                // 将缓存的数据解析为AdData实例；
                try {
                    adData = AdParser.parse(new JSONObject(cachedJson));
                    // Both the single-square and square-group types are accepted as valid data.
                    if (adData.type == AdType.SQUARE.value
                            || adData.type == AdType.SQUARE_GROUP.value) {
                        dataReady = true;
                        AdLog.info(TAG, "Load square ad data from cache");
                    } else {
                        // 数据类型不匹配，后续从网络获取
                        error = "the data type is not square ad";
                    }
                } catch (JSONException e) {
                    // 解析异常，后续从网络获取
                    error = "Parse cached square ad json failed!";
                    AdLog.error(TAG, "Parse cached square ad json failed!", e);
                }
            }
            if (!dataReady) {
                // Reached when the cache is empty, unparsable or holds another ad type.
                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("position", positionId);
                AdResponse response = AdHttp.request(AdApi.DEFAULT_URL, requestParams);
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("placement_id", positionId);
                AdReporter.trackEvent("ad_request", eventParams);
                if (response.isSuccess()) {
                    // 获取到了数据，解析为AdData实例
                    JSONObject json = null;
                    if (response.data instanceof JSONObject) {
                        json = (JSONObject) response.data;
                        try {
                            adData = AdParser.parse(json);
                            // 数据类型匹配，更新缓存数据
                            if (adData.type == AdType.SQUARE.value
                                    || adData.type == AdType.SQUARE_GROUP.value) {
                                dataReady = true;
                                // The cache is updated only after the type check passes.
                                AdReporter.writeCache(positionId, adData.contentId,
                                        json.toString());
                            } else {
                                // 数据类型不匹配，更新错误信息
                                error = "the data type is not square ad";
                                AdLog.info(TAG, "the data type is not square ad");
                            }
                        } catch (JSONException e) {
                            // 解析异常，更新错误信息
                            error = "Parse response json failed!";
                            AdLog.error(TAG, "Parse response json failed!", e);
                        }
                    }
                } else {
                    // 更新错误信息
                    AdLog.info(TAG, "request square ad failed! code: " + response.code
                            + ", reason: " + response.message);
                    // A failed request replaces any error message left from the cache step.
                    error = response.message;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SquareAd ad = owner;
            // A finished or collected context drops the result silently.
            if (!ad.isActivityAlive()) {
                return;
            }
            if (!dataReady) {
                // Unlike SplashAd there is no latch, so each failed load reports its own failure.
                if (ad.mListener != null) {
                    ad.mListener.onAdLoadFailed(error);
                }
                return;
            }
            ad.mLink = adData.link;
            ad.mContentId = adData.contentId;
            AdLog.info(TAG, "start download square ad images");
            String path = AdReporter.getCacheDir(positionId, adData.contentId);
            // Copies each group and also flattens all groups. For example, [[u1, u2], [u3]] gives
            // urls [u1, u2, u3] for the downloader and separate group copies for the cache check.
            List<List<String>> imageUrls = adData.imageUrls;
            List<String> urls = new ArrayList<>();
            List<List<String>> urlGroups = new ArrayList<>();
            for (int i = 0; i < imageUrls.size(); i++) {
                List<String> groupUrls = new ArrayList<>(imageUrls.get(i));
                urls.addAll(groupUrls);
                urlGroups.add(groupUrls);
            }

            List<List<String>> pathGroups = new ArrayList<>();
            // Starts as true, so an ad with no image groups counts as cached and becomes ready
            // with zero tiles.
            boolean isCacheValid = true;
            for (List<String> groupUrls : urlGroups) {
                List<String> groupPaths = new ArrayList<>();
                for (String url : groupUrls) {
                    String filePath = path + "/" + AdFileNames.toFileName(url);
                    File file = new File(filePath);
                    // The first missing file stops both loops; the partly built pathGroups is then
                    // not used.
                    if (file.exists()) {
                        groupPaths.add(filePath);
                    } else {
                        isCacheValid = false;
                        break;
                    }
                }
                if (isCacheValid) {
                    pathGroups.add(groupPaths);
                } else {
                    break;
                }
            }
            if (isCacheValid) {
                AdLog.info(TAG, "Load square ad images from cache");
                // mFilePaths keeps the group structure that show() turns into one tile per group.
                ad.mFilePaths = pathGroups;
                ad.mIsReady = true;
                if (ad.mListener != null) {
                    ad.mListener.onAdLoaded();
                }
                // Auto-show runs right after onAdLoaded; a listener that already called show()
                // makes this call return early through the mAdView check.
                if (ad.mAutoShow) {
                    ad.show();
                }
            } else {
                // The downloader receives the flat URL list, and the callback gets this task and
                // the ad, giving it the group structure in adData.
                ImageDownloader downloader = new ImageDownloader(path, urls,
                        new SquareImageCallback(this, owner));
                downloader.start();
            }
        }
    }

    public boolean isReady() {
        return mIsReady;
    }

    /**
     * No placeholder and no timeout here. If load throws or fails synchronously, mAutoShow stays
     * set until hide() clears it.
     */
    public void loadAndShow(String positionId) {
        mAutoShow = true;
        load(positionId);
    }

    /**
     * Unlike SplashAd, there is no timeout state; readiness alone is the precondition.
     */
    public void show() {
        if (!mIsReady) {
            throw new IllegalStateException("Make sure ads is ready first!");
        }
        Context activity = mWeakContext.get();
        if (!isActivityAlive()) {
            return;
        }
        // This keeps holding until hide() sets mAdView back to null.
        if (mAdView != null) {
            // 避免重复展示
            return;
        }
        SquareGroupAdView adView = new SquareGroupAdView(activity);

        // The view is recorded before the tiles are built, so a re-entrant show() from a listener
        // returns early.
        mAdView = adView;
        mContainer.addView(adView);
        int style = mStyle;
        List<List<String>> filePaths = mFilePaths;
        // A single listener is shared by every tile, so every tile opens the same mLink.
        View.OnClickListener onClickListener = view -> {
            handleClick(activity, view);
        };
        Context context = adView.getContext();
        // One SquareAdView per file-path group, added in group order.
        for (List<String> path : filePaths) {
            SquareAdView itemAdView = new SquareAdView(context);
            adView.addView(itemAdView);
            itemAdView.setOnClickListener(onClickListener);
            itemAdView.setupAds(style, path);
        }
        if (mListener != null) {
            mListener.onAdPresent();
        }

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("placement_id", mPositionId);
        eventParams.put("content_id", mContentId);
        AdReporter.trackEvent("ad_show", eventParams);
    }

    /**
     * Reports the click and notifies the listener before opening the link, so both happen even if
     * opening fails to navigate.
     */
    public void handleClick(Context context, View view) {
        // 点击上报
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("placement_id", mPositionId);
        eventParams.put("content_id", mContentId);
        AdReporter.trackEvent("ad_click", eventParams);

        if (mListener != null) {
            mListener.onAdClick();
        }

        AdLinkOpener.open(context, mLink);
    }

    /**
     * Dismissal is reported only when the view was still attached to a parent. mIsReady is left
     * unchanged, so show() can later build a new view from the same files.
     */
    public void hide() {
        if (mAdView != null) {
            if (mAdView.getParent() != null) {
                mContainer.removeView(mAdView);
                if (mListener != null) {
                    mListener.onAdDismiss();
                }
            }
            mAdView = null;
        }
        // Clearing auto-show stops a later load on this instance from showing itself.
        if (mAutoShow) {
            mAutoShow = false;
        }
    }

    /**
     * Source retention means the annotation is absent from class files; the constants are plain
     * compile-time ints passed as the style argument.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
        int BORDER_COLOR_GRAY = 1;
        int BORDER_COLOR_PINK = 2;
        int BORDER_COLOR_YELLOW = 3;
        int BORDER_COLOR_BLUE = 4;
        int BORDER_COLOR_GREEN = 5;
    }
}
