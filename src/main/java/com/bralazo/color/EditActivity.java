/*
 * Runs a colour-by-number screen where the user fills a picture's regions one palette colour at a
 * time. initViews restores saved region indexes from the record store, then loadCoverBitmap takes
 * the cover and its palette JSON from the disk cache or downloads them off the main thread.
 * initFromBitmap builds originalPixels, which holds the committed colours, paintedPixels, the
 * working copy, and canvasBitmap, the bitmap that is shown. Choosing a colour commits the fills of
 * the previous colour into originalPixels, resets paintedPixels from them and redraws. Taps, the
 * bucket and hints then fill regions of the chosen colour and record them in filledIndexes and
 * newlyFilled. onPause commits pending fills and saves the record, and once every region is filled
 * the finish animation opens the share page.
 */
package com.bralazo.color;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.StateListAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.bean.FunColorsBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.BubbleTipView;
import com.bralazo.color.view.BucketImageView;
import com.bralazo.color.view.ValueAnimatorUpdater;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import ads.FullscreenAdListener;
import ads.BannerHelper;
import ads.RewardedHelper;
import app.adapter.ColorPaletteAdapter;
import app.loader.AdBubbleTimer;
import app.util.ColorNumberRenderer;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.FillAnimator;
import app.util.GsonProvider;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.RegionPainter;
import app.util.SizeSplitter;
import app.util.SoundManager;
import app.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangeListener;

/**
 * The lint check is suppressed because the anonymous AsyncTask subclasses below keep a reference
 * to the activity.
 */
