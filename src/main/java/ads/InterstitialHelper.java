/*
 * Keeps one process-wide AppLovin MAX interstitial that loads when it is created and reloads after
 * each hide, display failure or failed load. getInstance builds it once. show stores the caller's
 * listener and placement, then shows the ad if one is ready. The MAX listener passes load, click,
 * hide and display-failure events on to that stored listener. Failed loads retry after growing
 * delays, and retryCount goes back to zero on the next successful load.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bralazo.color.AppDataManager;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.Analytics;
import app.util.LogUtil;
import app.util.ToastUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialHelper {
    /**
     * Shared singleton; the first getInstance call fixes its activity and ad unit for the life of
     * the process.
     */
    private static InterstitialHelper instance;
    private Activity activity;
    // 是否为首次加载
    private boolean firstLoad = true;
    private int retryCount;
    private FullscreenAdListener listener;
    private String placement;
    /**
     * Package-private, so other classes in package ads can reach the MAX object directly.
     */
    MaxInterstitialAd interstitialAd;

    private InterstitialHelper(Activity activity,String adUnitId) {
        this.activity = activity;
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.debug("luck","Interstitial onAdLoaded ");
                // Resetting the count here makes the backoff start again at 2 seconds after any
                // later failure.
                retryCount = 0;

                if (listener != null) {
                    listener.onAdLoaded();
                }

                if (firstLoad) {
                    firstLoad = false;
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtil.debug("luck","Interstitial onAdDisplayed");
                Analytics.onInterstitialDisplayed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.debug("luck","Interstitial onAdHidden");
                // Starts loading the next ad before the listener runs, so a fresh ad is requested
                // as soon as this one closes.
                reload();
                if (listener != null) {
                    listener.onAdHidden();
                }
                JSONObject params = new JSONObject();
                try {
                    params.put("ad_type", "interstitial");
                    params.put("action", "show");
                } catch (JSONException e) {
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Analytics.onInterstitialClicked();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryCount++;
                // 重试间隔按 2 的幂次递增，最多 64 秒
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // Handler() binds to the looper of the thread running this callback, and the
                // delayed task calls loadAd through reload.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                }, delay);

                if (firstLoad) {
                    firstLoad = false;
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                reload();
                // Uses the activity stored at construction both to look up the string and to show
                // the toast.
                ToastUtils.showToast(activity, activity.getString(R.string.NoAdsMsg));
                JSONObject params = new JSONObject();
                try {
                    params.put("ad_type", "interstitial");
                    params.put("action", "displayFailed");
                } catch (JSONException e) {
                }
                if (listener != null) {
                    listener.onAdDisplayFailed();
                }
            }
        });

        reload();
    }

    public static InterstitialHelper getInstance(Activity activity,String adUnitId) {
        // Later calls return the existing helper and ignore their arguments.
        if (instance == null) {
            instance = new InterstitialHelper(activity,adUnitId);
        }
        return instance;
    }

    private void reload() {
        interstitialAd.loadAd();
    }

    public boolean isReady() {
        return interstitialAd == null ? false : interstitialAd.isReady();
    }

    /**
     * The listener and placement are stored before any checks, so they replace the previous ones
     * even when false is returned. Returns false when the activity is null,
     * AppDataManager.VipPriceEnable is false, or no ad is ready. Returns true only when showAd was
     * called.
     */
    public boolean show(FullscreenAdListener listener, String placement) {
        this.listener = listener;
        this.placement = placement;
        if (activity == null || !AppDataManager.VipPriceEnable) {
            Log.e("luck","加载InterstitialHelper失败。");
            return false;
        }
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            return true;
        }
        return false;
    }
}
