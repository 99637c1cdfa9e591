/*
 * Common base for the app's screens: onCreate sets the content view from getLayoutId, or from
 * createContentView when that returns 0, optionally attaches a loading overlay, calls the
 * subclass's initViews and, for users who are neither VIP nor ad-free, fetches the interstitial
 * helper. The static isAppActive and backgroundTime are shared by all subclasses; onStop records
 * when the whole app leaves the foreground, and the next onResume of any screen shows an
 * interstitial if the app was away longer than AppDataManager.sessionLimitMs.
 */
package com.bralazo.color.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bralazo.color.AppDataManager;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.AnalyticsLogger;
import app.util.ToastUtils;

import ads.FullscreenAdListener;
import ads.InterstitialHelper;

import java.util.List;

import ui.LoadingHelper;

/**
 * Base activity.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so switching between screens of this app does not count as leaving it.
     */
    public static boolean isAppActive = false;
    /**
     * Zero means no background period is recorded, which covers a fresh start; onResume clears it
     * again after checking.
     */
    public static long backgroundTime = 0;

    /**
     * Null for VIP or ad-free users, so callers must check before showing.
     */
    public InterstitialHelper interstitialAd;

    private LoadingHelper loadingHelper;

    private InputMethodManager inputMethodManager;

    /**
     * Does nothing when no view has focus; the input service is looked up once and cached.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();//获取foucs控件
        if (this.inputMethodManager == null) {
            this.inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        if (view != null && this.inputMethodManager != null) {
            //如果View 是打开的则关闭
            this.inputMethodManager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected abstract int getLayoutId();

    protected View createContentView() {
        return null;
    }

    /**
     * loadingHelper is set only here. Subclasses returning false from shouldInitLoadingHelper must
     * not call showLoading or hideLoading.
     */
    protected void initLoadingHelper() {
        loadingHelper = LoadingHelper.with(BaseActivity.this);
        loadingHelper.apply();
    }

    protected boolean shouldInitLoadingHelper() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyboard();
    }

    protected void showLoading() {
        loadingHelper.setShowing(true).apply();
    }

    protected void hideLoading() {
        loadingHelper.setShowing(false).apply();
    }

    public void showToast(String errorMsg) {
        ToastUtils.showToast(this, errorMsg);
    }

    protected abstract void initViews();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A subclass returning 0 from getLayoutId must override createContentView, which returns
        // null here.
        if (layoutId == 0) {
            setContentView(createContentView());
        } else {
            setContentView(layoutId);
        }
        if (shouldInitLoadingHelper()) {
            initLoadingHelper();
        }
        // initViews runs after setContentView so findViewById in subclasses finds the layout, and
        // before the ad setup.
        initViews();

        //初始化广告
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            interstitialAd = InterstitialHelper.getInstance(this, getString(R.string.max_interstitial));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        inputMethodManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // 应用在表面程序在睡眠再次唤醒，则弹出广告
        if (!isAppActive) {
            isAppActive = true;

            Log.e("LUCKACTIVITY", "程序从后台唤醒");

            if (backgroundTime > 0) {
                // If the limit were 30000 ms, returning after 45000 ms sets needAd, while
                // returning after 10000 ms does not.
                boolean needAd = System.currentTimeMillis() - backgroundTime > AppDataManager.sessionLimitMs;

                Log.e("LUCKACTIVITY", "needAd : " + needAd);
                Log.e("LUCKACTIVITY", "System.currentTimeMillis() - backToSleepTime : " + (System.currentTimeMillis() - backgroundTime));

                if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && AppDataManager.AutoPlayEnable
                        && needAd) {

                    AnalyticsLogger.logAdInterstitialTrigger(this, "backgroundwake");

                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {

                            }
                        }, "backgroundwake");
                    }
                }
            }

            // Cleared whether or not an ad was shown, so one background period triggers at most
            // one check.
            backgroundTime = 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when moving to another screen of this app; only a stop that leaves no
        // foreground process for this package marks the app inactive and starts the background
        // timer.
        if (!isAppInForeground()) {
            isAppActive = false;

            Log.e("LUCKACTIVITY", "程序进入后台");

            backgroundTime = System.currentTimeMillis();
        }
    }

    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String currentPackageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        // A null process list counts as background.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(currentPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves like back, so subclass back handling applies to it
        // too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
