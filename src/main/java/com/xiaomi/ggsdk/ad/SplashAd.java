/*
 * Loads one splash ad for a position on a background AsyncTask and then shows it as a full view
 * inside the caller's container. The task prefers a cached JSON response while the cache config is
 * enabled and fresh, and otherwise requests the ad from the network. On the main thread it then
 * checks whether the first image already exists on disk, or passes the work to an image
 * downloader. Results reach SplashAd through its public fields (mIsReady, mFilePath, mLink,
 * mContentId). loadAndShow builds a logo placeholder at once and arms a two-second timeout, after
 * which show() throws and auto-show is skipped.
 */
package com.xiaomi.ggsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import gg.sdk.core.ad.ConfigManager;
import gg.sdk.core.ad.AdType;
import gg.sdk.core.ad.SplashImageCallback;
import gg.sdk.core.ad.model.AdData;
import gg.sdk.core.ad.model.CacheConfig;
import gg.sdk.core.track.AdReporter;
import gg.sdk.core.api.AdApi;
import gg.sdk.core.api.response.AdResponse;
import gg.sdk.core.download.ImageDownloader;
import gg.sdk.core.util.AdFileNames;
import gg.sdk.core.util.AdHttp;
import gg.sdk.core.util.AdLog;
import gg.sdk.core.util.AdParser;

import com.xiaomi.ggsdk.R;
import com.xiaomi.ggsdk.ad.ui.SplashAdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <h1>SplashAd API</h1>
 * <p>
 * <p>示例：
 *
 * <pre>{@code
 * public class SplashAdActivity extends Activity {
 *     private SplashAd splashAd;
 *
 *     public void loadSplashAdVoluntarily() {
 *         ViewGroup container = findViewById(R.id.splash_container);
 *         splashAd = new SplashAd(this, container, splashAdListener);
 *         splashAd.load("1_1");
 *     }
 *
 *     public void loadSplashAdForOnceTime() {
 *         ViewGroup container = findViewById(R.id.splash_container);
 *         splashAd = new SplashAd(this, container, splashAdListener);
 *         splashAd.loadAndShow("1_1");
 *     }
 *
 *     private void showSplashAdVoluntarily() {
 *         if (splashAd.isReady()) {
 *             splashAd.show();
 *         }
 *     }
 *
 *     private AdListener splashAdListener = new AdListener() {
 *         @Override
 *         public void onAdLoaded() {
 *             // show ad immediately
 *             showSplashAdVoluntarily();
 *         }
 *
 *         @Override
 *         public void onAdPresent() {
 *             // SplashAd is presenting
 *         }
 *
 *         @Override
 *         public void onAdDismiss() {
 *             if (isThisSplashAdProgressDone) {
 *                 // redirect to home page ...
 *             }
 *         }
 *
 *         @Override
 *         public void onAdClick() {
 *             // redirect to home page ...
 *         }
 *
 *         @Override
 *         public void onAdLoadFailed(String errMsg) {
 *             // redirect to home page ...
 *         }
 *     };
 *
 *     @Override
 *     protected void onDestroy() {
 *         // ...
 *         super.onDestroy();
 *     }
 * }
 * }</pre>
 */
@Keep
public class SplashAd {
    private static final String TAG = "ggsdk-splashad";
    /**
     * 本地加载开屏等待时间(当前设置 2 秒)
     */
    private static final int SPLASH_WAIT_TIME = 2000;

    /**
     * Set to true only on the main thread once the ad data is parsed and its image file path is
     * known; both show() and the timeout read it.
     */
    public boolean mIsReady = false;
    public boolean mAutoShow = false;
    /**
     * Set when the loadAndShow timer fires before the ad is ready; after that show() throws and
     * onPostExecute no longer auto-shows.
     */
    public boolean mIsTimeOut;
    /**
     * The context is held weakly, so a finished Activity can still be collected; every use checks
     * get() through isActivityAlive and can see null.
     */
    public WeakReference<Context> mWeakContext;
    private ViewGroup mContainer;
    public AdListener mListener;
    public String mPositionId;
    public String mFilePath;
    public String mLink;
    public String mContentId;
    private SplashAdView mSplashAdView;
    /**
     * Latch that lets failures routed through onAdLoadFailed reach the listener only once, for
     * example a timeout followed by a late network error.
     */
    private boolean mIsFailed;

    public boolean isReady() {
        return mIsReady;
    }

    /**
     * constructor
     * @param context Context
     * @param container ViewGroup
     * @param listener AdListener
     */
    public SplashAd(Context context, ViewGroup container, AdListener listener) {
        // All three arguments are required; failing fast here keeps later code from having to
        // null-check the container.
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
    }

