/*
 * Routes a tap on a picture item to the right screen. A completed record opens sharing and a
 * started one goes to coloring. Otherwise the unlock type decides: VIP, ad-free status, an earlier
 * unlock, a free-unlock allowance or a star balance lets the user in, or else a reward dialog
 * offers a rewarded video, subscription, shop or remove-ads purchase. Each entry point stores the
 * tapped item in currentItem, and the navigation helpers and dialog callbacks read it later, so a
 * dialog acts on whatever item was stored last. Unlocks are recorded in AppDataManager and saved
 * as JSON before the page opens.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import ads.FullscreenAdListener;
import ads.RewardedHelper;
import app.billing.BillingApi;
import app.dialog.RewardDialog;
import app.dialog.RewardListenerAdapter;
import color.svg.SvgDownloadManager;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.ShoppingMallActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

public class ItemClickHelper {

    private String tag = "FunItemClickHelper";
    private Activity activity;
    private BillingApi billingManager;
    private RewardedHelper rewardVideoAd;
    /**
     * Shared by every instance because it is static. It is set to 3 just before a rewarded video
     * from createUnlockDialog, checked when that ad is dismissed (1 or 3 opens the item) and then
     * reset to 0.
     */
    private static int pendingAction = 0;
    /**
     * The item the next navigation acts on. It is null until onItemClick, onItemClickAtPosition or
     * createUnlockDialog stores one, and openSvgPage and openSharePage pass it on unchecked.
     */
    private ItemInfo currentItem;

    /**
     * The billing manager and the rewarded-video helper are looked up once here; both are
     * null-checked before use, so when either is missing its purchase or video path does nothing.
     */
    public ItemClickHelper(Activity activity){
        this.activity = activity;
        billingManager = AppDataManager.getInstance().getBillingManager();
        rewardVideoAd = RewardedHelper.getInstance(activity, activity.getString(R.string.max_reward));
    }

    private void showUnlockDialog(String previewUrl, boolean isGif) {
        // Readiness is sampled when the dialog is built and only shapes how the popup presents the
        // video option; onWatch later calls show without checking again.
        boolean isReady = rewardVideoAd != null && rewardVideoAd.isReady();
        RewardDialog dialog = new RewardDialog(activity);
        dialog.setListener(new RewardListenerAdapter() {

            @Override
            public void onClose() {
                // Closing the unlock popup chains into the add-stars offer, which itself appears
                // only when a video is ready.
                showAddStarsDialog();
            }

            @Override
            public void onWatch(boolean show) {
                if (show){
                    if (rewardVideoAd != null) {
                        rewardVideoAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {

                            }

                            @Override
                            public void onAdDismissed() {
                                super.onAdDismissed();
                                if (currentItem != null) {
                                    openSvgPage();
                                }
                            }
                        },"pics");
                    }
                } else {
                    openSubscription();
                }
            }

            @Override
            public void onRemoveAds() {
                showRemoveAdsOffer();
            }

            @Override
            public void onVip(boolean show) {
                openShoppingMall();
            }
        });
        
        dialog.showRewardPopup(previewUrl, isReady, isGif);
    }

    /**
     * Star-only dialog for custom items. Here onWatch opens the shop and onVip opens the
     * subscription screen, the reverse of onVip in showUnlockDialog; closing again offers free
     * stars.
     */
    private void showStarUnlockDialog(String previewUrl) {
        RewardDialog dialog = new RewardDialog(activity);
        dialog.setListener(new RewardListenerAdapter() {

            @Override
            public void onClose() {
                showAddStarsDialog();
            }

            @Override
            public void onWatch(boolean show) {
                openShoppingMall();
            }

            @Override
            public void onRemoveAds() {
                showRemoveAdsOffer();
            }

            @Override
            public void onVip(boolean show) {
                openSubscription();
            }
        });
        dialog.showGetStarsPopup(previewUrl);
    }

    private void openShoppingMall() {
        AnalyticsLogger.logGameShopEnter("outofstars");
        Intent intent = new Intent(activity, ShoppingMallActivity.class);
        // The entry is logged with source "outofstars", then the shop screen starts with the
        // boolean extra anchor_stars set to true.
        intent.putExtra("anchor_stars", true);
        activity.startActivity(intent);
    }

    private void openSubscription() {
        Intent intent = new Intent(activity, SubActivity.class);
        intent.putExtra("List_Sub", "");
        activity.startActivity(intent);
    }

    /**
     * Both paths end on the coloring page. The only difference is that when the rate-dialog flag
     * is on and the user is neither VIP nor ad-free, the interstitial flag is set first.
     */
    private void unlockOrPurchase() {
        if (AppDataManager.RateEnable) {
            if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
                // The interstitial flag is set before openSvgPage, so it is already on when the
                // coloring screen starts.
                AppDataManager.getInstance().setShowInterstitial(true);
                openSvgPage();
                return;
            }
        }
        openItem();
    }

    /**
     * Passes straight through to openSvgPage; callers use it on paths that leave the interstitial
     * flag alone.
     */
    private void openItem() {
        openSvgPage();
    }

    private void openSvgPage() {
        // The download task is started before the coloring activity is launched; both calls take
        // currentItem, so it must be set first.
        SvgDownloadManager.getInstance().startTask(currentItem);
        SvgActivity.launch(activity, currentItem);
    }

    private void openSharePage() {
        ShareActivity.startShare(activity, currentItem);
    }

    private void showRemoveAdsOffer(){
        // Does nothing, and shows no message, unless billing exists and reports ready; the show
        // event is logged only when the purchase flow actually starts.
        if(billingManager != null && billingManager.isReady()){
            AnalyticsLogger.logGamePurchaseShow("removeads");
            billingManager.buyInApp(activity, "removeads_0914");
        }
    }

    /**
     * Builds and shows the buy-VIP popup for one item and returns it to the caller. The preview
     * uses the complete-art image rather than the cover image the other dialogs use. Buy-now
     * reports onAllowed and the VIP button reports onDenied, and a null callback skips both.
     */
    public RewardDialog createUnlockDialog(ItemInfo itemInfo, boolean hasRemainZone,
                                           boolean canWatchAd, UnlockCallback listener){
        currentItem = itemInfo;
        final String previewUrl = NetworkUtil.buildUrl(itemInfo.Art_complete_preview_l);
        boolean isReady = rewardVideoAd!=null && rewardVideoAd.isReady();
        final RewardDialog dialog = new RewardDialog(this.activity);
        dialog.setListener(new RewardListenerAdapter() {
            @Override
            public void onWatch(boolean show) {
                if(show) {
                    // Marks a pending open before the ad starts, so the dismissal callback knows
                    // to open the item.
                    ItemClickHelper.pendingAction = 3;
                    if (rewardVideoAd != null) {
                        rewardVideoAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {

                            }

                            @Override
                            public void onAdDismissed() {
                                super.onAdDismissed();
                                if(pendingAction == 1 || pendingAction == 3){
                                    openItem();
                                }
                                pendingAction = 0;
                            }
                        },"pics");
                    }
                    // The popup is dismissed right after show is requested, without waiting for
                    // the ad, and also when no video helper exists.
                    dialog.dismissPopup();
                }else {
                    openSubscription();
                }
            }

            @Override
            public void onBuyNow() {
               if(listener!=null){
                   listener.onAllowed();
               }
            }

            @Override
            public void onVip(boolean show) {
               if(listener!=null){
                   listener.onDenied();
               }
            }
        });
        dialog.showBuyVipPopup(previewUrl, isReady, hasRemainZone, canWatchAd);

        return dialog;
    }

    /**
     * Checks run in a fixed order: a completed record shares, any saved progress goes to coloring,
     * and only an untouched item is judged by unlock type. Types compare case-insensitively, and
     * an unknown or null type falls to the last branch.
     */
    public void onItemClick(ItemInfo itemInfo, Record record) {
        currentItem = itemInfo;
        Log.d("luck", "onItemClick itemInfo:" + currentItem);

        String unlockType = itemInfo.Unlock_type_android;
        if (record != null && record.isCurrentComplete()) {
            openSharePage();
        } else if (record != null && record.getProgressSize() > 0) {
            unlockOrPurchase();
        } else if ("iap".equalsIgnoreCase(unlockType)) {
            if (AppDataManager.getInstance().isVip()) {
                openItem();
            } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                if (AppDataManager.getInstance().isRemoveAds()) {
                    openItem();
                } else {
                    unlockOrPurchase();
                }
            } else if (AppDataManager.getInstance().hasRemain() && !AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                // Spends one free unlock: with remain 3 it becomes 2, the Uuid joins the bean's
                // list and AppDataManager's unlocks, and the bean is saved as JSON before the page
                // opens.
                UnlockPicBean unlockPicBean = AppDataManager.getInstance().getUnlockPicBean();
                unlockPicBean.remain--;
                if (unlockPicBean.uuids != null) {
                    unlockPicBean.uuids.add(itemInfo.Uuid);
                }
                AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
                AppDataManager.getInstance().saveUnlockInfoJson(GsonProvider.getGson().toJson(unlockPicBean));
                if (AppDataManager.getInstance().isRemoveAds()) {
                    openItem();
                } else {
                    unlockOrPurchase();
                }
            } else {
                // Out of free unlocks and not VIP, so the user is sent to subscriptions and the
                // item stays locked.
                openSubscription();
            }
        } else if ("ad".equalsIgnoreCase(unlockType)) {
            if (AppDataManager.getInstance().isVip()) {
                openItem();
            } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                unlockOrPurchase();
            } else if (itemInfo.isGif()){
                if(StarCounter.hasTwentyStars()){
                    StarCounter.spendStars(20);
                    recordUnlock(itemInfo);
                    ToastUtils.showToast(activity, activity.getString(R.string.cost_20_stars_to_pics));
                    openItem();
                } else {
                    showUnlockDialog(NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l), true);
                }
            }else {
                if(StarCounter.hasTenStars()){
                    StarCounter.spendStars(10);
                    recordUnlock(itemInfo);
                    ToastUtils.showToast(activity, activity.getString(R.string.cost_10_stars_to_pics));
                    openItem();
                } else {
                    showUnlockDialog(NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l), false);
                }
            }
        } else if ("custom".equalsIgnoreCase(unlockType)) {
            if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                openItem();
            } else if(StarCounter.hasStars(itemInfo.Unlock_times)){
                StarCounter.spendStars(itemInfo.Unlock_times);
                recordUnlock(itemInfo);
                ToastUtils.showToast(activity, String.format(activity.getString(R.string.cost_custom_stars_to_pics), itemInfo.Unlock_times));
                openItem();
            }else {
                showStarUnlockDialog(NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l));
            }
        } else {
            // Any other type opens directly for VIP or ad-free users; everyone else goes through
            // unlockOrPurchase, which may set the interstitial flag.
            if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
                openItem();
            } else {
                unlockOrPurchase();
            }
        }
    }

    /**
     * Same decision tree as onItemClick, with two differences: positions 1 and below skip the
     * unlock checks once the record checks pass, and each star unlock is also logged with the
     * item's Uuid.
     */
    public void onItemClickAtPosition(ItemInfo itemInfo, Record record, int position) {
        currentItem = itemInfo;
        Log.d("luck", "onItemClick itemInfo position:" + currentItem);

        String unlockType = itemInfo.Unlock_type_android;
        if (record != null && record.isCurrentComplete()) {
            openSharePage();
        } else if (record != null && record.getProgressSize() > 0) {
            unlockOrPurchase();
        } else if(position<=1){
            unlockOrPurchase();
        }else if ("iap".equalsIgnoreCase(unlockType)) {
            if (AppDataManager.getInstance().isVip()) {
                openItem();
            } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                if (AppDataManager.getInstance().isRemoveAds()) {
                    openItem();
                } else {
                    unlockOrPurchase();
                }
            } else if (AppDataManager.getInstance().hasRemain() && !AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                UnlockPicBean unlockPicBean = AppDataManager.getInstance().getUnlockPicBean();
                unlockPicBean.remain--;
                if (unlockPicBean.uuids != null) {
                    unlockPicBean.uuids.add(itemInfo.Uuid);
                }
                AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
                AppDataManager.getInstance().saveUnlockInfoJson(GsonProvider.getGson().toJson(unlockPicBean));
                if (AppDataManager.getInstance().isRemoveAds()) {
                    openItem();
                } else {
                    unlockOrPurchase();
                }
            } else {
                openSubscription();
            }
        } else if ("ad".equalsIgnoreCase(unlockType)) {
            if (AppDataManager.getInstance().isVip()) {
                openItem();
            } else if (AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                unlockOrPurchase();
            } else if (itemInfo.isGif()){
                if(StarCounter.hasTwentyStars()){
                    StarCounter.spendStars(20);
                    recordUnlock(itemInfo);
                    ToastUtils.showToast(activity, activity.getString(R.string.cost_20_stars_to_pics));
                    AnalyticsLogger.logGameStarUnlock(itemInfo.Uuid);
                    openItem();
                } else {
                    showUnlockDialog(NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l), true);
                }
            }else {
                if(StarCounter.hasTenStars()){
                    StarCounter.spendStars(10);
                    recordUnlock(itemInfo);
                    ToastUtils.showToast(activity, activity.getString(R.string.cost_10_stars_to_pics));
                    AnalyticsLogger.logGameStarUnlock(itemInfo.Uuid);
                    openItem();
                } else {
                    showUnlockDialog(NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l), false);
                }
            }
        } else if ("custom".equalsIgnoreCase(unlockType)) {
            if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                openItem();
            } else if(StarCounter.hasStars(itemInfo.Unlock_times)){
                StarCounter.spendStars(itemInfo.Unlock_times);
                recordUnlock(itemInfo);
                ToastUtils.showToast(activity, String.format(activity.getString(R.string.cost_custom_stars_to_pics), itemInfo.Unlock_times));
                AnalyticsLogger.logGameStarUnlock(itemInfo.Uuid);
                openItem();
            }else {
                showStarUnlockDialog(NetworkUtil.buildUrl(itemInfo.Art_cover_preview_l));
            }
        } else {
            if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
                openItem();
            } else {
                unlockOrPurchase();
            }
        }
    }

    public void showAddStarsDialog() {
        // The dialog is offered only when a rewarded video is ready; otherwise the call does
        // nothing. Dismissing the video adds 10 stars, and the other callbacks do nothing.
        boolean isReady = rewardVideoAd!=null && rewardVideoAd.isReady();
        if(isReady){
            RewardDialog dialog = new RewardDialog(activity);
            dialog.setListener(new RewardDialog.RewardListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onWatch(boolean show) {
                    if (rewardVideoAd != null) {
                        rewardVideoAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {

                            }

                            @Override
                            public void onAdDismissed() {
                                super.onAdDismissed();
                                StarCounter.addStars(10);
                            }
                        },"addstar");
                    }
                }

                @Override
                public void onBuyNow() {

                }

                @Override
                public void onRemoveAds() {

                }

                @Override
                public void onVip(boolean show) {

                }
            });
            dialog.showStarRewardPopup();
        }
    }

    /**
     * Records a star-paid unlock: unlike the free-unlock branch it leaves remain unchanged, and
     * only adds the Uuid and saves the bean as JSON.
     */
    protected void recordUnlock(ItemInfo itemInfo) {
        UnlockPicBean unlockPicBean = AppDataManager.getInstance().getUnlockPicBean();
        if (unlockPicBean.uuids != null) {
            unlockPicBean.uuids.add(itemInfo.Uuid);
        }
        AppDataManager.getInstance().addUnlockedUuid(itemInfo.Uuid);
        AppDataManager.getInstance().saveUnlockInfoJson(GsonProvider.getGson().toJson(unlockPicBean));
    }
    /**
     * Callback for createUnlockDialog: onAllowed comes from the buy-now button and onDenied from
     * the VIP button.
     */
    public interface UnlockCallback {
        void onAllowed();

        void onDenied();
    }
}
