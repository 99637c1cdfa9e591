/*
 * Shows a subscription screen offering yearly, monthly and weekly plans over a looping background
 * video, and starts a purchase when a plan is tapped. initViews wires the views, registers a
 * purchase listener on the shared billing manager, fills every plan with fallback prices and then
 * queries live SKU details, each result replacing one plan's texts on the UI thread. The
 * format*Text helpers build title and description pairs that the bind* methods place into views.
 * Closing sets AppDataManager flags: finish may mark a reward pending, and onBackPressed decides
 * whether an interstitial follows. onDestroy detaches the listener and releases the video.
 */
package com.bralazo.color;

import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bralazo.color.base.BaseActivity;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.yqritc.scalablevideoview.ScalableVideoView;

import app.billing.BillingApi;

import app.util.AnalyticsLogger;
import app.util.IntentUtil;

import app.iap.IapListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubActivity extends BaseActivity implements View.OnClickListener {

    private View yearLayout, monthLayout, weekLayout;
    private TextView ruleText, yearTitle, yearDesc, monthTitle, monthDesc, weekTitle, weekDesc;
    private ImageView closeButton;
    private ScalableVideoView videoView;

    /**
     * Stays true until the user taps restore or any plan; finish reads it, so only a close without
     * any of those taps can mark a reward pending.
     */
    private boolean showRestoreOnExit = true;

    /**
     * Read from the launching intent's "ringName" extra; when it is non-empty, finish never marks
     * a reward pending.
     */
    private String ringName;
    /**
     * Shared billing manager from AppDataManager; this activity registers iapListener on it in
     * initViews and clears it in onDestroy.
     */
    private BillingApi iapHelper;

    @Override
    public void finish() {

        if (showRestoreOnExit && TextUtils.isEmpty(ringName)) {
            AppDataManager.getInstance().setRewardPending(true);
        }

        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_layout;
    }

    @Override
    protected void initViews() {

        yearLayout = findViewById(R.id.year);
        monthLayout = findViewById(R.id.month);
        weekLayout = findViewById(R.id.week);

        ruleText = findViewById(R.id.rule_text);
        yearTitle = findViewById(R.id.year_title);
        yearDesc = findViewById(R.id.year_desc);
        monthTitle = findViewById(R.id.month_title);
        monthDesc = findViewById(R.id.month_desc);
        weekTitle = findViewById(R.id.week_title);
        weekDesc = findViewById(R.id.week_desc);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        weekLayout.setOnClickListener(this);
        findViewById(R.id.terms_use).setOnClickListener(this);
        findViewById(R.id.policy).setOnClickListener(this);
        findViewById(R.id.license).setOnClickListener(this);


        ringName = getIntent().getStringExtra("ringName");
        iapHelper = AppDataManager.getInstance().getBillingManager();
        // The listener must be set before any purchase so onPurchased can close this screen; it
        // references this activity until onDestroy removes it.
        iapHelper.setOnIapListener(iapListener);

        initVideo();

        // Placeholder rule text using the same yearly fallback price as formatYearlyText; replaced
        // when yearly details arrive.
        ruleText.setText(String.format(getString(R.string.sub_rule_detail), "$ 59.99"));

        // Passing nulls makes every format helper use its hard-coded price, so all three plans
        // show text before any query returns.
        bindAllPrices(null, null, null);

        // 异步查询最新的价格，避免主线程阻塞
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each plan is queried with its own single-SKU list, so the three answers arrive
                // independently and in any order, and each updates only its own views.
                List<String> weeklySkus = new ArrayList<> ();
                weeklySkus.add("subscribe_weekly_0914");
                iapHelper.querySubDetails(weeklySkus, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                        // A null or empty list leaves the fallback texts in place; only the first
                        // entry is used.
                        if(skuDetailsList != null && skuDetailsList.size() > 0) {
                            final SkuDetails detail = skuDetailsList.get(0);
                            // The update is posted to the UI thread so views are touched only
                            // there, whatever thread delivers the callback.
                            runOnUiThread(() -> bindWeeklyPrice(detail));
                        }
                    }
                });

                List<String> monthlySkus = new ArrayList<> ();
                monthlySkus.add("subscribe_monthly_0914");
                iapHelper.querySubDetails(monthlySkus, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                        if(skuDetailsList != null && skuDetailsList.size() > 0) {
                            final SkuDetails detail = skuDetailsList.get(0);
                            runOnUiThread(() -> bindMonthlyPrice(detail));
                        }
                    }
                });

                List<String> yearlySkus = new ArrayList<> ();
                yearlySkus.add("subscribe_yearly_0914");
                iapHelper.querySubDetails(yearlySkus, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                        if(skuDetailsList != null && skuDetailsList.size() > 0) {
                            final SkuDetails detail = skuDetailsList.get(0);
                            runOnUiThread(() -> {
                                // Yearly details also refresh the rule text so it quotes the live
                                // yearly price instead of the fallback.
                                bindYearlyPrice(detail);
                                if (detail != null) {
                                    ruleText.setText(String.format(getString(R.string.sub_rule_detail), detail.getPrice()));
                                }
                            });
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Rebuilds the monthly title and description from live details; a null argument leaves the
     * current texts untouched.
     */
    private void bindMonthlyPrice(SkuDetails p) {
        if (p != null) {
            String titleStr = formatMonthlyText(p)[0];
            SpannableString titleStrSpan = new SpannableString(titleStr);
            // Shrinks the last six characters of the title to 13 dp; e.g. a 14-character title
            // gets the span over indices 8 to 14. The title needs at least six characters for the
            // start index to be valid.
            titleStrSpan.setSpan(new AbsoluteSizeSpan(13,true),
                    titleStr.length() - 6, titleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            monthTitle.setText(titleStrSpan);
            monthDesc.setText(formatMonthlyText(p)[1]);
        }


    }

    /**
     * Sets all three plans in one pass; monthly and weekly titles get a smaller size on their
     * trailing six and five characters respectively, while the yearly title stays plain text.
     */
    private void bindAllPrices(SkuDetails weekly, SkuDetails monthly, SkuDetails yearly) {
        //Month
        String titleStr = formatMonthlyText(monthly)[0];
        SpannableString titleStrSpan = new SpannableString(titleStr);
        titleStrSpan.setSpan(new AbsoluteSizeSpan(13,true),
                titleStr.length() - 6, titleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        monthTitle.setText(titleStrSpan);
        monthDesc.setText(formatMonthlyText(monthly)[1]);
        //Year
        String yearStra[] = formatYearlyText(yearly);
        yearTitle.setText(yearStra[0]);
        yearDesc.setText(yearStra[1]);
        //Week
        String titleWeekStr = formatWeeklyText(weekly)[0];
        SpannableString titleWeekStrSpan = new SpannableString(titleWeekStr);
        titleWeekStrSpan.setSpan(new AbsoluteSizeSpan(13,true),
                titleWeekStr.length() - 5, titleWeekStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        weekTitle.setText(titleWeekStrSpan);
        weekDesc.setText(formatWeeklyText(weekly)[1]);

    }

    /**
     * Weekly counterpart of bindMonthlyPrice; its span covers only the last five characters,
     * matching bindAllPrices.
     */
    private void bindWeeklyPrice(SkuDetails p) {
        if (p != null) {
            String titleStr = formatWeeklyText(p)[0];
            SpannableString titleStrSpan = new SpannableString(titleStr);
            titleStrSpan.setSpan(new AbsoluteSizeSpan(13,true),
                    titleStr.length() - 5, titleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            weekTitle.setText(titleStrSpan);
            weekDesc.setText(formatWeeklyText(p)[1]);
        }

    }

    /**
     * Yearly details change only the description, since the yearly title is the free-trial text
     * and holds no price.
     */
    private void bindYearlyPrice(SkuDetails p) {
        if (p != null) {
            String[] yearStra = formatYearlyText(p);
            yearTitle.setText(yearStra[0]);
            yearDesc.setText(yearStra[1]);
        }

    }

    /**
     * A completed purchase closes the screen and then shows a success toast; cancel and failure
     * leave the screen open unchanged.
     */
    private IapListener iapListener = new IapListener() {

        @Override
        public void onPurchased(String skuId, double price, String currencyCode, String orderId) {

            finish();

            showToast(getString(R.string.totast_subscription_success));
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFailed() {

        }
    };

    @Override
    public void onClick(View v) {

        // Restore and every plan tap clear showRestoreOnExit before acting, so a later finish will
        // not mark a reward pending.
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.terms_use:
                IntentUtil.openUrl(this, getString(R.string.terms_of_use_link));
                break;
            case R.id.policy:
                IntentUtil.openUrl(this, getString(R.string.privacy_policy_link));
                break;
            case R.id.license:
                IntentUtil.openUrl(this, getString(R.string.license_link));
                break;
            case R.id.restore:
                showRestoreOnExit = false;
                // Restore only asks AppDataManager to refresh VIP state; the screen stays open.
                AppDataManager.getInstance().updateVip();
                break;
            case R.id.year:
                showRestoreOnExit = false;
                purchase("subscribe_yearly_0914");
                break;
            case R.id.month:
                showRestoreOnExit = false;
                purchase("subscribe_monthly_0914");
                break;
            case R.id.week:
                showRestoreOnExit = false;
                purchase("subscribe_weekly_0914");
                break;
        }
    }

    /**
     * Ignores an empty id and does nothing while the billing manager is missing or not ready, so
     * an early tap has no effect; otherwise it logs the paywall event and starts the subscription
     * flow hosted by this activity.
     */
    private void purchase(String productId) {
        if(TextUtils.isEmpty(productId)) {
            return;
        }

        if (iapHelper != null && iapHelper.isReady()) {
            AnalyticsLogger.logGamePurchaseShow("subscribe");

            iapHelper.buySubscription(this, productId);
        }
    }

    private String[] formatMonthlyText(@Nullable SkuDetails skuDetails) {

        // Fallback price shown until monthly details arrive, or for good if they never do.
        String priceStr = skuDetails == null ? "$ 10.99" : skuDetails.getPrice();

        // Title is "<price> /" followed by the R.string.Month text; its tail gets the smaller span
        // in the bind methods.
        final String one = String.format(Locale.getDefault(), "%s /%s", priceStr, getString(R.string.Month));

        // The AutoSub template takes the R.string.month text as its single argument.
        final String two = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.month));;


        return new String[]{one, two};
    }

    private String[] formatWeeklyText(@Nullable SkuDetails skuDetails){

        String priceStr = skuDetails == null ? "$ 3.49" : skuDetails.getPrice();

        final String one = String.format(Locale.getDefault(), "%s /%s", priceStr, getString(R.string.Week));

        final String two = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.week));;


        return new String[]{one, two};
    }

    private String[] formatYearlyText(@Nullable SkuDetails skuDetails){

        String priceStr = skuDetails == null ? "$ 59.99" : skuDetails.getPrice();


        // The yearly title is the FreeTrial template filled with "3" and never depends on the
        // details; the price goes into the description instead.
        final String one = String.format(Locale.getDefault(), getString(R.string.FreeTrial), "3");
        // The pattern joins "%s /%s, " with the AutoSub template, so the price fills the first
        // placeholder, R.string.Year the second and R.string.year the template's own, giving e.g.
        // "$ 59.99 /" plus the Year text, a comma and the filled AutoSub text.
        final String two = String.format(Locale.getDefault(), "%s /%s, "+ getString(R.string.AutoSub), priceStr, getString(R.string.Year), getString(R.string.year));

        return new String[]{one, two};
    }

    /**
     * Loads the bundled video and starts it looping once prepared; if loading the raw resource
     * throws, the error is only logged and the screen works without video.
     */
    private void initVideo() {
        try {
            videoView = findViewById(R.id.videoView);

            videoView.setRawData(R.raw.sub_video);
            videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    mp.start();
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The activity finishes first. The interstitial and subscription-closed flags are set
        // afterwards, and the close button also ends up here.
        super.onBackPressed();

        // Flags are set only for users who are not VIP, still see ads and have a rewarded ad
        // loaded. Everyone else gets the interstitial flag cleared.
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds() && AppDataManager.rewardedAdLoaded) {
            AppDataManager.getInstance().setShowInterstitial(true);
            AppDataManager.getInstance().setSubscriptionClosed(true);
        } else {
            AppDataManager.getInstance().setShowInterstitial(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes playback paused in onPause; the isPlaying check avoids restarting a video that
        // is already running.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (iapHelper != null) {
            // Clearing the listener stops the shared billing manager from calling finish and
            // showToast on this destroyed activity.
            iapHelper.setOnIapListener(null);
        }

        if (videoView != null) {
            // The player is stopped and released, then the field is nulled so the pause and resume
            // guards skip it.
            videoView.stop();
            videoView.release();
            videoView = null;
        }
    }


}
