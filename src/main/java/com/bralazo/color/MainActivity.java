/*
 * Runs the app's main screen: a five-page ViewPager with a bottom tab bar, a floating
 * shopping-mall button, and the ad, billing, analytics and task work done when the screen opens
 * and resumes. initViews builds the views and pager, starts the idle timer, preloads ads, logs
 * launch and retention, queries a price and shows the first-open welcome dialog. Scroll updates
 * passed to updateScrollY, scrollBottomBarUp and scrollShoppingMall move the bar and button by
 * changing their margins, and a once-a-second timer slides the bar back after 3 s without
 * movement. Tab clicks and page changes keep tab icons, red dots (day stamps under dot2, dot3,
 * dot4) and interstitial triggers in step. onResume consumes one-shot flags held in AppDataManager
 * and SplashActivity statics, and page indices 0 to 4 are shared by setupViewPager, onClick, the
 * page listener and refreshFragments.
 */
package com.bralazo.color;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.art.DailyFragment;
import app.art.FavoriteFragment;
import app.art.FeaturedFragment;
import app.art.MineFragment;

import app.ads.NativeAdLoader;

import app.billing.BillingApi;

import dialog.ItemDialog;
import app.dialog.LoadingDialog;
import app.dialog.ProductDialog;
import app.dialog.WelcomeDialog;

import app.iap.IapListener;

import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.ConsentManager;
import app.util.DateUtils;
import app.util.DisplayUtil;
import app.util.LevelEvents;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.StarCounter;

import ads.FullscreenAdListener;
import ads.InterstitialHelper;
import ads.RewardedHelper;

