/*
 * Shows an adaptive AppLovin MAX banner inside a FrameLayout supplied by the caller, and later
 * tears it down. loadBanner builds the ad view and attaches a listener. It then adds the view to
 * the container while the container is hidden and starts loading. The listener reveals the
 * container only after a successful load, and it passes load and click events to analytics.
 * destroy hides the most recent banner, stops its refresh and destroys it, so it has an effect
 * only after loadBanner has created a view.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import app.util.Analytics;
import app.util.AnalyticsLogger;
import app.util.LogUtil;

public class BannerHelper {

    /**
     * Holds only the view from the latest loadBanner call; a second call replaces it, so destroy
     * reaches only that latest view.
     */
    private MaxAdView bannerView;

    public void loadBanner(Activity activity, String adUnitId, final FrameLayout container) {
        // Returns before creating any view when the container or the activity is missing or the
        // activity is finishing, which leaves bannerView unchanged.
        if (container == null || activity == null || activity.isFinishing()) {
            LogUtil.error("加载Banner失败。");
            return;
        }
        bannerView = new MaxAdView(adUnitId, activity);
        bannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                LogUtil.debug("luck","banner onAdExpanded" + ad);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                LogUtil.debug("luck","banner onAdCollapsed" + ad);

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.debug("luck","banner adUnitId load success !");
                // Undoes the GONE set just before loadAd, so the container stays hidden whenever
                // loading fails.
                container.setVisibility(View.VISIBLE);
                Analytics.onBannerLoaded();
                AnalyticsLogger.logAdBannerShow("");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtil.debug("luck","banner onAdDisplayed" + ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.debug("luck","banner onAdHidden");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Analytics.onBannerClicked();
                AnalyticsLogger.logAdBannerClick("");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.debug("luck","banner onAdLoadFailed adUnitId:" + adUnitId);
                LogUtil.debug("luck","banner onAdLoadFailed:" + error.getMessage());
                LogUtil.debug("luck","banner onAdLoadFailed:" + error.getAdLoadFailureInfo());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                LogUtil.debug("luck","banner onAdDisplayFailed:" + error.getMessage());
            }
        });

        // The adaptive height comes in dp and is converted to pixels for the layout params, while
        // the width fills the container.
        int height = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        bannerView.setExtraParameter("adaptive_banner", "true");
        container.addView(bannerView);
        // The container stays hidden until onAdLoaded, so no empty slot shows while the request is
        // pending.
        container.setVisibility(View.GONE);
        bannerView.loadAd();
    }

    public void destroy() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
            bannerView.stopAutoRefresh();
            bannerView.destroy();
            LogUtil.debug("luck","destroy");
        }
    }
}
