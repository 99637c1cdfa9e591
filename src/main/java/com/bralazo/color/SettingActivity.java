/*
 * Hosts SettingsFragment inside the fl_setting container and, on each resume, clears the
 * reward-pending flag and may show the "quitshoppingmall" interstitial when the shop-closed flag
 * is set.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;

import app.art.SettingsFragment;

import com.bralazo.color.base.BaseActivity;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.AnalyticsLogger;

import ads.FullscreenAdListener;

public class SettingActivity extends BaseActivity {
    SettingsFragment settingsFragment;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        settingsFragment = new SettingsFragment();
        // An ordinary commit is used, so the fragment is attached asynchronously after initViews
        // returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_setting, settingsFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reward flag is cleared on every resume, apart from and before the interstitial
        // check.
        AppDataManager.getInstance().setRewardPending(false);
        // Same one-shot flag handling as the theme screen: both flags are cleared on read. Only a
        // shop-closed flag can show the "quitshoppingmall" interstitial, and never for VIP or
        // ad-free users.
        if (AppDataManager.getInstance().isShowInterstitial()) {
            AppDataManager.getInstance().setShowInterstitial(false);
            if (AppDataManager.getInstance().isShopClosed()) {
                AppDataManager.getInstance().setShopClosed(false);
                if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
                    return;
                }
                //开启插屏广告
                if (AppDataManager.getInstance().skipInterstitial(this)) return;
                // The trigger is logged before checking that an ad object exists, so it counts
                // even when none is shown.
                AnalyticsLogger.logAdInterstitialTrigger(this, "quitshoppingmall");
                if (interstitialAd != null) {
                    interstitialAd.show(new FullscreenAdListener() {
                        @Override
                        public void onAdHidden() {

                        }
                    }, "quitshoppingmall");
                }
            }
        }
    }
}
