/*
 * Settings screen that toggles the shake and music preferences and opens the shop, share, contact,
 * rating and subscription-management screens. It also shows the VIP state and the reward counters.
 * initViews binds every view and registers a listener on the billing manager taken from
 * AppDataManager. updateViews redraws the purchase-dependent areas from the current VIP and
 * remove-ads flags and the stored hint, bucket and unlock counts. refreshPurchaseStatus runs on
 * resume and when the page becomes visible, and also labels the VIP button with the purchased
 * plan. showRewardDialog offers a hint or bucket for a rewarded ad or a subscription, and
 * isRewardBusy blocks a second dialog until the first is dismissed.
 */
package app.art;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.applovin.sdk.AppLovinSdk;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.ShoppingMallActivity;
import com.bralazo.color.SubActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import ads.FullscreenAdListener;
import ads.RewardedHelper;
import app.base.BaseFragment;
import app.billing.BillingApi;
import app.billing.BillingHelper;
import app.dialog.HintDialog;
import app.iap.IapListener;
import app.util.AppUtils;
import app.util.IntentUtil;
import app.util.PrefsUtil;
import app.util.ToastUtils;
import color.svg.EditCountManager;

import java.util.Locale;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private TextView shakeText;
    private TextView musicText;
    private TextView goVipText;
    private TextView removeAdsText;
    private TextView manageSubscriptionsText;
    private TextView debugGodmodeText;
    private TextView cleanIapsText;
    private TextView remainHintText;
    private TextView remainBucketText;
    private TextView remainUnlockText;
    private RoundedImageView vipImage;
    private boolean isVip;
    /**
     * Subscription product id that onResume fills and the subscription-management link embeds for
     * VIP users; it starts empty and stays empty until the first visible resume.
     */
    private String currentSku = "";
    private EditCountManager rewardStore;
    private LinearLayout unlockPicLayout;
    private LinearLayout freeHintLayout;
    private LinearLayout freeBucketLayout;
    private BillingApi iapManager;
    private CardView rewardAreaCard;
    private LinearLayout iapArea;
    /**
     * Reward kinds passed to showRewardDialog and kept in pendingRewardType; STATE_IDLE means no
     * ad reward is waiting to be granted.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_HINT = 1;
    private final int STATE_BUCKET = 2;
    /**
     * Set just before a rewarded ad is shown and read when the ad is dismissed to choose which
     * counter grows, then reset to STATE_IDLE.
     */
    private int pendingRewardType = 0;
    private CardView debugPurchaseCard;
    private RewardedHelper rewardedAdManager;

    // 避免重复弹窗
    private boolean isRewardBusy = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_layout;
    }

    @Override
    protected void initViews() {
        iapManager = AppDataManager.getInstance().getBillingManager();
        // A purchase or an unlock pack redraws the VIP-dependent views. A cancelled purchase leaves the
        // screen as it is.
        iapManager.setOnIapListener(new IapListener() {
            @Override
            public void onPurchased(String sku, double amount, String currencyCode, String type) {
                updateViews();
            }

            @Override
            public void onUnlockPurchased() {
                updateViews();
            }

            @Override
            public void onCancel() {

            }
        });
        // Holds the hint and bucket counts that the rewarded ads increase and that updateViews
        // displays.
        rewardStore = new EditCountManager(getContext());

        vipImage = rootView.findViewById(R.id.vip);
        vipImage.setOnClickListener(this);
        rootView.findViewById(R.id.rate_us).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.contact).setOnClickListener(this);
        shakeText = rootView.findViewById(R.id.shake);
        musicText = rootView.findViewById(R.id.music);
        goVipText = rootView.findViewById(R.id.go_vip);
        removeAdsText = rootView.findViewById(R.id.remove_ads);
        manageSubscriptionsText = rootView.findViewById(R.id.manage_subscriptions);
        goVipText.setOnClickListener(this);
        removeAdsText.setOnClickListener(this);
        manageSubscriptionsText.setOnClickListener(this);

        debugPurchaseCard = rootView.findViewById(R.id.cv_debug_purchase);
        // The debug purchase card starts hidden, while its two buttons are still given click
        // handlers below.
        debugPurchaseCard.setVisibility(View.GONE);
        cleanIapsText = rootView.findViewById(R.id.clean_iaps);
        cleanIapsText.setOnClickListener(this);
        debugGodmodeText = rootView.findViewById(R.id.debug_godmode);
        debugGodmodeText.setOnClickListener(this);

        rewardAreaCard = rootView.findViewById(R.id.cv_reward_area);
        iapArea = rootView.findViewById(R.id.ll_iap_area);
        freeHintLayout = rootView.findViewById(R.id.cv_free_hint);
        freeBucketLayout = rootView.findViewById(R.id.cv_free_bucket);
        unlockPicLayout = rootView.findViewById(R.id.cv_unlock_pic);
        freeHintLayout.setOnClickListener(this);
        freeBucketLayout.setOnClickListener(this);
        unlockPicLayout.setOnClickListener(this);

        remainHintText = rootView.findViewById(R.id.remain_hint);
        remainBucketText = rootView.findViewById(R.id.remain_bucket);
        remainUnlockText = rootView.findViewById(R.id.remain_unlock);

        shakeText.setOnClickListener(this);
        musicText.setOnClickListener(this);
        rootView.findViewById(R.id.iv_setting_back).setOnClickListener(this);

        // 设置状态
        boolean music = (boolean) PrefsUtil.get(context, "music_switch", false);
        // The defaults differ: with nothing stored yet, music starts off and shake starts on.
        boolean shake = (boolean) PrefsUtil.get(context, "shock_switch", true);
        shakeText.setSelected(shake);
        musicText.setSelected(music);
        // Sets the remove-ads label once at setup; updateViews sets it again on every refresh.
        if (AppDataManager.getInstance().isRemoveAds()) {
            removeAdsText.setText(getString(R.string.ads_removed));
        } else {
            removeAdsText.setText(getString(R.string.remove_ads));
        }

        Context c = getContext();
        if (c != null) {
            TextView versionText = rootView.findViewById(R.id.version);
            String version = AppUtils.getVersionName(c);
            // Locale.ENGLISH keeps the output independent of the device locale, and the pattern
            // inserts the version name unchanged.
            versionText.setText(String.format(Locale.ENGLISH, "%s", version));
        }

        // isVip is read here and again by each updateViews, whose value refreshPurchaseStatus uses.
        this.isVip = AppDataManager.getInstance().isVip();
        // The rewarded-ad helper is fetched once with the ad unit string resource and reused by
        // showRewardDialog; when it is null, the watch-video path shows no ad.
        this.rewardedAdManager = RewardedHelper.getInstance(getActivity(), getString(R.string.max_reward));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids without a case are ignored.
        switch (v.getId()){
            case R.id.iv_setting_back:
                getActivity().finish();
                break;
            case R.id.shake:
                // Each toggle flips the view's selected state first and then stores that new
                // state, so the saved preference matches what is shown.
                shakeText.setSelected(!shakeText.isSelected());
                PrefsUtil.put(context, "shock_switch", shakeText.isSelected());
                break;
            case R.id.music:
                musicText.setSelected(!musicText.isSelected());
                PrefsUtil.put(context, "music_switch", musicText.isSelected());
                break;
            case R.id.rate_us:
                IntentUtil.rateApp(context);
                break;
            case R.id.share:
                IntentUtil.shareApp(context);
                break;
            case R.id.contact:
                IntentUtil.sendEmail(getActivity(), context.getString(R.string.support_email));
                break;
            case R.id.cv_free_bucket:
                // The bucket and hint cards both go through showRewardDialog, which ignores the
                // click while another reward dialog is open.
                showRewardDialog(STATE_BUCKET);
                break;
            case R.id.cv_free_hint:
                showRewardDialog(STATE_HINT);
                break;
            case R.id.cv_unlock_pic:
                final Intent unlockIntent = new Intent(getContext(), ShoppingMallActivity.class);
                // The boolean extra tells the shop screen which section to open; the remove-ads
                // case uses a different key.
                unlockIntent.putExtra("anchor_unlock", true);
                startActivity(unlockIntent);
                break;
            case R.id.go_vip:
                openVipPage();
                break;
            case R.id.debug_godmode:
                // Flips the god-mode selection, forces VIP on or off to match it, and opens the
                // AppLovin mediation debugger in both cases.
                if (debugGodmodeText.isSelected()) {
                    debugGodmodeText.setSelected(false);
                } else {
                    debugGodmodeText.setSelected(true);
                }
                AppDataManager.getInstance().setForcedVip(debugGodmodeText.isSelected());
                AppLovinSdk.getInstance(getContext()).showMediationDebugger();
                break;

            case R.id.remove_ads:
                // When ads are already removed only a toast appears; otherwise the shop opens at
                // its remove-ads section.
                if (AppDataManager.getInstance().isRemoveAds()) {
                    ToastUtils.showToast(getContext(), getString(R.string.ads_removed));
                } else {
                    final Intent removeAdsIntent = new Intent(getContext(), ShoppingMallActivity.class);
                    removeAdsIntent.putExtra("anchor_removead", true);
                    startActivity(removeAdsIntent);
                }
                break;
            case R.id.manage_subscriptions:
                // 跳转到 Google Play 商店的订阅管理页面，VIP 时指定包名和订阅商品 ID
                final String deepLinkUrl;
                // For VIP users the link carries currentSku and this app's package name; other
                // users get the general subscriptions page.
                if (AppDataManager.getInstance().isVip()) {
                    deepLinkUrl = String.format(
                            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                            currentSku,
                            getContext().getPackageName());
                } else {
                    deepLinkUrl = "https://play.google.com/store/account/subscriptions";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deepLinkUrl));
                startActivity(intent);
                break;
        }
    }

    private void openVipPage() {
        // A user who is already VIP gets a toast instead of the subscription screen.
        if (AppDataManager.getInstance().isVip()) {
            ToastUtils.showToast(context, getString(R.string.you_are_already_a_vip));
            return;
        }
        startActivity(new Intent(getActivity(), SubActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh runs only while the page is marked visible; setUserVisibleHint covers the
        // page becoming visible later. currentSku is stored after the refresh starts, and the
        // label lookup does not read it.
        if (getUserVisibleHint()) {
            refreshPurchaseStatus();
            currentSku = AppDataManager.getInstance().getSubscriptionProductId();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached so the shared billing manager no longer holds this finished screen.
        iapManager.setOnIapListener(null);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible triggers a refresh; hiding the page leaves the views as they
        // are.
        if (isVisibleToUser) {
            refreshPurchaseStatus();
        }
    }

    /**
     * 刷新购买状态
     */
    private void refreshPurchaseStatus() {
        // updateViews runs first on the calling thread, so isVip is current before the label
        // branch below reads it.
        updateViews();
        // The background thread only posts a task back to the UI thread, so every view and billing
        // call below runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新UI控件
                        if (isVip) {
                            // The product id arrives through a callback, and the label is set only
                            // when that callback fires.
                            iapManager.getSubscriptionProductId(new BillingHelper.ProductIdCallback() {
                                @Override
                                public void onProductId(String sku) {
                                    // The yearly and monthly ids are matched ignoring case; an
                                    // empty id or any other id gets the weekly label.
                                    if (!TextUtils.isEmpty(sku)) {
                                        if ("subscribe_yearly_0914".equalsIgnoreCase(sku)) {
                                            goVipText.setText(R.string.YearlyPurchased);
                                        } else {
                                            if ("subscribe_monthly_0914".equalsIgnoreCase(sku)) {
                                                goVipText.setText(R.string.MonthlyPurchased);
                                            } else {
                                                goVipText.setText(R.string.WeeklyPurchased);
                                            }
                                        }
                                    } else {
                                        goVipText.setText(R.string.WeeklyPurchased);
                                    }
                                }
                            });
                        } else {
                            goVipText.setText(getString(R.string.GoVIP));
                        }
                    }
                });
            }
        }).start();
    }

    private void showRewardDialog(int rewardType) {
        // Repeated taps cannot open a second dialog, because the flag is cleared only when the
        // dialog reports onDismissed.
        if (isRewardBusy) {
            return;
        }

        isRewardBusy = true;
        HintDialog dialog = new HintDialog(getActivity());
        dialog.setCallback(new HintDialog.DialogListener() {

            @Override
            public void onDismissed() {
                isRewardBusy = false;
            }

            @Override
            public void onSubscribe(boolean dialogShown) {
                if (iapManager != null) {
                    // The subscription button buys the yearly product whatever reward the dialog
                    // offered.
                    iapManager.buySubscription(getActivity(), "subscribe_yearly_0914");
                }
            }

            @Override
            public void onAction(boolean isWatchedVideoClicked) {
                // When the flag is false, the subscription screen opens instead of an ad.
                if (isWatchedVideoClicked) {
                    if (rewardType == STATE_HINT) {
                        // The kind is saved before show so the dismiss callback can read it. For
                        // example, a hint reward adds 1 to the tip count, resets the state to idle
                        // and redraws the counters.
                        pendingRewardType = STATE_HINT;
                        if (rewardedAdManager != null) {
                            rewardedAdManager.show(new FullscreenAdListener() {
                                @Override
                                public void onAdDismissed() {
                                    super.onAdDismissed();
                                    switch (pendingRewardType) {
                                        case STATE_HINT:
                                            rewardStore.addTipCount(1);
                                            break;
                                        case STATE_BUCKET:
                                            rewardStore.addBucketCount(1);
                                            break;
                                    }
                                    // After the reset to idle, any further dismiss callback falls
                                    // through the switch and adds nothing.
                                    pendingRewardType = STATE_IDLE;
                                    updateViews();
                                }

                                @Override
                                public void onAdHidden() {
                                }
                            }, "morehint");
                        }
                    } else {
                        // The bucket branch mirrors the hint branch and differs only in the
                        // pending kind and the placement string passed to show.
                        if (rewardType == STATE_BUCKET) {
                            pendingRewardType = STATE_BUCKET;
                            if (rewardedAdManager != null) {
                                rewardedAdManager.show(new FullscreenAdListener() {
                                    @Override
                                    public void onAdDismissed() {
                                        super.onAdDismissed();
                                        switch (pendingRewardType) {
                                            case STATE_HINT:
                                                rewardStore.addTipCount(1);
                                                break;
                                            case STATE_BUCKET:
                                                rewardStore.addBucketCount(1);
                                                break;
                                        }
                                        pendingRewardType = STATE_IDLE;
                                        updateViews();
                                    }

                                    @Override
                                    public void onAdHidden() {
                                    }
                                }, "moreoil");
                            }
                        }
                    }
                } else {
                    startActivity(new Intent(getActivity(), SubActivity.class));
                }
            }
        });

        String title = "";
        String content = "";
        String buttonVideo = "";
        String buttonVip = "";
        // Ad readiness selects the title and message and is passed on to the dialog; both cases
        // use the same two button labels.
        boolean isReady = rewardedAdManager != null && rewardedAdManager.isReady();
        if (rewardType == STATE_HINT) {
            if (isReady) {
                title = getString(R.string.GetHintTtile);
                content = getString(R.string.GetHintMsg);
                buttonVideo = getString(R.string.get_for_free);
                buttonVip = getString(R.string.free_trial);
            } else {
                title = getString(R.string.NoAdsTitle);
                content = getString(R.string.HintsReward);
                buttonVideo = getString(R.string.get_for_free);
                buttonVip = getString(R.string.free_trial);
            }
        } else if (rewardType == STATE_BUCKET) {
            if (isReady) {
                title = getString(R.string.GetOilBucketTitle);
                content = getString(R.string.GetOilBucketMsg);
                buttonVideo = getString(R.string.get_for_free);
                buttonVip = getString(R.string.free_trial);
            } else {
                title = getString(R.string.NoAdsTitle);
                content = getString(R.string.OilBucketsReward);
                buttonVideo = getString(R.string.get_for_free);
                buttonVip = getString(R.string.free_trial);
            }
        }
        // A rewardType other than hint or bucket reaches here with all four texts empty.
        dialog.show(title, content, buttonVideo, buttonVip, isReady);
    }

    /**
     * Rereads isVip and redraws the purchase-dependent parts from it. For VIP users both areas are
     * hidden and the counters are not read.
     */
    private void updateViews() {
        // Reread on every call, so a purchase or the forced-VIP toggle shows up at once;
        // refreshPurchaseStatus then reads this field.
        this.isVip = AppDataManager.getInstance().isVip();
        iapArea.setVisibility(this.isVip ? View.GONE : View.VISIBLE);
        if (AppDataManager.getInstance().isRemoveAds()) {
            removeAdsText.setText(getString(R.string.ads_removed));
        } else {
            removeAdsText.setText(getString(R.string.remove_ads));
        }

        rewardAreaCard.setVisibility(this.isVip ? View.GONE : View.VISIBLE);
        if (!this.isVip) {
            remainHintText.setText(String.valueOf(rewardStore.getTipCount()));
            remainBucketText.setText(String.valueOf(rewardStore.getBucketCount()));
            // The unlock count comes from AppDataManager, while the hint and bucket counts come
            // from rewardStore.
            remainUnlockText.setText(String.valueOf(AppDataManager.getInstance().getRemainCount()));
        }
    }
}
