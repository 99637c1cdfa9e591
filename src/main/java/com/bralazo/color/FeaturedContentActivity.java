/*
 * Shows one theme's pictures in a two-column grid under a collapsing header with a cover image,
 * and decides for each tapped picture whether to share it, open it or unlock it first. initViews
 * reads the ThemeBean from the intent, pairs each ItemInfo with its saved Record by uuid and
 * starts a background price lookup. onResume rebuilds those pairs, shows or hides the buy area,
 * and may show an interstitial when the shared AppDataManager flag is set. Unlocking tries free
 * remaining unlocks first, then 20 stars, then a reward dialog, and stores unlocked uuids as JSON
 * through AppDataManager. Purchases go through the shared BillingApi, whose listener refreshes the
 * star count.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import ads.FullscreenAdListener;
import ads.RewardedHelper;

import app.adapter.CoverAdapter;
import app.billing.BillingApi;
import app.dialog.ProductDialog;
import app.dialog.RewardDialog;
import app.iap.IapListener;
import app.util.AnalyticsLogger;
import app.util.DisplayUtil;
import app.util.GsonProvider;
import app.util.ImageRequests;
import app.util.ItemClickHelper;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.StarCounter;

import color.svg.SvgDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class FeaturedContentActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout buyArea;
    private TextView priceText;
    private RecyclerView contentList;
    private LinearLayout starArea;
    private TextView starCount;
    private ImageView bannerImage;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private RewardDialog rewardDialog;

    /**
     * Time in milliseconds of the last accepted grid tap; any tap within 2000 ms of it is dropped.
     */
    private long lastClickTime;
    /**
     * Package-private so UnlockCallback can read the theme's ProductId.
     */
    ThemeBean theme;
    private ItemClickHelper unlockHelper;
    private CoverAdapter themeAdapter;
    private BillingApi billingClient;
    /**
     * One pair per theme item, in the same order as theme.getList(), with a null Record when no
     * saved record matches; a grid position indexes both lists.
     */
    List<Pair<ItemInfo, Record>> itemRecords = new ArrayList<>();
    private RewardedHelper rewardAd;
    private int selectedIndex = 0;

    /**
     * Clears the interstitial flag, so returning from the painting screen shows no interstitial in
     * onResume.
     */
    private void openPainting(ItemInfo info) {
        SvgDownloadManager.getInstance().startTask(info);
        SvgActivity.launchFreeCollection(this, info);
        AppDataManager.getInstance().setShowInterstitial(false);
    }

    /**
     * The flag is set only when RateEnable is on and the user is neither VIP nor has removed ads;
     * onResume reads and clears it on return.
     */
    private void openPaintingDirect(ItemInfo info) {
        if (AppDataManager.RateEnable &&
                !AppDataManager.getInstance().isVip() &&
                !AppDataManager.getInstance().isRemoveAds()) {
            AppDataManager.getInstance().setShowInterstitial(true);
        } else {
            AppDataManager.getInstance().setShowInterstitial(false);
        }
        SvgDownloadManager.getInstance().startTask(info);
        SvgActivity.launch(this, info);
    }

    private void shareItem(ItemInfo info) {
        ShareActivity.startShare(this, info);
    }

    /**
     * Needs theme, toolbar and collapsingToolbar already assigned, which is why initViews calls it
     * only after finding the views and reading the extra.
     */
    private void setupHeader() {
        String coverUrl = NetworkUtil.buildUrl(theme.Cover);

        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleMarginBottom(DisplayUtil.dp2px(this, 45));

        collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK);

        toolbar.setNavigationIcon(R.drawable.ic_featured_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.bg_placeholder_rectangle)
                .dontTransform();
        ImageRequests.imageRequestsFor(this).load(coverUrl).apply(options).into(bannerImage);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // The title shows the theme's translated name only while the bar is fully collapsed and is
        // blank otherwise.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean needBlankTitle = true;
            // -1 means the scroll range has not been read; it is cached from the first callback.
            int totalScrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if ( totalScrollRange == -1 )
                    totalScrollRange = appBarLayout.getTotalScrollRange();

                // Offset is 0 when fully expanded and minus the scroll range when fully collapsed,
                // e.g. range 300 and offset -300 give 0, so the name is shown.
                if (totalScrollRange + offset == 0){
                    collapsingToolbar.setTitle(theme.Name.getTranslate());
                    needBlankTitle = true;
                }else if(needBlankTitle){
                    collapsingToolbar.setTitle(" ");
                    needBlankTitle = false;
                }
            }
        });
    }




    private void onStarClick(View v) {
        openStarMall();
    }

    /**
     * Does nothing for themes without a ProductId, and a null or empty result leaves the price
     * text as it is; only the first SkuDetails is used.
     */
    private void loadPrice() {
        if (!TextUtils.isEmpty(theme.ProductId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(theme.ProductId);
                    billingClient.queryInAppDetails(skuList, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                final SkuDetails detail = skuDetailsList.get(0);
                                // The response may arrive off the main thread, so the TextView
                                // update is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (detail != null) {
                                            priceText.setText(detail.getPrice());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Starts the in-app purchase of the theme product when billing is ready and otherwise offers
     * the star reward dialog; UnlockCallback also calls it.
     */
    final void purchaseTheme() {
        boolean ready = billingClient != null;
        ready = ready & billingClient.isReady();
        if (ready) {
            AnalyticsLogger.logGamePurchaseShow(theme.ProductId);
            billingClient.buyInApp(this, theme.ProductId);
        } else {
            showStarReward();
        }
    }

    /**
     * Linear, case-insensitive uuid match returning the first hit, or null for a null or empty
     * list or no match.
     */
    private Record findRecord(List<Record> records, String uuid) {
        if (records != null && records.size() > 0) {
            for (Record record : records) {
                if (record.getUuid().equalsIgnoreCase(uuid)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Taps resolve in order: free theme goes to ItemClickHelper, a finished picture is shared, an
     * unlocked or purchased one opens, one with progress opens directly, then free unlocks, stars,
     * and finally the unlock dialog.
     */
    private void onItemClick(View v, int position) {
        //防止快速点击
        long curTime = System.currentTimeMillis();
        // Example: last accepted tap at 10000 ms and this one at 11500 ms, so it returns without
        // updating lastClickTime.
        if (curTime - lastClickTime < 2000) {
            return;
        }
        lastClickTime = curTime;

        // Relies on itemRecords being built in the same order as theme.getList().
        Record record = itemRecords.get(position).second;
        if (TextUtils.isEmpty(theme.ProductId)) {
            unlockHelper.onItemClick(theme.getList().get(position), record);
        } else {
            if (record != null && record.isCurrentComplete()) {
                shareItem(theme.getList().get(position));
            } else {
                // Any of the per-picture unlock, the product purchase or the theme unlock opens
                // the picture without spending anything.
                if (AppDataManager.getInstance().isUnlocked(theme.getList().get(position).Uuid)) {
                    openPainting(theme.getList().get(position));
                } else if (!TextUtils.isEmpty(theme.ProductId) && AppDataManager.getInstance().isProductPurchased(theme.ProductId)) {
                    openPainting(theme.getList().get(position));
                } else if (AppDataManager.getInstance().isThemeUnlocked(theme.ProductId)) {
                    openPainting(theme.getList().get(position));
                } else {
                    if (record != null && record.getProgressSize() > 0) {
                        // Pictures that already have progress open through openPaintingDirect,
                        // which may set the interstitial flag read in onResume.
                        openPaintingDirect(theme.getList().get(position));
                    } else {
                        // unlock through either free, stars, watch, or just buy
                        if ( AppDataManager.getInstance().hasRemain() && !AppDataManager.getInstance().isUnlocked(theme.getList().get(position).Uuid)){
                            // The shared bean is changed in place: one free unlock is used, the
                            // uuid is recorded and the whole bean is saved as JSON before opening.
                            UnlockPicBean bean = AppDataManager.getInstance().getUnlockPicBean();

                            // Example: remain 3 becomes 2; hasRemain gates this branch.
                            bean.remain --;
                            if (bean.uuids != null) {
                                bean.uuids.add( theme.getList().get(position).Uuid);
                            }
                            AppDataManager.getInstance().addUnlockedUuid(theme.getList().get(position).Uuid);

                            Gson gson = new Gson();
                            String json = gson.toJson(bean);
                            AppDataManager.getInstance().saveUnlockInfoJson(json);
                            openPainting(theme.getList().get(position));
                        } else {
                            // Star unlock costs 20 stars, records the uuid like the free path but
                            // without touching remain, then opens the picture.
                            if ( StarCounter.hasTwentyStars() ){
                                StarCounter.spendStars(20);
                                unlockItem(theme.getList().get(position));
                                AnalyticsLogger.logGameStarUnlock(theme.getList().get(position).Uuid);
                                openPainting(theme.getList().get(position));
                            } else {
                                // Kept in the field so onResume can dismiss it if the user has
                                // become VIP; the free-theme argument is false here because
                                // ProductId is non-empty in this branch.
                                rewardDialog = unlockHelper.createUnlockDialog(theme.getList().get(position), AppDataManager.getInstance().isVip(), TextUtils.isEmpty(theme.ProductId), new UnlockCallback(this));
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Setting the flag before starting lets the new activity's first onResume decide on an
     * interstitial; the theme travels as the "theme" extra read in initViews.
     */
    public static void launch(Activity activity, ThemeBean theme) {
        AppDataManager.getInstance().setShowInterstitial(true);

        Intent intent = new Intent(activity, FeaturedContentActivity.class);
        intent.putExtra("theme", theme);
        activity.startActivity(intent);
    }

    private void openStarMall() {
        AnalyticsLogger.logGameShopEnter("addstar");
        Intent intent = new Intent(FeaturedContentActivity.this, ShoppingMallActivity.class);
        intent.putExtra("anchor_stars", true);
        startActivity(intent);
    }

    /**
     * Called on every resume and after a successful purchase.
     */
    private void refreshStarCount() {
        int stars = StarCounter.getTotalStars(this);
        starCount.setText(String.valueOf(stars));
    }

    /**
     * Shows nothing when the rewarded ad is not ready; this local dialog shadows the field, so
     * onResume's VIP dismissal does not reach it.
     */
    public void showStarReward() {
        boolean ready = rewardAd != null && rewardAd.isReady();
        if (ready) {

            RewardDialog rewardDialog = new RewardDialog(this);
            rewardDialog.setListener(new RewardDialog.RewardListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onVip(boolean show) {

                }

                @Override
                public void onBuyNow() {

                }

                @Override
                public void onRemoveAds() {

                }

                @Override
                public void onWatch(boolean show) {
                    if (rewardAd != null) {
                        rewardAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdDismissed() {
                                super.onAdDismissed();
                                // Ten stars are granted only when the ad is dismissed, not when it
                                // starts.
                                StarCounter.addStars(10);
                            }

                            @Override
                            public void onAdHidden() {

                            }
                        }, "addstar");
                    }
                }
            });
            rewardDialog.showStarRewardPopup();
        }
    }

    /**
     * Registered on the shared billing client in initViews; a cancelled purchase falls back to
     * offering stars for an ad.
     */
    private IapListener iapListener = new IapListener() {
        @Override
        public void onFailed() {

        }

        @Override
        public void onPurchased(String productId, double price, String currency, String orderId) {
            refreshStarCount();
        }

        @Override
        public void onCancel() {
            showStarReward();
        }
    };

    /**
     * Same persistence as the free-unlock path in onItemClick, but remain is not decremented.
     */
    protected void unlockItem(ItemInfo item) {
        UnlockPicBean bean = AppDataManager.getInstance().getUnlockPicBean();
        if (bean.uuids != null) {
            bean.uuids.add(item.Uuid);
        }
        AppDataManager.getInstance().addUnlockedUuid(item.Uuid);

        Gson gson = GsonProvider.getGson();
        String json = gson.toJson(bean);
        AppDataManager.getInstance().saveUnlockInfoJson(json);

    }

    /*  ****************************************************************************************************************************
    LIFE CYCLE
     ********************************************************************************************************************************
    */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_featured_content;
    }

    @Override
    protected void initViews() {
        buyArea = findViewById(R.id.ll_buy_area);
        priceText = findViewById(R.id.featured_price);
        priceText.setOnClickListener(this);
        contentList = findViewById(R.id.rv_content);

        starArea = findViewById(R.id.ll_star);
        starArea.setOnClickListener(this::onStarClick);
        starCount = findViewById(R.id.star_count);
        bannerImage = findViewById(R.id.theme_top_banner);
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        theme = (ThemeBean) getIntent().getExtras().get("theme");
        if (theme == null) {
            LogUtil.error("FeaturedContentActivity Error !");
            finish();
        }

        setupHeader();
        unlockHelper = new ItemClickHelper(this);
        rewardAd = RewardedHelper.getInstance(this, getString(R.string.max_reward));

        billingClient = AppDataManager.getInstance().getBillingManager();
        billingClient.setOnIapListener(iapListener);

        // Example with spacing 48 px: a left item gets left 48 and right 24, a right item left 24
        // and right 48, so outer edges and the gap between columns are both 48; top and bottom 24
        // each give 48 between rows.
        final int spacing = DisplayUtil.dp2px(this, 16);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        contentList.setLayoutManager(layoutManager);
        contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int childPos = parent.getChildAdapterPosition(view);
                // Even adapter positions fall in the left column of the two-span grid.
                final boolean isLeft = childPos % 2 == 0;

                outRect.left = isLeft ? spacing : spacing / 2;
                outRect.right = isLeft ? spacing / 2 : spacing;
                outRect.top = spacing / 2;
                outRect.bottom = spacing / 2;
            }
        });

        themeAdapter = new CoverAdapter(this, theme.ProductId);
        // Adapter display options are chosen by the product ids as they stand.
        themeAdapter.setSelected("unlocktheme_1".equalsIgnoreCase(theme.ProductId));
        themeAdapter.setTall("unlocktheme_2".equalsIgnoreCase(theme.ProductId) || "unlocktheme_4".equalsIgnoreCase(theme.ProductId));

        itemRecords.clear();
        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
            // All records are loaded once and matched per item, so n items against m records cost
            // up to n times m comparisons.
            List<Record> records = GreenDaoManager.getInstance().getAllRecord();
            for (ItemInfo itemInfo : theme.getList()) {
                Record record = findRecord(records, itemInfo.Uuid);
                itemRecords.add(new Pair<>(itemInfo, record));
            }
            themeAdapter.setItems(itemRecords);
        }
        themeAdapter.setOnRecyclerViewItemClickListener((v, p) -> onItemClick(v,p));
        contentList.setAdapter(themeAdapter);

        loadPrice();
    }

    @Override
    public void onClick(View v) {
        // Only the price view has this activity as its click listener.
        if (v.getId() == R.id.featured_price) {
            purchaseTheme();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so progress or completion saved while painting shows in the
        // grid.
        itemRecords.clear();
        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
            List<Record> records = GreenDaoManager.getInstance().getAllRecord();
            for (ItemInfo itemInfo : theme.getList()) {
                Record record = findRecord(records, itemInfo.Uuid);
                itemRecords.add(new Pair<>(itemInfo, record));
            }

            themeAdapter.setItems(itemRecords);
            themeAdapter.notifyDataSetChanged();
        }

        // The buy area is hidden for free themes and for themes already purchased or unlocked.
        if (TextUtils.isEmpty(theme.ProductId)) {
            buyArea.setVisibility(View.GONE);
        } else {
            boolean purchased = AppDataManager.getInstance().isProductPurchased(theme.ProductId);
            purchased = purchased || AppDataManager.getInstance().isThemeUnlocked(theme.ProductId);
            if (purchased) {
                buyArea.setVisibility(View.GONE);
            } else {
                buyArea.setVisibility(View.VISIBLE);
            }
        }

        // The flag is consumed here, so at most one interstitial follows each time it is set.
        if (AppDataManager.getInstance().isShowInterstitial()) {
            AppDataManager.getInstance().setShowInterstitial(false);
            // The shop-closed flag selects the "quitshoppingmall" placement. Otherwise the
            // "entercollection" placement is used, which also requires the tutorial to have been
            // shown.
            if (AppDataManager.getInstance().isShopClosed()) {
                AppDataManager.getInstance().setShopClosed(false);
                if (!AppDataManager.getInstance().isVip() &&
                        !AppDataManager.getInstance().isRemoveAds() &&
                        !AppDataManager.getInstance().skipInterstitial(this)) {
                    AnalyticsLogger.logAdInterstitialTrigger(this, "quitshoppingmall");
                    // A null interstitial object just skips showing; the trigger is still logged.
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {
                            }
                        }, "quitshoppingmall");

                    }

                }
            } else {
                if (!AppDataManager.getInstance().isVip() &&
                        !AppDataManager.getInstance().isRemoveAds() &&
                        AppDataManager.tutorialShown &&
                        !AppDataManager.getInstance().skipInterstitial(this)) {
                    AnalyticsLogger.logAdInterstitialTrigger(this, "entercollection");
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {
                            }
                        }, "entercollection");
                    }
                }
            }
        }

        // Closes the pending unlock dialog once the user is VIP.
        if (AppDataManager.getInstance().isVip() && rewardDialog != null) {
            rewardDialog.dismissPopup();
        }

        refreshStarCount();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // One-shot: the offer flag is cleared on the first focus gain after it is set.
        if (hasFocus && AppDataManager.getInstance().isOfferPending()) {
            AppDataManager.getInstance().setOfferPending(false);
            boolean isBeginner = AppDataManager.getInstance().isProductPurchased("beginnerpack_1105");
            if (isBeginner) {
                new ProductDialog(this).showVipDialog();
            } else {
                int count = AppDataManager.getInstance().getDailyOpenCount();
                ProductDialog productDialog = new ProductDialog(this);
                productDialog.setListener(new ProductDialog.ProductListener() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onBuy(String skuId) {
                        // Buying from the offer is silently skipped when billing is not ready.
                        if (billingClient != null && billingClient.isReady()) {
                            AnalyticsLogger.logGamePurchaseShow(skuId);
                            billingClient.buyInApp(FeaturedContentActivity.this, skuId);
                        }
                    }
                });

                if (count == 1) {
                    productDialog.showBeginnerDialog();
                } else if (count == 2) {
                    productDialog.showSilverDialog();
                } else if (count == 3) {
                    productDialog.showGoldDialog();
                }
            }
        }
    }


}
