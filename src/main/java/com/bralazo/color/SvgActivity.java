/*
 * Runs one coloring session for a single item: it decrypts the item's SVG, turns the paths of its
 * "blocks" and "others" groups into path items, groups the block paths by fill color into a
 * palette, and lets the user fill regions by tap, bucket, hint or auto-fill. Progress is the list
 * finishedIds of filled block ids. Its size over blockSvgs gives the percent, and the same list
 * goes to the render, tap and save tasks, which all run on one static pool. Startup runs
 * initViews, recordOpen, initLoad and then decodeSvg, which sets svgReady; onSvgUpdated then sets
 * canTap and closes the loading layer, sometimes after an interstitial. Leaving goes through
 * exitAndSave, and onGameFinished branches on finishWithAd.
 */
package com.bralazo.color;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SvgNode;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.PathImageView;
import com.bralazo.color.view.NumberProgressBar;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import ads.FullscreenAdListener;
import ads.BannerHelper;
import ads.RewardedHelper;

import app.billing.BillingApi;

import color.svg.ColorAdapter;
import color.svg.EditCountManager;
import color.svg.PathItem;
import color.svg.SvgDownloadManager;
import color.svg.SvgPictureRenderer;
import color.svg.SvgRenderTask;
import color.svg.SvgSaveTask;
import color.svg.SvgProgressSaveTask;

import app.dialog.HintDialog;
import app.dialog.LoadingDialog;
import app.dialog.RewardDialog;
import app.dialog.RewardListenerAdapter;

import media.MediaStoreSaver;
import app.ads.NativeAdLoader;
import permission.PermissionRequester;

import com.github.chrisbanes.photoview.OnDragChangeListener;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangeListener;

import app.iap.IapListener;

import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.DecryptUtil;
import app.util.DisplayUtil;
import app.util.FileUtil;
import app.util.LevelEvents;
import app.util.LogUtil;
import app.util.Md5Util;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.SoundManager;
import app.util.ToastUtils;
import util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用SVG实现填色
 */
