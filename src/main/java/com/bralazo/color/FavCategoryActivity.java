/*
 * Shows one favourites category as a three-column grid of pictures, each paired with the user's
 * saved progress record so the adapter can show that state. initViews reads the tag from the
 * launching intent, loads the category from a cached JSON file and sets up the grid, its spacing,
 * click handling and pull-to-refresh. onResume rebuilds the picture/record pairs from the database
 * on every resume, which depends on initViews having already assigned category and adapter.
 * onResume may also show a one-shot interstitial, and onWindowFocusChanged may show a one-shot
 * product offer dialog; both are driven by flags on the shared AppDataManager.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FavMixedAdapter;
import app.adapter.OnItemClickListener;
import app.billing.BillingApi;
import app.dialog.ProductDialog;
import app.loader.DataStateManager;
import app.util.AnalyticsLogger;
import app.util.DisplayUtil;
import app.util.FileUtil;
import app.util.GsonProvider;
import app.util.ItemClickHelper;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.ToastUtils;

import ads.FullscreenAdListener;

import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavCategoryActivity extends BaseActivity {

    private ItemClickHelper itemClickHelper;
    private CategoryBean category;
    private ImageView backButton;
    private TextView categoryTitle;

    private RecyclerView favRecycler;
    FavMixedAdapter adapter;
    private int favTag;

    private DataStateManager dataStateManager;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Linear scan that returns the first record whose uuid matches, ignoring case, or null when
     * the list is null, empty or has no match.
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
     * Builds one pair per picture, in the category's sort order, so the grid order follows the
     * category and not the database; a picture with no saved record gets null as its second value.
     * For example, three pictures with one saved record give three pairs, two of them holding
     * null. Cost is pictures times records, since each picture scans the whole record list.
     */
    private List<Pair<ItemInfo, Record>> buildItemPairs(List<Record> records) {

        List<ItemInfo> items = category.getSortList();

        List<Pair<ItemInfo, Record>> pairs = new ArrayList<>();

        for (ItemInfo itemInfo : items) {
            Record matchedRecord = findRecord(records, itemInfo.Uuid);
            pairs.add(new Pair<>(itemInfo, matchedRecord));
        }

        return pairs;
    }


    /**
     * The tag is stored under "fav_tag", the key initViews reads back, so the two must stay in
     * step.
     */
    public static void start(Activity activity, int tag) {
        Intent intent = new Intent(activity, FavCategoryActivity.class);
        intent.putExtra("fav_tag", tag);
        activity.startActivity(intent);
    }

    /**
     * Returns null when the file is missing, the parsed data is null or not marked successful, or
     * anything throws. An out-of-range favTag therefore also ends as null rather than a crash,
     * because the catch covers the list lookup.
     */
    private CategoryBean loadCategory(int favTag) {
        try {
            // The file name is appended directly to the directory string, with no separator added
            // here.
            File itemFile = new File(FileUtil.getItemsDir(this) + "main_items");

            if (itemFile.exists()) {
                String json = FileUtil.readTextFile(itemFile.getAbsolutePath());
                PictureData pictureData = GsonProvider.getGson().fromJson(json, PictureData.class);
                if (pictureData != null && pictureData.isSuccess) {
                    // favTag is used as a position in the Category list, not as an id looked up
                    // inside it.
                    return pictureData.Category.get(favTag);
                }
            }
        } catch (Exception e) {
            LogUtil.error("init Collections Error");
        }
        return null;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fav_category;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.back);
        categoryTitle = findViewById(R.id.category_title);
        favRecycler = findViewById(R.id.rv_fav);
        itemClickHelper = new ItemClickHelper(this);
        // Expects the int that start put into the extras.
        favTag = (int) getIntent().getExtras().get("fav_tag");

        long start = System.currentTimeMillis();
        category = loadCategory(favTag);
        long end = System.currentTimeMillis();

        LogUtil.info("luckluck", "fav init time : " + (end - start));

        // Without a category there is nothing to show, so the screen closes and the rest of the
        // setup is skipped.
        if (category == null) {
            finish();
            return;
        }
        backButton.setOnClickListener(this::onBackClick);
        categoryTitle.setText(category.Localization.en);


        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        favRecycler.setLayoutManager(layoutManager);

        adapter = new FavMixedAdapter(this);

        // Span sizes come from the adapter, so a position can fill more than one of the three
        // columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, @NonNull ItemInfo item, @Nullable Record record) {
                boolean isOnline = NetworkUtil.isNetworkAvailable(FavCategoryActivity.this);

                // A record with at least one progress entry counts as already started.
                boolean ongoing = false;

                if (record != null && record.getProgressSize() > 0) {
                    ongoing = true;
                }

                // Items already started can be opened offline
                if (!isOnline && !ongoing) {
                    ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    return;
                }

                itemClickHelper.onItemClick(item, record);
            }
        });

        // Half of this spacing goes on each inner side. For example, if 3 dp comes to 9 px,
        // integer division gives 4 px per side: first column 0 left and 4 right, middle 4 and 4,
        // last 4 and 0. With 4 px top and bottom, the gap between rows is 8 px.
        int spaceInPx = DisplayUtil.dp2px(this, 3.0F);
        favRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spanCount = 3;
                // The column is the span the grid gave this cell, so it stays right after a
                // full-row ad. spanCount has to match the 3 passed to GridLayoutManager.
                int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                boolean isFirstColumn = (column == 0);
                boolean isLastColumn = (column == spanCount - 1);

                // Outer columns get no spacing on the screen edge
                if (isFirstColumn) {
                    outRect.left = 0;
                    outRect.right = spaceInPx / 2;

                } else if (isLastColumn) {
                    outRect.left = spaceInPx / 2;
                    outRect.right = 0;
                } else {
                    outRect.left = spaceInPx / 2;
                    outRect.right = spaceInPx / 2;
                }

                outRect.top = spaceInPx / 2;
                outRect.bottom = spaceInPx / 2;
            }
        });

        favRecycler.setAdapter(adapter);

        dataStateManager = new DataStateManager(this);
        refreshLayout = findViewById(R.id.swipe_refresh_items);
        // A pull registers the data callback again and hides the spinner after a fixed 2 seconds,
        // whether or not any data has arrived.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                registerDataCallback();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        registerDataCallback();
    }


    /**
     * Does nothing until dataStateManager exists. Each call hands over a new callback object that
     * overrides no methods.
     */
    private void registerDataCallback() {
        if (dataStateManager != null) {
            dataStateManager.addDataStateCallback(new DataStateManager.DataStateCallback() {
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared on the first resume after it is set, so this branch runs once for
        // each time the flag is set.
        if (AppDataManager.getInstance().isShowInterstitial()) {
            AppDataManager.getInstance().setShowInterstitial(false);

            // Closing the shop and the general case are logged under different trigger names. The
            // general case also needs AppDataManager.Debug to be set.
            if (AppDataManager.getInstance().isShopClosed()) {
                AppDataManager.getInstance().setShopClosed(false);
                // VIP users, users who removed ads, and cases that skipInterstitial rejects see no
                // ad, but the flags above are cleared anyway.
                if (!AppDataManager.getInstance().isVip()
                        && !AppDataManager.getInstance().isRemoveAds()
                        && !AppDataManager.getInstance().skipInterstitial(this)) {
                    AnalyticsLogger.logAdInterstitialTrigger(this, "quitshoppingmall");
                    // When no ad object is available the show is skipped and nothing retries it.
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {

                            }
                        }, "quitshoppingmall");
                    }
                }
            } else {
                if (!AppDataManager.getInstance().isVip()
                        && !AppDataManager.getInstance().isRemoveAds()
                        && AppDataManager.Debug && !AppDataManager.getInstance().skipInterstitial(this)) {
                    AnalyticsLogger.logAdInterstitialTrigger(this, "likes");
                    if (interstitialAd != null) {
                        interstitialAd.show(new FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {

                            }
                        }, "likes");
                    }
                }
            }

        }



        // Records are read again on each resume so progress made elsewhere, such as in a painting
        // screen, shows when the user comes back. notifyDataSetChanged then redraws the whole
        // grid.
        List<Record> records = GreenDaoManager.getInstance().getAllRecord();
        adapter.setItems(buildItemPairs(records));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only checked when the window gains focus, so the dialog opens once the screen is
            // actually in front.
            boolean offerPending = AppDataManager.getInstance().isOfferPending();
            // The flag is reset before any dialog is shown, so setting it once leads to at most one
            // dialog.
            if (offerPending) {
                AppDataManager.getInstance().setOfferPending(false);

                // Owners of this product get the VIP dialog and are never shown a purchase offer
                // here.
                boolean vipPurchased = AppDataManager.getInstance().isProductPurchased("beginnerpack_1105");

                if (vipPurchased) {
                    ProductDialog productDialog = new ProductDialog(this);
                    productDialog.showVipDialog();
                } else {
                    // The daily open count selects the offer: 1 gives the beginner dialog, 2 the
                    // silver and 3 the gold. Any other count, for example 4, shows nothing, even
                    // though the pending flag has already been cleared.
                    int productIndex = AppDataManager.getInstance().getDailyOpenCount();
                    ProductDialog productDialog = new ProductDialog(this);
                    productDialog.setListener(new ProductDialog.ProductListener() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onBuy(String productId) {
                            // The purchase starts only when a billing manager exists and reports
                            // ready; otherwise the tap does nothing and nothing is logged.
                            BillingApi billingManager = AppDataManager.getInstance().getBillingManager();
                            if (billingManager != null && billingManager.isReady()) {
                                AnalyticsLogger.logGamePurchaseShow(productId);
                                billingManager.buyInApp(FavCategoryActivity.this, productId);
                            }
                        }
                    });
                    if (productIndex == 1) {
                        productDialog.showBeginnerDialog();
                    } else if (productIndex == 2) {
                        productDialog.showSilverDialog();
                    } else if (productIndex == 3) {
                        productDialog.showGoldDialog();
                    }
                }
            }
        }
    }


}
