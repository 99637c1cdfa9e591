/*
 * Keeps one process-wide AppLovin MAX rewarded ad that loads when it is created and reloads after
 * each hide, display failure or failed load. show clears any earlier reward, stores the caller's
 * listener and placement, and shows the ad if it is ready. The MAX listener records the reward
 * when the user earns it. When the ad is hidden, it calls onAdDismissed and grantReward only if a
 * reward was recorded, and then calls onAdHidden. grantReward increments a stored reward count
 * held by AppDataManager and fires milestone analytics for particular counts.
 */
package ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.bralazo.color.AppDataManager;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.Analytics;
import app.util.AnalyticsLogger;
import app.util.LevelEvents;
import app.util.LogUtil;
import app.util.ToastUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedHelper {
    /**
     * Shared singleton; the first getInstance call fixes its activity and ad unit.
     */
    private static RewardedHelper instance;
    private Activity activity;
    private MaxRewardedAd rewardedAd;
    /**
     * Set by onUserRewarded and cleared by show. Whether it is non-null in onAdHidden alone
     * decides whether the listener hears onAdDismissed and whether grantReward runs.
     */
    private MaxReward reward;
    private int retryCount;
    private FullscreenAdListener listener;
    /**
     * Read by the analytics calls in onUserRewarded, onAdDisplayed and onAdClicked, so show must
     * set it before the ad is displayed.
     */
    private String placement;

    private RewardedHelper(Activity activity,String adUnitId) {
        this.activity = activity;
        rewardedAd = MaxRewardedAd.getInstance(adUnitId,activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The outer-class qualifier is needed because the callback parameter named reward
                // hides the field.
                RewardedHelper.this.reward = reward;
                Analytics.onRewardedEarned();
                AnalyticsLogger.logGameAdVideoEnd(placement);
                JSONObject params = new JSONObject();
                try {
                    params.put("ad_type", "reward");
                    params.put("action", "reward");
                } catch (JSONException e) {
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.debug("luck","reward adUnitId success");
                retryCount = 0;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                AnalyticsLogger.logGameAdVideoShow(placement);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Starts loading the next ad before the listener is notified.
                reload();
                // A user who closes the ad before earning the reward leaves reward null, so only
                // onAdHidden is called.
                if (listener != null && reward != null) {
                    listener.onAdDismissed();
                    grantReward();
                }
                if (listener != null) {
                    listener.onAdHidden();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked();
                }
                Analytics.onRewardedClicked();
                AnalyticsLogger.logGameAdVideoClick(placement);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.debug("luck","reward adUnitId : " + adUnitId);
                LogUtil.debug("luck","reward errorCode : " + error.getCode());
                retryCount++;

                // 重试间隔按 2 的幂次递增，最多 64 秒
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

                // Handler() uses the looper of the thread that delivers this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                }, delay);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure does not notify the listener or grant anything; it only
                // reloads and shows a toast.
                reload();
                JSONObject params = new JSONObject();
                try {
                    params.put("ad_type", "reward");
                    params.put("action", "displayFailed");
                } catch (JSONException e) {
                }

                ToastUtils.showToast(activity, activity.getString(R.string.NoAdsMsg));
            }
        });

        reload();
    }

    /**
     * Increments the stored count first and then reads it back, so the switch sees the count
     * including this reward. Only counts 1 to 8, 10, 15 and 20 have a case. Each case logs its
     * event only when isFirstDayRewarded returns true for that count, and then calls
     * setFirstDayRewarded with it. Counts 5, 10, 15 and 20 also notify LevelEvents. Any other
     * count, such as 9 or 21, does nothing beyond the increment.
     */
    private void grantReward() {
        AppDataManager.getInstance().incrementAdReward();
        int rewardCount = AppDataManager.getInstance().getAdRewardCount();
        switch (rewardCount) {
            case 1:
                if (AppDataManager.getInstance().isFirstDayRewarded(1)) {
                    AppDataManager.getInstance().setFirstDayRewarded(1);
                    AnalyticsLogger.logGame1rvEnd();
                }
                break;
            case 2:
                if (AppDataManager.getInstance().isFirstDayRewarded(2)) {
                    AppDataManager.getInstance().setFirstDayRewarded(2);
                    AnalyticsLogger.logGame2rvEnd();
                }
                break;
            case 3:
                if (AppDataManager.getInstance().isFirstDayRewarded(3)) {
                    AppDataManager.getInstance().setFirstDayRewarded(3);
                    AnalyticsLogger.logGame3rvEnd();
                }
                break;
            case 4:
                if (AppDataManager.getInstance().isFirstDayRewarded(4)) {
                    AppDataManager.getInstance().setFirstDayRewarded(4);
                    AnalyticsLogger.logGame4rvEnd();
                }
                break;
            case 5:
                if (AppDataManager.getInstance().isFirstDayRewarded(5)) {
                    AppDataManager.getInstance().setFirstDayRewarded(5);
                    LevelEvents.onRewardCount5();
                    AnalyticsLogger.logGame5rvEnd();
                }
                break;
            case 6:
                if (AppDataManager.getInstance().isFirstDayRewarded(6)) {
                    AppDataManager.getInstance().setFirstDayRewarded(6);
                    AnalyticsLogger.logGame6rvEnd();
                }
                break;
            case 7:
                if (AppDataManager.getInstance().isFirstDayRewarded(7)) {
                    AppDataManager.getInstance().setFirstDayRewarded(7);
                    AnalyticsLogger.logGame7rvEnd();
                }
                break;
            case 8:
                if (AppDataManager.getInstance().isFirstDayRewarded(8)) {
                    AppDataManager.getInstance().setFirstDayRewarded(8);
                    AnalyticsLogger.logGame8rvEnd();
                }
                break;
            // From here on the count is passed as rewardCount, which equals the case label, for
            // example 10.
            case 10:
                if (AppDataManager.getInstance().isFirstDayRewarded(rewardCount)) {
                    AppDataManager.getInstance().setFirstDayRewarded(rewardCount);
                    LevelEvents.onRewardCount10();
                    AnalyticsLogger.logGame10rvEnd();
                }
                break;
            case 15:
                if (AppDataManager.getInstance().isFirstDayRewarded(rewardCount)) {
                    AppDataManager.getInstance().setFirstDayRewarded(rewardCount);
                    LevelEvents.onRewardCount15();
                    AnalyticsLogger.logGame15rvEnd();
                }
                break;
            case 20:
                if (AppDataManager.getInstance().isFirstDayRewarded(rewardCount)) {
                    AppDataManager.getInstance().setFirstDayRewarded(rewardCount);
                    LevelEvents.onRewardCount20();
                    AnalyticsLogger.logGame20rvEnd();
                }
                break;
            default:
                break;
        }
    }

    public static RewardedHelper getInstance(Activity activity,String adUnitId) {
        // Later calls ignore their arguments and return the first helper.
        if (instance == null) {
            instance = new RewardedHelper(activity,adUnitId);
        }
        return instance;
    }

    private void reload() {
        rewardedAd.loadAd();
    }

    public boolean isReady() {
        return rewardedAd == null ? false : rewardedAd.isReady();
    }

    public boolean show(FullscreenAdListener listener, String placement) {
        // Returns false before the listener is stored, so an earlier listener and placement stay
        // in place when the activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            LogUtil.error("加载RewardHelper失败。");
            return false;
        }
        this.listener = listener;
        this.placement = placement;
        // Clears the reward left by an earlier show, so a viewing that earns nothing does not
        // trigger onAdDismissed or grantReward.
        reward = null;
        if (isReady()) {
            rewardedAd.showAd();
            return true;
        }
        return false;
    }
}