public class SvgActivity extends BaseActivity implements View.OnClickListener {
    // 线程池参数
    private static int corePoolSize = 5;
    /**
     * Also the capacity of the work queue below. So 5 core threads run tasks, the next 30 wait in
     * the queue, and only a full queue starts extra threads, up to 30 in total. A task arriving
     * beyond that is refused by the executor's default rejection policy, which throws.
     */
    private static int maxPoolSize = 30;
    /**
     * Threads above the 5 core ones stop after 5 idle seconds; the core threads stay alive,
     * because core-thread timeout is off by default.
     */
    private static int keepAliveSeconds = 5;
    // 静态线程池，避免重复创建
    private static Executor workerExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                                                                    TimeUnit.SECONDS,
                                                                    new LinkedBlockingQueue<>(maxPoolSize)
    );
    // 首次加载失败时允许重新下载一次
    private boolean firstLoad = true;
    /**
     * Read from the progress bar in initViews.
     */
    private int gapCount;
    // 传参的数据
    private ItemInfo itemInfo;
    private RecyclerView recyclerView;
    /**
     * Created in setupColorList once decoding succeeds and null before that, which is why
     * bucketFill and scrollToSelected check it first.
     */
    private ColorAdapter paletteAdapter;
    // 按颜色分组的svg数据
    private LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> groupedSvgs;
    // 按组的颜色顺序，存储当前组的名称列表
    private ArrayList<String> groupKeys = new ArrayList<>();

    // 当前选择的组内的SVG
    private CopyOnWriteArrayList<PathItem> selectedSvgs = new CopyOnWriteArrayList<>();
    // 进度记录
    private Record progressRecord;
    // 已完成的标签
    private ArrayList<String> finishedIds = new ArrayList<>();
    /**
     * Filled from groups whose id equals "blocks", ignoring case. Its size is the denominator of
     * every progress percentage and the completion check.
     */
    private ArrayList<PathItem> blockSvgs = new ArrayList<>();
    /**
     * Filled from groups whose id equals "others". These are passed to rendering and saving but
     * never counted toward progress.
     */
    private ArrayList<PathItem> otherSvgs = new ArrayList<>();
    /**
     * binFilePath is the cached "<uuid>.bin" in the cache directory. onDestroy deletes it when no
     * file was handled, and decodeSvg deletes it when the SVG has no block paths.
     */
    private String cacheDirPath, binFileName, binFilePath;
    // 是否有背景图
    private boolean hasBgPicture() {
        // False until the view exists; the result is passed to both SvgRenderTask and
        // SvgProgressSaveTask.
        return svgView != null && svgView.hasBgPicture();
    }
    /**
     * 音乐控制者
     */
    private SoundManager musicManager;
    // 开启填色次数
    private static int openCount;

    // 动画
    AnimatorSet tipAnimatorSet;
    // 是否vip
    private boolean vipUnlocked;
    // 提示弹窗是否正在显示
    private boolean vipDialogShowing;
    // 是否解锁
    private boolean isUnlocked;
    // 是否开启震动
    private boolean shockEnabled;
    // 起始界面父视图
    LinearLayout loadLayout;
    // 插屏广告流程是否结束
    boolean adShown = false;
    // 关卡开始时间
    long gameStartTime;
    // 进入页面的时间
    private long sessionStartTime;
    // 是否允许点击填色
    boolean canTap = false;
    /**
     * Static, so once any instance has run initViews it stays true for the rest of the process.
     */
    public static boolean appLaunched;
    /**
     * Shared listener for every rewarded ad this screen shows. Callers store the reward in
     * pendingAction just before calling show, and the reward is applied only after the ad is
     * dismissed, so the value must not change while an ad is up.
     */
    FullscreenAdListener autoFillRewardCallback = new FullscreenAdListener() {
        @Override
        public void onAdHidden() {
            // Back is turned off by showExitOffer and by autoFillColors; after an ad, this is
            // where it comes back on.
            backPressEnabled = true;
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            // The reward runs 200 ms after dismissal. It is posted through backButton, so it
            // executes on the UI thread.
            backButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Values come from showTipByType (1, 2, 3), showAutoColorOffer (7) and
                    // showExitOffer (8). Any other value, such as 0 when no reward was requested,
                    // matches no case and only refreshes the views below.
                    switch(pendingAction) {
                        case 1: // 显示提示动画
                            showTipAnimation("1");
                            EditCountManager.addTipCount(1);
                            break;
                        case 2: // 显示提示动画
                            showTipAnimation("2");
                            EditCountManager.addTipCount(2);
                            break;
                        case 3: // 增加牛奶桶
                            EditCountManager.addBucketCount(1);
                            break;
                        case 7: // 保存图片
                            // Setting skipStartAd keeps onGameFinished's back path from arming the
                            // next interstitial after this rewarded save.
                            skipStartAd = true;
                            startAutoColor();
                            break;
                        case 8: // 自动填色
                            // This dialog is shown while autoFillColors fills one color group
                            // after another.
                            loadingDialog = new LoadingDialog(SvgActivity.this);
                            loadingDialog.show("Processing...", "autocolor");
                            autoFillColors();
                            AnalyticsLogger.logGameAutoplayClick(itemInfo.Uuid);
                            break;
                    }

                    // Cleared so that a later dismissal with no new request grants nothing. The
                    // tip and bucket views are then redrawn to show any counts just added.
                    pendingAction = 0;
                    updateTipViews();
                    updateBucketUi();
                }
            }, 200);
        }
    };
    // 自定义定义的提示对话框
    HintDialog vipDialog;
    // 道具数量管理器
    private EditCountManager tipManager;
    /**
     * Drives the timed loading percentage for non-VIP, non-ad-free users; cancelled in onDestroy.
     */
    private CountDownTimer progressTimer;
    /**
     * Static. When true, bucketFill goes ahead even if consumeBucket returns false, and the video
     * tip button draws a hint instead of offering an ad.
     */
    private static boolean freeVipFlag;
    /**
     * Percent shown after the previous fill. It is compared with the new percent to detect the
     * single fill that crosses SavePicQuality.
     */
    private int lastProgress = 0;
    /**
     * Set by a rewarded save (pendingAction 7) and checked in onGameFinished.
     */
    private boolean skipStartAd = false;
    // 解压后的svg文件
    File svgFile;
    // 背景位图
    Bitmap coverBitmap = null;
    // 保存后的位图
    Bitmap savedBitmap = null;

    /**
     * 保存svg的svg文档
     */
    private SVG svgDocument;
    // 纹理滤镜
    private BitmapShader patternShader;
    // 控制画笔
    private TextPaint textPaint;
    // 进度条
    private NumberProgressBar progressBar;
    // 是否行进完成游戏
    private boolean gameFinished = false;
    // true：完成后退出，false：中途退出
    private boolean finishWithAd;

    /**
     * svg遮罩位图展示（点击填充）
     */
    private PathImageView svgView;
    // 当前选择组在颜色列表的索引
    private int selectedGroupIndex = -1;
    // 完成时播放的动画
    private LottieAnimationView ribbonAnimation;
    private FrameLayout root;
    // 是否来自免费合集
    private boolean freeCollectionMode = false;
    // 文件是否已处理完成
    private boolean fileHandled = false;
    /**
     * onResume removes adContainer from this layout for VIP users.
     */
    private LinearLayout bottomActions;
    /**
     * Billing manager used by subscribe, which checks it for null.
     */
    private BillingApi iapHelper;
    /**
     * Filled in initViews; showTipAnimation measures the screen again instead of using these.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * The item travels in a nested Bundle under "args", because initViews reads
     * getBundleExtra("args") and then its "itemInfo"; an intent built another way would leave args
     * null. No placement is set here, so it falls back to "enterpics".
     */
    public static void launch(Activity activity, ItemInfo itemInfo) {
        Intent intent = new Intent(activity, SvgActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", itemInfo);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    /**
     * Starts for a result with request code 4000; only onGameFinished's back path calls
     * setResult(RESULT_OK).
     */
    public static void launchFromFragment(Fragment fragment, ItemInfo data) {
        Intent intent = new Intent(fragment.getContext(), SvgActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", data);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, 4000);
    }

    /**
     * The placement string is passed along with every interstitial trigger and show call.
     */
    public static void launchWithPlacement(Activity activity, ItemInfo itemInfo, String placement) {
        Intent intent = new Intent(activity, SvgActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", itemInfo);
        args.putString("placement", placement);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    /**
     * The free-collection flag sits on the intent itself, not in the args bundle, and initViews
     * reads it from there. It hides the bubble tip and lets onSvgUpdated close the loading layer.
     */
    public static void launchFreeCollection(Activity activity, ItemInfo itemInfo) {
        Intent intent = new Intent(activity, SvgActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", itemInfo);
        intent.putExtra("args", args);
        intent.putExtra("free_collection", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.svg_layout;
    }

    /**
     * Binds views and listeners and reads preferences and the launching intent. Then, in order, it
     * restores progress, counts the opening, loads the SVG, and sets up the photo view and ads.
     * recordOpen must run before initLoad, because decoding drops color groups already completed
     * in finishedIds and the non-svg path reads the record's magic value. When the intent carries
     * no item, the activity finishes before any loading starts.
     */
    @Override
    protected void initViews() {
        // 起始的加载界面
        loadLayout = findViewById(R.id.load_layout);
        loadingImage = findViewById(R.id.loading);
        progressText = findViewById(R.id.tvProgress);
        backButton = findViewById(R.id.back);
        svgView = findViewById(R.id.logo);
        recyclerView = findViewById(R.id.recycleView); // 颜色列表
        zoomInButton = findViewById(R.id.zoom_in); // 放大镜
        // 奶桶
        bucketImage = findViewById(R.id.iv_bucket);
        bucketText = findViewById(R.id.tv_bucket);
        // 提示
        tipNumberView = findViewById(R.id.tip_number_view);
        tipNumberText = findViewById(R.id.tv_number);
        bubbleTipView = findViewById(R.id.bubble_tip); // 气泡的提示框
        videoTipView = findViewById(R.id.video_tip);
        vipTipView = findViewById(R.id.tip_for_vip);
        goShopButton = findViewById(R.id.go_shop_mall);

        root = findViewById(R.id.root_layout); // 根视图
        adContainer = findViewById(R.id.ad_container); // 广告容器
        progressImage = findViewById(R.id.progressBar);
        ribbonAnimation = findViewById(R.id.lottie_ribbon);
        saveLayout = findViewById(R.id.save_layout); // 保存
        bottomActions = findViewById(R.id.actionBottom);  // 底部操作区
        animTipLayout = findViewById(R.id.fl_anim_tip);
        animNumberText = findViewById(R.id.anim_number);
        adTemplateView = findViewById(R.id.ads_template);
        // 进度条
        progressBar = findViewById(R.id.number_progress);
        // The bar only displays progress; its value changes only through setProgress calls
        // elsewhere in this class.
        progressBar.setEnabled(false);
        gapCount = progressBar.getGapCount();
        // 自动填色按钮
        autoColorButton = findViewById(R.id.auto_color);
        autoColorButton.setOnClickListener(this);
        AppUtils.loadImage(this, "file:///android_asset/webp/svg_download.webp", autoColorButton);

        backButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        bucketImage.setOnClickListener(this);
        tipNumberView.setOnClickListener(this);
        videoTipView.setOnClickListener(this);
        vipTipView.setOnClickListener(this);
        bubbleTipView.setOnClickListener(this);
        goShopButton.setOnClickListener(this);
        // 已解锁的vip
        vipUnlocked = AppDataManager.getInstance().isVip();
        // Whether this helper reports isReady decides, across the class, between offering a
        // rewarded ad and showing the VIP dialog.
        rewardAdManager = RewardedHelper.getInstance(this, getString(R.string.max_reward)); // 单例初始化广告实例
        tipManager = new EditCountManager(this); // 道具数量管理器
        AppUtils.loadImage(this, "file:///android_asset/webp/load.webp", loadingImage); // 加载界面的图片加载
        // 加载动画
        bucketImage.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.anim.scale));

        // 是否开启震动
        shockEnabled = (Boolean) PrefsUtil.get(this, "shock_switch", Boolean.TRUE);
        // With no saved preferences, vibration defaults to on and sound effects to off.
        musicManager = new SoundManager(this);
        boolean soundOn = (Boolean) PrefsUtil.get(this, "music_switch", Boolean.FALSE);
        musicManager.setSoundEnabled(soundOn);// 是否开启音效
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        itemInfo = args.getParcelable("itemInfo");
        // Launches without a placement fall back to "enterpics", the same value the field starts
        // with.
        placement = args.getString("placement", "enterpics");
        freeCollectionMode = intent.getBooleanExtra("free_collection", false);
        // Returning here still leads to onDestroy, which checks itemInfo before cancelling a
        // download.
        if (itemInfo == null) {
            finish();
            return;
        }
        // 检查是否需要解锁
        isUnlocked = AppDataManager.getInstance().isUnlocked(itemInfo.Uuid);
        recordOpen();
        sessionStartTime = System.currentTimeMillis();
        // Static count of openings in this process; onGameFinished uses its parity.
        openCount ++;
        AppDataManager.getInstance().incrementEnterPic();
        AppDataManager.getInstance().incrementEnterPicDaily();
        // Start events are logged only for enter counts 1 to 10, 15 and 20. Each is guarded by
        // isDayStartPic(n) and followed by setDayStartPic(n) with the same n; any other count logs
        // nothing.
        int level = AppDataManager.getInstance().getEnterPicCount();
        // 按进入次数记录关卡开始事件
        if (level == 15) {
            if (AppDataManager.getInstance().isDayStartPic(15)) {
                AppDataManager.getInstance().setDayStartPic(15);
                AnalyticsLogger.logGame15picStart();
            }
        } else {
            switch (level) {
                case 1:
                    if (AppDataManager.getInstance().isDayStartPic(1)) {
                        AppDataManager.getInstance().setDayStartPic(1);
                        AnalyticsLogger.logGame1picStart();
                    }
                    break;
                case 2:
                    if (AppDataManager.getInstance().isDayStartPic(2)) {
                        AppDataManager.getInstance().setDayStartPic(2);
                        AnalyticsLogger.logGame2picStart();
                    }
                    break;
                case 3:
                    if (AppDataManager.getInstance().isDayStartPic(3)) {
                        AppDataManager.getInstance().setDayStartPic(3);
                        AnalyticsLogger.logGame3picStart();
                    }
                    break;
                case 4:
                    if (AppDataManager.getInstance().isDayStartPic(4)) {
                        AppDataManager.getInstance().setDayStartPic(4);
                        AnalyticsLogger.logGame4picStart();
                    }
                    break;
                case 5:
                    if (AppDataManager.getInstance().isDayStartPic(5)) {
                        AppDataManager.getInstance().setDayStartPic(5);
                        AnalyticsLogger.logGame5picStart();
                    }
                    break;
                case 6:
                    if (AppDataManager.getInstance().isDayStartPic(6)) {
                        AppDataManager.getInstance().setDayStartPic(6);
                        AnalyticsLogger.logGame6picStart();
                    }
                    break;
                case 7:
                    if (AppDataManager.getInstance().isDayStartPic(7)) {
                        AppDataManager.getInstance().setDayStartPic(7);
                        AnalyticsLogger.logGame7picStart();
                    }
                    break;
                case 8:
                    if (AppDataManager.getInstance().isDayStartPic(8)) {
                        AppDataManager.getInstance().setDayStartPic(8);
                        AnalyticsLogger.logGame8picStart();
                    }
                    break;
                case 9:
                    if (AppDataManager.getInstance().isDayStartPic(9)) {
                        AppDataManager.getInstance().setDayStartPic(9);
                        AnalyticsLogger.logGame9picStart();
                    }
                    break;
                case 10:
                    if (AppDataManager.getInstance().isDayStartPic(10)) {
                        AppDataManager.getInstance().setDayStartPic(10);
                        AnalyticsLogger.logGame10picStart();
                    }
                    break;
                case 20:
                    if (AppDataManager.getInstance().isDayStartPic(20)) {
                        AppDataManager.getInstance().setDayStartPic(20);
                        AnalyticsLogger.logGame20picStart();
                    }
                    break;
            }
        }
        // setupPhotoView can register tap listeners before the picture exists, because handleTap
        // ignores taps until canTap becomes true.
        initLoad();
        setupPhotoView();
        setupAds();
        // When the first-edit flag reads true, the stored preference is set to false.
        if (AppDataManager.getInstance().isEditFirstTime()) {
            PrefsUtil.put(this, "edit_first_time", Boolean.FALSE);
        }
        // The level is marked complete only when the enter count equals EnterPicNumLimit exactly.
        if (AppDataManager.getInstance().getEnterPicCount() == AppDataManager.EnterPicNumLimit) {
            AppDataManager.getInstance().setLevelComplete(true);
        }
        iapHelper = AppDataManager.getInstance().getBillingManager();
        // Screen size in pixels as returned by DisplayUtil.
        screenWidth = DisplayUtil.getScreenSize(this).first;
        screenHeight = DisplayUtil.getScreenSize(this).second;
        if(appLaunched == false)
            appLaunched = true;
        // 初始化气泡提示
        updateBubbleTip();
    }

    /**
     * 更新放大镜按钮
     */
    private void updateZoomButton() {
        // The zoom button appears once the view is zoomed past 1.5 or panned more than 150 pixels
        // on either axis. For example, scale 1.2 with a translation of (-200, 40) shows it, while
        // scale 1.4 with (100, -100) hides it. Clicking it returns to the full view and then calls
        // this again.
        float scale = svgView.getScale();
        PointF pointF = svgView.getTranslate();
        if (scale > 1.5F || Math.abs(pointF.x) > 150.0F || Math.abs(pointF.y) > 150.0F) {
            zoomInButton.setVisibility(View.VISIBLE);
        } else {
            zoomInButton.setVisibility(View.GONE);
        }
    }

    /**
     * 广告的容器
     */
    private FrameLayout adContainer;
    private ImageView progressImage;
    private FrameLayout saveLayout;
    /**
     * Created only for non-VIP users in setupAds and destroyed in onDestroy.
     */
    BannerHelper bannerAdHelper;
    // 分组功能
    private void collectSvgGroups(@NonNull List<SvgNode> children) {
        // Only group children are examined, and all others are dropped. Each call appends to
        // blockSvgs and otherSvgs, so this runs once per decode.
        for (SvgNode group : children) {
            if (!group.isGroup()) continue;
            boolean isBlock;
            boolean isOther;
            isBlock = group.getId().equalsIgnoreCase("blocks");

            // If two groups are both named "blocks", all their paths go into blockSvgs in document
            // order.
            if (isBlock) {
                addSvgBeans(blockSvgs, group);
            } else {
                // Also case-insensitive. A group with any other id is skipped together with all
                // its paths.
                isOther = group.getId().equalsIgnoreCase("others");
                if (isOther) {
                    addSvgBeans(otherSvgs, group);
                }
            }
        }
    }

    /**
     * Loaded in setupAds and passed as the text to finishEdit, both on completion and on back.
     */
    private String completeText;
    private String leaveText;
    // 气泡
    private ImageView bubbleTipView;
    // 商城
    private ImageView goShopButton;
    // 提示数量
    private TextView tipNumberText;
    // 视频提示
    private View videoTipView;
    // vip提示
    private View vipTipView;
    // 提示父视图
    private View tipNumberView;
    private TextView bucketText;
    // 奶桶
    private ImageView bucketImage;
    /**
     * Besides taking clicks, its handler runs the delayed reward step in autoFillRewardCallback.
     */
    private View backButton;
    TemplateView adTemplateView;
    private TextView hintText;
    /**
     * Builds the flying hint-count animation on the first call, using the screen size at that
     * moment, and reuses the same AnimatorSet afterwards; later calls only change the number text
     * before starting it. For the first 500 ms the label rises a quarter of the screen height. For
     * the next 2500 ms it moves right to half the width, keeps rising to the full height, and
     * shrinks and fades to nothing, so one run takes 3000 ms. On a 1080 by 2000 screen it ends 540
     * px right and 2000 px up.
     */
    private void showTipAnimation(String number) {
        animNumberText.setText(number);
        int screenWidth = DisplayUtil.getScreenSize(SvgActivity.this).first;
        int screenHeight = DisplayUtil.getScreenSize(SvgActivity.this).second;
        if (tipAnimatorSet == null) {
            tipAnimatorSet = new AnimatorSet();
            ValueAnimator alphaAnim;
            ValueAnimator scaleAnim;
            ValueAnimator labelY1;
            ValueAnimator labelX;
            // 700 + 1800 is 2500 ms, the same length as labelY, scaleAnim and alphaAnim, so the
            // four end together.
            labelX = ValueAnimator.ofInt(0, 1 * screenWidth / 2)
                                  .setDuration(700 + 1800);
            labelX.setInterpolator(new LinearInterpolator());
            labelX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    Integer value = (int) animation
                            .getAnimatedValue();
                    animTipLayout.setTranslationX(value);
                }
            });
            labelY1 = ValueAnimator.ofInt(0, 1 * screenHeight / 4)
                                   .setDuration(500);
            labelY1.setInterpolator(new LinearInterpolator());
            labelY1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    Integer value = (int) animation
                            .getAnimatedValue();
                    animTipLayout.setTranslationY(-value);
                }
            });
            // Starts at the quarter height where labelY1 stops, so the rise continues without a
            // jump.
            ValueAnimator labelY = ValueAnimator.ofInt(1 * screenHeight / 4, 1 * screenHeight)
                                                .setDuration(700 + 1800);
            labelY.setInterpolator(new LinearInterpolator());
            labelY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    Integer value = (int) animation
                            .getAnimatedValue();
                    animTipLayout.setTranslationY(-value);
                }
            });
            scaleAnim = ValueAnimator.ofFloat(1f, 1 * 0.0f)
                                     .setDuration(700 + 1800);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    Float value = (float) animation
                            .getAnimatedValue();
                    animTipLayout.setScaleX(value);
                    animTipLayout.setScaleY(value);
                }
            });
            alphaAnim = ValueAnimator.ofFloat(1f, 0f)
                                     .setDuration(700 + 1800);
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    Float value = (float) animation
                            .getAnimatedValue();
                    animTipLayout.setAlpha(value);
                }
            });
            // 播放
            tipAnimatorSet.play(labelX).with(labelY).with(scaleAnim)
                          .with(alphaAnim)
                          .after(labelY1);

            tipAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The label is visible only while the set runs: shown on start and hidden on
                    // end.
                    animTipLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animTipLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        // A call during a run changes the number text but does not restart the animation.
        if (tipAnimatorSet.isRunning()) {
            return;
        }
        tipAnimatorSet.start();
    }

    private FrameLayout animTipLayout;
    private TextView animNumberText;
    private ImageView autoColorButton;

    /**
     * true saves and leaves through the completion path. false goes through onBackPressed, which
     * may first offer auto-fill.
     */
    private void exitWithAd(boolean show) {
        if (show) {
            exitAndSave(true);
        } else {
            onBackPressed();
        }
    }
    /**
     * Fills every path of the selected color group at once. It does nothing until the palette
     * exists, while a group removal is animating, or when no group is selected. VIP users fill
     * without touching buckets, because consumeBucket is called only when vipUnlocked is false.
     * Other users spend a bucket when consumeBucket succeeds; when none is left and freeVipFlag is
     * off, they are offered a rewarded ad or the VIP dialog instead.
     */
    private void bucketFill() {
        if (paletteAdapter == null) return;
        if (paletteAdapter.animating) return;
        if (selectedSvgs == null || selectedSvgs.size() == 0) return;

        // vip 直接使用牛奶桶
        if (!vipUnlocked && !tipManager.consumeBucket() && !freeVipFlag) {
            showTipByType(TIP_TYPE_OIL);
        } else {
            for(PathItem bean : selectedSvgs){
                String id = bean.getId();
                // Repeated ids are logged and skipped. This keeps finishedIds free of duplicates,
                // so its size counts distinct filled paths.
                if(!finishedIds.contains(id)){
                    finishedIds.add(id);
                }else{
                    LogUtil.error("错误警告, id存在重复：" + id);
                }
            }

            int totalCount = blockSvgs.size();
            int doneCount = finishedIds.size();
            // Rounded percent of filled block paths. For example, 37 of 120 gives 30.83, which
            // rounds to 31.
            int percent = Math.round(doneCount * 1.0f / totalCount * 100);

            // 非VIP首次达到进度阈值时赠送提示
            if(AppDataManager.getInstance().isVip() == false && AppDataManager.retryCounter == 1 && lastProgress < AppDataManager.SavePicQuality && percent >= AppDataManager.SavePicQuality){
                // The gift fires only on the fill that crosses SavePicQuality from below.
                // With a threshold of 50, going from 48 to 52 grants it, while going from 52 to 60
                // does not.
                showTipAnimation(String.valueOf(AppDataManager.StartLevelIndex));
                EditCountManager.addTipCount(AppDataManager.StartLevelIndex);
                AnalyticsLogger.logGameGetPicgift();
                updateTipViews();
            }
            // 非VIP记录颜料使用次数
            if (!vipUnlocked) AppDataManager.getInstance().incrementColorOil();
            // 柱状进度条进度展示
            progressBar.setProgress(percent);
            // Stored only after the gift check above, so that check compares against the value
            // from before this fill.
            lastProgress = percent;
            // Re-renders, brings the selected palette row into view, then tests for completion,
            // which schedules the finish once every block is filled.
            refreshSvgView();
            scrollToSelected();
            tryShowCompletion();
            // Called after every successful fill, not only the first.
            AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        }
        // Runs on both branches, so the bucket icon and count match the state after a spend or
        // after a failed attempt.
        updateBucketUi();
    }

    /**
     * GIF items save the preview from the network. Other items start the 8-second dialog first,
     * then render the share bitmap and write it to the gallery on this thread; the delayed step in
     * saveShareImage reads saved only after these lines have set it. Without storage permission,
     * WRITE_EXTERNAL_STORAGE is requested, and onPermissionGranted runs the same branch.
     */
    private void shareOrSave() {
        boolean gif = itemInfo.isGif();
        if (MediaStoreSaver.hasStoragePermission()) {
            if (gif) {
                downloadGifPreview(NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l));
            } else {
                // 将svg文档转换成位图并保存
                saveShareImage();
                savedBitmap = buildSharePicture(coverBitmap);
                saved = FileUtil.saveBitmapToGallery(savedBitmap, this);

            }
        } else {
            PermissionRequester.with(this)
                               .request()
                               .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                               .onGranted(permissions -> onPermissionGranted(gif, permissions))
                               .onDenied(permissions -> onPermissionDenied(permissions))
                               .start();
        }
    }

    /**
     * Set once auto-fill has filled a group; passed to the share screen when the completion
     * animation ends.
     */
    private boolean autoFilling = false;
    /**
     * Fills one whole color group per call. While blocks remain, it calls itself again 800 ms
     * later after dropping the first key from groupKeys. With groups of 10, 20 and 5 paths, the
     * calls reach 29%, 86% and 100%; the last call triggers completion and posts no further step.
     * The palette stays hidden for the whole run.
     */
    private void autoFillColors() {
        Log.d("autoFillAllColor", "11111111");
        recyclerView.setVisibility(View.GONE);
        // 自动填充全部颜色
         if (paletteAdapter.getItemCount()>0&&groupKeys.size()>0) {
            for(String key : groupKeys){
                selectedSvgs = groupedSvgs.get(key);
            }
             // The group filled is always the one for the first remaining key in groupKeys.
             selectedSvgs = groupedSvgs.get(groupKeys.get(0));
             Log.d("autoFillAllColor", "1.2-1.2");
             Log.d("autoFillAllColor", "mSelectSvgBeans.size() : " + selectedSvgs.size());
            if (paletteAdapter == null || selectedSvgs == null || selectedSvgs.size() == 0) {
                backPressEnabled = true;
                return;
            }
             Log.d("autoFillAllColor", "1.5-1.5");
            // Back stays off for the whole run. It comes back on only through the early return
            // above or autoFillRewardCallback.onAdHidden.
            backPressEnabled = false;
            for(PathItem bean : selectedSvgs){
                String id = bean.getId();
                if(!finishedIds.contains(id)){
                    finishedIds.add(id);
                }else{
                    LogUtil.error("错误警告, id存在重复：" + id);
                }
            }

             autoFilling = true;
             Log.d("autoFillAllColor", "2222222222222");
            refreshSvgView();
            int totalCount = blockSvgs.size();
            int doneCount = finishedIds.size();
            int percent = Math.round(doneCount * 1.0f / totalCount * 100);
            progressBar.setProgress(percent);
            tryShowCompletion();
            AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
                // 还有未填的组时继续填下一组
            if(blockSvgs.size() != finishedIds.size()){
                new Handler().postDelayed(() -> {
                    Log.d("autoFillAllColor", "33333333");
                    // Removing the key just filled makes the next call pick the following group.
                    // If groupKeys is empty, the next call does nothing.
                    if(groupKeys.size() > 0)groupKeys.remove(0);
                    autoFillColors();
                }, 800);
            }


         }
    }

    // 保存图片的结果
    boolean saved = false;
    /**
     * Equal sizes mean every block is filled; this holds only because finishedIds never takes a
     * duplicate. The view then shows the whole picture after 300 ms and the level music plays. 500
     * ms later, finishEdit(completeText, true) saves and leaves through the completion path.
     */
    private void tryShowCompletion() {
        if (blockSvgs.size() == finishedIds.size()) {
            final int delayMs = 300; // ms

            svgView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    svgView.showFullView();

                    musicManager.playLevelMusic();

                    showCompleteDelayed();
                }
            }, delayMs);
        }
    }

    /**
     * 处理提示功能
     */
    private void tryFinishPuzzle() {
        // drawFirstUnfilled reports whether it drew a hint. A tip is spent and the hint counted
        // only in that case, and the tip views are refreshed either way.
        boolean used = svgView.drawFirstUnfilled(selectedSvgs, finishedIds);
        if (used) {
            AppDataManager.getInstance().incrementColorHint();
            tipManager.consumeTip();
        }
        updateTipViews();
    }

    /**
     * 非阻塞式处理svg数据并渲染
     */
    private void refreshSvgView() {
        // Each call starts a new SvgRenderTask on the shared pool with the current lists and this
        // activity; nothing here waits for it to finish.
        Log.d("SvgActivity", "SVG View 刷新");

        // 背景透明策略
        boolean bgTransparent;
        // The background is drawn opaque until something is filled, when there is no cover bitmap,
        // or for "twin" art; only otherwise does the item's Transparent flag apply. saveProgress
        // repeats this rule, so both must change together.
        if (finishedIds.size() == 0 || coverBitmap == null || "twin".equalsIgnoreCase(itemInfo.Art_type)) {
            bgTransparent = false;
        } else {
            bgTransparent = itemInfo.Transparent; // 后端控制svg遮罩绘制背景透明度
        }

        // blockSvgs：svg遮罩数据
        // otherSvgs：svg背景数据
        // selectedSvgs：当前需要处理的svg数据
        SvgRenderTask svgRenderTask = new SvgRenderTask(SvgActivity.this, blockSvgs, otherSvgs, selectedSvgs,
                                                        patternShader, finishedIds, textPaint, hasBgPicture(),
                                                        bgTransparent);
        svgRenderTask.executeOnExecutor(workerExecutor);
    }

    private void showCompleteDelayed() {
        // Adds 500 ms on top of tryShowCompletion's 300 ms before the exit starts.
        svgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishEdit(completeText, true);
            }
        }, 500);
    }

    /**
     * 业务需求，更新提示需要根据是不是vip来判断
     */
    private void updateTipViews() {
        // VIP users see only the VIP tip button. Others see the tip count while it is above zero,
        // and the video button at zero. The bubble is hidden here for free collections and
        // unlocked items but never shown again here; updateBubbleTip is what shows it.
        if (vipUnlocked) {
            tipNumberText.setVisibility(View.GONE);
            videoTipView.setVisibility(View.GONE);
            tipNumberView.setVisibility(View.GONE);
            vipTipView.setVisibility(View.VISIBLE);
        } else {
            vipTipView.setVisibility(View.GONE);
            tipNumberText.setVisibility(View.VISIBLE);

            int count = tipManager.getTipCount();
            if (count > 0) {
                videoTipView.setVisibility(View.GONE);
                tipNumberView.setVisibility(View.VISIBLE);
                tipNumberText.setText(String.valueOf(count));
            } else {
                tipNumberView.setVisibility(View.GONE);
                videoTipView.setVisibility(View.VISIBLE);
            }

            // 免费模式或已解锁时隐藏气泡
            if (freeCollectionMode || checkUnlocked()) {
                bubbleTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 生成保存用的图片
     *
     * @param coverBitmap
     */
    private Bitmap buildSharePicture(Bitmap coverBitmap) {
        // Draws the frame resource over a square bitmap, then draws the picture into the box (13,
        // 15)–(217, 219) of a 230-unit frame. Everything is scaled so the 204-unit box becomes 512
        // pixels when the maximum heap is under 512 MB, and 1024 otherwise. With 1024 the factor
        // is about 5.02, the bitmap is 1154 pixels square, and the box spans about 65 to 1089
        // horizontally and 75 to 1099 vertically.
        RectF pathBox = new RectF(13.0F, 15.0F, 217.0F, 219.0F);
        // Maximum heap in megabytes, since 1048576 bytes is one MB.
        long heapBytes = Runtime.getRuntime().maxMemory() / 1048576L;
        int targetPictureSizeDp = heapBytes < 512 ? 512 : 1024;
        float shareScaleFactor = targetPictureSizeDp * 1.0f / pathBox.width();
        int shareBitmapSize = (int) (230 * shareScaleFactor);
        scaleRect(pathBox, shareScaleFactor);
        Bitmap shareBitmap = Bitmap.createBitmap(shareBitmapSize, shareBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas shareCanvas = new Canvas(shareBitmap);
        Bitmap resAsBg = BitmapFactory.decodeResource(getResources(),
                                                      R.drawable.bg_frame_draw);
        Rect dstRect = new Rect(0, 0, shareBitmapSize, shareBitmapSize);
        // A null source rectangle stretches the whole frame image over the bitmap; the picture is
        // drawn on top of it next.
        shareCanvas.drawBitmap(resAsBg, null, dstRect, null);

        // Without a cover bitmap, the picture from svgDocument.renderToPicture() is drawn into the box instead.
        if (coverBitmap == null) {
            svgView.getBgPicture();
            Picture bgPicture = svgDocument.renderToPicture();
            shareCanvas.drawPicture(bgPicture, pathBox);
        } else {
            shareCanvas.drawBitmap(coverBitmap, null, pathBox, null);
        }

        return shareBitmap;
    }
    /**
     * Shows a dialog. 8 seconds later it closes the dialog, shows a toast if the gallery write
     * succeeded, marks every block path filled, and leaves through exitAndSave(false). The saved
     * record is therefore "complete", while the exit follows the back path without the ribbon
     * animation.
     */
    private void saveShareImage() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show("Processing & Saving...", "downloadpic");
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // 在8秒后执行某些操作
        new Handler().postDelayed(() -> {
            // 关闭对话框
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // 提示保存成功
            if (saved) {
                ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
            }
            // 将所有区域标记为已完成
            for (PathItem bean : blockSvgs) {
                String id = bean.getId();
                if (!finishedIds.contains(id)) {
                    finishedIds.add(id);
                } else {
                    LogUtil.error("错误警告, id存在重复：" + id);
                }
            }
            exitAndSave(false);
        }, 8000);
    }
    // 加载对话框实例，用于显示加载动画
    LoadingDialog loadingDialog;

    /**
     * 结束填色
     *
     * @param tip
     * @param finishWithAd
     */
    private void finishEdit(String tip, boolean finishWithAd) {
        // Stores the mode before calling exitWithAd, so onGameFinished can read it.
        this.finishWithAd = finishWithAd;
        exitWithAd(finishWithAd);
    }

    /**
     * 以下是SVG分组及交互方法
     *
     * @param list
     * @param item
     */
    private void addSvgBeans(ArrayList<PathItem> list, SvgNode item) {
        // Only direct path children are kept. createSvgBean returns null for anything else, so
        // nested groups inside a block group contribute nothing.
        for (SvgNode block : item.getChildren()) {
            PathItem bean = createSvgBean(block);
            if (bean == null) continue;
            list.add(bean);
        }
    }

    private PathItem createSvgBean(SvgNode pathNode) {
        // Anything other than a path node returns null.
        if (pathNode.isPath()) {
            String id = pathNode.getId();
            Matrix transform = pathNode.getTransform();
            Path path = pathNode.getPath();
            int color = pathNode.getFillColour();
            // 未指定颜色时默认黑色
            int fillColor = color == 0 ? Color.BLACK : color;
            PathItem bean = new PathItem(id, path, transform);
            // The fill color becomes the label as a decimal int string; opaque red, 0xFFFF0000,
            // becomes "-65536". setupColorList looks groups up in groupedSvgs by this label.
            bean.setLabel(String.valueOf(fillColor));
            return bean;
        }
        return null;
    }

    /**
     * 读取或创建进度记录
     */
    private void recordOpen() {
        // An existing record restores finished ids. A new one is only built here and is handed to
        // SvgProgressSaveTask by saveProgress.
        progressRecord = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (progressRecord == null) {
            progressRecord = new Record();
            progressRecord.setUuid(itemInfo.Uuid);
            progressRecord.setName(itemInfo.Uuid); // 保存图集标签名
            progressRecord.setModifiedTime(System.currentTimeMillis());
        } else {
            // Restored ids go in before the SVG is decoded, so setupColorList can drop completed
            // groups and the first render already includes them.
            ArrayList<String> progresses = progressRecord.getSvgProgress();
            if (progresses != null && progresses.size() > 0) {
                finishedIds.addAll(progresses);
            }
        }
        JSONObject t17Data = new JSONObject();
        try {
            t17Data.put("pic_uuid", itemInfo.Uuid);
            t17Data.put("action", "open");
        } catch (JSONException e) {
        }

        // Each opening logs the network type and a start event for this uuid.
        AnalyticsLogger.logEnterPicNetworkStatus(AppUtils.getNetworkType(AppDataManager.getInstance().getContext()));
        AnalyticsLogger.logGamePicStart(itemInfo.Uuid);
    }

    /**
     * The cache path is set here so that onDestroy and decodeSvg can delete the file later. The
     * timed progress text starts on both paths.
     */
    private void initLoad() {
        cacheDirPath = FileUtil.getCacheDirPath(this);
        binFileName = itemInfo.Uuid + ".bin";
        binFilePath = new File(cacheDirPath, binFileName).getAbsolutePath();
        // Downloaded items load at once. Otherwise this only subscribes to SvgDownloadManager and
        // waits for onFinished.
        if (FileUtil.isSvgDownloaded(itemInfo)) {
            loadLocalSvg();
        } else {
            requestDownload();
        }
        startProgressTimer();
    }

    private void startProgressTimer() {
        // Only non-VIP, non-ad-free users see this timer; the others see real download percentages
        // from downloadListener.onProgress.
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            progressText.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.VISIBLE);
            // The text goes from 0 to 99% over PicSlideMaxTime in 100 ms ticks and never shows
            // 100. For example, with 5000 ms and 2500 ms left it reads 49%.
            progressTimer = new CountDownTimer(AppDataManager.PicSlideMaxTime, 100L) {
                // When the timer ends, the text keeps its last tick value.
                @Override
                public void onFinish() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    int total = AppDataManager.PicSlideMaxTime;
                    String text = "Loading...(" + (int) ((total - millisUntilFinished) * 1.0F / total * 99.0F) + "%)";
                    progressText.setText(text);
                }
            };
            progressTimer.start();
        }
    }

    /**
     * Only shows the loading layer and subscribes. The retry paths in decodeSvg and
     * downloadListener call startTask right after it.
     */
    private void requestDownload() {
        progressText.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.VISIBLE);
        SvgDownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Also called from downloadListener.onFinished. View work is posted with runOnUiThread, while
     * unzip and decryption run on the calling thread.
     */
    private void loadLocalSvg() {
        // Removing the listener first stops further download callbacks from reaching this screen
        // once a file is being loaded.
        SvgDownloadManager.getInstance().removeListener(downloadListener);
        // Plain "svg" items decode straight from the downloaded file on the UI thread, with no
        // background image. Other types are zips unpacked once into the texture directory; they
        // hold an encrypted SVG and an encrypted background.
        if ("svg".equals(itemInfo.Art_type)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File file = SvgDownloadManager.getFile(itemInfo.Uuid);
                    loadSvgFile(file);
                    fileHandled = true;
                }
            });
        } else {
            LogUtil.debug("handleDownloadFile");
            File unzipDir = FileUtil.getTextureDir(this);
            // Unzips only when FileUtil reports the item not yet unpacked; an unpacked item goes
            // straight to reading the files.
            if (!FileUtil.isUnzipped(itemInfo)) {
                File zipFile = SvgDownloadManager.getFile(itemInfo.Uuid);
                // The list returned by unzip is only logged.
                try {
                    List<File> files = ZipUtils.unzip(zipFile, unzipDir);
                    if (files != null && files.size() > 0) {
                        for (File file : files) {
                            LogUtil.debug("File List: " + file.getAbsolutePath());
                        }
                    } else {
                        LogUtil.debug("File List is empty");
                    }
                } catch (IOException e) {
                    JSONObject t17Data = new JSONObject();
                    try {
                        t17Data.put("uuid", itemInfo.Uuid);
                        t17Data.put("md5", Md5Util.md5File(zipFile));
                        t17Data.put("size", AppUtils.getFileSizeString(zipFile));
                        t17Data.put("class", "SvgActivity");
                        t17Data.put("msg", e.getMessage());
                    } catch (JSONException jsonException) {
                    }
                    runOnUiThread(this::showUnknownError);
                    finish();
                }
            }
            String uuid = itemInfo.Uuid;
            String dirPath = unzipDir.getAbsolutePath();
            svgFile = FileUtil.getSvgFile(dirPath, uuid);
            File bgFile = FileUtil.getBgpFile(dirPath, uuid);
            try {
                // The background file is decrypted to bytes and decoded. If that throws an
                // Exception, coverBitmap keeps its current value and decoding goes on.
                byte[] bytes = DecryptUtil.decryptToBytes(AppUtils.readFileBytes(bgFile));
                coverBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                JSONObject t17Data = new JSONObject();
                try {
                    t17Data.put("uuid", itemInfo.Uuid);
                    t17Data.put("md5", Md5Util.md5File(bgFile));
                    t17Data.put("size", AppUtils.getFileSizeString(bgFile));
                    t17Data.put("class", "SvgActivity");
                    t17Data.put("msg", e.getMessage());
                } catch (JSONException jsonException) {
                }
            } catch (OutOfMemoryError e) {
                if (coverBitmap != null) {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }
                JSONObject t17Data = new JSONObject();
                try {
                    t17Data.put("uuid", itemInfo.Uuid);
                    t17Data.put("class", "SvgActivity");
                } catch (JSONException jsonException) {
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A "twin" item whose record has magic 0 decodes without the background, even
                    // when one was loaded. Every other case passes coverBitmap, which may be null.
                    if ("twin".equalsIgnoreCase(itemInfo.Art_type) && progressRecord.getMagic() == 0) {
                        decodeSvg(svgFile, null);
                    } else {
                        decodeSvg(svgFile, coverBitmap);
                    }
                    // Set only after decoding. While this is false, onDestroy cancels the download
                    // and deletes the .bin.
                    fileHandled = true;
                }
            });
        }
    }

    /**
     * Removes from keys each color whose paths are all in finishedIds, then builds the palette.
     * The check runs once for every finished block, so a group of 4 with all 4 filled is tested
     * four times; keys.remove of a label already removed changes nothing. A group with 3 of 4
     * filled stays.
     */
    private void setupColorList(ArrayList<String> keys) {
        // 移除已全部完成的颜色组
        for (PathItem bean : blockSvgs) {
            String id = bean.getId();
            String colorKey = bean.getLabel();
            if (finishedIds.contains(id)) {
                CopyOnWriteArrayList<PathItem> group = groupedSvgs.get(colorKey);
                if (group != null) {
                    int finished = 0;
                    for (int i = 0; i < group.size(); i++) {
                        if (finishedIds.contains(group.get(i).getId())) {
                            finished++;
                        }
                    }
                    if (finished == group.size()) {
                        keys.remove(bean.getLabel());
                    }
                }
            }
        }
        paletteAdapter = new ColorAdapter();
        // A horizontal list. Change animations are turned off, so rows redraw without a cross-fade
        // when notifyItemChanged runs.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        paletteAdapter.setData(keys, groupedSvgs);
        paletteAdapter.setFinishedNames(finishedIds);
        recyclerView.setAdapter(paletteAdapter);
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        // onPositionSelected clears the current group at once and keeps the adapter marked
        // animating for 500 ms. It then plays the success sound, vibrates and removes that row.
        // onItemClicked makes the given group current and re-renders.
        paletteAdapter.setPositionChangedListener(new ColorAdapter.PositionChangedListener() {
            @Override
            public void onPositionSelected(int position) {
                // Cleared at once so taps and bucket fills are ignored until onItemClicked
                // assigns the next group.
                selectedSvgs.clear();
                paletteAdapter.setAnimating(true);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed removal is skipped if the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        musicManager.playSuccess();
                        vibrate();
                        paletteAdapter.removeItem(position);
                        paletteAdapter.setAnimating(false);
                    }
                }, 500);
                // fillIndex restarts so that fillNextSvg walks the next group from its first path.
                fillIndex = 0;
            }

            @Override
            public void onItemClicked(int position, String key) {
                selectedGroupIndex = position;
                selectedSvgs = groupedSvgs.get(key);
                LogUtil.info("SvgActivity", "完成一组进行高亮色 : " + position);
                refreshSvgView();
                fillIndex = 0;
            }
        });
        // Called after the listener is set, so any callback this makes reaches the code above.
        paletteAdapter.selectItem(0);
    }

    private void setupPhotoView() {
        // Minimum, medium and maximum zoom: 1x, 2x and 12x.
        svgView.setScaleLevels(1.0F, 2.0F, 12.0F);
        // Taps inside and outside the image both go to handleTap.
        svgView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                LogUtil.info("rx", x + "," + y);
                handleTap(x, y);
            }
        });
        svgView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView view, float x, float y) {
                LogUtil.info("rx", "out:" + x + "," + y);
                handleTap(x, y);
            }
        });
        // Zooming and dragging both re-check the zoom button.
        svgView.setOnScaleChangeListener(new OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                updateZoomButton();
            }
        });
        svgView.setOnDragChangeListener(new OnDragChangeListener() {
            @Override
            public void onDrag(float dx, float dy) {
                updateZoomButton();
            }
        });
    }

    /**
     * Scrolls the palette only when the selected row is off screen. Because && binds tighter than
     * ||, isValidPosition is checked only for rows past the last visible one. Either way, the
     * adapter's animating flag is cleared and the row redrawn.
     */
    private void scrollToSelected() {
        if (paletteAdapter != null && selectedGroupIndex > -1) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int firstVisible = manager.findFirstVisibleItemPosition();
                int lastVisible = manager.findLastVisibleItemPosition();
                if (selectedGroupIndex < firstVisible
                        || selectedGroupIndex > lastVisible && paletteAdapter.isValidPosition(selectedGroupIndex)) {
                    recyclerView.scrollToPosition(selectedGroupIndex);
                }
            }
            paletteAdapter.animating = false;
            paletteAdapter.notifyItemChanged(selectedGroupIndex);
        }
    }

    /**
     * Only one tap is processed at a time: canTap goes false here and returns to true in
     * onPointHit. Taps also do nothing while no group is selected.
     */
    private void handleTap(float x, float y) {
        if (selectedSvgs != null && selectedSvgs.size() != 0) {
            if (!canTap) {
                return;
            }
            canTap = false;
            RectF bounds = svgDocument.getDocumentViewBox();
            float width = bounds.width();
            float height = bounds.height();
            // x and y are fractions of the image. For example, x 0.25 on a view-box width of 800 gives
            // 200.
            int tapX = (int) (width * x);
            int tapY = (int) (height * y);
            LogUtil.info("SvgActivity", "view 宽 " + svgView.getWidth() + " 高度 " + svgView.getHeight());
            LogUtil.info("SvgActivity", "点击的位置：横坐标 " + tapX + " 纵坐标 " + tapY);
            // SvgSaveTask gets the current group, finishedIds, the zoom scale and the point in
            // view-box units.
            new SvgSaveTask(this, selectedSvgs, finishedIds, svgView.getScale(), tapX, tapY)
                    .executeOnExecutor(workerExecutor);
        }
    }

    private void vibrate() {
        if (shockEnabled) {
            FileUtil.vibrate(this, 30, 1);
        }
    }

    /**
     * Drops the palette listener, then saves with exit set to true.
     */
    private void exitAndSave(boolean finishWithAd) {
        this.finishWithAd = finishWithAd;
        paletteAdapter.setPositionChangedListener(null);
        saveProgress(true);
    }

    /**
     * Writes finishedIds and the counts into progressRecord and saves it on the pool. A record
     * already marked "complete" keeps that mode. Otherwise, 0 filled gives "empty", all filled
     * gives "complete", and anything between gives "progress"; with 50 blocks, 0 is empty, 12 is
     * progress and 50 is complete.
     */
    private void saveProgress(boolean exit) {
        progressRecord.setSvgProgress(finishedIds);
        progressRecord.setModifiedTime(System.currentTimeMillis());
        int totalCount = blockSvgs.size();
        int doneCount = finishedIds.size();
        progressRecord.setTotalCount(totalCount);
        if ("complete".equalsIgnoreCase(progressRecord.getGameMode())) {
            LogUtil.info("SvgActivity", "Game complete");
        } else if (doneCount == 0) {
            progressRecord.setGameMode("empty");
        } else if (doneCount == totalCount) {
            progressRecord.setGameMode("complete");
            if (itemInfo != null) {
                JSONObject t17Data = new JSONObject();
                try {
                    t17Data.put("pic_uuid", itemInfo.Uuid);
                    t17Data.put("action", "complete");
                } catch (JSONException e) {
                }
            }
        } else {
            progressRecord.setGameMode("progress");
        }
        boolean bgTransparent;
        if (finishedIds.size() == 0 || coverBitmap == null || "twin".equalsIgnoreCase(itemInfo.Art_type)) {
            bgTransparent = false;
        } else {
            bgTransparent = itemInfo.Transparent;
        }
        // The record goes in as the task parameter, with the exit flag from the caller: true from
        // exitAndSave, false from onPause.
        new SvgProgressSaveTask(this, blockSvgs, otherSvgs, patternShader, finishedIds, hasBgPicture(), bgTransparent,
                        svgView.getBgPicture(), exit).executeOnExecutor(workerExecutor, progressRecord);
    }

    /**
     * Scales all four edges about the origin, so both position and size grow. A factor of exactly
     * 1 leaves the rectangle as it is.
     */
    private void scaleRect(RectF rect, float scale) {
        if (rect != null && scale != 1.0F) {
            rect.set(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
        }
    }

    private void startAutoColor() {
        shareOrSave();
    }

    private void showUnknownError() {
        ToastUtils.showAppToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
    }

    /**
     * Ignored while backPressEnabled is false. Once the picture is ready and the loading layer is
     * gone, back offers auto-fill when a rewarded ad is ready, and otherwise saves and exits.
     * Before that point, back closes the screen at once without saving.
     */
    @Override
    public void onBackPressed() {
        if (!backPressEnabled) return;  // 自动填色时不返回
        if (svgReady && loadLayout.getVisibility() == View.GONE) {
            if (rewardAdManager != null && rewardAdManager.isReady()) {
                showExitOffer();
            } else {
                exitAndSave(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back button reaches onBackPressed through finishEdit(leaveText, false), so it follows
     * the same rules as the system back key. VIP users, and free-VIP sessions through the video
     * button, get a hint drawn without spending a tip.
     */
    @Override
    public void onClick(View v) {
        if (v == zoomInButton) {
            svgView.showFullView();
            updateZoomButton();
        } else if (v == bucketImage) bucketFill();
        else if (v == backButton) finishEdit(leaveText, false);
        else if (v == bubbleTipView) showTipByType(TIP_TYPE_AREA);
        else if (v == goShopButton){
            AnalyticsLogger.logGameShopEnter("ingame");
            startActivity(new Intent(this, ShoppingMallActivity.class));
        }
        else if (v == videoTipView) {
            if (freeVipFlag) {
                svgView.drawFirstUnfilled(selectedSvgs, finishedIds);
            } else {
                showTipByType(TIP_TYPE_COLOR);
            }
        } else if (v == vipTipView) svgView.drawFirstUnfilled(selectedSvgs, finishedIds);
        else if (v == tipNumberView) tryFinishPuzzle();
        else if (v == hintText) fillNextSvg();
        else if (v == autoColorButton) {
            // VIP users save at once; others get the download dialog with ad and subscription
            // options.
            if(AppDataManager.getInstance().isVip()){
                startAutoColor();
            }else
                showAutoColorOffer();
        }
    }
    /**
     * Fills the next unfilled path of the current group, skipping filled ones by recursion. With
     * ids [a, b, c] and a already filled, fillIndex goes from 0 to 1, b is filled, and the index
     * ends at 2. At the end of the group nothing happens.
     */
    private void fillNextSvg() {
        if (selectedSvgs == null) return;
        if (fillIndex >= selectedSvgs.size()) return;
        String id = selectedSvgs.get(fillIndex).getId();
        if (!finishedIds.contains(id)) {
            finishedIds.add(id);
            fillIndex++;
            refreshSvgView();
            scrollToSelected();
        } else {
            fillIndex++;
            fillNextSvg();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(musicManager != null) {
            musicManager.release();
        }
        if(progressTimer != null){
            progressTimer.cancel(); // 确保在退出时取消计时器
            progressTimer = null;

        }
        // If no file was ever handled, the pending download is cancelled, the listener removed and
        // the partial .bin deleted.
        if (!fileHandled) {
            if (itemInfo != null) SvgDownloadManager.getInstance().cancelTask(itemInfo.Uuid);
            SvgDownloadManager.getInstance().removeListener(downloadListener);
            if (!TextUtils.isEmpty(binFilePath)) {
                File binFile = new File(binFilePath);
                if (binFile.exists()) {
                    binFile.delete();
                }
            }
        }
        if (svgDocument != null) svgDocument = null;
        onExitHook();
        if (tipAnimatorSet != null)tipAnimatorSet.cancel();
        LogUtil.info("luck", "SvgActivity destroy");
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(vipDialog != null){
            vipDialog.close();
        }
        // The cover bitmap and the share bitmap are recycled here, so they must not be used after
        // destruction.
        if (coverBitmap != null && !coverBitmap.isRecycled()){
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (savedBitmap != null && !savedBitmap.isRecycled()){
            savedBitmap.recycle();
            savedBitmap = null;
        }
        ribbonAnimation.cancelAnimation();
        if (bannerAdHelper != null) {
            bannerAdHelper.destroy();
        }
    }

    @Override
    protected void onPause() {
        if (musicManager != null) musicManager.stopMusic();
        // Saves without exiting, but only after decoding and before the session has finished, so a
        // pause after exit does not rewrite the record.
        if (svgReady && !gameFinished) {
            saveProgress(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 同步最新的VIP状态
        vipUnlocked = AppDataManager.getInstance().isVip();
        if (musicManager != null) musicManager.playMusic();
        if(svgReady){
            // Re-renders so that any change made while paused is drawn.
            refreshSvgView();
        }
        updateBucketUi();
        updateTipViews();
        // 检查广告容器状态
        if (adContainer != null) {
            LogUtil.debug("adContainer visibility: " + adContainer.getVisibility());
        }
        // For VIP users, the banner container is removed from the bottom bar.
        if(tipManager.isVip()){
            if(adContainer != null && bottomActions.indexOfChild(adContainer) != -1)
                bottomActions.removeView(adContainer);
        }

        // Decides how the loading layer closes after PicSlideMaxTime. When the flag is set and the
        // layer is still up, an interstitial is attempted.
        if(AppDataManager.getInstance().isShowInterstitial()){
            // With a native ad loaded, the ad is shown on the loading layer, and the layer closes
            // through showStartAd after PicSlideMaxTime. Without one, showStartAdOrHide does the
            // same job and also hides the template.
            if(AppDataManager.nativeAdEnabled && AppDataManager.getInstance().getShopNativeAd() != null){
                adTemplateView.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adTemplateView.setStyles(styles);
                adTemplateView.setNativeAd(AppDataManager.getInstance().getShopNativeAd());
                NativeAdLoader.loadNativeP8(this, "loadpic");

                if (loadLayout.getVisibility() == View.VISIBLE) {
                    loadLayout.postDelayed(this::showStartAd, AppDataManager.PicSlideMaxTime);
                }
            }else{
                if(loadLayout.getVisibility() == View.VISIBLE)
                    loadLayout.postDelayed(this::showStartAdOrHide, AppDataManager.PicSlideMaxTime);
            }
        }else {
            // Without the interstitial flag, non-VIP users with a native ad see it until
            // hideLoadingStart runs after PicSlideMaxTime. Without a native ad, the layer closes
            // now if the picture is tappable; otherwise adShown lets onSvgUpdated close it. VIP
            // users skip this block, leaving onSvgUpdated to close the layer.
            if(!tipManager.isVip()){
                if(AppDataManager.nativeAdEnabled && AppDataManager.getInstance().getShopNativeAd() != null){
                    adTemplateView.setVisibility(View.VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                    adTemplateView.setStyles(styles);
                    adTemplateView.setNativeAd(AppDataManager.getInstance().getShopNativeAd());
                    NativeAdLoader.loadNativeP8(this, "loadpic");
                    if (loadLayout.getVisibility() == View.VISIBLE) {
                        loadLayout.postDelayed(this::hideLoadingStart, AppDataManager.PicSlideMaxTime);
                    }
                }else {
                    adTemplateView.setVisibility(View.GONE);
                    if (canTap) {
                        gameStartTime = System.currentTimeMillis();
                        loadLayout.setVisibility(View.GONE);
                    }
                    adShown = true;

                }

            }
        }

        int totalCount = blockSvgs.size();
        int doneCount = finishedIds.size();
        // Before decoding fills blockSvgs, the divisor is 0; with nothing restored, 0/0 is NaN and
        // Math.round returns 0.
        int percent = Math.round(doneCount * 1.0f / totalCount * 100);
        lastProgress = percent;
        progressBar.setProgress(percent);

        // Closes the dialog on return if a VIP purchase was made from it.
        if (vipDialog != null && AppDataManager.getInstance().isVip()) {
            vipDialog.close();
        }
    }

    /**
     * finishWithAd true is the completion path. It arms the next interstitial only for non-new
     * users when loadingFlag is set, counts the completion, logs milestone events and plays the
     * ribbon, then opens the share screen and finishes. false is the back path: it decides the
     * next interstitial, returns RESULT_OK and finishes at once. Both set gameFinished and log the
     * play time since the loading layer closed.
     */
    public void onGameFinished() {
        if (finishWithAd) {
            AnalyticsLogger.logGamePicFinish(itemInfo.Uuid);
            // 设置下次是否显示插屏
            if (!AppDataManager.getInstance().isNewUser() && AppDataManager.loadingFlag){
                AppDataManager.getInstance().setShowInterstitial(true);
            }else {
                AppDataManager.getInstance().setShowInterstitial(false);
            }

            AppDataManager.getInstance().incrementCompletePic();
            int num = AppDataManager.getInstance().getCompletePicCount();
            // Milestone events fire only at completion counts 1 to 10, 15, 20, 25 and 30, each
            // behind its isFirstDayComplete guard. LevelEvents also logs at 5, 10, 15, 20, 25 and
            // 30.
            if (num == 15) {
                if (AppDataManager.getInstance().isFirstDayComplete(15)) {
                    AppDataManager.getInstance().setFirstDayComplete(15);
                    LevelEvents.logLevel15();
                    AnalyticsLogger.logGame15picEnd();
                }
            } else {
                switch (num) {
                    case 1:
                        if (AppDataManager.getInstance().isFirstDayComplete(1)) {
                            AppDataManager.getInstance().setFirstDayComplete(1);
                            AnalyticsLogger.logGame1picEnd();
                        }
                        break;
                    case 2:
                        if (AppDataManager.getInstance().isFirstDayComplete(2)) {
                            AppDataManager.getInstance().setFirstDayComplete(2);
                            AnalyticsLogger.logGame2picEnd();
                        }
                        break;
                    case 3:
                        if (AppDataManager.getInstance().isFirstDayComplete(3)) {
                            AppDataManager.getInstance().setFirstDayComplete(3);
                            AnalyticsLogger.logGame3picEnd();
                        }
                        break;
                    case 4:
                        if (AppDataManager.getInstance().isFirstDayComplete(4)) {
                            AppDataManager.getInstance().setFirstDayComplete(4);
                            AnalyticsLogger.logGame4picEnd();
                        }
                        break;
                    case 5:
                        if (AppDataManager.getInstance().isFirstDayComplete(5)) {
                            AppDataManager.getInstance().setFirstDayComplete(5);
                            LevelEvents.logLevel5();
                            AnalyticsLogger.logGame5picEnd();
                        }
                        break;
                    case 6:
                        if (AppDataManager.getInstance().isFirstDayComplete(6)) {
                            AppDataManager.getInstance().setFirstDayComplete(6);
                            AnalyticsLogger.logGame6picEnd();
                        }
                        break;
                    case 7:
                        if (AppDataManager.getInstance().isFirstDayComplete(7)) {
                            AppDataManager.getInstance().setFirstDayComplete(7);
                            AnalyticsLogger.logGame7picEnd();
                        }
                        break;
                    case 8:
                        if (AppDataManager.getInstance().isFirstDayComplete(8)) {
                            AppDataManager.getInstance().setFirstDayComplete(8);
                            AnalyticsLogger.logGame8picEnd();
                        }
                        break;
                    case 9:
                        if (AppDataManager.getInstance().isFirstDayComplete(9)) {
                            AppDataManager.getInstance().setFirstDayComplete(9);
                            AnalyticsLogger.logGame9picEnd();
                        }
                        break;
                    case 10:
                        if (AppDataManager.getInstance().isFirstDayComplete(10)) {
                            AppDataManager.getInstance().setFirstDayComplete(10);
                            LevelEvents.logLevel10();
                            AnalyticsLogger.logGame10picEnd();
                        }
                        break;
                    case 20:
                        if (AppDataManager.getInstance().isFirstDayComplete(20)) {
                            AppDataManager.getInstance().setFirstDayComplete(20);
                            LevelEvents.logLevel20();
                            AnalyticsLogger.logGame20rvEnd();
                        }
                        break;
                    case 25:
                        if (AppDataManager.getInstance().isFirstDayComplete(25)) {
                            AppDataManager.getInstance().setFirstDayComplete(25);
                            LevelEvents.logLevel25();
                        }
                        break;
                    case 30:
                        if (AppDataManager.getInstance().isFirstDayComplete(30)) {
                            AppDataManager.getInstance().setFirstDayComplete(30);
                            LevelEvents.logLevel30();
                        }
                        break;
                }
            }
            gameFinished = true;
            long gameTime = System.currentTimeMillis() - gameStartTime;
            Log.d("lucky", "gameTime : " + gameTime);
            AnalyticsLogger.logGameLevelFinishTime(gameTime);
            AppDataManager.getInstance().getDailyOpenCount();
            // For non-VIP users, every second opening in this process increments the daily open
            // count and flags an offer.
            if (!AppDataManager.getInstance().isVip() && openCount % 2 == 0) {
                AppDataManager.getInstance().incrementDailyOpen();
                AppDataManager.getInstance().setOfferPending(true);
            }
            // 播放庆祝动画

            ribbonAnimation.setVisibility(View.VISIBLE);
            ribbonAnimation.setAnimation(R.raw.ribbon);
            ribbonAnimation.setSpeed(0.6f);
            // The share screen opens and the activity finishes only when the ribbon animation
            // ends.
            ribbonAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ribbonAnimation.setVisibility(View.GONE);
                    ShareActivity.startShareStarred(SvgActivity.this, itemInfo, autoFilling);
                    AppDataManager.getInstance().setLastColorPic("");
                    finish();
                }
            });
            ribbonAnimation.playAnimation();
            // Math.random gives a value in [0, 1), so the shown figure is a whole number from 50
            // to 94.
            String percent =  (int)(Math.random() * 45 + 50) + "%";
            ToastUtils.showToastWithDuration(SvgActivity.this, String.format("Congratulation！You've beaten %s users!", percent), Toast.LENGTH_LONG);
        } else {

            // 首页回退显示的全屏广告需要控制频率
            boolean showIntersitialAdSettings = !skipStartAd && !AppDataManager.getInstance().isNewUser() && AppDataManager.soundEnabled && !vipUnlocked && !AppDataManager.getInstance().isRemoveAds();
            // No interstitial after a rewarded save, in the new-user window, for VIP or ad-free
            // users, or when soundEnabled is false. With interstitialFlag, the inverse of
            // skipInterstitial is stored; otherwise true is stored.
            if(showIntersitialAdSettings){
                if (AppDataManager.interstitialFlag){
                    AppDataManager.getInstance().setShowInterstitial(!AppDataManager.getInstance().skipInterstitial(this));
                    Log.d("lucky", "svg setShowInterstitial 1111111111");
                }else {
                    AppDataManager.getInstance().setShowInterstitial(true);
                    Log.d("lucky", "svg setShowInterstitial 2222222");
                }
            }else {
                Log.d("lucky", "svg setShowInterstitial 00000");
                AppDataManager.getInstance().setShowInterstitial(false);
            }
            AnalyticsLogger.logGameBackClick(itemInfo.Uuid);
            // Reaches the fragment that started this screen with request code 4000.
            setResult(RESULT_OK);
            gameFinished = true;
            long gameTime = System.currentTimeMillis() - gameStartTime;
            Log.d("lucky", "gameTime : " + gameTime);
            AnalyticsLogger.logGameLevelFinishTime(gameTime);
            AppDataManager.getInstance().getDailyOpenCount();
            if (!AppDataManager.getInstance().isVip() && openCount % 2 == 0) {
                AppDataManager.getInstance().incrementDailyOpen();
                AppDataManager.getInstance().setOfferPending(true);
            }

            // The back path remembers this item; the completion path clears it with an empty
            // string.
            AppDataManager.getInstance().setLastColorPic(itemInfo.Uuid);
            finish();
        }
    }

    /**
     * Empty; onDestroy calls it.
     */
    public void onExitHook() {

    }

    public void onGameReady() {

    }

    public void showGuide() {

    }

    /**
     * Decodes with no background bitmap.
     */
    private void loadSvgFile(File file) {
        decodeSvg(file, null);
    }

    /**
     * svg数据是否已解析完成
     */
    private boolean svgReady = false;

    /**
     * 解密并解析svg数据
     */
    private void decodeSvg(File bin, Object bitmap) {
        // Decrypts the file to SVG text and parses it, collects its paths, groups the blocks by
        // color, and builds the palette before showing the view. The renderer's static canvas size
        // comes from the view box, so a view box of 800 by 600.5 gives 800 by 600. svgReady turns
        // true only on full success. An empty decryption is retried once through a fresh download,
        // and any exception finishes the activity.
        try {
            String svg = DecryptUtil.decryptToString(AppUtils.readFileBytes(bin));
            LogUtil.info("SvgActivity", "decryptFroSvgBin--result" + svg);
            if (!TextUtils.isEmpty(svg)) {
                Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.raw.pattern10);
                // The pattern image is tiled in both directions; the shader goes to the render and
                // save tasks.
                patternShader = new BitmapShader(bgBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                textPaint = new TextPaint();
                svgDocument = SVG.getFromString(svg);

                RectF bounds = svgDocument.getDocumentViewBox();
                SvgPictureRenderer.canvasWidth = (int) bounds.width();
                SvgPictureRenderer.canvasHeight = (int) bounds.height();

                List<SvgNode> children = SvgNode.root(svgDocument).getChildren();

                // When the root has no children, none of the branches below run and svgReady stays
                // false.
                if (children != null && children.size() > 0) {
                    // 分组功能
                    collectSvgGroups(children);

                    if (blockSvgs != null && blockSvgs.size() > 0) {
                        Log.d("SvgActivity", "SVG blocks: " + blockSvgs.size() +
                                "  others: " + otherSvgs.size());
                        // LinkedHashMap keeps the key order the grouping produced, and setOrder
                        // gives each path the index of its color group in that order.
                        groupedSvgs = tipManager.groupByCategory(blockSvgs);
                        groupKeys = new ArrayList<>(groupedSvgs.keySet());

                        for (int i = 0; i < groupKeys.size(); i++) {
                            List<PathItem> beans = groupedSvgs.get(groupKeys.get(i));
                            if (beans == null) {
                                continue;
                            }
                            for (PathItem bean : beans) {
                                bean.setOrder(i);
                            }
                        }

                        // The palette is built before svgReady is set, so onResume, onPause and
                        // onBackPressed only act on a ready screen with a palette in place.
                        setupColorList(groupKeys);

                        svgView.setVisibility(View.VISIBLE);
                        if (bitmap != null) svgView.setBgBitmap(bitmap);

                        svgReady = true;
                    } else {
                        // A document with no block paths cannot be colored: the cached .bin is
                        // deleted, an error shows and the activity closes.
                        Log.e("SvgActivity", "SVG path list is empty");
                        if (!TextUtils.isEmpty(binFilePath)) {
                            File binFile = new File(binFilePath);
                            if (binFile.exists()) {
                                binFile.delete();
                            }
                        }
                        ToastUtils.showAppToast(getString(R.string.unknown_error_pic), Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            } else {// 解密结果为空
                // On the first empty result, the file is deleted, the listener added again and a
                // new download started. firstLoad is shared with downloadListener, so only one
                // retry happens in total. A second empty result closes the screen.
                if (firstLoad) {
                    bin.delete();
                    requestDownload();
                    firstLoad = false;
                    SvgDownloadManager.getInstance().startTask(itemInfo);
                } else {
                    finish();
                    ToastUtils.showAppToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            // Any read or parse failure closes the screen with a generic error.
            JSONObject t17Data = new JSONObject();
            try {
                t17Data.put("uuid", itemInfo.Uuid);
                String md5 = Md5Util.md5File(bin);
                t17Data.put("md5", md5);
                t17Data.put("size", AppUtils.getFileSizeString(bin));
                t17Data.put("class", "SvgActivity");
                t17Data.put("msg", e.getMessage());
            } catch (JSONException jsonException) {
            }
            finish();
            ToastUtils.showAppToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
        }
    }
    /**
     * 提示类型
     */
    private static final int TIP_TYPE_COLOR = 1;
    /**
     * In showTipByType, TIP_TYPE_COLOR maps to pendingAction 1, TIP_TYPE_OIL to 3 and
     * TIP_TYPE_AREA to 2.
     */
    private static final int TIP_TYPE_OIL = 2;
    private static final int TIP_TYPE_AREA = 3;

    private ImageView zoomInButton;
    private RewardedHelper rewardAdManager;

    /**
     * Also 7 for a rewarded save and 8 for rewarded auto-fill.
     */
    private int pendingAction = 0; // 0=none, 1=tip1, 2=tip2, 3=oil
    /**
     * Shows the timed percentage from progressTimer, or real percentages from downloadListener.
     */
    private TextView progressText;
    /**
     * onProgress posts to the UI thread and shows real percentages only to VIP and ad-free users.
     * onFinished with this item's uuid loads the file on the calling thread, so unzip and
     * decryption run there. Any other uuid, or an empty one, is handled as a failure: one retry,
     * shared with decodeSvg through firstLoad, and after that an error toast and finish.
     */
    private SvgDownloadManager.DownloadListener downloadListener = new SvgDownloadManager.DownloadListener() {
        @Override
        public void onProgress(String uuid, int progress) {
            if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) { // vip或去广告用户显示真实下载进度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = "Loading...(" + progress + "%)";
                        progressText.setText(text);
                    }
                });
            }
        }

        @Override
        public void onFinished(String uuid, String filePath) {
            if (!TextUtils.isEmpty(uuid) && uuid.equals(itemInfo.Uuid)) {
                loadLocalSvg();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 下载失败时重试一次
                        if (firstLoad) {
                            SvgDownloadManager.getInstance().removeListener(downloadListener);
                            requestDownload();
                            firstLoad = false;
                            SvgDownloadManager.getInstance().startTask(itemInfo);
                        } else {
                            ToastUtils.showAppToast(getString(R.string.NetworkErrorToast), Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                });

            }
        }
    };
    /**
     * With a rewarded ad ready, the reward kind is stored in pendingAction and the ad is shown
     * under a placement name; the reward arrives through autoFillRewardCallback. Otherwise the VIP
     * dialog opens. vipDialogShowing allows only one dialog at a time, and the dialog's onClose
     * clears it.
     */
    private void showTipByType(int type) {
        boolean rewardAdReady = rewardAdManager != null && rewardAdManager.isReady();

        if (rewardAdReady) {
            switch(type) {
                case TIP_TYPE_COLOR:
                    pendingAction = 1;
                    if (rewardAdManager != null) {
                        rewardAdManager.show(autoFillRewardCallback, "1hint");
                    }
                    break;
                case TIP_TYPE_OIL:
                    pendingAction = 3;
                    if (rewardAdManager != null) {
                        rewardAdManager.show(autoFillRewardCallback, "oil");
                    }
                    break;
                case TIP_TYPE_AREA:
                    pendingAction = 2;
                    if (rewardAdManager != null) {
                        rewardAdManager.show(autoFillRewardCallback, "2hint");
                    }
                    break;
            }
        } else {
            if (vipDialogShowing) {
                return;
            }
            vipDialogShowing = true;
            vipDialog = new HintDialog(this);
            vipDialog.setListener(new HintDialog.HintListener() {
                @Override
                public void onClose() {
                    vipDialogShowing = false;
                }

                @Override
                public void onBuyVip(boolean success) {
                    // Opens the subscription screen whatever success is; onResume re-reads VIP
                    // status on return.
                    Intent intent = new Intent(SvgActivity.this, SubActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onWatch(boolean success) {
                }
            });

            String text1 = getString(R.string.NoAdsTitle);
            String text2 = getString(R.string.NoAdsMsg);
            String text3 = getString(R.string.free_trial);
            vipDialog.show(text1, text2, text3);
        }
    }

    /**
     * 图集是否已经解锁
     *
     * @return
     */
    private boolean checkUnlocked() {
        return isUnlocked;
    }

    /**
     * Runs the same branches as shareOrSave once permission is granted.
     */
    private void onPermissionGranted(boolean gif, List<String> permissions) {
        if (gif) {
            downloadGifPreview(NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l));
        } else {
            saveShareImage();
            savedBitmap = buildSharePicture(coverBitmap);
            saved = FileUtil.saveBitmapToGallery(savedBitmap, this);
        }
    }

    /**
     * Denial only shows a toast; nothing is saved.
     */
    private void onPermissionDenied(List<String> permissions) {
        ToastUtils.showAppToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
    }

    /**
     * Downloads the GIF preview with a 20-second connect timeout and a 120-second read timeout. It
     * streams the GIF straight into MediaStore under Pictures/<app name> as <app
     * name>_<millis>.gif. OkHttp runs the callbacks on a background thread, and saved is set from
     * the result. This path shows no dialog and does not exit.
     */
    private void downloadGifPreview(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).header("Accept", "text/plain").build();

        // enqueue returns at once; the outcome arrives in the callbacks below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SvgActivity", e.toString());
                Log.d("SvgActivity", "下载失败 ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An error status carries no GIF, so nothing is saved.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                InputStream inputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    // Insert the GIF into the MediaStore
                    String appName = getString(R.string.app_name);
                    String relativePath = Environment.DIRECTORY_PICTURES + File.separator + appName;
                    String displayName = getString(R.string.app_name)
                            + "_" + System.currentTimeMillis() + ".gif";
                    Uri uri = MediaStoreSaver.saveToMediaStore(
                            getContentResolver(),
                            inputStream,
                            relativePath,
                            displayName,
                            0,
                            0,
                            0
                    );
                    saved = uri != null; // Set saved flag based on success
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            LogUtil.logInfo("SvgActivity", e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns without doing anything for an empty product id or a missing billing helper. The
     * listener is set before buying, so a purchase flips vipUnlocked and hides the bubble and
     * banner views at once. The purchase starts only when the helper reports ready.
     */
    private void subscribe(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        if (iapHelper != null) {
            iapHelper.setOnIapListener(new IapListener() {
                @Override
                public void onPurchased(String sku, double price, String currency, String token) {
                    vipUnlocked = true;
                    updateBucketUi();
                    updateTipViews();
                    bubbleTipView.setVisibility(View.GONE);
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onCancel() {
                }
            });
            if (iapHelper.isReady()) {
                AnalyticsLogger.logGamePurchaseShow("subscribe");
                iapHelper.buySubscription(this, productId);
            }
        }
    }

    // 记录显示传递的placement
    private String placement = "enterpics";

    /**
     * Runs after PicSlideMaxTime to close the loading layer. It shows an interstitial first when
     * the picture is tappable, the user is not new, not VIP and not ad-free, and an ad is ready;
     * the flag is cleared before showing. Otherwise the layer closes at once if canTap is set. If
     * the picture is not rendered yet, adShown still becomes true, so onSvgUpdated closes the
     * layer when the picture arrives.
     */
    private void showStartAd() {

        if (canTap && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            AnalyticsLogger.logAdInterstitialTrigger(this, placement);
        }
        boolean ready = (interstitialAd != null && interstitialAd.isReady());
        if (canTap && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && ready) {
            // 展示插屏前先关闭插屏标记
            AppDataManager.getInstance().setShowInterstitial(false);
            if (interstitialAd != null) {
                interstitialAd.show(new SvgActivityHideLoadingCallback(SvgActivity.this), placement);
            }
        } else {
            if (canTap && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && !ready) {
                AnalyticsLogger.logAdInterstitial(openCount);
            }
            if (canTap) {
                gameStartTime = System.currentTimeMillis();
                loadLayout.setVisibility(View.GONE);
            }
            adShown = true;
        }
    }

    /**
     * Makes the same decision as showStartAd, but also hides the native ad template on every path.
     */
    private void showStartAdOrHide() {

        if (canTap && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            AnalyticsLogger.logAdInterstitialTrigger(this, placement);
        }
        boolean ready = (interstitialAd != null && interstitialAd.isReady());
        if (canTap && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && ready) {
            // 展示插屏前先关闭插屏标记
            AppDataManager.getInstance().setShowInterstitial(false);
            if (interstitialAd != null) {
                interstitialAd.show(new SvgActivityHideLoadingAdFailedCallback(SvgActivity.this), placement);
            }
        } else {
            if (canTap && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && !ready) {
                AnalyticsLogger.logAdInterstitial(openCount);
                adTemplateView.setVisibility(View.GONE);
            }else {
                adTemplateView.setVisibility(View.GONE);
            }
            if (canTap) {
                gameStartTime = System.currentTimeMillis();
                loadLayout.setVisibility(View.GONE);
            }
            adShown = true;
        }
    }

    /**
     * No ad here: closes the layer if the picture is tappable, and marks the start-ad step done
     * either way.
     */
    private void hideLoadingStart() {
        if (canTap) {
            gameStartTime = System.currentTimeMillis();
            loadLayout.setVisibility(View.GONE);
        }
        adShown = true;
    }

    /**
     * Loads the exit texts, starts the banner for non-VIP users, and shows the auto-color button
     * when a rewarded ad is ready; VIP users always see it.
     */
    private void setupAds() {
        leaveText = getString(R.string.inter_leave);
        completeText = getString(R.string.inter_complete);

        if (tipManager.isVip()) {
            adContainer.setVisibility(View.GONE);
        } else {
            // 初始化Banner广告
            if (bannerAdHelper == null) {
                bannerAdHelper = new BannerHelper();
                bannerAdHelper.loadBanner(this, getString(R.string.max_banner), adContainer);
            }
        }

        updateAutoColorVisibility();

        // 检查是否显示自动上色按钮
        boolean showAutoColor = rewardAdManager != null && rewardAdManager.isReady();
        autoColorButton.setVisibility(showAutoColor ? View.VISIBLE : View.GONE);
        if(AppDataManager.getInstance().isVip())
            autoColorButton.setVisibility(View.VISIBLE);
    }

    /**
     * 退出时的自动填色对话框
     */
    private void showExitOffer() {
        backPressEnabled = false;
        String imageUrl = !TextUtils.isEmpty(itemInfo.Art_cover_preview_l)
                ? NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l)
                : NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
        boolean rewardReady = rewardAdManager != null && rewardAdManager.isReady();
        RewardDialog rewardDialog = new RewardDialog(this);
        rewardDialog.setListener(new RewardListenerAdapter() {
            @Override
            public void onClose() {
                exitAndSave(false);
            }

            @Override
            public void onWatch(boolean success) {
                if (success) {
                    pendingAction = 8;
                    if (rewardAdManager != null) {
                        rewardAdManager.show(autoFillRewardCallback, "autocolor");
                    }
                } else {
                    loadingDialog = new LoadingDialog(SvgActivity.this);
                    loadingDialog.show("Processing...", "autocolor");
                    autoFillColors();
                    AnalyticsLogger.logGameAutoplayClick(itemInfo.Uuid);
                }
            }
        });
        rewardDialog.showAutoColorPopup(imageUrl, rewardReady);
    }

    /**
     * 点击按钮保存图片的对话框
     */
    private void showAutoColorOffer() {
        String imageUrl = !TextUtils.isEmpty(itemInfo.Art_cover_preview_l)
                ? NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l)
                : NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
        boolean rewardReady = rewardAdManager != null && rewardAdManager.isReady();
        RewardDialog rewardDialog = new RewardDialog(this);
        rewardDialog.setListener(new RewardListenerAdapter() {
            @Override
            public void onWatch(boolean success) {
                if (success) {
                    pendingAction = 7;
                    if (rewardAdManager != null) {
                        rewardAdManager.show(autoFillRewardCallback, "downloadpic");
                    }
                }
            }

            @Override
            public void onVip(boolean success) {
                if (AppDataManager.getInstance().isVip()) {
                    startAutoColor();
                } else {
                    // 跳转到订阅流程
                    subscribe("subscribe_yearly_0914");
                }
            }
        });
        rewardDialog.showDownloadPopup(imageUrl, rewardReady);
    }

    /**
     * 非VIP时按激励广告是否就绪显示自动填色按钮
     */
    private void updateAutoColorVisibility() {
        if (vipUnlocked) {
            return;
        }
        boolean showButton = rewardAdManager != null && rewardAdManager.isReady();
        autoColorButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown for non-VIP users; updateTipViews and a purchase hide it.
     */
    private void updateBubbleTip() {
        if (vipUnlocked) {
            bubbleTipView.setVisibility(View.GONE);
        } else {
            bubbleTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * VIP users see the filled bucket GIF with no count. Others see the count with the filled GIF
     * while buckets remain, and "AD" with the empty bucket at zero.
     */
    private void updateBucketUi() {
        if (vipUnlocked) {
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.bucket_fill)
                    .into(bucketImage);
            bucketText.setVisibility(View.GONE);
        } else {
            int count = tipManager.getBucketCount();
            String text = "AD";
            if (count > 0) {
                text = String.valueOf(count);
                Glide.with(this)
                        .asGif()
                        .load(R.drawable.bucket_fill)
                        .into(bucketImage);
            } else {
                Glide.with(this)
                        .load(R.drawable.bucket_empty)
                        .into(bucketImage);
            }
            bucketText.setText(text);
        }
    }

    /**
     * 加载中图片
     */
    private ImageView loadingImage;

    /**
     * Takes the rendered pictures: index 0 becomes the image and index 1, when present, the text
     * layer. The given support matrix is applied after the new drawable, so zoom and pan carry
     * over. While the loading layer is up and adShown is set, an eligible and ready interstitial
     * is shown. The layer otherwise closes only for VIP, ad-free, adShown, unlocked or
     * free-collection cases. On every other path canTap turns true now.
     */
    public void onSvgUpdated(@NonNull Picture[] pictures, @NonNull Matrix matrix) {
        Picture bgPicture = pictures[0];
        PictureDrawable pictureDrawable = new PictureDrawable(bgPicture);
        svgView.setImageDrawable(pictureDrawable);
        Picture textPicture = pictures[1];
        if (textPicture != null) {
            svgView.setTextPicture(textPicture);
        }
        svgView.getAttacher().setSuppMatrix(matrix);

        // 加载界面仍在时统计插屏触发
        if (loadLayout.getVisibility() == View.VISIBLE && adShown && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            AnalyticsLogger.logAdInterstitialTrigger(this, placement);
        }

        boolean ready = (interstitialAd != null && interstitialAd.isReady());
        if (loadLayout.getVisibility() == View.VISIBLE && adShown && AppDataManager.getInstance().isShowInterstitial() && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && ready) {
            // 展示插屏前先关闭插屏标记
            AppDataManager.getInstance().setShowInterstitial(false);
            if (interstitialAd != null) {
                interstitialAd.show(new FullscreenAdListener() {
                    @Override
                    public void onAdHidden() {
                        // Closes the layer after the ad under the same condition as the paths
                        // below, and only then allows taps.
                        if (loadLayout.getVisibility() == View.VISIBLE &&
                                (vipUnlocked || AppDataManager.getInstance().isRemoveAds() || adShown
                                        || checkUnlocked() || freeCollectionMode)) {
                            gameStartTime = System.currentTimeMillis();
                            loadLayout.setVisibility(View.GONE);
                        }
                        canTap = true;
                    }
                }, placement);
            }
        } else {
            if (loadLayout.getVisibility() == View.VISIBLE && adShown && !AppDataManager.getInstance().isNewUser() && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && !ready) {
                AnalyticsLogger.logAdInterstitial(openCount);
                if (loadLayout.getVisibility() == View.VISIBLE && (vipUnlocked || AppDataManager.getInstance().isRemoveAds() || adShown
                        || checkUnlocked() || freeCollectionMode)) {
                        gameStartTime = System.currentTimeMillis();
                    loadLayout.setVisibility(View.GONE);
                }
                canTap = true;
            }else {
                if (loadLayout.getVisibility() == View.VISIBLE && (vipUnlocked || AppDataManager.getInstance().isRemoveAds() || adShown
                        || checkUnlocked() || freeCollectionMode)) {
                    gameStartTime = System.currentTimeMillis();
                    loadLayout.setVisibility(View.GONE);
                }
                canTap = true;
            }
        }
        LogUtil.info("svg_editor", "onUpdateSvgUiReady");
    }

    int fillIndex = 0;
    boolean backPressEnabled = true;

    /**
     * Returns a copy of PhotoView's support matrix, or null before the view exists.
     */
    public Matrix getPhotoMatrix() {
        Matrix supportMatrix = null;
        if (svgView != null) {
            supportMatrix = new Matrix();
            svgView.getAttacher().getSuppMatrix(supportMatrix);
            return supportMatrix;
        }
        return supportMatrix;
    }

    /**
     * Handles a tap result. When a path was filled, it re-renders, checks for completion, grants
     * the one-time gift on crossing SavePicQuality and updates the bar, like bucketFill but
     * without counting oil. canTap returns to true even after a miss, so the next tap is accepted.
     */
    public void onPointHit(boolean used) {
        Log.d("luckylucky", "onPointHitted : " + used);
        if (used) {
            scrollToSelected();
            refreshSvgView();
            tryShowCompletion();
            int totalCount = blockSvgs.size();
            int doneCount = finishedIds.size();
            int percent = Math.round(doneCount * 1.0f / totalCount * 100);

            if(AppDataManager.getInstance().isVip() == false && AppDataManager.retryCounter == 1 && lastProgress < AppDataManager.SavePicQuality && percent >= AppDataManager.SavePicQuality){
                showTipAnimation(String.valueOf(AppDataManager.StartLevelIndex));
                EditCountManager.addTipCount(AppDataManager.StartLevelIndex);
                AnalyticsLogger.logGameGetPicgift();
                updateTipViews();
            }

            progressBar.setProgress(percent);
            lastProgress = percent;
            AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        }
        canTap = true;
    }
}
