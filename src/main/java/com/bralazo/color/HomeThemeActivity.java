/*
 * Shows one collection received in the intent: a large cover that opens the collection's target
 * picture, its title and description, a horizontal strip of every other collection read from a
 * local "main_items" JSON file, and a two-column grid of its pictures, each paired with its saved
 * Record. initViews reads the extra and builds the sections in order; setupThemeList needs
 * loadPictureData to have run, and onResume needs the grid adapter made by setupItemGrid. onResume
 * rebuilds the picture/record pairs and may show an entry interstitial driven by one-shot flags in
 * AppDataManager, while onWindowFocusChanged may show a purchase offer. Picking another collection
 * sets the interstitial flag, starts a new instance and finishes this one.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.billing.BillingApi;

import app.util.AnalyticsLogger;
import app.util.DisplayUtil;
import app.util.FileUtil;
import app.util.GsonProvider;
import app.util.ImageRequests;
import app.util.ItemClickHelper;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.ToastUtils;

import app.dialog.ProductDialog;

import app.adapter.BaseListAdapter;
import app.adapter.CollectionAdapter;
import app.adapter.OnItemClickListener;
import app.adapter.PuzzleListAdapter;

import ads.FullscreenAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeThemeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private PictureData pictureData; // Load local pictures
    private CollectionBean collectionBean;
    /**
     * Every collection except the one on screen, filled once by setupThemeList; click positions
     * from the strip index straight into this list.
     */
    private List<CollectionBean> themes = new ArrayList<>();
    private CollectionAdapter themeAdapter;
    /**
     * Grid adapter holding this collection's pictures paired with their records; onResume replaces
     * its items.
     */
    private PuzzleListAdapter collectionAdapter;
    /**
     * Built lazily in onResume; both the cover and grid click handlers call it, so they rely on
     * onResume having run before a tap.
     */
    private ItemClickHelper gameLauncher;
    /**
     * Grid position of the last opened picture, -1 until one is opened; onResume redraws that
     * cell.
     */
    private int selectedPosition = -1;


    /**
     * Both flags are cleared as soon as they are read, before any early return, so each
     * setShowInterstitial(true) leads to at most one check. A shop-closed flag logs the
     * "quitshoppingmall" placement; otherwise "entercollection" is used, and only once the
     * tutorial has been shown.
     */
    private void checkEntryInterstitial() {
        if (AppDataManager.getInstance().isShowInterstitial()) {
            AppDataManager.getInstance().setShowInterstitial(false);
            if (AppDataManager.getInstance().isShopClosed()) {
                AppDataManager.getInstance().setShopClosed(false);
                if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
                    return;
                }
                //开启插屏广告
                if (AppDataManager.getInstance().skipInterstitial(this)) return;
                // The trigger is logged before checking that an ad object exists, so it is counted
                // even when nothing is shown.
                AnalyticsLogger.logAdInterstitialTrigger(this, "quitshoppingmall");
                if (interstitialAd != null) {
                    interstitialAd.show(new FullscreenAdListener() {
                        @Override
                        public void onAdHidden() {

                        }
                    }, "quitshoppingmall");
                }
            } else {
                if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
                    return;
                }
                //开启插屏广告
                if (AppDataManager.tutorialShown) {
                    // The skip rule is only consulted once the tutorial has been shown.
                    if (AppDataManager.getInstance().skipInterstitial(this)) return;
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
    }

    /**
     * Pairs each non-null item of the collection with the Record stored under its Uuid, keeping
     * the items' order; the Record may be null, which the click handlers treat as no progress.
     * Returns an empty list when no collection is set.
     */
    private List<Pair<ItemInfo, Record>> buildItemRecords() {
        List<Pair<ItemInfo, Record>> items = new ArrayList<>();
        if (collectionBean == null) {
            return items;
        }

        // Iterates over a copy of the bean's item list rather than the list itself.
        List<ItemInfo> listInfo = new ArrayList<>(collectionBean.getListItems());
        for (ItemInfo info : listInfo) {
            if (info == null) {
                continue;
            }

            Record record = GreenDaoManager.getInstance().getRecord(info.Uuid);
            items.add(new Pair<>(info, record));
        }
        return items;
    }

    /**
     * The bean travels as an intent extra under "home_theme", the key initViews reads back.
     */
    public static void start(Activity activity, CollectionBean collectionBean) {
        Intent intent = new Intent(activity, HomeThemeActivity.class);
        intent.putExtra("home_theme", collectionBean);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_theme;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        collectionBean = (CollectionBean) getIntent().getExtras().get("home_theme");
        if (null == collectionBean) {
            LogUtil.info("rx", "HomeThemeActivity data not found");
            finish();
        }
        // Order matters: the theme strip filters pictureData, which loadPictureData must fill
        // first, and the grid adapter created last is the one onResume uses.
        loadPictureData();
        setupTitle();
        setupBigCover();
        setupThemeList();
        setupItemGrid();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // VIP and ad-free users skip the check completely, so for them the one-shot flags are left
        // set.
        if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
        } else {
            checkEntryInterstitial();
        }

        if (gameLauncher == null) {
            gameLauncher = new ItemClickHelper(this);
        }
        // All pairs are rebuilt so records saved while a picture was open are picked up, but only
        // the last opened cell is told to redraw.
        collectionAdapter.setItems(buildItemRecords());
        collectionAdapter.notifyItemChanged(selectedPosition);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The offer flag is cleared before any dialog is built, so the offer appears once per
        // flag. Owners of "beginnerpack_1105" get the VIP dialog. Otherwise the daily open count
        // picks the offer: 1 beginner, 2 silver, 3 gold, and any other count shows nothing.
        if (hasFocus) {
            //弹出购物弹窗
            if (AppDataManager.getInstance().isOfferPending()) {
                AppDataManager.getInstance().setOfferPending(false);
                if (AppDataManager.getInstance().isProductPurchased("beginnerpack_1105")) {
                    ProductDialog productDialog = new ProductDialog(this);
                    productDialog.showVipDialog();
                } else {
                    int openCount = AppDataManager.getInstance().getDailyOpenCount();
                    ProductDialog productDialog = new ProductDialog(this);
                    productDialog.setListener(new ProductDialog.ProductListener() {
                        @Override
                        public void onBuy(String skuId) {
                            // The purchase starts only when a billing manager exists and reports
                            // ready; otherwise the tap does nothing.
                            BillingApi billingManager = AppDataManager.getInstance().getBillingManager();
                            if (billingManager != null && billingManager.isReady()) {
                                AnalyticsLogger.logGamePurchaseShow(skuId);
                                billingManager.buyInApp(HomeThemeActivity.this, skuId);
                            }
                        }

                        @Override
                        public void onClose() {


                        }
                    });
                    if (openCount == 1) {
                        productDialog.showBeginnerDialog();
                    } else if (openCount == 2) {
                        productDialog.showSilverDialog();
                    } else if (openCount == 3) {
                        productDialog.showGoldDialog();
                    }
                }
            }
        }
    }

    /**
     * Loads the collection's big cover and makes a tap on it open the picture named by the
     * collection's target Uuid.
     */
    private void setupBigCover() {
        String imgUrl = NetworkUtil.buildUrl(collectionBean.getBigCover());
        ImageView coverView = findViewById(R.id.home_theme_big_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetUuid = collectionBean.getTargetUuid();
                // A collection without a target Uuid leaves the cover inert.
                if (TextUtils.isEmpty(targetUuid)) {
                    return;
                }
                ItemInfo targetInfo = null;
                // Finds the target item by case-insensitive Uuid; if none matches, targetInfo
                // stays null and is still handed to the launcher.
                for (ItemInfo iteminfo : collectionBean.getListItems()) {
                    if (iteminfo.Uuid.equalsIgnoreCase(targetUuid)) {
                        targetInfo = iteminfo;
                        break;
                    }
                }

                Record record = GreenDaoManager.getInstance().getRecord(targetUuid);
                boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(HomeThemeActivity.this);
                // A picture opens when the device is online or a local record already has
                // progress; for example, offline with a record whose progress size is 0 shows the
                // check-network toast instead.
                boolean hasProgress = record != null && record.getProgressSize() > 0;
                if (isNetworkConnected || hasProgress) {
                    gameLauncher.onItemClick(targetInfo, record);
                } else {
                    ToastUtils.showAppToast(getString(R.string.CheckNetwork),Toast.LENGTH_SHORT);
                }
            }
        });
        // The placeholder is drawn until the image arrives, and dontTransform stops Glide from
        // applying any transformation to the loaded image.
        ImageRequests.imageRequestsFor(this)
                .load(imgUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_placeholder_rectangle)
                        .dontTransform()).into(coverView);
    }


    /**
     * Without local picture data the strip gets no adapter and stays empty.
     */
    private void setupThemeList() {
        if (pictureData == null) {
            return;
        }
        for (CollectionBean bean : pictureData.Collection) {
            // A case-insensitive Uuid comparison drops the collection already on screen.
            if (!bean.getCollectionUuid().equalsIgnoreCase(collectionBean.getCollectionUuid())) {
                themes.add(bean);
            }
        }

        RecyclerView recyclerView = findViewById(R.id.home_themes_recyclerView);
        themeAdapter = new CollectionAdapter(this, R.layout.home_theme_item, themes);
        themeAdapter.setOnRecyclerViewItemClickListener(new BaseListAdapter.OnViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                CollectionBean theme = themes.get(position);
                // Raising the flag makes the new instance's onResume consider the
                // "entercollection" interstitial.
                AppDataManager.getInstance().setShowInterstitial(true);
                HomeThemeActivity.start(HomeThemeActivity.this, theme);
                // Finishing here replaces this screen instead of stacking collections, so back
                // does not return to it.
                finish();
            }
        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.home_top10_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(themeAdapter);
    }

    /**
     * The path is built by plain concatenation, so the items directory string must end with a
     * separator. If the file is missing, pictureData stays null and the theme strip is skipped.
     */
    private void loadPictureData() {
        String dir = FileUtil.getItemsDir(this);
        File file = new File(dir + "main_items");
        if (file.exists()) {
            String jsonData = FileUtil.readTextFile(file.getAbsolutePath());
            pictureData = GsonProvider.getGson().fromJson(jsonData, PictureData.class);
        }
    }

    private void setupItemGrid() {
        collectionAdapter = new PuzzleListAdapter(this);
        collectionAdapter.setItems(buildItemRecords());
        collectionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, @NonNull ItemInfo info, @Nullable Record record) {
                // Negative positions are ignored without opening anything.
                if (position < 0) {
                    return;
                }
                // Stored before launching so onResume knows which cell to refresh on return.
                selectedPosition = position;
                boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(HomeThemeActivity.this);
                boolean hasProgress = record != null && record.getProgressSize() > 0;
                if (isNetworkConnected || hasProgress) {
                    gameLauncher.onItemClick(info, record);
                } else {
                    ToastUtils.showAppToast(getString(R.string.CheckNetwork),Toast.LENGTH_SHORT);
                }
            }
        });
        // 16 dp converted to pixels; half of it is used for the vertical gaps and the inner column
        // gap.
        int margin = DisplayUtil.dp2px(this, 16.0F);
        final GridLayoutManager layoutmanager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutmanager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int checkPos = pos;
                //计算正确的位置
                // Skip the ad slots inserted every adInterval positions
                if (AppDataManager.billingReady && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
                    // Each full ad interval passed removes one position, so checkPos counts only
                    // picture cells and left/right parity holds; with an interval of 5, position 7
                    // becomes 7 - 7/5 = 6, an even and so left cell.
                    checkPos = pos - pos / PuzzleListAdapter.adInterval;
                } else {//正常情况没多了广告
                    checkPos = pos;
                }

                // View type 1 sits two per row: the outer side gets the full margin and the inner
                // side half, so two neighbours leave margin/2 + margin/2, the same as the outer
                // edges. Every other type gets the full margin on both sides.
                int type = collectionAdapter.getItemViewType(pos);
                if (type == 1) {
                    boolean isLeftItem = (checkPos % 2 == 0);
                    if (isLeftItem) {
                        outRect.left = margin;
                        outRect.right = margin / 2;
                    } else {
                        outRect.left = margin / 2;
                        outRect.right = margin;
                    }
                    outRect.top = margin / 2;
                    outRect.bottom = margin / 2;
                } else {
                    outRect.left = margin;
                    outRect.right = margin;
                    outRect.top = margin / 2;
                    outRect.bottom = margin / 2;
                }
            }
        });
        layoutmanager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span size comes from the adapter, so a cell reporting 2 fills the row and one
                // reporting 1 takes a single column.
                return collectionAdapter.getSpanSize(position);
            }
        });
        recyclerView.setAdapter(collectionAdapter);
    }


    private void setupTitle() {
        // set close 按钮
        ImageButton closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the close button through onBackPressed so both exits behave alike.
                onBackPressed();
            }
        });

        TextView themeTitle = findViewById(R.id.theme_title);
        // The title uses the name's translation; the description is optional and is left as laid
        // out when absent.
        themeTitle.setText(collectionBean.getName().getTranslate());
        TextView descriptionView = findViewById(R.id.theme_description);
        if (collectionBean.getDescription() != null) {
            descriptionView.setText(collectionBean.getDescription().getTranslate());
        }
    }

}