import color.svg.SvgDownloadManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.TaskData;
import com.bralazo.color.fragment.MainFragment;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout libraryLayout;
    private FrameLayout artLayout;
    private FrameLayout dailyLayout;
    private FrameLayout featureLayout;

    private TextView libraryText;
    private TextView artText;
    private TextView dailyText;
    private TextView featureText;
    private TextView libraryImage;
    private TextView artImage;
    private TextView dailyImage;
    private TextView featureImage;

    private View bottomBar;
    private ImageView favHeart;
    LinearLayout shoppingMallLayout;
    private View featureDot;
    private View artDot;
    private View dailyDot;

    /**
     * Height in pixels (63 dp) by which scrollBottomBar may push the bar down; bottomMargin is
     * kept between -bottomBarHeight and 0.
     */
    private int bottomBarHeight;
    private ValueAnimator bottomBarAnimator;
    /**
     * The same kind of limit for the shopping-mall button's rightMargin: 80 dp converted to pixels
     * in bindViews.
     */
    private int shoppingMallMaxOffset;
    private ValueAnimator shoppingMallAnimator;
    /**
     * Last click times of the feature, daily and art tabs, read from the preference keys dot2,
     * dot3 and dot4; a tab's dot shows when its time is not on the current day.
     */
    private long featureDotTime;
    private long dailyDotTime;
    private long artDotTime;
    /**
     * Creation time of the activity; onResume passes it to checkSessionExpired, so a screen left
     * open past the day boundary is restarted from the splash.
     */
    private long startTime;
    private BillingApi billingManager;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private WelcomeDialog startupDialog;
    private ItemDialog itemDialog;
    LoadingDialog loadingDialog;
    private Dialog activeDialog;
    private RewardedHelper rewardAd;
    /**
     * Limits the last-picture dialog or launch subscription page in onResume to the first resume,
     * unless that resume is used up by a finished level.
     */
    private boolean firstResume = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Converted once here because scrollBottomBar and the idle task compare margins against it
        // on every scroll step.
        bottomBarHeight = DisplayUtil.dp2px(this, 63.0F);
        startTime = System.currentTimeMillis();
        bindViews();
        // Checks every second, for the life of the activity, whether scrolling has stopped for 3 s.
        idleTimer.schedule(idleCheckTask, 1000, 1000);
        // setupViewPager uses the viewPager found by bindViews, so bindViews has to run first.
        // idleCheckTask and pageChangeListener are field initializers, so they already exist at
        // this point even though they are declared further down.
        setupViewPager();
        setupExtras();

        // The interstitial helper is created only for users without VIP or remove-ads, and only
        // when VipPriceEnable is set; the rewarded helper below is created for every user.
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            if (AppDataManager.VipPriceEnable) {
                AnalyticsLogger.logFirstLoadInterstitial();
                InterstitialHelper.getInstance(this, getString(R.string.max_interstitial));
            }
        }
        rewardAd = RewardedHelper.getInstance(this, getString(R.string.max_reward));
        // Native ad slots are preloaded under these placement names only for users without VIP or
        // remove-ads; the "loadpic" slot also needs vibrationEnabled.
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            NativeAdLoader.loadNativeP2(this, "librarynews");
            NativeAdLoader.loadNativeP4(this, "collecnews");
            NativeAdLoader.loadNativeP5(this, "likesnews");
            NativeAdLoader.loadNativeP6(this, "daily");
            if (AppDataManager.vibrationEnabled) {
                NativeAdLoader.loadNativeP8(this, "loadpic");
            }
            NativeAdLoader.loadNativeP10(this, "likescontentnews");
            NativeAdLoader.loadNativeP12(this, "collecnews");
        }
        // Runs on each creation of the activity; checkLaunchAndDays itself limits how often each
        // event is sent.
        checkLaunchAndDays();
        billingManager = AppDataManager.getInstance().getBillingManager();
        // A null billing manager skips the price query, and the static VipPriceText is not set here.
        if (billingManager != null) {
            fetchProductPrice();
        }
        // On the first app open a welcome dialog is shown; dismissing it in any way grants 20
        // stars and asks the library and daily pages to redraw their star counts.
        if (SplashActivity.firstOpenApp) {
            startupDialog = new WelcomeDialog(this, R.style.NoTitleDialogStyle);
            startupDialog.setOnDismissListener(d -> {
                StarCounter.addStars(20);
                refreshFragments();
            });
            startupDialog.show();
        }

        ConsentManager consentManager = new ConsentManager(this);
        // The consent check is started with an empty callback, so nothing here waits on its
        // result.
        consentManager.checkConsentEnv(() -> {});
    }

    /**
     * Reports launch-to-main time and day-N retention. Example: splash started at 10 000 ms and
     * this runs at 12 500 ms, so launchMainTime is 2 500 ms.
     */
    private void checkLaunchAndDays() {
        if (SplashActivity.startTime > 0) {
            JSONObject json = new JSONObject();
            long launchMainTime = System.currentTimeMillis() - SplashActivity.startTime;
            try {
                json.put("launch_main_time", launchMainTime);
                json.put("class", "MainActivity");
                json.put("method", "MainActivity$init");
            } catch (Exception ignored) {
            }
            // Reset to 0 so the launch time is measured once per splash start; a recreated
            // activity skips this block.
            SplashActivity.startTime = 0L;
            if (SplashActivity.firstOpenApp) {
                AnalyticsLogger.logGameStartFirst(launchMainTime);
            }
        }
        // daysBetween counts from the first open to now. Days 1, 2, 6, 14 and 29 map to the 2nd,
        // 3rd, 7th, 15th and 30th day events; each is sent only when isRemainDay(n) returns true,
        // and setRemainDay(n) is recorded before the events.
        long firstOpenTime = AppDataManager.getInstance().getFirstOpenTime();
        int daysSinceFirstOpen = AppUtils.daysBetween(new Date(firstOpenTime), new Date(System.currentTimeMillis()));
        if (daysSinceFirstOpen == 1) {
            if (AppDataManager.getInstance().isRemainDay(1)) {
                AppDataManager.getInstance().setRemainDay(1);
                LevelEvents.onSecondDayRetention();
                AnalyticsLogger.logGame2ndRetention();
            }
        } else if (daysSinceFirstOpen == 2) {
            if (AppDataManager.getInstance().isRemainDay(2)) {
                AppDataManager.getInstance().setRemainDay(2);
                LevelEvents.onThirdDayRetention();
                AnalyticsLogger.logGame3rdRetention();
            }
        } else if (daysSinceFirstOpen == 6) {
            if (AppDataManager.getInstance().isRemainDay(6)) {
                AppDataManager.getInstance().setRemainDay(6);
                LevelEvents.onLaterDayRetention();
                AnalyticsLogger.logGame7thRetention();
            }
        } else if (daysSinceFirstOpen == 14) {
            if (AppDataManager.getInstance().isRemainDay(14)) {
                AppDataManager.getInstance().setRemainDay(14);
                LevelEvents.onLaterDayRetention();
                AnalyticsLogger.logGame15thRetention();
            }
        } else if (daysSinceFirstOpen == 29) {
            if (AppDataManager.getInstance().isRemainDay(29)) {
                AppDataManager.getInstance().setRemainDay(29);
                LevelEvents.onLaterDayRetention();
                AnalyticsLogger.logGame30thRetention();
            }
        } else {
            // On any other day count the day is recorded with setRemainDay and no retention event
            // is sent.
            AppDataManager.getInstance().setRemainDay(daysSinceFirstOpen);
        }
    }

    /**
     * When the given time and now fall on different days, the app is restarted through
     * SplashActivity and this activity finishes; the caller keeps running after finish() returns.
     */
    private void checkSessionExpired(long time) {
        if (!DateUtils.isSameDay(time, System.currentTimeMillis())) {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void fetchProductPrice() {
        // The query is started from a background thread. The callback writes the static
        // AppDataManager.VipPriceText.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<String> skuList = new ArrayList<>();
                // Only this one product id is queried, and the result is used only for the shared
                // price label.
                skuList.add("unlock5pics_0914");
                billingManager.queryInAppDetails(skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                        // Only the first SkuDetails entry is used. An empty or null list leaves
                        // VipPriceText as it was.
                        if (list != null && list.size() > 0) {
                            SkuDetails productDetail = list.get(0);
                            Log.d("lucky", "productDetail.getPrice() : " + productDetail.getPrice());
                            // An empty price does not overwrite VipPriceText, so the earlier price
                            // label stays.
                            if (!TextUtils.isEmpty(productDetail.getPrice())) {
                                AppDataManager.VipPriceText = productDetail.getPrice();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Finds the tab, bar and dot views and sends their clicks to onClick, except the shopping-mall
     * button. The library tab starts with its image shown and its text hidden, matching page 0,
     * which setupViewPager selects.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        libraryLayout = findViewById(R.id.library_layout);
        artLayout = findViewById(R.id.art_layout);
        dailyLayout = findViewById(R.id.daily_layout);
        featureLayout = findViewById(R.id.feature_layout);

        libraryLayout.setOnClickListener(this);
        artLayout.setOnClickListener(this);
        dailyLayout.setOnClickListener(this);
        featureLayout.setOnClickListener(this);

        libraryText = findViewById(R.id.lib_text);
        artText = findViewById(R.id.art_text);
        dailyText = findViewById(R.id.daily_text);
        featureText = findViewById(R.id.feature_text);
        libraryImage = findViewById(R.id.lib_image);
        artImage = findViewById(R.id.art_image);
        dailyImage = findViewById(R.id.daily_image);
        featureImage = findViewById(R.id.feature_image);
        bottomBar = findViewById(R.id.bottom);
        libraryImage.setVisibility(View.VISIBLE);
        libraryText.setVisibility(View.GONE);

        favHeart = findViewById(R.id.fav_heart);
        favHeart.setOnClickListener(this);
        AppUtils.loadImage(this, "file:///android_asset/webp/fav_heart.webp", favHeart);
        shoppingMallMaxOffset = DisplayUtil.dp2px(this, 80.0F);
        shoppingMallLayout = findViewById(R.id.ll_shopping_mall);
        // Uses a method reference instead of onClick, so the shop opens with no tab change or ad
        // check.
        shoppingMallLayout.setOnClickListener(this::openShoppingMall);

        featureDot = findViewById(R.id.dot_2);
        dailyDot = findViewById(R.id.dot_3);
        artDot = findViewById(R.id.dot_4);
        // The click handlers write the same keys, so the pairs are dot2/featureDot/feature tab,
        // dot3/dailyDot/daily tab and dot4/artDot/art tab.
        featureDotTime = (long) PrefsUtil.get(this, "dot2", 0L);
        dailyDotTime = (long) PrefsUtil.get(this, "dot3", 0L);
        artDotTime = (long) PrefsUtil.get(this, "dot4", 0L);

        // A stored time of 0L, meaning the tab was never opened, is not on today's date, so its
        // dot shows. A click on the tab stores the current time and hides the dot until a later
        // day.
        long now = System.currentTimeMillis();
        if (!DateUtils.isSameDay(featureDotTime, now)) {
            featureDot.setVisibility(View.VISIBLE);
        }
        if (!DateUtils.isSameDay(dailyDotTime, now)) {
            dailyDot.setVisibility(View.VISIBLE);
        }
        if (!DateUtils.isSameDay(artDotTime, now)) {
            artDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds all five fragments at the start. The indices are 0 MainFragment (library tab), 1
     * featured, 2 favorites (heart), 3 daily and 4 mine (art tab), and onClick, pageChangeListener
     * and refreshFragments rely on that order.
     */
    private void setupViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new FeaturedFragment());
        fragments.add(new FavoriteFragment());
        fragments.add(new DailyFragment());
        fragments.add(new MineFragment());
        // The limit equals the page count, so no page is destroyed when the user swipes away and
        // the instances in fragments stay the ones on screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            // Returns the instance built earlier instead of creating a new one, so the casts in
            // refreshFragments reach the same objects the pager shows.
            @Override public Fragment getItem(int i) {
                return fragments.get(i);
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
    }

    /**
     * Logs a shop entry with the source "onsale" and opens ShoppingMallActivity.
     */
    private void openShoppingMall(View v) {
        AnalyticsLogger.logGameShopEnter("onsale");
        Intent intent = new Intent(this, ShoppingMallActivity.class);
        startActivity(intent);
    }

    private void onResumeRefresh() {
    }

    /**
     * Scans the task list and stops at the first task that is waiting to be claimed.
     */
    private void updateArtDot() {
        boolean isNeedClaim = false;
        List<TaskData> taskInfos = AppDataManager.getInstance().getTasks();
        for (TaskData taskData : taskInfos) {
            if (taskData.isWaitingForClaimed()) {
                isNeedClaim = true;
                break;
            }
        }
        Log.d("lucky", "main activity updateHintDot isNeedClaim : " + isNeedClaim);
        // artDot shows while any task is waiting to be claimed, and is hidden once none are.
        if (isNeedClaim) {
            artDot.setVisibility(View.VISIBLE);
        } else {
            artDot.setVisibility(View.GONE);
        }
    }

    /**
     * Copies counters from AppDataManager into each task's currentProgress, capped at that task's
     * target, then saves the whole list as JSON. Example: with 73 completed pictures, task 3 gets
     * 50 and task 4 gets 73. Task ids outside 1 to 14 are left as they are, and any exception is
     * logged and skips the save.
     */
    private void updateTaskProgress() {
        List<TaskData> taskInfos = AppDataManager.getInstance().getTasks();
        try {
            int completedCount = AppDataManager.getInstance().getCompletePicCount();
            int openDays = (int) AppDataManager.getInstance().getOpenAppDays();
            int sharedCount = AppDataManager.getInstance().getFbShareCount();
            int hintUsed = AppDataManager.getInstance().getColorHintCount();
            int oilUsed = AppDataManager.getInstance().getColorOilCount();
            for (TaskData taskData : taskInfos) {
                switch (taskData.taskId) {
                    case 1:
                        if (completedCount <= 1) {
                            taskData.currentProgress = completedCount;
                        } else {
                            taskData.currentProgress = 1;
                        }
                        break;
                    case 2:
                        // Tasks 2 and 5 are not capped: when the counter is above 5 or 7, the old
                        // progress stays instead of being set to the limit.
                        int enterPicDaily = AppDataManager.getInstance().getEnterPicDaily();
                        if (enterPicDaily <= 5) {
                            taskData.currentProgress = enterPicDaily;
                        }
                        break;
                    case 3:
                        if (completedCount <= 50) {
                            taskData.currentProgress = completedCount;
                        } else {
                            taskData.currentProgress = 50;
                        }
                        break;
                    case 4:
                        if (completedCount <= 100) {
                            taskData.currentProgress = completedCount;
                        } else {
                            taskData.currentProgress = 100;
                        }
                        break;
                    case 5:
                        int serialOpenDays = AppDataManager.getInstance().getSerialDayCount();
                        if (serialOpenDays <= 7) {
                            taskData.currentProgress = serialOpenDays;
                        }
                        break;
                    case 6:
                        if (openDays <= 15) {
                            taskData.currentProgress = openDays;
                        } else {
                            taskData.currentProgress = 15;
                        }
                        break;
                    case 7:
                        if (openDays <= 30) {
                            taskData.currentProgress = openDays;
                        } else {
                            taskData.currentProgress = 30;
                        }
                        break;
                    case 8:
                        if (sharedCount <= 1) {
                            taskData.currentProgress = sharedCount;
                        } else {
                            taskData.currentProgress = 1;
                        }
                        break;
                    case 9:
                        if (sharedCount <= 10) {
                            taskData.currentProgress = sharedCount;
                        } else {
                            taskData.currentProgress = 10;
                        }
                        break;
                    case 10:
                        if (sharedCount <= 30) {
                            taskData.currentProgress = sharedCount;
                        } else {
                            taskData.currentProgress = 30;
                        }
                        break;
                    case 11:
                        if (hintUsed <= 10) {
                            taskData.currentProgress = hintUsed;
                        } else {
                            taskData.currentProgress = 10;
                        }
                        break;
                    case 12:
                        if (hintUsed <= 50) {
                            taskData.currentProgress = hintUsed;
                        } else {
                            taskData.currentProgress = 50;
                        }
                        break;
                    case 13:
                        if (oilUsed <= 10) {
                            taskData.currentProgress = oilUsed;
                        } else {
                            taskData.currentProgress = 10;
                        }
                        break;
                    case 14:
                        if (oilUsed <= 50) {
                            taskData.currentProgress = oilUsed;
                        } else {
                            taskData.currentProgress = 50;
                        }
                        break;
                }
            }
            // Saved once after the loop, so one write covers every task changed above.
            Gson gson = new Gson();
            String taskInfoStr = gson.toJson(taskInfos);
            AppDataManager.getInstance().saveTaskInfo(taskInfoStr);
        } catch (Exception e) {
            Log.d("lucky", "set app task :" + e.getMessage());
        }
    }

    /**
     * VIP users are never sent to the subscription page.
     */
    public void openSubscriptionIfNeeded() {
        if (!AppDataManager.getInstance().isVip()) {
            Intent intent = new Intent(this, SubActivity.class);
            startActivity(intent);

            LogUtil.info("rx", "jumpToSubPage");
        }
    }

    public void hideArtDot() {
        artDot.setVisibility(View.GONE);
    }

    /**
     * Buys the remove-ads product. A purchase of that id, compared ignoring case, shows a toast
     * and sets the remove-ads flag, while failure and cancel do nothing. The purchase starts only
     * when billingManager is ready.
     */
    public void purchaseRemoveAds() {
        billingManager.setOnIapListener(new IapListener() {
            @Override
            public void onPurchased(String productId, double price, String currency, String purchaseToken) {
                if ("removeads_0914".equalsIgnoreCase(productId)) {
                    showToast(getString(R.string.purchase_success));
                    AppDataManager.getInstance().setRemoveAds(true);
                }
            }
            @Override
            public void onFailed() { }
            @Override
            public void onCancel() { }
        });
        if (billingManager == null || !billingManager.isReady()) {
            return;
        }
        billingManager.buyInApp(this, "removeads_0914");
    }

    /**
     * Slides the bar back to bottomMargin 0 over 200 ms. A running animation is cancelled first so
     * two animators never write the margin at once; the layout params are fetched again on every
     * frame.
     */
    public void animateBottomBar() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        int from = params.bottomMargin;
        if (bottomBarAnimator != null && bottomBarAnimator.isRunning()) {
            bottomBarAnimator.cancel();
        }
        bottomBarAnimator = ValueAnimator.ofInt(from, 0);
        bottomBarAnimator.setDuration(200);
        bottomBarAnimator.setRepeatCount(0);
        bottomBarAnimator.setInterpolator(new AccelerateInterpolator());
        bottomBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
                params.bottomMargin = value;
                bottomBar.setLayoutParams(params);
            }
        });
        bottomBarAnimator.start();
    }

    /**
     * Same pattern for the shopping-mall button's rightMargin, except that the params object
     * fetched at the start is the one changed on every frame.
     */
    public void animateShoppingMall() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shoppingMallLayout.getLayoutParams();
        int from = params.rightMargin;
        if (shoppingMallAnimator != null && shoppingMallAnimator.isRunning()) {
            shoppingMallAnimator.cancel();
        }
        shoppingMallAnimator = ValueAnimator.ofInt(from, 0);
        shoppingMallAnimator.setDuration(200);
        shoppingMallAnimator.setRepeatCount(0);
        shoppingMallAnimator.setInterpolator(new AccelerateInterpolator());
        shoppingMallAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                params.rightMargin = value;
                shoppingMallLayout.setLayoutParams(params);
            }
        });
        shoppingMallAnimator.start();
    }

    /**
     * Puts every tab in its text state; onPageSelected then switches the selected tab to its
     * image. Page 2 has no tab here, so while it is shown all four tabs show text.
     */
    void resetTabIcons() {
        libraryImage.setVisibility(View.GONE);
        artImage.setVisibility(View.GONE);
        dailyImage.setVisibility(View.GONE);
        featureImage.setVisibility(View.GONE);

        libraryText.setVisibility(View.VISIBLE);
        artText.setVisibility(View.VISIBLE);
        dailyText.setVisibility(View.VISIBLE);
        featureText.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until setupViewPager has created both viewPager and fragments.
     */
    public void selectPage(int idx) {
        if (viewPager != null && fragments != null) {
            viewPager.setCurrentItem(idx);
        }
    }

    public void setupExtras() {
    }

    /**
     * Moves the bar by dy pixels and clamps bottomMargin to the range -bottomBarHeight to 0.
     * Example with a height of 189 px: margin -100 and dy -120 give -220, clamped to -189; margin
     * 0 and dy 20 give 20, which returns early.
     */
    public void scrollBottomBar(int dy) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        int currentMargin = params.bottomMargin;
        int newMargin = currentMargin + dy;
        // When the margin is already at a limit and the step would go past it, nothing changes and
        // lastScrollTime is not updated, so the idle task still brings the bar back 3 s after the
        // last real movement.
        if (currentMargin == 0 || currentMargin == -bottomBarHeight) {
            if ((newMargin > 0) || (newMargin < -bottomBarHeight)) {
                return;
            }
        }
        // A user scroll takes over from a running slide-back animation.
        if (bottomBarAnimator != null && bottomBarAnimator.isRunning()) {
            bottomBarAnimator.cancel();
        }
        if (newMargin > 0) {
            newMargin = 0;
        }
        if (newMargin < -bottomBarHeight) {
            newMargin = -bottomBarHeight;
        }
        params.bottomMargin = newMargin;
        bottomBar.setLayoutParams(params);
        lastScrollTime = System.currentTimeMillis();
    }

    /**
     * Last scrollY passed to updateScrollY. It starts at 0, so the first call moves the bar by the
     * full scrollY.
     */
    private int lastScrollY = 0;
    /**
     * Time of the last margin change made by scrollBottomBar. It starts at 0, so the first idle
     * check sees a long gap.
     */
    private long lastScrollTime = 0;
    /**
     * A single background timer thread for the life of the activity; onDestroy cancels it.
     */
    private final Timer idleTimer = new Timer();
    /**
     * Runs on the timer thread, so the animation is posted to the UI thread. After 3 000 ms
     * without movement, and while the bar is not fully shown, animateBottomBar is posted on each
     * one-second tick until the margin reads 0.
     */
    private TimerTask idleCheckTask = new TimerTask() {
        @Override
        public void run() {
            long timeSinceLastScroll = System.currentTimeMillis() - lastScrollTime;
            if (timeSinceLastScroll > 3000 && bottomBar != null) {
                int margin = ((LinearLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin;
                if (margin != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animateBottomBar();
                        }
                    });
                }
            }
        }
    };

    /**
     * Turns absolute scroll positions into a step. Example: last 120 and now 90 give dy -30, which
     * moves the bar 30 px further down; a repeated value is ignored.
     */
    public void updateScrollY(int scrollY) {
        if (lastScrollY == scrollY) {
            return;
        }
        int dy = scrollY - lastScrollY;
        scrollBottomBar(dy);
        lastScrollY = scrollY;
    }

    /**
     * Negates dy, so a positive value pushes the bar down by that many pixels.
     */
    public void scrollBottomBarUp(int dy) {
        scrollBottomBar(-dy);
    }

    /**
     * Asks MainFragment (page 0) and DailyFragment (page 3) to update their star counts. A failed
     * cast or any other exception is swallowed, so nothing refreshes if the page order changes.
     */
    public void refreshFragments() {
        try {
            MainFragment mainFragment = (MainFragment) fragments.get(0);
            DailyFragment dailyFragment = (DailyFragment) fragments.get(3);
            mainFragment.refreshStarCountDelayed();
            dailyFragment.scheduleStarCountUpdate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the button by dx and clamps rightMargin to the range -shoppingMallMaxOffset to 0; a
     * step past a limit the margin already sits at is ignored. Example: from margin -10, dx 30 and
     * dx -30 both give -40.
     */
    public void scrollShoppingMall(int dx) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shoppingMallLayout.getLayoutParams();
        int currentMargin = params.rightMargin;
        // Scrolling either way pushes the button further to the right edge.
        int newMargin;
        if (dx >= 0) {
            newMargin = currentMargin - dx;
        } else {
            newMargin = currentMargin + dx;
        }
        if (currentMargin == 0 || currentMargin == -shoppingMallMaxOffset) {
            if ((newMargin > 0) || (newMargin < -shoppingMallMaxOffset)) {
                return;
            }
        }
        if (shoppingMallAnimator != null && shoppingMallAnimator.isRunning()) {
            shoppingMallAnimator.cancel();
        }
        if (newMargin > 0) {
            newMargin = 0;
        }
        if (newMargin < -shoppingMallMaxOffset) {
            newMargin = -shoppingMallMaxOffset;
        }
        params.rightMargin = newMargin;
        shoppingMallLayout.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Consumes one-shot flags in a fixed order. First comes a finished level or the first resume,
     * then the day check, and then only one of a pending deep-link picture, a new open day or a
     * pending interstitial, in that priority. Task progress and the art dot are updated on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppDataManager.getInstance().isLevelComplete()) {
            AppDataManager.getInstance().setLevelComplete(false);
            onResumeRefresh();
        } else if (firstResume) {
            firstResume = false;
            String uuid = AppDataManager.getInstance().getLastColorPic();
            // The last coloured picture is reopened only on the first app start (startAppCount 1)
            // and only when a uuid was saved. Otherwise, on an open that is not the first, the
            // subscription page may show when showSubOnLaunch is 1.
            boolean shouldOpenLastPic = !TextUtils.isEmpty(uuid) && AppDataManager.startAppCount == 1;
            if (shouldOpenLastPic) {
                ItemInfo pic = AppDataManager.getInstance().findItemByUuid(uuid);
                itemDialog = new ItemDialog(this, pic, R.style.NoTitleDialogStyle);
                itemDialog.show();
            } else if (!SplashActivity.firstOpenApp && AppDataManager.showSubOnLaunch == 1) {
                openSubscriptionIfNeeded();
            }
        }
        // Runs on every resume, after the dialogs above.
        checkSessionExpired(startTime);
        // A picture uuid left by SplashActivity is handled once. A finished picture goes to
        // sharing and any other is downloaded and opened for colouring; an unknown uuid is just
        // cleared.
        if (!TextUtils.isEmpty(SplashActivity.schemePicUuid)) {
            ItemInfo item = AppDataManager.getInstance().findItemByUuid(SplashActivity.schemePicUuid);
            if (item != null) {
                Record record = GreenDaoManager.getInstance().getRecord(item.Uuid);
                if (record != null && record.isCurrentComplete()) {
                    ShareActivity.startShare(this, item);
                } else {
                    SvgDownloadManager.getInstance().startTask(item);
                    SvgActivity.launch(this, item);
                }
            }
            SplashActivity.schemePicUuid = "";
        } else if (AppDataManager.getInstance().updateOpenDays()) {
            AppDataManager.getInstance().setEnterPicDaily(0);
            List<TaskData> taskInfos = AppDataManager.getInstance().getTasks();
            try {
                for (TaskData taskData : taskInfos) {
                    if (taskData.taskId == 2) {
                        taskData.isClaimed = false;
                        Gson gson = new Gson();
                        String taskInfoStr = gson.toJson(taskInfos);
                        AppDataManager.getInstance().saveTaskInfo(taskInfoStr);
                    }
                }
            } catch (Exception e) {
                Log.d("lucky", "set app task :" + e.getMessage());
            }
        } else if (AppDataManager.getInstance().isShowInterstitial()) {
            AppDataManager.getInstance().setShowInterstitial(false);
            Log.d("lucky", "ready show interstitial");
            if (AppDataManager.getInstance().isSubscriptionClosed()) {
                AppDataManager.getInstance().setSubscriptionClosed(false);
                if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()
                        && !AppDataManager.getInstance().skipInterstitial(this)) {
                    AnalyticsLogger.logAdInterstitialTrigger(this, "closeiap");
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {
                            }
                        }, "closeiap");
                    }
                }
            } else if (AppDataManager.getInstance().isShopClosed()) {
                AppDataManager.getInstance().setShopClosed(false);
                if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()
                        && !AppDataManager.getInstance().skipInterstitial(this)) {
                    AnalyticsLogger.logAdInterstitialTrigger(this, "quitshoppingmall");
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {
                            }
                        }, "quitshoppingmall");
                    }
                }
            } else {
                if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
                    AnalyticsLogger.logAdInterstitialTrigger(this, "quitcolor");
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override public void onAdHidden() { }
                        }, "quitcolor");
                    }
                }
            }
        }
        // Runs on every resume, so task progress picks up counters changed on other screens.
        updateTaskProgress();
        // The art dot is recomputed from claimable tasks only if the art tab was opened today;
        // otherwise the dot set in bindViews stays.
        artDotTime = (long) PrefsUtil.get(this, "dot4", 0L);
        if (DateUtils.isSameDay(artDotTime, System.currentTimeMillis())) {
            updateArtDot();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling idleTimer stops idleCheckTask, so it no longer posts animations to this
        // activity. The dialogs are dismissed and their references dropped; activeDialog is
        // dismissed only while it is showing.
        super.onDestroy();
        idleTimer.cancel();
        if ( loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (startupDialog != null) {
            startupDialog.dismiss();
            startupDialog = null;
        }
        if (itemDialog != null) {
            itemDialog.dismiss();
            itemDialog = null;
        }
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. Any non-null "ringName" extra
        // returns the pager to page 0.
        setIntent(intent);
        String ringName = intent.getStringExtra("ringName");
        if (ringName != null) {
            viewPager.setCurrentItem(0);
        }
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int pageIndex) {
            if (pageIndex == 2) {
                showLoading();
            } else {
                hideLoading();
            }
            animateShoppingMall();
            resetTabIcons();
            animateBottomBar();
            if (pageIndex == 0) {
                libraryImage.setVisibility(View.VISIBLE);
                libraryText.setVisibility(View.GONE);
            } else if (pageIndex == 1) {
                featureImage.setVisibility(View.VISIBLE);
                featureText.setVisibility(View.GONE);
            } else if (pageIndex == 3) {
                dailyImage.setVisibility(View.VISIBLE);
                dailyText.setVisibility(View.GONE);
            } else if (pageIndex == 4) {
                artImage.setVisibility(View.VISIBLE);
                artText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Tab-to-page mapping: library 0, feature 1, heart 2, daily 3, art 4. The feature, daily
        // and heart branches follow the same ad rule as the art branch, each with its own
        // placement name.
        switch (v.getId()) {
            case R.id.library_layout:
                selectPage(0);
                break;
            case R.id.art_layout:
                // An interstitial is tried only when unlockCounter is 1, the tab is not already
                // selected, the user has neither VIP nor remove-ads, and skipInterstitial
                // returns false. The page switch happens whether or not an ad shows.
                if (AppDataManager.unlockCounter == 1 && viewPager.getCurrentItem() != 4
                        && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
                    if (!AppDataManager.getInstance().skipInterstitial(this)) {
                        AnalyticsLogger.logAdInterstitialTrigger(this, "enter_myart");
                        if (interstitialAd != null) {
                            interstitialAd.show(new FullscreenAdListener() {
                                @Override public void onAdHidden() { }
                            }, "enter_myart");
                        }
                    }
                }
                // Opening the art tab recomputes its dot from the tasks and stores the current
                // time under dot4, so onResume keeps recomputing that dot for the rest of the day.
                selectPage(4);
                updateArtDot();
                PrefsUtil.put(this, "dot4", System.currentTimeMillis());
                break;
            case R.id.feature_layout:
                if (AppDataManager.unlockCounter == 1 && viewPager.getCurrentItem() != 1
                        && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
                    if (!AppDataManager.getInstance().skipInterstitial(this)) {
                        AnalyticsLogger.logAdInterstitialTrigger(this, "enter_collection");
                        if (interstitialAd != null) {
                            interstitialAd.show(new FullscreenAdListener() {
                                @Override
                                public void onAdHidden() {
                                }
                            }, "enter_collection");
                        }
                    }
                }
                // The feature and daily dots are hidden and their times stored; bindViews shows
                // them again on a later day.
                selectPage(1);
                featureDot.setVisibility(View.GONE);
                PrefsUtil.put(this, "dot2", System.currentTimeMillis());
                break;
            case R.id.daily_layout:
                if (AppDataManager.unlockCounter == 1 && viewPager.getCurrentItem() != 3
                        && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
                    if (!AppDataManager.getInstance().skipInterstitial(this)) {
                        AnalyticsLogger.logAdInterstitialTrigger(this, "enter_daily");
                        if (interstitialAd != null) {
                            interstitialAd.show(new FullscreenAdListener() {
                                @Override public void onAdHidden() { }
                            }, "enter_daily");
                        }
                    }
                }
                selectPage(3);
                AnalyticsLogger.logGameDailyEnter("library");
                dailyDot.setVisibility(View.GONE);
                PrefsUtil.put(this, "dot3", System.currentTimeMillis());
                break;
            case R.id.fav_heart:
                if (AppDataManager.unlockCounter == 1 && viewPager.getCurrentItem() != 2
                        && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
                    if (!AppDataManager.getInstance().skipInterstitial(this)) {
                        AnalyticsLogger.logAdInterstitialTrigger(this, "enter_like");
                        if (interstitialAd != null) {
                            interstitialAd.show(new FullscreenAdListener() {
                                @Override public void onAdHidden() { }
                            }, "enter_like");
                        }
                    }
                }
                selectPage(2);
                break;
            // This image opens the subscription page only for users without VIP.
            case R.id.home_sub_gif_image:
                openSubscriptionIfNeeded();
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Offers are checked only when the window gains focus, for example after a dialog or
        // another activity closes.
        if (hasFocus) {
            // The offer flag is cleared before any dialog, so each time it is set it triggers at
            // most one offer on the next focus gain.
            if (AppDataManager.getInstance().isOfferPending()) {
                AppDataManager.getInstance().setOfferPending(false);
                // A buyer of the beginner pack gets the VIP dialog. Otherwise the daily open count
                // chooses the pack: a remainder of 1, 2 or 0 after division by 3 gives beginner,
                // silver or gold, so counts 4, 5 and 6 show beginner, silver and gold. A negative
                // count gives a negative remainder and no dialog.
                if (AppDataManager.getInstance().isProductPurchased("beginnerpack_1105")) {
                    ProductDialog productDialog = new ProductDialog(this);
                    productDialog.showVipDialog();
                } else {
                    int count = AppDataManager.getInstance().getDailyOpenCount();
                    ProductDialog productDialog = new ProductDialog(this);
                    productDialog.setListener(new ProductDialog.ProductListener() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onBuy(String productId) {
                            // A purchase starts only with a ready billing manager. A completed
                            // purchase refreshes star counts on the library and daily pages, while
                            // cancel and failure do nothing.
                            if (billingManager != null && billingManager.isReady()) {
                                AnalyticsLogger.logGamePurchaseShow(productId);
                                billingManager.setOnIapListener(new IapListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onPurchased(String productId, double price, String currency, String purchaseToken) {
                                        refreshFragments();
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                                billingManager.buyInApp(MainActivity.this, productId);
                            }
                        }
                    });
                    if (count % 3 == 1) {
                        productDialog.showBeginnerDialog();
                    } else if (count % 3 == 2) {
                        productDialog.showSilverDialog();
                    } else if (count % 3 == 0) {
                        productDialog.showGoldDialog();
                    }
                }
            }
        }
    }
}
