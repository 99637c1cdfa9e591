/*
 * Shows a picture item's finished artwork and lets the user save it to the gallery, share it to
 * any app or to the Facebook app, earn stars, or watch a rewarded ad to remove the watermark.
 * initViews checks the network, the intent item and its stored record, then initView picks one
 * preview source: a GIF URL, a decrypted SVG drawn by svgView, a recorded image path, or a
 * decrypted background file. The save and share paths read the shared shareBitmap field, which
 * prepareShareBitmap, refreshPreviewBitmap or the SVG render listener fill. For GIF items they
 * instead download the URL into MediaStore and keep its Uri in savedUri. Leaving through
 * onBackPressed or exitWithPromo may set the app-wide interstitial flag and start SubActivity, and
 * onResume loads the banner and consumes that flag.
 */
package com.bralazo.color;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.SVGImageView2;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import ads.FullscreenAdListener;
import ads.BannerHelper;
import ads.RewardedHelper;

import app.dialog.LoadingDialog;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.DecryptUtil;
import app.util.DisplayUtil;
import app.util.FileUtil;
import app.util.ImageLoadUtil;
import app.util.ImageRequests;
import app.util.LogUtil;
import app.util.Md5Util;
import app.util.NetworkUtil;
import app.util.StarCounter;
import app.util.ToastUtils;