@SuppressLint("StaticFieldLeak")
public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows canvasBitmap with zoom and pan; its scale sets the tap tolerance and the size at which
     * region numbers are redrawn.
     */
    private PhotoView photoView;
    private ColorPaletteAdapter colorAdapter;
    private ImageView zoomInView;
    private View videoTipView;
    private View tipNumberView;
    private View vipTipView;
    private FrameLayout rootLayout;
    private TextView tipNumberText;
    private FrameLayout adContainer;
    private BucketImageView bucketView;
    private TextView bucketCountText;

    /**
     * Palette parsed in initPalette; it stays null until the palette JSON is read, which
     * saveRecord checks for.
     */
    private FunColorsBean colorsBean;
    private View backButton;
    private ImageView loadingView;
    private RecyclerView colorList;
    /**
     * Adapter position of the current colour; it is -1 until selectColor runs, and refreshSelected
     * does nothing while it is -1.
     */
    private int selectedPosition = -1;
    private RelativeLayout loadLayout;
    private RelativeLayout gameLayout;
    private View tipView;
    /**
     * Rewritten from paintedPixels on every render and handed to photoView; it is recycled in
     * onDestroy.
     */
    private Bitmap canvasBitmap;

    /**
     * MIN_VALUE means no colour is chosen yet; taps are then ignored and flushNewlyFilled does
     * nothing.
     */
    private int selectedColor = Integer.MIN_VALUE;

    // 区域索引列表
    private List<Integer> regionIndexes = new ArrayList<>();
    private List<Integer> tempIndexes = new ArrayList<>();

    //当前图片的高和宽
    private int imageWidth;
    private int imageHeight;

    private Gson gson;
    /**
     * Stays null until a cover bitmap is decoded; several methods return early on null, and
     * onDestroy treats null as a failed load.
     */
    private RegionPainter fillEngine;
    /**
     * Committed colours of colours chosen earlier; resetPixels copies them into paintedPixels, and
     * saveRecord passes them with the thumbnail.
     */
    private int[] originalPixels;
    /**
     * Same size as originalPixels; fill animations and the bucket write into it, and each render
     * copies it into canvasBitmap.
     */
    private int[] paintedPixels;

    /**
     * No index is added twice, because addFilledIndex and fillRegions check first; its size is
     * compared with totalCount to detect completion and is saved as progress.
     */
    private ArrayList<Integer> filledIndexes = new ArrayList<>();             // 已填充区域索引
    /**
     * Fills of the current colour that are not yet written to originalPixels; flushNewlyFilled
     * writes them with that colour and then clears the list.
     */
    private ArrayList<Integer> newlyFilled = new ArrayList<>();

    private Record gameRecord;
    private BubbleTipView bubbleTip;
    private boolean needsRestore = false;// 初始功能关闭

    private int spareCount = 0;
    /**
     * Incremented when a fill animation starts and decremented when it ends, so that several
     * overlapping taps keep the adapter in painting mode until the last one finishes.
     */
    private int pendingFills = 0; // 正在涂色的数量

    private boolean spareFlag = false;

    private SoundManager soundManager;
    private Paint fillPaint;
    /**
     * A mutable copy of the cover, drawn over numbers and pixels on each render; it stays null if
     * the copy runs out of memory, and renders then draw no overlay.
     */
    private Bitmap overlayBitmap;

    /**
     * Its timer is restarted after every successful fill and cancelled in onDestroy.
     */
    private AdBubbleTimer adHelper;
    private boolean shockEnabled;
    private AlertDialog hintDialog;
    private ProgressDialog progressDialog;
    private ItemInfo itemInfo;
    /**
     * Path of the cached cover PNG; onDestroy deletes this file when no engine was ever built.
     */
    private String cachePath = "";
    private boolean spareToggle = false;
    private String leaveInterstitial;
    private String completeInterstitial;
    private RewardedHelper rewardAd;
    private BannerHelper bannerAd;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_layout;
    }


    @Override
    protected void initViews() {
        // Without a network the page closes before any extras are read; the toast still shows
        // because finish only schedules the close.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            finish();
            ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        // The caller must put a bundle under "args" that holds a Parcelable "itemInfo"; its Uuid
        // keys the record, the cache files and unlocks.
        Bundle bundle = getIntent().getBundleExtra("args");
        itemInfo = bundle.getParcelable("itemInfo");
        gson = GsonProvider.getGson();
        // An existing record restores its progress into filledIndexes. A new one is keyed and
        // named by the uuid and is written only when saveRecord runs on pause.
        gameRecord = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (gameRecord == null) {
            gameRecord = new Record();
            gameRecord.setUuid(itemInfo.Uuid);
            gameRecord.setName(itemInfo.Uuid);
            gameRecord.setModifiedTime(System.currentTimeMillis());
        } else {
            ArrayList<Integer> progress = gameRecord.getProgress();
            if (progress != null && progress.size() > 0) {
                filledIndexes.addAll(progress);
            }
        }
        // Views must be looked up before loadCoverBitmap, which may call initPalette at once from
        // the cache and touch colorList and loadLayout.
        setupViews();
        loadCoverBitmap();
        if (AppDataManager.getInstance().isEditFirstTime()) {
            AppDataManager.getInstance().setLevelComplete(true);
            // 之后的启动都不再算是首次启动
            PrefsUtil.put(this, "edit_first_time", false);
        }
        updateTipViews();
        // Both vibration and music default to on when the preference has never been set.
        shockEnabled = (boolean) PrefsUtil.get(this, "shock_switch", true);
        soundManager = new SoundManager(this);
        boolean musicEnabled = (boolean) PrefsUtil.get(this, "music_switch", true);
        soundManager.setSoundEnabled(musicEnabled);
        adHelper = new AdBubbleTimer();
        leaveInterstitial = getString(R.string.inter_leave);
        completeInterstitial = getString(R.string.inter_complete);
    }

    /**
     * Hint action: it finds the first region of the current colour not yet filled and zooms onto
     * it without filling it, and for non-premium users it takes one tip from the stored count.
     */
    private void autoFill() {

        ArrayList<Integer> unFilledIndexes = new ArrayList<>();
        for (Integer regionIndex : regionIndexes) {
            if (!filledIndexes.contains(regionIndex)) {
                unFilledIndexes.add(regionIndex);
            }
        }
        if (unFilledIndexes.size() > 0) {
            // The region index is turned into x, y by SizeSplitter with 2048, the same extent that
            // centerOn is given here and in resetZoom.
            int[] xy = SizeSplitter.splitSize(unFilledIndexes.get(0), 2048);
            LogUtil.debug("autoClick x: " + xy[0] + " y: " + xy[1]);
            photoView.centerOn(xy[0], xy[1], 2048, 2048);
            // Scale 10 is the top of the scale levels set in setupViews; the zoom is animated
            // around the middle of the view.
            photoView.setScale(10, photoView.getWidth() * .5f, photoView.getHeight() * .5f, true);
            if (!isPremium()) {
                consumeTip();
                updateTipViews();
            }
        }
    }

    /**
     * Finish current edit page with given result.
     *
     * @param setshareBack true to open the share page, false to go back
     */
    private void finishEdit(boolean setshareBack) {
        // The share path closes the page directly, while the back path sets RESULT_OK first and
        // then goes through the normal back-press handling.
        if (setshareBack) {
            ShareActivity.startShare(this, itemInfo);
            finish();
        } else {
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * Premium covers both remove-ads and VIP; it skips the tip and bucket counts and hides the
     * banner and the tip-count views.
     */
    private boolean isPremium() {
        return AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isVip();
    }

    /**
     * totalCount is the sum of region counts over all colours, so this fires only when every
     * region of every colour is filled; for example, colours with 4, 5 and 6 regions finish at 15
     * filled indexes.
     */
    private void checkFinished() {
        if (totalCount == filledIndexes.size()) {
            resetZoom();
            soundManager.playLevelMusic();
            playFinishAnimation();
        }
    }

    /**
     * Called at the end of each tap animation. A region already recorded, for example by two quick
     * taps on it, is ignored so that it is not counted twice.
     */
    private synchronized void addFilledIndex(Integer filledIndex) {
        if (filledIndexes.contains(filledIndex)) {
            // 已添加到list里了
            return;
        }
        filledIndexes.add(filledIndex);
        // 记录新填充的区域，页面挂起时再画到原图上
        newlyFilled.add(filledIndex);
        // Redraws without a rebuild, because the animation has already written the region's pixels
        // into paintedPixels.
        refreshBitmap(false);
        refreshSelected();
        checkFinished();
        AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        adHelper.restartTimer();
    }


    /**
     * 批量添加填充块
     *
     * @param filledIndex 新填充的区域索引
     */
    private synchronized void fillRegions(List<Integer> filledIndex) {
        // Batch form of addFilledIndex used by the bucket; it counts the indexes not yet recorded
        // so that it can return without redrawing when there are none.
        int count = 0;
        for (Integer index : filledIndex) {
            if (!filledIndexes.contains(index)) {
                count++;
            }
        }
        if (count <= 0) {
            // 已添加到list里了
            return;
        }
        // A region filled meanwhile, such as by a tap while the bucket ran, is not added twice.
        filledIndex.removeAll(filledIndexes);
        // The caller's list is edited in place by removeAll, so only new indexes reach
        // filledIndexes and newlyFilled.
        filledIndexes.addAll(filledIndex);
        // 记录新填充的区域，页面挂起时再画到原图上
        newlyFilled.addAll(filledIndex);
        refreshBitmap(false);
        refreshSelected();
        checkFinished();
        AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        adHelper.restartTimer();
    }


    /**
     * Bucket action: fills every remaining region of the current colour at once. The remaining
     * regions are regionIndexes minus those already filled; for example, colour regions [3, 7, 9]
     * with 7 filled leave [3, 9].
     */
    private void useBucket() {
        List<Integer> remainingIndexes = new ArrayList<>();
        List<Integer> filledIndex = new ArrayList<>();
        for (Integer index : regionIndexes) {
            if (filledIndexes.contains(index)) {
                filledIndex.add(index);
            }
        }
        remainingIndexes.addAll(regionIndexes);
        if (filledIndex.size() > 0) {
            remainingIndexes.removeAll(filledIndex);
        }
        if (remainingIndexes.size() <= 0) {
            // 所有区域已被填充
            return;
        }

        // 消耗桶
        if (!isPremium() && !consumeBucket()) {
            // A non-premium user with no buckets gets an offer instead of a fill. The rewarded ad
            // adds one to the stored count (default 2) and refreshes the icon, and the user must
            // tap the bucket again to fill.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.GetOilBucketMsg))
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String adId = getString(R.string.reward_bucket);
                            showRewardAd(adId, () -> {
                                PrefsUtil.put(EditActivity.this, "edit_bucket_count", (int) PrefsUtil.get(EditActivity.this, "edit_bucket_count", 2) + 1);
                                updateBucketView();
                            });
                        }
                    }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // The regions are painted into paintedPixels in the background under a progress
            // dialog. On the main thread fillRegions then records them and redraws, unless the
            // page is closing.
            new AsyncTask<List<Integer>, Void, List<Integer>>() {
                @Override
                protected List<Integer> doInBackground(List<Integer>... params) {
                    List<Integer> list = params[0];
                    for (Integer index : list) {
                        fillEngine.fillRegionWithColor(paintedPixels, selectedColor, index);
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<Integer> filledIndex1) {
                    super.onPostExecute(filledIndex1);
                    if (!isFinishing()) {
                        fillRegions(filledIndex1);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(EditActivity.this);
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.show();
                }
            }.execute(remainingIndexes);
        }

        // Runs on both branches so that the icon shows the lowered count at once.
        updateBucketView();
    }

    /**
     * Uses a default of 2 before any bucket is stored; a stored 1 becomes 0 and returns true, and
     * the next call sees 0 and returns false.
     */
    private boolean consumeBucket() {
        int count = (int) PrefsUtil.get(this, "edit_bucket_count", 2);
        if (count > 0) {
            PrefsUtil.put(this, "edit_bucket_count", --count);
            return true;
        }
        return false;
    }

    /**
     * Remove-ads users always succeed without spending; otherwise the stored count, default 3,
     * drops by one when it is above zero.
     */
    private boolean consumeTip() {
        if (AppDataManager.getInstance().isRemoveAds()) {
            return true;
        }
        int count = getTipCount();
        if (count > 0) {
            PrefsUtil.put(this, "edit_tip_count", --count);
            return true;
        }
        return false;
    }

    /**
     * Commits pending fills into originalPixels so that resetPixels keeps them. It must get the
     * colour that was chosen when they were painted, which is why selectColor calls it before
     * changing selectedColor; when it returns early the list is kept.
     */
    private void flushNewlyFilled(int color) {
        if (fillEngine == null) {
            return;
        }
        if (color == Integer.MIN_VALUE || newlyFilled.size() == 0) {
            return;
        }

        // 把新来的填充块渲染到图片上 & 涂色
        for (Integer newIndex : newlyFilled) {
            fillEngine.fillRegionWithColor(originalPixels, color, newIndex);
        }

        newlyFilled.clear();
    }

    /**
     * The tap tolerance in image pixels shrinks as the user zooms in: scale 1 gives 50, scale 2
     * gives 25 and scale 10 gives 5.
     */
    private int getBrushRadius() {
        if (photoView != null) {
            return Math.max(0, (int) (50 / photoView.getScale()));
        }
        return 50;
    }

    /**
     * The palette (<uuid>.json, from the cover's url with .json for .png), then the cover, are
     * fetched off the main thread with the app's client and loaded on it as files on disk are. A
     * failed download closes the page as having no network does.
     */
    private void downloadCover(String url, String filePath, String fileName) {
        File colorsFile = new File(filePath, itemInfo.Uuid + ".json");
        File coverFile = new File(filePath, fileName);
        // Both downloads and the decode run on the worker thread; only the engine and palette
        // setup, which touch views, are posted back to the main thread.
        new Thread(() -> {
            try {
                NetworkUtil.download(url.replaceFirst("\\.png$", ".json"), colorsFile);
                NetworkUtil.download(url, coverFile);
                Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
                runOnUiThread(() -> {
                    initFromBitmap(bitmap);
                    initPalette(colorsFile);
                });
            } catch (IOException e) {
                runOnUiThread(() -> {
                    finish();
                    ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                });
            }
        }).start();
    }

    /**
     * Sum of the index counts of all palette colours, added up in initPalette; it is 0 until the
     * palette loads.
     */
    private int totalCount;

    /**
     * The tip count comes from preferences and defaults to 3 for a user who has never had one
     * stored.
     */
    private int getTipCount() {
        return (int) PrefsUtil.get(EditActivity.this, "edit_tip_count", 3);
    }

    /**
     * The copy is made mutable with the cover's config. If the copy runs out of memory, the
     * overlay keeps its earlier value, which is null on the first load.
     */
    private void copyOverlayBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                overlayBitmap = bitmap.copy(bitmap.getConfig(), true);
            } catch (OutOfMemoryError ignored) {
            }
        }
    }

    /**
     * Renders with numbers at the current zoom and then swaps the bitmap into photoView, keeping
     * the user's pan and zoom.
     */
    private void refreshBitmap(boolean fully) {
        renderBitmap(fully, true, photoView.getScale());
        updatePhotoView(canvasBitmap);
    }

    /**
     * The draw order matters: raw pixels first, then region numbers, then the overlay on top of
     * both. When fully is set, the engine first rebuilds paintedPixels from filledIndexes and
     * regionIndexes. It, addFilledIndex and fillRegions hold the lock of the rescale redraw, which
     * draws into the same bitmap and reads filledIndexes off the main thread.
     */
    private synchronized void renderBitmap(boolean fully, boolean numberText, float scale) {
        if (fully) {
            fillEngine.fillExcludingRegions(paintedPixels, filledIndexes, regionIndexes);
        }

        long startTime = System.currentTimeMillis();

        // Every render starts from the raw working pixels, so numbers and overlay from the
        // previous frame are overwritten rather than stacked.
        canvasBitmap.copyPixelsFromBuffer(IntBuffer.wrap(paintedPixels));
        long time2 = System.currentTimeMillis();
        LogUtil.debug("copyPixelsFromBuffer: " + (time2 - startTime) + " ms");
        // 绘制区域序号
        if (numberText) {
            ColorNumberRenderer.drawNumbers(canvasBitmap, scale, fillPaint, colorsBean, filledIndexes);
            LogUtil.debug("add Text On Bitmap: " + (System.currentTimeMillis() - time2) + " ms");
        }

        if (overlayBitmap != null) {
            Canvas canvas = new Canvas(canvasBitmap);
            // A null source rectangle takes the whole overlay, and the destination rectangle
            // stretches it over the full canvas whatever its size.
            canvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight()), null);
            LogUtil.debug("updateWhenScaleChanged: 画叠加图");
        }
    }

    /**
     * The banner is loaded once per activity for non-premium users; the null check keeps each
     * onResume from loading another.
     */
    private void checkAccess() {
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            if (bannerAd == null) {
                bannerAd = new BannerHelper();
                bannerAd.loadBanner(this, getString(R.string.banner_draw), adContainer);
            }
        }
    }

    /**
     * The rewarded helper is fetched again on every resume for the reward ad unit, before any tip
     * or bucket offer uses it.
     */
    private void ensureAdsLoaded() {
        rewardAd = RewardedHelper.getInstance(this, getString(R.string.max_reward));
    }

    /**
     * The reward is granted when the rewarded ad is dismissed, as on the share screen.
     */
    private void showRewardAd(String adId, Runnable reward) {
        rewardAd.show(new FullscreenAdListener() {
            @Override
            public void onAdHidden() {
            }

            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                reward.run();
            }
        }, adId);
    }

    /**
     * Adds to the stored count and refreshes the views; the tip button grants 2 and the hint
     * dialog grants 1.
     */
    private void addTips(int count) {
        PrefsUtil.put(this, "edit_tip_count", getTipCount() + count);
        updateTipViews();
    }

    private void setupViews() {
        loadLayout = findViewById(R.id.load_layout);
        gameLayout = findViewById(R.id.game_layout);
        loadingView = findViewById(R.id.loading);
        zoomInView = findViewById(R.id.zoom_in);
        backButton = findViewById(R.id.back);
        tipView = findViewById(R.id.tipView);
        adContainer = findViewById(R.id.ad_container);
        videoTipView = findViewById(R.id.video_tip);
        bubbleTip = findViewById(R.id.bubble_tip);
        tipNumberView = findViewById(R.id.tip_number_view);
        vipTipView = findViewById(R.id.tip_for_vip);
        tipNumberText = findViewById(R.id.tv_number);
        rootLayout = findViewById(R.id.root_layout);
        bucketView = findViewById(R.id.iv_bucket);
        bucketCountText = findViewById(R.id.tv_bucket);
        // Gives the bucket a pressed-state scale animation; setFilled(true) is only a starting
        // state that updateBucketView corrects straight away.
        StateListAnimator listAnimator = AnimatorInflater.loadStateListAnimator(this, R.anim.scale);
        bucketView.setStateListAnimator(listAnimator);
        bucketView.setFilled(true);
        updateBucketView();
        tipNumberView.setOnClickListener(this);
        vipTipView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        videoTipView.setOnClickListener(this);

        AppUtils.loadImage(this, "file:///android_asset/webp/load.webp", loadingView);

        colorList = findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorList.setLayoutManager(layoutManager);

        photoView = findViewById(R.id.photoView);
        loadLayout.setVisibility(View.VISIBLE);

        // These are the minimum, medium and maximum zoom; autoFill jumps to the maximum and
        // resetZoom returns to the minimum.
        photoView.getAttacher().setScaleLevels(1f, 2f, 10f);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (selectedColor == Integer.MIN_VALUE) {
                    return;
                }
                // 当前点击的坐标转成图片坐标后的坐标
                int fillX = (int) (imageWidth * x);
                int fillY = (int) (imageHeight * y);
                fillAtPoint(fillX, fillY, selectedColor);
            }
        });

        photoView.setOnScaleChangeListener(new OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                float newScale = photoView.getScale();
                // The reset-zoom button appears only above 1.1, so a slight overshoot after
                // zooming out does not show it.
                if (newScale > 1.1F) {
                    zoomInView.setVisibility(View.VISIBLE);
                } else {
                    zoomInView.setVisibility(View.GONE);
                }
                onScaleChanged(newScale);
            }
        });

        bucketView.setOnClickListener(this);


        zoomInView.setOnClickListener(this);
        tipView.setOnClickListener(this);

        // Black anti-aliased fill paint that the number renderer uses to draw region numbers.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);

        // Premium users never see the banner container.
        if (isPremium()) {
            adContainer.setVisibility(View.GONE);
        } else {
            String adId = getString(R.string.banner_draw);
        }
    }


    // 刷新填充颜色之后的页面
    private void refreshSelected() {
        // Only the selected palette item is refreshed, since fills happen only in the selected
        // colour.
        if (colorAdapter != null && selectedPosition > -1) {
            colorAdapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Set on the main thread and cleared in the rescale task's onPostExecute; it keeps rescale
     * redraws from overlapping. lastScale and lastScaleTime throttle them by size and time.
     */
    private volatile boolean scaleUpdating = false;
    private float lastScale = 0F;
    private long lastScaleTime = 0L;

    /**
     * Tap fill: it looks for the nearest unfilled region of the current colour within the brush
     * radius and animates that region row by row into paintedPixels, recording it when the
     * animation ends.
     */
    private void fillAtPoint(int x, int y, int color) {
        LogUtil.info("EditActivity", "width: " + imageWidth + " height: " + imageHeight);

        List<Integer> remainingIndexes = new ArrayList<>();
        List<Integer> filledIndex = new ArrayList<>();
        for (Integer index : regionIndexes) {
            if (filledIndexes.contains(index)) {
                filledIndex.add(index);
            }
        }
        remainingIndexes.addAll(regionIndexes);
        if (filledIndex.size() > 0) {
            remainingIndexes.removeAll(filledIndex);
        }

        Integer regionId = fillEngine.findNearestRegion(x, y, getBrushRadius(), remainingIndexes);
        LogUtil.info("EditActivity", "涂色： " + regionId);

        // A result of zero or below means no unfilled region lies within reach, so the user gets
        // the fail sound and a vibration.
        if (regionId <= 0) {
            soundManager.playFail();
            vibrate();
            return;
        }

        // Each entry's second element is its y, so after sorting, the rows run from top to bottom
        // and the animation can sweep across them in order.
        ArrayList<int[]> region = fillEngine.getRegion(regionId);
        // 按y坐标升序排序
        Collections.sort(region, new Comparator<int[]>() {
            @Override
            public int compare(int[] o1, int[] o2) {
                if (o1[1] == o2[1]) {
                    return 0;
                }
                return o1[1] > o2[1] ? 1 : -1;
            }
        });
        // 当前点击点在绘制集合区域中的位置
        int lineNumber = -1;
        int min = Integer.MAX_VALUE;
        int max = 0;
        // Finds the first row whose y equals the tap's y. When none matches, the loop runs to the
        // end, so min and max then cover the whole region.
        for (int i = 0; i < region.size(); i++) {
            int[] pair = region.get(i);
            int pointY = pair[1];
            min = Math.min(min, pointY);
            max = Math.max(max, pointY);
            if (pair[1] == y) {
                lineNumber = i;
                break;
            }
        }
        if (lineNumber == -1) {
            // 点击点不在区域的行中时，按位置选起始行
            if (y > max) {
                // For rows at y 100 to 140, a tap at 150 starts from the last row, while a tap at
                // 90, or one on a gap between rows, starts from row 0.
                lineNumber = region.size() - 1;
            } else {
                lineNumber = 0;
            }
        }

        FillAnimator animator = new FillAnimator(lineNumber, region);
        int lineTotal = region.size();
        LogUtil.debug("Line Total Count: " + lineTotal);
        // Animates from 0 to the number of rows in 168 ms; each frame paints up to the current row
        // and redraws, so short regions fill as fast as tall ones.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(lineTotal);
        valueAnimator.setDuration(168);

        // 添加动画更新监听器
        valueAnimator.addUpdateListener(new ValueAnimatorUpdater() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // 获取当前填充的行数
                int curLine = (int) animation.getAnimatedValue();
                // 批量填充当前行
                if (paintedPixels != null) {
                    animator.advance(paintedPixels, color, curLine);
                }
                refreshBitmap(false);
            }
        });

        // 添加动画结束监听器
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Records the region only after the whole animation, so completion and saving
                // count a region once it is fully painted.
                addFilledIndex(regionId);
                pendingFills--;
                colorAdapter.setPainting(pendingFills != 0);
            }
        });


        valueAnimator.start();
        pendingFills++;
        colorAdapter.setPainting(pendingFills != 0);
    }


    /**
     * Must run before initPalette, which fills into originalPixels through the engine. Both pixel
     * arrays hold one int per pixel, so a 2048 by 2048 cover needs about 16 MB each.
     */
    private void initFromBitmap(@NonNull Bitmap bitmap) {
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        fillEngine = new RegionPainter(imageWidth, imageHeight);
        RegionPainter.logMemoryInfo("EditActivity", this);
        originalPixels = new int[imageWidth * imageHeight];
        paintedPixels = new int[imageWidth * imageHeight];
        bitmap.getPixels(originalPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        // The engine is given the source after originalPixels has been read from the cover, so it
        // sees the decoded pixels.
        fillEngine.setSource(originalPixels);
        // Made with the cover's size and config, so the copy from paintedPixels and the overlay
        // stretch line up pixel for pixel.
        canvasBitmap = Bitmap.createBitmap(imageWidth, imageHeight, bitmap.getConfig());
        copyOverlayBitmap(bitmap);
    }

    /**
     * Nothing is saved if the image never loaded. Otherwise it stores progress, the time and a
     * thumbnail path, then the total and the mode once the palette is known.
     */
    private void saveRecord() {
        LogUtil.debug("onSaveRecord");
        if (canvasBitmap == null || fillEngine == null) {
            return;
        }

        gameRecord.setProgress(filledIndexes);
        gameRecord.setModifiedTime(System.currentTimeMillis());
        String thumbUrl = AppUtils.saveProgressBitmap(this, canvasBitmap, originalPixels, gameRecord.getUuid());
        gameRecord.setImgPath(thumbUrl);

        if (colorsBean == null) {
            return;
        }

        List<FunColorBean> funColorBeanList = colorsBean.getEntities();
        int totalIndexedCount = 0;
        if (funColorBeanList != null) {
            for (FunColorBean bean : funColorBeanList) {
                List<Integer> mIndexes = bean.getIndexes();
                totalIndexedCount += mIndexes.size();
            }
        }
        int finishedCount = filledIndexes.size();
        gameRecord.setTotalCount(totalIndexedCount);
        // A finished record stays complete. Otherwise, with 15 regions in total, 0 filled gives
        // empty, 6 gives progress and 15 gives complete.
        if (!"complete".equalsIgnoreCase(gameRecord.getGameMode())) {
            if (finishedCount == 0) {
                gameRecord.setGameMode("empty");
            } else if (finishedCount == totalIndexedCount) {
                gameRecord.setGameMode("complete");
            } else {
                gameRecord.setGameMode("progress");
            }
        }
        GreenDaoManager.getInstance().addOrUpdateRecord(gameRecord);
    }

    private void vibrate() {
        // Vibrates only when the vibration setting is on.
        if (shockEnabled) {
            FileUtil.vibrate(this, 30, 1);
        }
    }

    private void exitFlow(boolean setShare, String adId) {
        finishEdit(setShare);
    }

    @Override
    public void onClick(View v) {
        if (v == zoomInView) {
            resetZoom();
        } else if (v == tipView) {
            // The tip button offers a rewarded ad that grants two tips once the ad is dismissed.
            String adId = getString(R.string.reward_2hint);
            showRewardAd(adId, () -> addTips(2));
        } else if (v == backButton) {
            exitFlow(false, leaveInterstitial);
        } else if (v == videoTipView) {
            // The dialog is built on first use and reused, and the isShowing check keeps repeated
            // taps from stacking it.
            if (hintDialog == null) {
                hintDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.GetHintMsg))
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String adId = getString(R.string.reward_hint);
                                showRewardAd(adId, () -> addTips(1));
                            }
                        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            }
            if (!hintDialog.isShowing()) {
                hintDialog.show();
            }
        } else if (v == tipNumberView) {
            autoFill();
        } else if (v == vipTipView) {
            autoFill();
        } else if (v == bucketView) {
            useBucket();
        }
    }

    private void loadCoverBitmap() {
        // The cover is cached as <uuid>.png in the colour PNG directory, which is created on first
        // use.
        String imgUrl = NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l);
        String imgPath = FileUtil.getColorPngDir(this);
        String imgName = itemInfo.Uuid + ".png";
        File modeCacheFile = new File(imgPath);
        if (!modeCacheFile.exists()) {
            modeCacheFile.mkdirs();
        }
        modeCacheFile = new File(imgPath, imgName);
        // Remembered so that onDestroy can delete a cached cover that never produced a fill
        // engine.
        cachePath = modeCacheFile.getAbsolutePath();
        if (modeCacheFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(modeCacheFile.getAbsolutePath());
            // A cached file that does not decode is deleted and downloaded again.
            if (bitmap == null) {
                LogUtil.error("bitmap is null");
                modeCacheFile.delete();
                downloadCover(imgUrl, imgPath, imgName);
            } else {
                initFromBitmap(bitmap);
                File colorsFile = new File(imgPath, itemInfo.Uuid + ".json");
                if (colorsFile.exists()) {
                    initPalette(colorsFile);
                }
            }
        } else {
            downloadCover(imgUrl, imgPath, imgName);
        }
    }

    /**
     * The cover's palette is a FunColorsBean kept as <uuid>.json next to the cover image. Regions
     * filled earlier are painted back, then the first colour is selected.
     */
    private void initPalette(File colorsFile) {
        colorsBean = gson.fromJson(new String(AppUtils.readFileBytes(colorsFile)), FunColorsBean.class);
        for (FunColorBean bean : colorsBean.getEntities()) {
            // Counts every region of every colour and restores earlier fills into originalPixels
            // in each region's own colour.
            totalCount += bean.getIndexes().size();
            for (Integer index : bean.getIndexes()) {
                if (filledIndexes.contains(index)) {
                    fillEngine.fillRegionWithColor(originalPixels, toColor(bean), index);
                }
            }
        }
        colorAdapter = new ColorPaletteAdapter(colorsBean.getEntities(), filledIndexes);
        colorAdapter.setOnPositionChangedListener(this::selectColor);
        colorList.setAdapter(colorAdapter);
        loadLayout.setVisibility(View.GONE);
        // selectedColor is still MIN_VALUE here, so the flush in selectColor does nothing on this
        // first call.
        selectColor(0);
    }

    /**
     * Builds an ARGB colour int from the bean's alpha, red, green and blue values.
     */
    private static int toColor(FunColorBean bean) {
        return Color.argb(bean.getColor().getA(), bean.getColor().getR(), bean.getColor().getG(), bean.getColor().getB());
    }

    /**
     * Paints the fills of the previous colour into originalPixels, then shows the regions of the
     * new one.
     */
    private void selectColor(int position) {
        flushNewlyFilled(selectedColor);
        FunColorBean bean = colorsBean.getEntities().get(position);
        selectedPosition = position;
        selectedColor = toColor(bean);
        // The bean's index list becomes the set that taps, hints and the bucket act on.
        regionIndexes = bean.getIndexes();
        resetPixels();
        refreshBitmap(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled and references dropped so that the large pixel arrays and bitmaps
        // can be reclaimed after the page closes.
        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvasBitmap.recycle();
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }
        canvasBitmap = null;
        overlayBitmap = null;
        originalPixels = null;
        paintedPixels = null;

        if (fillEngine != null) {
            fillEngine.release();
        }
        if (soundManager != null) {
            soundManager.release();
        }
        // 释放Bubble资源
        if (adHelper != null) {
            adHelper.cancelTimer();
        }
        if (fillEngine == null) {
            // 说明加载失败了，删除当前缓存文件
            File file = new File(cachePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Plays a full-screen animation over the root layout; when it ends, the page goes to the share
     * screen.
     */
    private void playFinishAnimation() {
        LottieAnimationView finishAnimationView = new LottieAnimationView(this);
        finishAnimationView.setAnimation("json/finish_anim.json");
        finishAnimationView.setRepeatCount(0);
        finishAnimationView.setMaxProgress(0.5f); // 只播放开头50%的部分
        LogUtil.debug("maxFrame: " + finishAnimationView.getMaxFrame());
        finishAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishAnimationView.cancelAnimation();
                String adId = completeInterstitial;
                exitFlow(true, adId);
            }
        });
        rootLayout.addView(finishAnimationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        finishAnimationView.playAnimation();
    }

    /**
     * Premium users see a full bucket with no count. Otherwise the icon shows the stored count,
     * default 2, or "AD" with an empty bucket at 0.
     */
    private void updateBucketView() {
        if (isPremium()) {
            bucketView.setFilled(true);
            bucketCountText.setVisibility(View.GONE);
        } else {
            int count = (int) PrefsUtil.get(this, "edit_bucket_count", 2);
            String fill = count > 0 ? String.valueOf(count) : "AD";
            bucketView.setFilled(count > 0);
            bucketCountText.setText(fill);
        }
    }

    @Override
    protected void onPause() {
        // 页面挂起时，先停掉音乐
        if (soundManager != null) {
            soundManager.stopMusic();
        }
        // 挂起时，将新添加的区域抹上颜色
        flushNewlyFilled(selectedColor);
        // 保存进度
        saveRecord();
        super.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面开始时，恢复音乐
        if (soundManager != null) {
            soundManager.playMusic();
        }

        if (needsRestore) {
            // 需要重置像素
            try {
                resetPixels();
                refreshBitmap(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ads are prepared on every resume, and the banner is added only if it was not loaded
        // before.
        ensureAdsLoaded();
        checkAccess();
    }

    /**
     * Discards anything in paintedPixels that is not committed to originalPixels, so callers flush
     * newlyFilled first.
     */
    private void resetPixels() {
        if (originalPixels != null) {
            System.arraycopy(originalPixels, 0, paintedPixels, 0, originalPixels.length);
        }
    }

    /**
     * Premium users see only the VIP hint button. Others see the tip count while it is above zero,
     * and the rewarded-hint button when it is zero.
     */
    private void updateTipViews() {
        if (isPremium()) {
            tipNumberText.setVisibility(View.GONE);
            videoTipView.setVisibility(View.GONE);
            tipNumberView.setVisibility(View.GONE);
            vipTipView.setVisibility(View.VISIBLE);
        } else {
            vipTipView.setVisibility(View.GONE);
            tipNumberText.setVisibility(View.VISIBLE);
            int count = getTipCount();
            if (count > 0) {
                videoTipView.setVisibility(View.GONE);
                tipNumberView.setVisibility(View.VISIBLE);
                tipNumberText.setText(String.valueOf(count));
            } else {
                tipNumberView.setVisibility(View.GONE);
                videoTipView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Redraws the region numbers for a new zoom in the background. It skips scales above 9,
     * changes under 0.5, a task still running, or a call within 200 ms of the last redraw; for
     * example, 2.0 to 2.3 is skipped, while 2.6 after 250 ms runs.
     */
    private void onScaleChanged(float scaleFactor) {
        if (scaleFactor > 9) {
            return;
        }

        if (Math.abs(scaleFactor - lastScale) < 0.5f) {
            return;
        }

        if (scaleUpdating) {
            return;
        }

        if (System.currentTimeMillis() - lastScaleTime < 200) {
            return;
        }
        // lastScale moves only when a redraw actually starts, so small steps add up until they
        // reach 0.5.
        lastScale = scaleFactor;
        scaleUpdating = true;
        new AsyncTask<Float, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Float... floats) {
                Float scale = floats[0];
                LogUtil.debug("updateWhenScaleChanged running: " + scale);
                // Fill frames render into the same bitmap with the same paint on the main thread.
                synchronized (EditActivity.this) {
                    long time1 = System.currentTimeMillis();
                    canvasBitmap.copyPixelsFromBuffer(IntBuffer.wrap(paintedPixels));
                    long time2 = System.currentTimeMillis();
                    LogUtil.debug("copyPixelsFromBuffer: " + (time2 - time1) + " ms");
                    // 绘制区域序号
                    ColorNumberRenderer.drawNumbers(canvasBitmap, scale, fillPaint, colorsBean, filledIndexes);
                    LogUtil.debug("add Text On Bitmap: " + (System.currentTimeMillis() - time2) + " ms");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The overlay is drawn on the main thread after the background pass, then the
                // bitmap is pushed to the view.
                if (overlayBitmap != null) {
                    long time3 = System.currentTimeMillis();
                    Canvas canvas = new Canvas(canvasBitmap);
                    canvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight()), null);
                    LogUtil.debug("updateWhenScaleChanged: 画叠加图 time：" + (System.currentTimeMillis() - time3));
                }
                updatePhotoView(canvasBitmap);
                // Clearing the flag and stamping the time here starts the 200 ms gap from the end
                // of a redraw, not its start.
                scaleUpdating = false;
                lastScaleTime = System.currentTimeMillis();
            }
        }.execute(scaleFactor);
    }

    public void updatePhotoView(@NonNull Bitmap bitmap) {
        if (photoView != null) {
            long time = System.currentTimeMillis();
            Matrix matrix = new Matrix();
            // Setting a new bitmap resets PhotoView's zoom, so the suppressed matrix is saved
            // before the swap and restored after it to keep the user's pan and zoom.
            photoView.getAttacher().getSuppMatrix(matrix);
            photoView.setImageBitmap(bitmap);
            photoView.getAttacher().setSuppMatrix(matrix);
            LogUtil.debug("updatePhotoViewBitmap: " + (System.currentTimeMillis() - time) + " ms");
        }
    }


    private void resetZoom() {
        // Centres on the middle of the 2048 extent that autoFill uses and animates back to scale
        // 1.
        photoView.centerOn(1024, 1024, 2048, 2048);
        photoView.setScale(1f, true);
    }
}