    /**
     * A plain non-Activity context counts as alive for as long as the weak reference still
     * resolves.
     */
    public final boolean isActivityAlive() {
        Context activity = mWeakContext.get();
        if (activity == null) {
            return false;
        }
        if (activity instanceof Activity) {
            return !((Activity) activity).isFinishing() && !((Activity) activity).isDestroyed();
        }
        return true;
    }

    /**
     * Public because the load task and the timeout both report failures through it; once mIsFailed
     * is set, any later message is dropped.
     */
    public final void onAdLoadFailed(String errMsg) {
        if ((mListener != null) && !mIsFailed) {
            mListener.onAdLoadFailed(errMsg);
            mIsFailed = true;
        }
    }

    /**
     * load splash ad data and cache ad image
     * @param positionId
     */
    public void load(String positionId) {
        // Both null and "" are rejected, because TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(positionId)) {
            throw new IllegalArgumentException("positionId is null");
        }
        mPositionId = positionId;
        // Each call starts a new task that strongly references this SplashAd until it finishes, so
        // repeated calls run loads in parallel.
        SplashLoadTask task = new SplashLoadTask(this, positionId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * this API will load splash ad data and show one ad automatically, after the ad show <br/>
     * you will get a onAdDismiss or onAdLoadFailed callback
     * @param positionId
     */
    public void loadAndShow(String positionId) {
        // onPostExecute reads this flag to decide whether to call show() by itself.
        mAutoShow = true;
        load(positionId);
        // Builds the view and logo immediately, so the container shows the placeholder while the
        // load runs.
        showDefault();
        // Runs on the container's handler. If the image is ready at 1500 ms, mIsReady is already
        // true and nothing happens. If it arrives at 2500 ms, failure and dismissal have already
        // been reported and the late result is not auto-shown.
        mContainer.postDelayed(() -> {
            if (mIsReady) {
                return;
            }
            mIsTimeOut = true;
            if (mListener != null) {
                onAdLoadFailed("time out");
                mListener.onAdDismiss();
            }
        }, SPLASH_WAIT_TIME);
    }

    /**
     * show splash ad
     */
    public void show() {
        // Calling show() before readiness, or after a timeout, is a programming error rather than
        // a silent no-op.
        if (!mIsReady || mIsTimeOut) {
            throw new IllegalStateException("Make sure ads is ready first!");
        }
        if (!isActivityAlive()) {
            return;
        }
        // After load() alone no view has been built yet, as loadAndShow() builds it at once.
        if (mSplashAdView == null) {
            showDefault();
        }
        // mFilePath is the local image path chosen by the load task or the download path.
        mSplashAdView.showAd(mFilePath);
        if (mListener != null) {
            mListener.onAdPresent();
        }
        // The show event carries the placement and the content id set by onPostExecute.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("placement_id", mPositionId);
        eventParams.put("content_id", mContentId);
        AdReporter.trackEvent("ad_show", eventParams);
    }

    public void hide() {
    }

    /**
     * Returns without building anything when the context is gone, so mSplashAdView can stay null.
     */
    private void showDefault() {
        Context activity = mWeakContext.get();
        if (!isActivityAlive()) {
            return;
        }
        mSplashAdView = new SplashAdView(activity);
        mSplashAdView.setListener(new SplashAdView.AdListener() {
        });
        mContainer.addView(mSplashAdView);
        // centered logo shown while the ad is loading
        mSplashAdView.logoView = new ImageView(mSplashAdView.getContext());
        mSplashAdView.logoView.setImageResource(R.drawable.mi_gg_splash_logo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSplashAdView.addView(mSplashAdView.logoView, params);
    }

    /**
     * The fields are public so that the image download callback, which receives this task, can
     * read adData and the position.
     */
    public static class SplashLoadTask extends AsyncTask<Void, Void, Void> {
        public SplashAd owner;
        public String positionId;
        public AdData adData;
        public boolean dataReady;
        public String error;

        public SplashLoadTask(SplashAd ad, String posId) {
            owner = ad;
            positionId = posId;
        }

        @Override
        public Void doInBackground(Void... params) {
            // 首先获取缓存数据
            CacheConfig config = ConfigManager.INSTANCE.getCacheConfig();
            // the cache is usable while it is enabled and not older than its lifetime in hours
            boolean cacheAvailable = config != null
                    && (System.currentTimeMillis() <=
                        ConfigManager.INSTANCE.getPreferences().getLong("ad_config_create_at", 0L)
                            + config.cacheHours * 1000L * 60 * 60) && config.enabled;
            // Example: with cacheHours = 24 and a creation time T, the cache is usable until T +
            // 86,400,000 ms. A missing creation time defaults to 0, which puts the window at the
            // epoch.
            if (cacheAvailable) {
                String cachedJson =
                        AdReporter.readCache(positionId, ConfigManager.INSTANCE.getCacheConfig()
                        .storageKey);
                if (TextUtils.isEmpty(cachedJson)) {
                    // 没有缓存数据，后续从网络获取
                } else {
                    // 将缓存的数据解析为AdData实例；
                    try {
                        // A parse failure or a non-splash type leaves dataReady false, so the code
                        // below falls through to the network.
                        adData = AdParser.parse(new JSONObject(cachedJson));
                        if (adData.type == AdType.SPLASH.value) {
                            dataReady = true;
                            AdLog.info(TAG, "Load splash ad data from cache");
                        } else {
                            // 数据类型不匹配，后续从网络获取
                            error = "the data type is not splash ad";
                        }
                    } catch (JSONException e) {
                        // 解析异常，后续从网络获取
                        error = "Parse cached splash ad failed!";
                        AdLog.error(TAG, "Parse cached splash ad failed!", e);
                    }
                }
            }
            // 缓存不可用，从网络获取
            if (!dataReady) {
                // Reached when the cache is disabled, stale, empty, unparsable or of the wrong
                // type; any error set from the cache step is overwritten on a network failure.
                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("position", positionId);
                AdResponse response = AdHttp.request(AdApi.DEFAULT_URL, requestParams);
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("placement_id", positionId);
                // The request event is reported whether or not the request succeeds.
                AdReporter.trackEvent("ad_request", eventParams);
                if (response.isSuccess()) {
                    // 获取到了数据，解析为AdData实例
                    JSONObject json = null;
                    // A successful response whose data is not a JSONObject leaves dataReady false
                    // and keeps whatever error was set before.
                    if (response.data instanceof JSONObject) {
                        json = (JSONObject) response.data;
                        try {
                            adData = AdParser.parse(json);
                            // 数据类型匹配，更新缓存数据
                            if (adData.type == AdType.SPLASH.value) {
                                dataReady = true;
                                // The cache is rewritten only for a response whose type matches a
                                // splash ad, so a mismatched ad never replaces a good entry.
                                AdReporter.writeCache(positionId, adData.contentId,
                                        json.toString());
                            } else {
                                // 数据类型不匹配，更新错误信息
                                error = "the data type is not splash ad";
                                AdLog.info(TAG, "the data type is not splash ad");
                            }
                        } catch (JSONException e) {
                            // 解析异常，更新错误信息
                            error = "Parse response json failed!";
                            AdLog.error(TAG, "Parse response json failed!", e);
                        }
                    }
                } else {
                    // 更新错误信息
                    AdLog.info(TAG, "request splash ad failed! code: " + response.code
                            + ", reason: " + response.message);
                    error = response.message;
                }
            }
            // The outcome travels to onPostExecute through dataReady, adData and error, not
            // through this return value.
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SplashAd ad = owner;
            // Runs on the main thread; if the context is finishing or gone, nothing is reported at
            // all.
            if (!ad.isActivityAlive()) {
                return;
            }
            if (!dataReady) {
                ad.onAdLoadFailed(error);
                return;
            }
            // mLink and mContentId are published before the image check, so the show event and the
            // download callback can use them.
            ad.mLink = adData.link;
            ad.mContentId = adData.contentId;
            AdLog.info(TAG, "start download splash ad images");
            // Images are stored per position and content id, so a new content id looks in a
            // different directory.
            String path = AdReporter.getCacheDir(positionId, adData.contentId);
            String url = null;
            String filePath = null;
            boolean isCacheValid = false;
            // Only the first URL of the first image group is used; the cache counts as valid if
            // that file merely exists.
            if (adData != null && adData.imageUrls.size() > 0
                    && adData.imageUrls.get(0).size() > 0) {
                url = adData.imageUrls.get(0).get(0);
                filePath = path + "/" + AdFileNames.toFileName(url);
                File file = new File(filePath);
                isCacheValid = file.exists();
            }
            if (isCacheValid) {
                AdLog.info(TAG, "Load splash ad image from cache");
                ad.mFilePath = filePath;
                // Readiness is set before onAdLoaded, so a listener that calls show() from that
                // callback passes the precondition.
                ad.mIsReady = true;
                if (ad.mListener != null) {
                    ad.mListener.onAdLoaded();
                }
                // Auto-show is skipped after a timeout because show() would throw.
                if (ad.mAutoShow && !ad.mIsTimeOut) {
                    ad.show();
                }
            } else {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(url);
                // The task and the ad are handed to SplashImageCallback, which gives it access to
                // adData and the ad's fields once the download completes.
                ImageDownloader downloader = new ImageDownloader(path, urls,
                        new SplashImageCallback(this, owner));
                downloader.start();
            }
        }
    }
}