import media.MediaStoreSaver;
import permission.PermissionRequester;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button goes through the single onClick, which compares the clicked view against the stored
 * view fields, so each listener target must also be kept in one of those fields.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener{

    private View closeButton;// 关闭按钮
    private ImageView headerImage;// 顶部image
    private ImageView watermarkView;// 水印图片
    private View facebookButton;// 分享facebook
    /**
     * Star badge that is shown with a shake animation only when the screen was opened with the
     * star tag and the Facebook app is installed; tapping Facebook hides it again.
     */
    private TextView animNumber;
    /**
     * Hidden until the intro slide ends, and shown then only if a rewarded ad is ready at that
     * moment.
     */
    private ImageView removeWatermarkButton;
    private View saveButton;// 保存
    private View moreButton;// 分享更多
    private View animView;// 动画层
    private Button backButton;// 返回
    /**
     * Composed image used for saving and sharing; it stays null until one of the builders fills
     * it, and nothing here builds it for GIF items.
     */
    private Bitmap shareBitmap;
    private Record record;
    private ItemInfo itemInfo;


    /**
     * Set only for completed twin items; when non-empty it is the first source the bitmap builders
     * decode.
     */
    private String imgPath;
    /**
     * Encrypted background file kept so the builders can decrypt it again at full resolution; it
     * is the second source after imgPath.
     */
    private File cachedFile;
    /**
     * True after a successful gallery write, which makes showSaveDialog only repeat the saved
     * toast; removing the watermark resets it so the clean image can be saved.
     */
    private boolean saved = false;
    /**
     * Read from the intent extra "star_tag"; it switches the back button to the two-star reward
     * and allows the ten-star reward panel.
     */
    boolean starTag = false;
    /**
     * When true, leaving this screen never requests an interstitial.
     */
    boolean autoFillTag = false;

    // Banner广告---------------------------------------------------------------------------------------------
    private FrameLayout adContainer;// 广告布局
    BannerHelper bannerAd;
    RewardedHelper rewardAd;

    private FrameLayout rewardLayout;
    private ShimmerTextView rewardStar;
    private Shimmer shimmer;
    /**
     * Built on the first playIntroAnimation call and reused afterwards, so its listeners are
     * attached only once.
     */
    private ValueAnimator slideAnimator;
    private SVGImageView2 svgView;
    private ImageView previewImage;
    private boolean isVip;

    /**
     * Full-size preview URL of a GIF item; isGif turns every save and share path into a download
     * of this URL.
     */
    private String gifUrl;
    private boolean isGif = false;
    File tempFile = null;
    ProgressBar progressBar;
    /**
     * MediaStore Uri of a downloaded GIF; once non-null, downloadAndShare shares it directly
     * instead of downloading again.
     */
    Uri savedUri = null;
    private RelativeLayout markLayout;

    /**
     * Opens the share screen for a plain completion, so the star tag and auto-fill tag both read
     * as false.
     */
    public static void startShare(Activity activity, ItemInfo itemInfo) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("data", itemInfo);
        activity.startActivity(intent);
    }

    /**
     * Opens the share screen with the star rewards enabled; isAutoFillTag suppresses the
     * interstitial request on exit.
     */
    public static void startShareStarred(Activity activity, ItemInfo itemInfo, boolean isAutoFillTag) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("data", itemInfo);
        intent.putExtra("star_tag", true);
        intent.putExtra("auto_fill_tag", isAutoFillTag);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    /**
     * Any failed check finishes the activity and returns before initView, so none of the views
     * below are looked up in that case.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        // Without a network connection the screen closes at once, because the GIF preview, the ads
        // and the GIF downloads all need it.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            finish();
            ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        itemInfo = getIntent().getParcelableExtra("data");
        if (itemInfo == null) {
            finish();
            return;
        }
        // The stored record holds completion state, the image path and the magic flag used below;
        // a missing record means there is nothing to show.
        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);

        if (record == null) {
            LogUtil.info("ShareActivity", "record null");
            finish();
            return;
        }
        isVip = AppDataManager.getInstance().isVip();
        initView();
        // The slide-in starts 200 ms later on the main thread, after initView has bound every view
        // the animation listeners touch.
        animView.postDelayed(() -> playIntroAnimation(), 200);
    }

    /**
     * Slides animView down into place once per call unless the slide is already running; the end
     * listener then reveals the watermark controls.
     */
    private void playIntroAnimation() {

        // The top margin runs from minus this height up to zero; for example 292 dp on a density-3
        // screen is 876 px, so the margin goes from -876 to 0 over 3 seconds.
        int topMargin = DisplayUtil.dp2px(this, 292.0F);
        if (slideAnimator == null) {
            ValueAnimator animator = ValueAnimator.ofInt(topMargin, 0).setDuration(3000);
            this.slideAnimator = animator;
            animator.setRepeatCount(0);
            this.slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            this.slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animView.getLayoutParams();
                    // The animated value is negated so the layer begins pulled up above its final
                    // position.
                    params.topMargin = -((Integer) animation.getAnimatedValue()).intValue();
                    animView.setLayoutParams(params);
                }
            });
            this.slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The header image is visible only while the layer slides.
                    headerImage.setVisibility(View.INVISIBLE);
                    boolean enabled = rewardAd != null && rewardAd.isReady();
                    // VIP is read again here rather than reusing isVip, so a change made during
                    // the three seconds is honoured.
                    markLayout.setVisibility(AppDataManager.getInstance().isVip() ? View.GONE : View.VISIBLE);
                    removeWatermarkButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    headerImage.setVisibility(View.VISIBLE);
                }
            });
        }

        // A second call while sliding is ignored instead of restarting the animation from the top.
        if (slideAnimator.isRunning()) {
            return;
        }
        this.slideAnimator.start();
    }


    /**
     * Decrypts the stored SVG file and hands it to svgView; a decryption failure logs a JSON line
     * with the uuid, file md5, size and message and draws nothing.
     */
    private void loadSvgFile(File svgFile) {

        String decryptedContent = null;
        // 对内容进行解密
        byte[] rawData = AppUtils.readFileBytes(svgFile);
        try {
            decryptedContent = DecryptUtil.decryptToString(rawData);
        } catch (Exception e) {
            JSONObject msgObj = new JSONObject();
            try {
                msgObj.put("uuid", itemInfo.Uuid);
                msgObj.put("md5", Md5Util.md5File(svgFile));
                msgObj.put("size", AppUtils.getFileSizeString(svgFile));
                msgObj.put("class", "ShareActivity");
                msgObj.put("msg", e.getMessage());
            } catch (JSONException ignored) {
            }
            Log.e("ShareActivity", msgObj.toString());
        }

        // An empty or null result, including the failure case above, skips parsing, so svgView
        // stays hidden.
        if (!TextUtils.isEmpty(decryptedContent)) {
            try {
                SVG svg = SVG.getFromString(decryptedContent);
                svgView.setTextElements(null, false);
                svgView.setSVG(svg);
                svgView.setVisibility(View.VISIBLE);
                // Each render rebuilds shareBitmap from svgView's picture through the null-photo
                // path of buildShareBitmap, so the share image matches what svgView drew.
                svgView.setRenderListener(() -> shareBitmap = buildShareBitmap(null));
            } catch (SVGParseException svg_e) {
                svg_e.printStackTrace();
            }

        }
    }

    /**
     * Makes the preview visible before setting the bitmap, so a null decode result leaves an empty
     * but visible image view.
     */
    private void showPreview(Bitmap bitmap) {
        previewImage.setVisibility(View.VISIBLE);
        try {
            previewImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            LogUtil.debug("加载展位图失败");
        }
    }

    /**
     * Binds the views, sets button states from the intent tags and reward ad readiness, then
     * chooses the preview source from the item's art type and the files on disk.
     */
    private void initView() {
        boolean enabled;
        boolean katanaInstalled;
        closeButton = findViewById(R.id.close);
        saveButton = findViewById(R.id.save);
        facebookButton = findViewById(R.id.facebook);
        moreButton = findViewById(R.id.more);
        backButton = findViewById(R.id.back);
        adContainer = findViewById(R.id.ad_container);
        animView = findViewById(R.id.anim);
        headerImage = findViewById(R.id.header);
        // 隐藏 Facebook 按钮 如果设备未安装 Facebook 应用
        katanaInstalled = FileUtil.isPackageInstalled("com.facebook.katana", getPackageManager());
        // Facebook sharing is offered only when the package com.facebook.katana is installed.
        facebookButton.setVisibility(katanaInstalled ? View.VISIBLE : View.GONE);
        progressBar = findViewById(R.id.progress_bar);
        animNumber = findViewById(R.id.anim_number);
        watermarkView = findViewById(R.id.watermark);
        markLayout = findViewById(R.id.rl_mark);
        removeWatermarkButton = findViewById(R.id.remove_watermark);

        closeButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        removeWatermarkButton.setOnClickListener(this);


        svgView = findViewById(R.id.svgView);
        // Returning false leaves every touch to svgView's own handling, so this listener consumes
        // nothing.
        svgView.setOnTouchListener((v, event) -> false);
        previewImage = findViewById(R.id.image);

        // The rewarded ad helper is shared by the ten-star panel and the remove-watermark button.
        rewardAd = RewardedHelper.getInstance(this, getString(R.string.max_reward));
        starTag = getIntent().getBooleanExtra("star_tag", false);
        autoFillTag = getIntent().getBooleanExtra("auto_fill_tag", false);

        rewardStar = findViewById(R.id.reward_star);
        // The badge advertises the three-star Facebook reward, so it is only shown when that
        // button is visible too.
        if (starTag && katanaInstalled) {
            animNumber.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
            animNumber.startAnimation(animation);

        }
        // When the shimmer on the reward text ends, the back button is made visible, so a button
        // hidden by the reward panel still appears after about 1.5 seconds.
        this.shimmer = new Shimmer();
        shimmer.setRepeatCount(1).setDuration(1500L).setStartDelay(0).setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start(rewardStar);
        rewardStar.setOnClickListener(this);
        rewardLayout = findViewById(R.id.fl_reward);
        // With the star tag and a ready ad the reward panel shows and the back button hides; in
        // every other case the panel hides and the back button shows.
        enabled = rewardAd != null && rewardAd.isReady();
        rewardLayout.setVisibility((starTag && enabled) ? View.VISIBLE : View.GONE);
        backButton.setVisibility((!starTag || !enabled) ? View.VISIBLE : View.GONE);
        // Starred launches relabel the back button as the two-star reward and add the star icon on
        // its left, 8 dp from the text.
        if (starTag) {
            backButton.setText(R.string.add_2_stars);
            int dp8 = DisplayUtil.dp2px(this, 8.0F);
            Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_share_stars);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            backButton.setCompoundDrawables(drawable, null, null, null);
            backButton.setCompoundDrawablePadding(dp8);
        } else {
            backButton.setText(R.string.Continue);
        }

        String artType = itemInfo.Art_type;
        // Plain SVG items store their encrypted file as "<uuid>.bin" in the SVG directory.
        if ("svg".equals(artType)) {
            // 加载普通svg
            String taskDir = FileUtil.getSvgDir(this);
            String filename = itemInfo.Uuid + ".bin";
            File f = new File(taskDir);
            // The directory is created so later writes into it succeed even when nothing has been
            // downloaded yet.
            if (!f.exists()) {
                f.mkdirs();
            }
            File finalFile = new File(taskDir, filename);
            // GIF items show the remote animated preview and never read the local file;
            // dontTransform keeps the image from being cropped or scaled by a transformation.
            if (itemInfo.isGif()) {
                previewImage.setVisibility(View.VISIBLE);
                gifUrl = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
                isGif = true;
                if (ImageLoadUtil.isContextValid(this)) {
                    ImageRequests.imageRequestsFor(this)
                            .load(gifUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.bg_placeholder_square)
                                    .dontTransform())
                            .into(previewImage);
                }
            } else if (finalFile.exists()) {
                loadSvgFile(finalFile);
            } else {
                LogUtil.error("svg file is not exist");
            }

        } else {
            // Other art types keep a bin file and a background file per item in the texture
            // directory.
            String artId = itemInfo.Uuid;
            String dir = FileUtil.getTextureDir(this).getAbsolutePath();
            File finalFile = FileUtil.getBinFile(dir, artId);
            File bkpFile = FileUtil.getBgpFile(dir, artId);
            // A twin item counts only while the record's magic value is zero.
            boolean isTwin = "twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0;
            if (record.isCurrentComplete() && isTwin) {
                imgPath = record.getImgPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Sample size 2 halves each side, so a 2048 px square image decodes at 1024 px;
                // RGB_565 uses two bytes per pixel.
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                showPreview(BitmapFactory.decodeFile(imgPath, options));
            } else if (bkpFile.exists()) {
                if (itemInfo.isGif()) {
                    previewImage.setVisibility(View.VISIBLE);
                    gifUrl = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
                    isGif = true;
                    if (ImageLoadUtil.isContextValid(this)) {
                        ImageRequests.imageRequestsFor(this)
                                .load(gifUrl)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.bg_placeholder_square)
                                        .dontTransform())
                                .into(previewImage);
                    }
                } else {
                    try {
                        // Stored before decoding, so the full-size builders can reread the file
                        // even if this preview decode fails.
                        cachedFile = bkpFile;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // Sample size 4 quarters each side for the preview only, for example 2048
                        // px becomes 512 px; the share image is decoded again at full size.
                        options.inSampleSize = 4;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;
                        // 对内容进行解码
                        byte[] rawData = AppUtils.readFileBytes(bkpFile);
                        byte[] decryptedContent = DecryptUtil.decryptToBytes(rawData);

                        showPreview(BitmapFactory.decodeByteArray(decryptedContent, 0, decryptedContent.length, options));
                    } catch (Exception e) {
                        JSONObject msgObj = new JSONObject();
                        try {
                            msgObj.put("uuid", itemInfo.Uuid);
                            msgObj.put("md5", Md5Util.md5File(bkpFile));
                            msgObj.put("size", AppUtils.getFileSizeString(bkpFile));
                            msgObj.put("class", "ShareActivity");
                            msgObj.put("msg", e.getMessage());
                        } catch (JSONException ignored) {
                        }
                    }
                }


            } else if (finalFile.exists()) {
                loadSvgFile(finalFile);
            } else {
                LogUtil.error("svg file is not exist");
            }
        }
    }

    /**
     * Closes the screen and then applies the same exit rules as exitWithPromo.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!autoFillTag && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()
                && !AppDataManager.getInstance().skipInterstitial(this)) {
            AppDataManager.getInstance().setShowInterstitial(true);
        }
        // The promotion opens when the completed count equals maxRetryCount and then every
        // maxAdLoadRetries completions after it; with values 3 and 5 the counts 3, 8 and 13
        // qualify while 4 and 7 do not.
        boolean showPromo = AppDataManager.getInstance().getCompletePicCount() == AppDataManager.maxRetryCount ||
                (AppDataManager.getInstance().getCompletePicCount() > AppDataManager.maxRetryCount &&
                        (AppDataManager.getInstance().getCompletePicCount() - AppDataManager.maxRetryCount) %
                                AppDataManager.maxAdLoadRetries == 0);

        if (showPromo && !AppDataManager.getInstance().isVip()) {
            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("ringName", "share");
            startActivity(intent);
        }

    }

    /**
     * Dispatches each click by identity against the view fields set in initView.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            onBackPressed();
        } else if (v == backButton) {
            if (starTag) {
                StarCounter.addStars(2);
                AnalyticsLogger.logGameStarGet1(itemInfo.Uuid);
            }
            exitWithPromo();
        } else if (v == saveButton) {
            // The bitmap is prepared first so it exists by the time saveImage runs after the
            // loading dialog closes.
            prepareShareBitmap();
            showSaveDialog();

        } else if (v == facebookButton) {
            animNumber.setVisibility(View.GONE);
            AnalyticsLogger.logGameShareClick("facebook");
            prepareShareBitmap();
            shareToFacebook();
            // The three stars and the share counter are granted only on the first Facebook tap for
            // this screen instance; later taps share again without a reward.
            if (!facebookShared) {
                StarCounter.addStars(3);
                AppDataManager.getInstance().incrementFbShare();
            }
            facebookShared = true;
        } else if (v == moreButton) {
            AnalyticsLogger.logGameShareClick("more");
            prepareShareBitmap();
            shareGeneric();
        } else if (v == rewardStar) {
            if (rewardAd != null) {
                rewardAd.show(new FullscreenAdListener() {
                    @Override
                    public void onAdHidden() {
                    }

                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        StarCounter.addStars(10);
                        AnalyticsLogger.logGameStarGet5(itemInfo.Uuid);
                        exitWithPromo();
                    }

                }, "10stars");
            }
        } else if (v == removeWatermarkButton) {
            if (rewardAd != null) {
                rewardAd.show(new FullscreenAdListener() {
                    @Override
                    public void onAdHidden() {
                    }

                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        // Clearing saved lets the next save write the unwatermarked image rather
                        // than only showing the saved toast.
                        saved = false;
                        refreshPreviewBitmap();
                        watermarkView.setVisibility(View.GONE);
                        removeWatermarkButton.setVisibility(View.GONE);

                    }

                }, "removewatermark");
            }
        }
    }

    /**
     * Set after the first Facebook tap so repeated taps do not add stars again.
     */
    boolean facebookShared = false;

    /**
     * Same interstitial and promotion rules as onBackPressed, but the activity is closed with
     * finish() after them.
     */
    private void exitWithPromo() {
        if (!autoFillTag && !AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()
                && !AppDataManager.getInstance().skipInterstitial(this)) {
            AppDataManager.getInstance().setShowInterstitial(true);
        }
        boolean showPromo = AppDataManager.getInstance().getCompletePicCount() == AppDataManager.maxRetryCount ||
                (AppDataManager.getInstance().getCompletePicCount() > AppDataManager.maxRetryCount &&
                        (AppDataManager.getInstance().getCompletePicCount() - AppDataManager.maxRetryCount) % AppDataManager.maxAdLoadRetries == 0);

        if (showPromo && !AppDataManager.getInstance().isVip()) {
            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("ringName", "share");
            startActivity(intent);
        }
        finish();

    }

    private void saveImage() {
        // Ad path: an interstitial may follow when the user is not VIP, not ad-free, musicEnabled
        // is set and skipInterstitial is false. The save starts at once, and the progress
        // bar covers 800 ms before the interstitial is tried.
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()
                && AppDataManager.musicEnabled && !AppDataManager.getInstance().skipInterstitial(this)) {
            // Both branches check storage permission first; without it a permission request runs
            // and its granted callback performs the same save.
            if (MediaStoreSaver.hasStoragePermission()) {
                if (isGif) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsLogger.logAdInterstitialTrigger(ShareActivity.this, "saveshare");
                            if (interstitialAd != null) {
                                interstitialAd.show(new FullscreenAdListener() {
                                    @Override
                                    public void onAdHidden() {
                                        progressBar.setVisibility(View.GONE);
                                        ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                                    }
                                }, "saveshare");
                            }
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                        }
                    }, 800);
                    // The download is enqueued right after the 800 ms timer is posted, so it runs
                    // alongside the progress display.
                    downloadGifToGallery(gifUrl);
                } else if (shareBitmap != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsLogger.logAdInterstitialTrigger(ShareActivity.this, "saveshare");
                            if (interstitialAd != null) {
                                interstitialAd.show(new FullscreenAdListener() {
                                    @Override
                                    public void onAdHidden() {
                                        progressBar.setVisibility(View.GONE);
                                        ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                                    }
                                }, "saveshare");
                            }
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                        }
                    }, 800);
                    // The bitmap save runs synchronously on the main thread while the 800 ms timer
                    // is pending.
                    saved = FileUtil.saveBitmapToGallery(shareBitmap, this);

                }
            } else {
                // Granting leads to onSaveGrantedDelayed, which repeats the ad branch above.
                PermissionRequester.with(this)
                        .request()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(this::onSaveGrantedDelayed)
                        .onDenied(this::onSaveDenied)
                        .start();
            }
        } else {
            // Without the ad conditions the save runs straight away and the toast follows it with
            // no progress bar.
            if (MediaStoreSaver.hasStoragePermission()) {
                if (isGif) {
                    downloadGifToGallery(gifUrl);
                    ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                } else if (shareBitmap != null) {
                    saved = FileUtil.saveBitmapToGallery(shareBitmap, this);
                    ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                }
            } else {
                PermissionRequester.with(this)
                        .request()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(this::onSaveGranted)
                        .onDenied(this::onSaveRetryDenied)
                        .start();
            }
        }
    }

    /**
     * Performs the plain save once permission is granted; when there is neither a GIF nor a
     * bitmap, nothing happens.
     */
    private void onSaveGranted(List<String> permissions) {

        if (isGif) {
            downloadGifToGallery(gifUrl);
            ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
        } else if (shareBitmap != null) {
            saved = FileUtil.saveBitmapToGallery(shareBitmap, this);
            ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
        }
    }

    private void onSaveRetryDenied(List<String> denied) {
        ToastUtils.showAppToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
    }

    /**
     * Permission-granted counterpart of the ad branch in saveImage, with the same 800 ms progress
     * delay before the interstitial.
     */
    private void onSaveGrantedDelayed(List<String> permissions) {
        if (isGif) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnalyticsLogger.logAdInterstitialTrigger(ShareActivity.this, "saveshare");
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                            }
                        }, "saveshare");
                    }
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                }
            }, 800);
            downloadGifToGallery(gifUrl);
        } else if (shareBitmap != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnalyticsLogger.logAdInterstitialTrigger(ShareActivity.this, "saveshare");
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                            }
                        }, "saveshare");
                    }
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                }
            }, 800);
            saved = FileUtil.saveBitmapToGallery(shareBitmap, this);
        }
    }

    private void onSaveDenied(List<String> denied) {
        ToastUtils.showAppToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
    }

    /**
     * Rebuilds shareBitmap without the watermark, from the same sources in the same order as
     * prepareShareBitmap; GIF items are left alone.
     */
    private void refreshPreviewBitmap() {
        if (isGif) return;
        if (shareBitmap != null) {
            // The old bitmap is recycled first, so any view still holding it must not draw it
            // again.
            shareBitmap.recycle();
            shareBitmap = null;
        }
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                shareBitmap = buildPlainBitmap(BitmapFactory.decodeFile(imgPath));
            } else if (cachedFile != null && cachedFile.exists()) {
                // 对内容进行解码
                byte[] rawData = AppUtils.readFileBytes(cachedFile);
                byte[] decryptedContent = DecryptUtil.decryptToBytes(rawData);

                try {
                    shareBitmap = buildPlainBitmap(BitmapFactory.decodeByteArray(decryptedContent, 0, decryptedContent.length));
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inJustDecodeBounds = false;
                    op.inSampleSize = 2;
                    op.inPreferredConfig = Bitmap.Config.RGB_565;
                    op.inDither = true;
                    shareBitmap = buildPlainBitmap(BitmapFactory.decodeByteArray(decryptedContent, 0, decryptedContent.length, op));
                }
            } else {
                shareBitmap = buildPlainBitmap(null);
            }
        } catch (Exception ignored) {
        }
    }

    // 无水印
    private Bitmap buildPlainBitmap(Bitmap photo) {
        // Draws the frame and the photo, or the SVG picture when photo is null, onto a square
        // canvas without a watermark; sizes are laid out on a 230-unit grid with the photo filling
        // 15 to 215.
        final float SCALE = 10.0f;
        final int OUTPUT_SIZE = (int) (23.0f * SCALE);

        RectF mPhotoRect = new RectF(15.0f, 15.0f, 215.0f, 215.0f);

        // Maximum heap in megabytes; under 512 MB the output uses the small 512 base, otherwise
        // the screen width picks 2048 (at least 640 px wide) or 1024.
        final long maximumVMMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        LogUtil.info("AppUtil虚拟机内存限制", Long.toString(maximumVMMemory / (1024 * 1024)));
        int BMP_SIZE = 512;
        if (maximumVMMemory < 512) {
            BMP_SIZE = 512;
        } else {
            final int width = DisplayUtil.getScreenWidth(this);
            BMP_SIZE = (width >= 640) ? 2048 : 1024;
        }
        // With BMP_SIZE 512 the scale is 512 / 200 = 2.56, so imgSize is (int) (230 × 2.56) = 588
        // and the photo rectangle becomes 38.4 to 550.4; with 2048 the scale is 10.24 and imgSize
        // is 2355.
        float scaleWithBMP = 1f * BMP_SIZE / mPhotoRect.width();

        int imgSize = (int) (OUTPUT_SIZE * scaleWithBMP);

        // 照片占整个图片的宽高
        scaleRect(mPhotoRect, scaleWithBMP);

        // The frame is stretched over the whole canvas first so the photo is drawn on top of it.
        Bitmap bmpFrameSrc = BitmapFactory.decodeResource(getResources(), R.drawable.bg_frame_draw);
        Bitmap bitmap = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmpFrameSrc, null, new Rect(0, 0, imgSize, imgSize), null);
        // The null-photo path draws svgView's current picture, so it depends on an SVG having been
        // set by loadSvgFile.
        if (photo == null) {
            final Picture picture = svgView.getSvgPicture();
            canvas.drawPicture(picture, mPhotoRect);
        } else {
            canvas.drawBitmap(photo, null, mPhotoRect, null);
        }

        return bitmap;
    }


    /**
     * VIP users get the plain version; everyone else gets the same layout plus the watermark image
     * in the lower right corner.
     */
    private Bitmap buildShareBitmap(Bitmap photo) {
        if (AppDataManager.getInstance().isVip())
            return buildPlainBitmap(photo);
        final float SCALE = 10.0f;
        final int OUTPUT_SIZE = (int) (23.0f * SCALE);
        RectF mPhotoRect = new RectF(15.0f, 15.0f, 215.0f, 215.0f);
        // 水印占整个图片的位置
        RectF mWatermarkRect = new RectF(168.0f, 181.0f, 208.0f, 208.0f);
        final long maximumVMMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        LogUtil.info("AppUtil虚拟机内存限制", Long.toString(maximumVMMemory / (1024 * 1024)));
        int BMP_SIZE = 512;
        if (maximumVMMemory < 512) {
            BMP_SIZE = 512;
        } else {
            final int width = DisplayUtil.getScreenWidth(this);
            BMP_SIZE = (width >= 640) ? 2048 : 1024;
        }
        float scaleWithBMP = 1f * BMP_SIZE / mPhotoRect.width();

        int imgSize = (int) (OUTPUT_SIZE * scaleWithBMP);

        // 照片占整个图片的宽高
        scaleRect(mPhotoRect, scaleWithBMP);
        // At scale 2.56 the watermark rectangle becomes 430.08, 463.36 to 532.48, 532.48, inside
        // the photo area's lower right corner.
        scaleRect(mWatermarkRect, scaleWithBMP);

        Bitmap bmpFrameSrc = BitmapFactory.decodeResource(getResources(), R.drawable.bg_frame_draw);
        Bitmap bitmap = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmpFrameSrc, null, new Rect(0, 0, imgSize, imgSize), null);
        if (photo == null) {
            final Picture picture = svgView.getSvgPicture();
            canvas.drawPicture(picture, mPhotoRect);
        } else {
            canvas.drawBitmap(photo, null, mPhotoRect, null);
        }
        // Drawn last so the watermark sits above the photo.
        Bitmap watermarkSrc = BitmapFactory.decodeResource(getResources(), R.drawable.app_water_mark);
        canvas.drawBitmap(watermarkSrc, null, mWatermarkRect, null);

        return bitmap;
    }

    /**
     * 缩放矩形的辅助方法
     */
    private void scaleRect(RectF rect, float scale) {
        // Multiplies all four edges in place; a null rectangle or a scale of exactly 1 leaves it
        // untouched.
        if (rect != null && scale != 1.0f) {
            rect.set(rect.left * scale,
                    rect.top * scale,
                    rect.right * scale,
                    rect.bottom * scale);
        }
    }

    /**
     * Builds the watermarked bitmap only when none exists yet, so a bitmap from the SVG render
     * listener or from refreshPreviewBitmap is kept as it is.
     */
    private void prepareShareBitmap() {
        if (shareBitmap == null && !isGif) {
            try {
                // Source order is the recorded image path, then the decrypted cached background
                // file, then the SVG picture.
                if (!TextUtils.isEmpty(imgPath)) {
                    shareBitmap = buildShareBitmap(BitmapFactory.decodeFile(imgPath));
                } else if (cachedFile != null && cachedFile.exists()) {
                    // 对内容进行解码
                    byte[] rawData = AppUtils.readFileBytes(cachedFile);
                    byte[] decryptedContent = DecryptUtil.decryptToBytes(rawData);
                    try {
                        shareBitmap = buildShareBitmap(BitmapFactory.decodeByteArray(decryptedContent, 0, decryptedContent.length));
                    } catch (OutOfMemoryError e) {
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = false;
                        op.inSampleSize = 2;
                        op.inPreferredConfig = Bitmap.Config.RGB_565;
                        op.inDither = true;
                        shareBitmap = buildShareBitmap(BitmapFactory.decodeByteArray(decryptedContent, 0, decryptedContent.length, op));
                    }
                } else {
                    shareBitmap = buildShareBitmap(null);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shares with an empty package name, whereas shareToFacebook passes the Facebook package; GIF
     * items are downloaded first.
     */
    private void shareGeneric() {
        if (MediaStoreSaver.hasStoragePermission()) {
            if (isGif) {
                downloadAndShare(gifUrl, "");
            } else if (shareBitmap != null) {
                FileUtil.shareBitmap(this, shareBitmap, "");
            } else {
                LogUtil.debug("get picture fail ！");
            }
        } else {
            PermissionRequester.with(this)
                    .request()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(this::onShareGranted)
                    .onDenied(this::onShareDenied)
                    .start();
        }
    }

    /**
     * Performs the generic share once storage permission is granted.
     */
    private void onShareGranted(List<String> permissions) {
        if (isGif) {
            downloadAndShare(gifUrl, "");
        } else if (shareBitmap != null) {
            FileUtil.shareBitmap(this, shareBitmap, "");
        } else {
            LogUtil.debug("get picture fail ！");
        }
    }

    private void onShareDenied(List<String> denied) {
        ToastUtils.showAppToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
    }

    /**
     * Sends the image or GIF to the package com.facebook.katana, requesting storage permission
     * first when it is missing.
     */
    private void shareToFacebook() {
        if (MediaStoreSaver.hasStoragePermission()) {
            if (isGif) {
                downloadAndShare(gifUrl, "com.facebook.katana");
            } else if (shareBitmap != null) {
                FileUtil.shareBitmap(this, shareBitmap, "com.facebook.katana");
            }
        } else {
            PermissionRequester.with(this)
                    .request()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(this::onFacebookGranted)
                    .onDenied(this::onFacebookDenied)
                    .start();
        }
    }

    /**
     * Performs the Facebook share once permission is granted; with neither a GIF nor a bitmap
     * nothing is sent.
     */
    private void onFacebookGranted(List<String> permissions) {
        if (isGif) {
            downloadAndShare(gifUrl, "com.facebook.katana");
        } else if (shareBitmap != null) {
            FileUtil.shareBitmap(this, shareBitmap, "com.facebook.katana");
        }
    }

    private void onFacebookDenied(List<String> denied) {
        ToastUtils.showAppToast(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT);
    }

    /**
     * Main-thread handler for the save dialog timeout; onDestroy clears its pending callbacks.
     */
    private Handler handler = new Handler();

    /**
     * An image that is already saved only repeats the toast; otherwise a loading dialog shows and
     * the save starts when it closes.
     */
    private void showSaveDialog() {
        if (saved) {
            ToastUtils.showAppToast(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show("Saving...", "downloadpic");
            loadingDialog.setOnDismissListener(dialog -> {
                // Any dismissal, by the timer or by the user, triggers the save.
                saveImage();
            });
            // The dialog is closed after 5 seconds if it is still showing, which starts the save.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.d("luckluck", "testtest");
                }
            }, 5000);
        }
    }

    /**
     * 下载 GIF 并保存到相册。
     */
    private void downloadGifToGallery(String url) {
        // Downloads the GIF asynchronously with a 20 s connect and 120 s read timeout and writes
        // the body straight into MediaStore.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "text/plain")
                .build();
        // OkHttp runs these callbacks on a worker thread, so only fields are set here and no views
        // are touched.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ShareActivity", e.toString());
                Log.d("ShareActivity", "下载失败 ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An error status carries no GIF, so nothing is saved or shared.
                if (response.isSuccessful() && response.body() != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = response.body().byteStream();

                        // The file goes into the Pictures folder under a subfolder named after the
                        // app, with a millisecond timestamp so repeated saves get distinct names.
                        String relativePath = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                        String displayName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";

                        savedUri = MediaStoreSaver.saveToMediaStore(
                                getContentResolver(), inputStream, relativePath, displayName, 0, 0, 0);
                        // saved mirrors whether MediaStore returned a Uri.
                        saved = savedUri != null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                LogUtil.logInfo("ShareActivity", e.toString());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 共享下载的 GIF 文件
     */
    private void downloadAndShare(String imageUrl, String packageName) {
        // A GIF already written to MediaStore is reused, so sharing again neither downloads nor
        // adds a second gallery entry.
        if (savedUri != null) {
            shareUriToPackage(savedUri, packageName);
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(imageUrl)
                .header("Accept", "text/plain")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ShareActivity", e.toString());
                Log.d("ShareActivity", "下载失败 ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An error status carries no GIF, so nothing is saved or shared.
                if (response.isSuccessful() && response.body() != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        String relativePath = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                        String displayName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                        savedUri = MediaStoreSaver.saveToMediaStore(
                                getContentResolver(), inputStream, relativePath, displayName, 0, 0, 0);
                        saved = savedUri != null;

                        // The download also saves to the gallery, so a later save only repeats the
                        // toast; sharing happens only when a Uri came back.
                        if (saved) {
                            shareUriToPackage(savedUri, packageName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                LogUtil.logInfo("ShareActivity", e.toString());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 共享指定 URI 的文件
     */
    private void shareUriToPackage(Uri uri, String packageName) {
        // Shares the Uri through FileUtil, targeting packageName when one is given.
        FileUtil.shareUri(ShareActivity.this, uri, packageName);
    }

    /**
     * Clears cached files when write permission is held, drops pending timer callbacks, recycles
     * the share bitmap and destroys the banner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 收拾缓存的文件
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            AppUtils.clearCache(this);
        // Removing every pending callback keeps the 5 second dismissal from running after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (shareBitmap != null) {
            shareBitmap.recycle(); // 立即释放内存
            shareBitmap = null;
        }
        if (bannerAd != null)
            bannerAd.destroy();
        LogUtil.info("luck", "Share destroy");
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Hides the banner for VIP or ad-free users; otherwise loads it once and shows an interstitial
     * if an exit path requested one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 初始化 banner 广告
        if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
            adContainer.setVisibility(View.GONE);
        } else {
            // The banner is created only on the first resume, so returning to the screen does not
            // load it again.
            if (bannerAd == null) {
                bannerAd = new BannerHelper();
                bannerAd.loadBanner(this, getString(R.string.max_banner), adContainer);
            }
            if (AppDataManager.getInstance().isShowInterstitial()) {
                // The flag is cleared before the checks, so one request shows at most one
                // interstitial even when the checks then skip it.
                AppDataManager.getInstance().setShowInterstitial(false);
                // The interstitial is tried only when skipInterstitial returns false.
                if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()
                        || AppDataManager.getInstance().skipInterstitial(this))
                    return;
                AnalyticsLogger.logAdInterstitialTrigger(this, "entershare");
                if (interstitialAd != null)
                    interstitialAd.show(new FullscreenAdListener() {
                        @Override
                        public void onAdHidden() {
                        }
                    }, "entershare");
            }
        }
    }
}
