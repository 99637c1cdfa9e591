/*
 * Builds the home screen: an image banner with its own dot row, category radio buttons tied to a
 * pager of item grids, a top-ten row, a collection row, a featured theme card, daily pictures, a
 * native ad and a star count. Items come from AppDataManager's picture data and are paired with
 * their saved progress Record from GreenDaoManager before they reach an adapter or tab view.
 * initViews loads picture data before the sections that read it, and onResume and
 * setUserVisibleHint later refresh tab data, daily images and stars. setupTabs replaces
 * pictureData.Category with a filtered list, and the tabs, pager pages and banner jumps all index
 * into that list.
 */
package com.bralazo.color.fragment;

import app.base.BaseFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.loader.ItemInfoTimestampComparator;

import app.billing.BillingApi;

import app.ads.NativeAdLoader;

import ads.InterstitialHelper;

import app.adapter.BaseListAdapter;
import app.adapter.CollectionAdapter;
import app.adapter.MainTabPagerAdapter;
import app.adapter.OnItemClickListener;
import app.adapter.Top10Adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.HomeThemeActivity;
import com.bralazo.color.MainActivity;
import com.bralazo.color.ShoppingMallActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.MainTabView;
import com.bralazo.color.view.TabRadioButton;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.BannerImageLoader;
import app.util.DisplayUtil;
import app.util.FileUtil;
import app.util.GsonProvider;
import app.util.ImageLoadUtil;
import app.util.ImageRequests;
import app.util.ItemClickHelper;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.StarCounter;
import app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Clicks on the collection "more" link, the daily "more" link, the featured card and both daily
 * images all arrive through this class's onClick.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private Banner banner;
    private RadioGroup tabRadioGroup;
    private HorizontalScrollView tabScrollView;
    private ViewPager viewPager;
    private View topButton;
    /**
     * Opens a picture together with its Record; it is created on the first onResume from the host
     * context, so item taps depend on a resume having happened.
     */
    private ItemClickHelper itemOpener;

    /**
     * Filled only when showDailySection is 1 and sorted in place by the timestamp comparator,
     * after which index 0 is shown as today and index 1 as yesterday.
     */
    private List<ItemInfo> dailyItems;
    ImageView dailyTodayImage, dailyYesterdayImage, dailyTodayRealImage;
    MaterialCardView dailyTodayContainer;
    CardView dailyTodayContainerReal;
    /**
     * Set at the start of initViews; until then setUserVisibleHint only records the hint, because
     * the views it would refresh are not bound yet.
     */
    private boolean viewsReady = false;
    /**
     * Full banner list before filtering by type; while it is empty, setUserVisibleHint reloads
     * banner data.
     */
    private List<BannerData.BannerBean> banners = new ArrayList<>();
    /**
     * Position of the last item clicked inside a tab, or -1; the next updateItemData reselects
     * that item instead of refreshing the whole list, then sets this back to -1.
     */
    private int lastTabPosition = -1;
    private LocaleChangeReceiver localeReceiver;
    /**
     * Shared by openItem, the top-ten listener and onItemClick, so a tap on any of them blocks all
     * three for 2000 ms.
     */
    private long lastItemClickTime = 0;
    /**
     * Shared only by the daily and picture banner branches, separate from the item click window.
     */
    private long lastDailyClickTime = 0;

    private PictureData pictureData;
    private BannerData bannerData;
    private RecyclerView themeRecyclerView;
    private CollectionAdapter themeAdapter;

    private RecyclerView top10RecyclerView;
    private Top10Adapter top10Adapter;

    private RelativeLayout nativeAdContainer;
    private TemplateView nativeAdTemplate;

    /**
     * Failed native ad loads since the last success; it sets the retry delay and goes back to 0
     * when an ad loads.
     */
    private int adRetryCount = 0;
    private InterstitialHelper interstitialAd;


    private BillingApi billingManager;

    private TextView starCountText;
    private LinearLayout starContainer;
    /**
     * One dot per image placed in the banner, in the same order as bannerBeans.
     */
    private List<ImageView> bannerIndicators;
    private LinearLayout.LayoutParams indicatorLayoutParams;

    private LinearLayout indicatorContainer;
    /**
     * Throws a RuntimeException when the host is not MainActivity, including when the fragment is
     * detached and getActivity is null, so callers such as the scroll callbacks assume an attached
     * MainActivity.
     */
    private MainActivity getMainActivity() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        throw new RuntimeException("Can not find host activity");
    }
    /**
     * Pairs every item of the category at categoryIndex, in getSortList order, with its Record, or
     * with null when none matches. Each lookup scans the whole record list, so n items and m
     * records cost up to n*m comparisons. When buildCategoryTabs calls this, pictureData.Category
     * is already the filtered list from setupTabs, so categoryIndex equals the tab index.
     */
    private List<Pair<ItemInfo, Record>> buildTabItems(int categoryIndex, List<Record> records) {
        if (pictureData == null) {
            pictureData = AppDataManager.getInstance().getPictureData();
        }
        List<ItemInfo> sortedItems = pictureData.Category.get(categoryIndex).getSortList();
        List<Pair<ItemInfo, Record>> list = new ArrayList<>();
        for (ItemInfo item : sortedItems) {
            Record record = findRecord(records, item.Uuid);
            Pair<ItemInfo, Record> pair = new Pair<>(item, record);
            list.add(pair);
        }
        return list;
    }
    /**
     * Returns the first record whose UUID equals uuid ignoring case, so "AB12" matches "ab12"; a
     * null or empty list gives null without scanning.
     */
    @Nullable
    private Record findRecord(List<Record> list, String uuid) {
        if (list != null && list.size() > 0) {
            for (Record record : list) {
                if (record.getUuid().equalsIgnoreCase(uuid)) {
                    return record;
                }
            }
        }
        return null;
    }
    private List<Record> loadAllRecords() {
        return GreenDaoManager.getInstance().getAllRecord();
    }
    /**
     * Maps the checked radio button to its child index. With nothing checked the id is -1, no view
     * is found and indexOfChild returns -1. Any exception, such as a call before the group is
     * bound, also returns -1, which every caller treats as no tab.
     */
    private int getSelectedTabPosition() {
        try {
            int checkedId = tabRadioGroup.getCheckedRadioButtonId();
            View button = tabRadioGroup.findViewById(checkedId);
            return tabRadioGroup.indexOfChild(button);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logInfo("MainFragment", "getSelectedTabPosition error");
            return -1;
        }
    }
    /**
     * Unlike buildTabItems, this runs a separate getRecord query for each item. It returns an
     * empty list while topCategory is null, that is, before setupTabs has picked the top category
     * out of the picture data.
     */
    private List<Pair<ItemInfo, Record>> buildTop10Data() {
        List<Pair<ItemInfo, Record>> list = new ArrayList<>();
        if (topCategory != null) {
            List<ItemInfo> items = topCategory.getSortList();
            List<ItemInfo> copy = new ArrayList<>(items);

            for (ItemInfo item : copy) {
                Record record = GreenDaoManager.getInstance().getRecord(item.Uuid);
                Pair<ItemInfo, Record> pair = new Pair<>(item, record);
                list.add(pair);
            }
        } else {
            LogUtil.info("rx", "getTop10Data not ready");
        }
        return list;
    }

    /**
     * Logs the shop entry and opens ShoppingMallActivity with the anchor_stars extra set to true;
     * this is the star counter's tap action.
     */
    private void openStarShop() {
        AnalyticsLogger.logGameShopEnter("addstar");

        Intent intent = new Intent(getContext(), ShoppingMallActivity.class);
        intent.putExtra("anchor_stars", true);
        startActivity(intent);
    }

    /**
     * Scrolls the checked tab's list to its top; the radio button index also indexes
     * multiItemTabs. Nothing happens when no tab is checked.
     */
    private void refreshCurrentTab() {
        int tabPosition = getSelectedTabPosition();
        if (tabPosition != -1) {
            multiItemTabs.get(tabPosition).scrollToTop();
        }
    }

    /**
     * Used by the two daily images. The 2000 ms window is checked first: taps at 10000 and 11500
     * ms open once, and a tap at 12000 ms passes because 2000 is not below 2000. Offline, only an
     * item with saved progress opens; otherwise a network toast is shown. The daily-play event is
     * logged only for today's item with no progress.
     */
    private void openItem(ItemInfo item, boolean isToday) {
        Record record = GreenDaoManager.getInstance().getRecord(item.Uuid);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastItemClickTime < 2000) {
            return;
        }
        lastItemClickTime = currentTime;
        boolean hasNet = NetworkUtil.isNetworkAvailable(context);
        boolean hasProgress = record != null && record.getProgressSize() > 0;
        if (!hasNet && !hasProgress) {
            ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        if (isToday && !hasProgress) {
            AnalyticsLogger.logGameDailyPlay("tab");
        }
        itemOpener.onItemClick(item, record);
    }

    /**
     * First theme of the picture data, set in setupFeaturedCard; while it is null, a tap on the
     * featured card does nothing.
     */
    private ThemeBean featuredTheme;
    /**
     * The category that setupTabs removes from the tab list; it fills the top-ten row and its
     * title. It is assigned only when found and never cleared.
     */
    private CategoryBean topCategory;

    /**
     * Keeps only banners of the seven listed types. images and bannerBeans are filled together, so
     * a banner page position indexes both the picture and the bean that handles its click.
     * AppDataManager receives the full unfiltered list, and the dot row is rebuilt from scratch on
     * each call.
     */
    private void setupBanner(BannerData bannerData) {
        banners = bannerData.getBanner();
        AppDataManager.getInstance().setBanners(banners);
        List<String> images = new ArrayList<>();
        bannerBeans = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            String type = banners.get(i).getType();
            if (("anchor").equalsIgnoreCase(type) || ("subscription").equalsIgnoreCase(type) || ("remove_ads_banner").equalsIgnoreCase(type) || ("daily").equalsIgnoreCase(type) || ("collections").equalsIgnoreCase(type) || ("picture").equalsIgnoreCase(type) || ("reference_link").equalsIgnoreCase(type)) {
                String image = banners.get(i).getImage();
                image = NetworkUtil.buildUrl(image);
                images.add(image);
                bannerBeans.add(banners.get(i));
            }
        }
        banner.setOnBannerListener(new OnBannerListener() {
            // Every tap first passes the global fast double-click check, then is routed by the
            // bean's type. Only the daily and picture branches also use the 2000 ms window in
            // lastDailyClickTime.
            @Override
            public void OnBannerClick(int position) {
                LogUtil.debug("OnBannerClick");
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                String type = bannerBeans.get(position).getType();
                if (("subscription").equalsIgnoreCase(type)) {
                    // VIP users get a toast instead of the subscription screen.
                    if (AppDataManager.getInstance().isVip()) {
                        ToastUtils.showToast(getContext(), getString(R.string.you_are_already_a_vip));
                    } else {
                        Intent intent = new Intent(getActivity(), SubActivity.class);
                        startActivity(intent);
                    }
                } else if (("remove_ads_banner").equalsIgnoreCase(type)) {
                    // The purchase starts only when the host is MainActivity; with any other host
                    // the tap does nothing.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).purchaseRemoveAds();
                    }

                } else if (("daily").equalsIgnoreCase(type)) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastDailyClickTime < 2000) {
                        return;
                    }
                    lastDailyClickTime = currentTime;
                    if (itemOpener != null) {
                        // Opens AppDataManager's first daily item with its Record. A missing item,
                        // or a null itemOpener before the first resume, turns the tap into a
                        // no-op.
                        ItemInfo firstItem = AppDataManager.getInstance().getFirstDailyItem();
                        Record record = null;
                        if (firstItem != null) {
                            record = GreenDaoManager.getInstance().getRecord(firstItem.Uuid);
                        }
                        if (firstItem != null) {
                            itemOpener.onItemClick(firstItem, record);
                        }
                    }
                } else if (("collections").equalsIgnoreCase(type)) {
                    // Looks for the banner's theme UUID among the themes filled in
                    // loadPictureData, opens the first match, logs it and switches the main
                    // activity to page 1. An empty UUID or no match does nothing.
                    String theme_uuid = bannerBeans.get(position).getTarget().getTheme_uuid();
                    if (TextUtils.isEmpty(theme_uuid)) {
                        return;
                    }
                    for (int i = 0; i < themes.size(); i++) {
                        if (theme_uuid.equalsIgnoreCase(themes.get(i).ThemeUuid)) {
                            FeaturedContentActivity.launch(getActivity(), themes.get(i));
                            AnalyticsLogger.logGameThemeEnter(themes.get(i).Name.en, "banner");
                            MainActivity activity = (MainActivity) getActivity();
                            activity.selectPage(1);
                            break;
                        }
                    }
                } else if (("picture").equalsIgnoreCase(type)) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastDailyClickTime < 2000) {
                        return;
                    }
                    lastDailyClickTime = currentTime;
                    // The target picture is looked up by UUID; an unknown UUID leaves firstItem
                    // null and nothing opens.
                    String picture_uuid = bannerBeans.get(position).getTarget().getPicture_uuid();
                    if (itemOpener != null) {
                        ItemInfo firstItem = AppDataManager.getInstance().findItemByUuid(picture_uuid);
                        Record record = null;
                        if (firstItem != null) {
                            record = GreenDaoManager.getInstance().getRecord(firstItem.Uuid);
                        }
                        if (firstItem != null) {
                            itemOpener.onItemClick(firstItem, record);
                        }
                    }
                } else if (("reference_link").equalsIgnoreCase(type)) {
                    // Uses facebook_page when the app package named here is installed and the page
                    // is set, and reference_link otherwise. If starting the first intent throws,
                    // for example ActivityNotFoundException when no app handles the URI, the catch
                    // tries reference_link. With both strings empty, nothing starts.
                    String facebook_page = bannerBeans.get(position).getTarget().getFacebook_page();
                    String reference_link = bannerBeans.get(position).getTarget().getReference_link();
                    boolean installed = FileUtil.isPackageInstalled("com.facebook.katana", getContext().getPackageManager());
                    try {
                        if (installed && !TextUtils.isEmpty(facebook_page)) {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_page));
                            startActivity(facebookIntent);
                        } else if (!TextUtils.isEmpty(reference_link)) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(reference_link));
                            startActivity(webIntent);
                        }
                    } catch (Exception e) {

                        if (!TextUtils.isEmpty(reference_link)) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(reference_link));
                            startActivity(webIntent);
                        }
                    }
                } else {
                    // Only the anchor type reaches this branch, because each other kept type has
                    // its own branch. It collapses the app bar and moves the pager to the category
                    // whose UUID matches the target. The index is a valid page index because
                    // setupTabs replaced pictureData.Category with the same filtered list the tabs
                    // were built from.
                    if (pictureData == null) {
                        showToast(getString(R.string.CheckNetwork));
                        return;
                    }
                    BannerData.Target target = bannerBeans.get(position).getTarget();
                    if (target == null || TextUtils.isEmpty(target.getCategoryUuid())) {
                        return;
                    }
                    List<CategoryBean> list = pictureData.Category;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).CategoryUuid.equals(target.getCategoryUuid())) {
                            appBarLayout.setExpanded(false, true);
                            AnalyticsLogger.logGameChannelClick(list.get(i).Localization.en);
                            viewPager.setCurrentItem(i);
                        }
                    }
                }

            }
        });
        // Pages rotate every 3000 ms. The library's own indicator is turned off, and the custom
        // dot row built below takes its place.
        banner.setImages(images)
                .setDelayTime(3000)
                .setBannerStyle(BannerConfig.NOT_INDICATOR)
                .setImageLoader(new BannerImageLoader())
                .start();
        // Each dot gets a 10 dp right margin. Every dot is added with this same params object.
        this.indicatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.indicatorLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // The row is emptied first, so a second call from setUserVisibleHint does not stack a
        // second set of dots.
        indicatorContainer = rootView.findViewById(R.id.indicator);
        indicatorContainer.removeAllViews();
        this.bannerIndicators = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.banner_selector);
            indicatorContainer.addView(imageView, this.indicatorLayoutParams);
            this.bannerIndicators.add(imageView);
        }

        //默认选择第一个; with no banners of the shown types there is no dot.
        if (!this.bannerIndicators.isEmpty()) {
            this.bannerIndicators.get(currentBannerIndex).setSelected(true);
        }
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int i) {
                // Page indexes are taken modulo the dot count; with 3 dots, page 4 lights dot 1.
                // Only the selected dot gets its own 23 dp wide params; the previous one goes
                // back to the shared indicatorLayoutParams.
                ImageView previousView = bannerIndicators.get(currentBannerIndex % bannerIndicators.size());
                previousView.setSelected(false);
                previousView.setLayoutParams(indicatorLayoutParams);
                // Stores the raw page number rather than the dot index, so the next call works out
                // the previous dot from it.
                currentBannerIndex = i;
                LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(indicatorLayoutParams);
                selectedParams.width = DisplayUtil.dp2px(context, 23);
                ImageView indicatorView = bannerIndicators.get(currentBannerIndex % bannerIndicators.size());
                indicatorView.setLayoutParams(selectedParams);
                indicatorView.setSelected(true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }
    /**
     * Reads the cached JSON file banner_items from the banner directory and parses it into
     * BannerData. If the file is missing, any bannerData parsed earlier is reused. If there is
     * none at all, the banner stays unset and only a log line is written.
     */
    private void loadBannerData() {
        String bannerDir = FileUtil.getBannerDir(context);
        File bannerFile = new File(bannerDir + "banner_items");
        if (bannerFile.exists()) {
            String bannerJson = FileUtil.readTextFile(bannerFile.getAbsolutePath());
            bannerData = GsonProvider.getGson().fromJson(bannerJson, BannerData.class);
        }
        if (bannerData != null) {
            setupBanner(bannerData);
        } else {
            LogUtil.info("rx", "banner not ready");
        }
    }
    /**
     * The click listeners are attached even when there is no data, and onClick then checks
     * featuredTheme. Only the first theme is shown, and its cover loads only while the activity is
     * a valid Glide context.
     */
    private void setupFeaturedCard() {
        ImageView coverImage = rootView.findViewById(R.id.home_feature_cover);
        TextView titleText = rootView.findViewById(R.id.home_feature_title);
        TextView descText = rootView.findViewById(R.id.home_feature_desc);
        CardView rootLayout = rootView.findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(this);
        TextView moreText = rootView.findViewById(R.id.home_collections_more);
        moreText.setOnClickListener(this);
        if (pictureData != null && pictureData.Theme != null && pictureData.Theme.size() > 0) {
            featuredTheme = pictureData.Theme.get(0);
            titleText.setText(featuredTheme.getTranslateName(featuredTheme.Name));
            descText.setText(featuredTheme.getTranslateName(featuredTheme.Description));
            if (ImageLoadUtil.isContextValid(getActivity())) {
                Glide.with(getActivity())
                        .load(NetworkUtil.buildUrl(featuredTheme.Cover))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_rectangle)
                                .dontTransform()
                        )
                        .into(coverImage);
            }
        }
    }
    /**
     * Binds the daily views that setupDailyData later redraws, then fills them the same way.
     * Images appear only when there are at least three daily items. If today's item has progress,
     * the plain container is hidden and the container showing the colored image takes its place.
     */
    private void setupDailyCards() {
        TextView moreText = rootView.findViewById(R.id.home_daily_more);
        moreText.setOnClickListener(this);
        this.dailyTodayRealImage = rootView.findViewById(R.id.home_daily_today_img_real);
        this.dailyTodayRealImage.setOnClickListener(this);
        this.dailyTodayImage = rootView.findViewById(R.id.home_daily_today_img);
        this.dailyTodayImage.setOnClickListener(this);
        this.dailyYesterdayImage = rootView.findViewById(R.id.home_daily_yesterday_img);
        this.dailyYesterdayImage.setOnClickListener(this);
        this.dailyTodayContainer = rootView.findViewById(R.id.home_daily_today_container);
        this.dailyTodayContainerReal = rootView.findViewById(R.id.home_daily_today_container_real);
        if (dailyItems != null && dailyItems.size() > 0) {
            LogUtil.debug("setupDailyData: " + dailyItems.size());
            Collections.sort(dailyItems, new ItemInfoTimestampComparator());
            if (dailyItems.size() > 2) {
                loadDailyImage(dailyTodayImage, dailyItems.get(0));
                loadDailyImage(dailyYesterdayImage, dailyItems.get(1));
                Record record = GreenDaoManager.getInstance().getRecord(dailyItems.get(0).Uuid);
                if (record != null && record.getProgressSize() > 0) {
                    dailyTodayContainer.setVisibility(View.GONE);
                    loadDailyImage(dailyTodayRealImage, dailyItems.get(0));
                    dailyTodayContainerReal.setVisibility(View.VISIBLE);
                } else {
                    dailyTodayContainer.setVisibility(View.VISIBLE);
                    dailyTodayContainerReal.setVisibility(View.GONE);
                }
            }
        }

    }
    /**
     * The list is read once here, from initViews; onResume and setUserVisibleHint redraw from this
     * same list without reloading it.
     */
    private void loadDailyItems() {
        dailyItems = AppDataManager.getInstance().loadDailyItems();
    }
    /**
     * Without picture data the collection row is left empty. Opening a collection also sets the
     * interstitial flag.
     */
    private void setupHomeThemes() {
        themeRecyclerView = rootView.findViewById(R.id.home_themes_recyclerView);
        if (pictureData == null) {
            LogUtil.info("rx", "initHomeThemes data wrong");
            return;
        }
        // pictureData.Collection is both the adapter's data and the list the click handler
        // indexes, so a clicked position maps straight to its bean.
        themeAdapter = new CollectionAdapter(getActivity(), R.layout.home_theme_item,
                pictureData.Collection);
        themeAdapter.setOnRecyclerViewItemClickListener(new BaseListAdapter.OnViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CollectionBean collectionBean = pictureData.Collection.get(position);
                AnalyticsLogger.logGameThemeEnter(collectionBean.Name.en, "library");
                HomeThemeActivity.start(getActivity(), collectionBean);
                AppDataManager.getInstance().setShowInterstitial(true);
            }
        });
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.home_top10_divider));
        themeRecyclerView.addItemDecoration(itemDecoration);
        themeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        themeRecyclerView.setAdapter(themeAdapter);

    }

    /**
     * Registered on the host activity in initViews and unregistered in onDestroyView. The two must
     * stay paired, because each initViews call creates a new receiver.
     */
    private void registerLocaleReceiver() {
        localeReceiver = new LocaleChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getActivity().registerReceiver(localeReceiver, filter);
    }
    /**
     * Loads only when AppDataManager.offlineMode is true, the user is neither VIP nor ad-free, and
     * the fragment is attached; otherwise the container is hidden. Each retry calls this method
     * again, so these checks run before every attempt.
     */
    private void loadNativeAd() {
        if (!AppDataManager.offlineMode||AppDataManager.getInstance().isVip()||AppDataManager.getInstance().isRemoveAds()||getActivity()==null) {
            nativeAdContainer.setVisibility(View.GONE);
            return;
        }
        Log.d("lucky", "initNativeAd");

        NativeAdLoader.loadNative(getActivity(), getString(R.string.native_ads_p1), new app.ads.NativeAdListener() {
            @Override
            public void onAdFailed() {
                // Retry with exponential backoff, capped at 32 seconds
                adRetryCount++;
                // With adRetryCount 1 the wait is 2^1 = 2 s, and with 3 it is 8 s. From 5 on the
                // exponent stays at 5, so a sixth failure still waits 32 s.
                long delay = (long) Math.pow(2, Math.min(5, adRetryCount));
                long delayMillis = TimeUnit.SECONDS.toMillis(delay);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNativeAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // A success resets the backoff, so the next failure starts again at 2 s. The
                // template gets its white background before the ad is bound, and the container
                // becomes visible only after that.
                adRetryCount = 0;
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(new ColorDrawable(Color.WHITE))
                        .build();
                nativeAdTemplate.setStyles(styles);
                nativeAdTemplate.setNativeAd(nativeAd);
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        }, "libraryinicio");

    }
    /**
     * Tabs and themes are built only when the data exists and isSuccess is true.
     * setUserVisibleHint reloads only when pictureData is null, not when it holds an unsuccessful
     * result. themes is cleared and refilled, and if the Theme list is null, addAll throws and
     * themes stays empty.
     */
    private void loadPictureData() {
        LogUtil.info("rx", "initPictureData");
        pictureData = AppDataManager.getInstance().getPictureData();
        if (pictureData != null && pictureData.isSuccess) {
            LogUtil.info("MainFragment", "素材的时间戳" + pictureData.Timestamp);
            setupTabs();
            try {
                themes.clear();
                themes.addAll(pictureData.Theme);
            } catch (Exception e) {
                LogUtil.error("init Collections Error");
            }
        }
    }

    /**
     * One tab view per radio button, in the same order: index i here, child i of the radio group
     * and page i of the pager all refer to filtered category i.
     */
    private List<MainTabView> multiItemTabs = new ArrayList<>();
    /**
     * Page titles for the pager adapter, stored in the same order as multiItemTabs.
     */
    private List<String> categoryTitles = new ArrayList<>();
    /**
     * Raw page index of the selected banner page; it is read modulo the dot count.
     */
    private int currentBannerIndex = 0;
    private List<ThemeBean> themes = new ArrayList<>();
    private List<BannerData.BannerBean> bannerBeans;
    /**
     * Clears and rebuilds the radio buttons, tab views and pager adapter in one pass. Records are
     * loaded once and shared by all buildTabItems calls. Buttons get 8 dp side padding and 4 dp
     * vertical padding.
     */
    private void buildCategoryTabs(List<CategoryBean> categorys) {
        tabRadioGroup.removeAllViews();
        categoryTitles.clear();
        multiItemTabs.clear();
        List<Record> records = loadAllRecords();
        Context context = getContext();
        int paddingHorizontal = DisplayUtil.dp2px(context, 8);
        int drawablePadding = DisplayUtil.dp2px(context, 3);
        int paddingVertical = DisplayUtil.dp2px(context, 4);
        for (int i = 0; i < categorys.size(); i++) {
            String localization = categorys.get(i).Localization.getTranslate();
            TabRadioButton radioButton = new TabRadioButton(context);
            radioButton.setText(localization);
            radioButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            radioButton.setButtonDrawable(null);
            radioButton.setTextSize(17);
            radioButton.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_selector));
            radioButton.setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text_colors));
            // Only the tab at index 1 gets the hot icon, with 3 dp between the icon and the text.
            if (1 == i) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.tab_hot_icon);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                radioButton.setCompoundDrawablePadding(drawablePadding);
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabRadioGroup.addView(radioButton, layoutParams);
            categoryTitles.add(localization);
            MainTabView tabView = new MainTabView(context);
            tabView.setData(buildTabItems(i, records));
            tabView.setOnTabListener(tabItemListener);
            multiItemTabs.add(tabView);
        }
        // On the first build no checked-change listener is attached before this line, so the
        // initial click only marks tab 0 and logs no channel event.
        tabRadioGroup.getChildAt(0).performClick();
        tabRadioGroup.setOnCheckedChangeListener(tabCheckedListener);

        MainTabPagerAdapter pagerAdapter = new MainTabPagerAdapter(multiItemTabs, categoryTitles);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Keeps the radio row in step with swipes, centers the new tab, reloads its item data
            // and recomputes the top button for that tab's scroll position.
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                // Detach the listener so the programmatic click doesn't switch pages again
                tabRadioGroup.setOnCheckedChangeListener(null);
                tabRadioGroup.getChildAt(position).performClick();
                tabRadioGroup.setOnCheckedChangeListener(tabCheckedListener);
                scrollTabIntoView(position);
                onTabSelected(position);
                refreshTopButton();
            }
        });
    }
    /**
     * Called after loadPictureData, so topCategory is already known. Without it the title keeps
     * its layout text and the row is empty.
     */
    private void setupTop10() {
        TextView top10Text = rootView.findViewById(R.id.home_top10_tv);
        if (topCategory != null) {
            top10Text.setText(topCategory.Localization.getTranslate());
        }
        top10RecyclerView = rootView.findViewById(R.id.home_top10_recyclerview);
        top10Adapter = new Top10Adapter(getActivity());
        top10Adapter.setItems(buildTop10Data());
        top10Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, @NonNull ItemInfo item, @Nullable Record record) {
                // Same rules as onItemClick: negative positions are ignored, then come the shared
                // 2000 ms window and the offline-without-progress toast. lastTabPosition is not
                // touched here.
                if (position < 0) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastItemClickTime < 2000) {
                    return;
                }
                lastItemClickTime = currentTime;
                boolean hasNet = NetworkUtil.isNetworkAvailable(context);
                boolean hasProgress = record != null && record.getProgressSize() > 0;
                if (!hasNet && !hasProgress) {
                    ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    return;
                }
                itemOpener.onItemClick(item, record);
            }
        });
        top10Adapter.setOnMoreClickListener(new Top10Adapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                // "More" switches the main activity to page 2 and flags an interstitial; the cast
                // assumes the host is MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                activity.selectPage(2);
                AppDataManager.getInstance().setShowInterstitial(true);
            }
        });
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.home_top10_divider));
        top10RecyclerView.addItemDecoration(itemDecoration);
        top10RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        top10RecyclerView.setAdapter(top10Adapter);
    }

    /**
     * Analytics is logged only when the index falls inside pictureData.Category, but the pager
     * move and the data reload happen regardless. lastTabPosition is reset so that the reload
     * refreshes the tab instead of reselecting an older item. When the page actually changes, the
     * pager listener runs its own refresh as well.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            View selectedButton = group.findViewById(checkedId);
            int position = group.indexOfChild(selectedButton);
            if (pictureData != null && pictureData.Category != null) {
                List<CategoryBean> categoryList = pictureData.Category;
                if (position < categoryList.size()) {
                    CategoryBean categoryBean = categoryList.get(position);
                    AnalyticsLogger.logGameChannelClick(categoryBean.Localization.en);
                }
            }
            viewPager.setCurrentItem(position, true);
            lastTabPosition = -1;
            onTabSelected(position);
        }
    };

    /**
     * Bridges tab view events to this fragment: item taps go to onItemClick, and scrolling drives
     * the top button and the activity's bars.
     */
    private MainTabView.OnTabListener tabItemListener = new MainTabView.OnTabListener() {
        @Override
        public void onItemClick(final int position, @NonNull final ItemInfo item, @Nullable final Record record) {
            MainFragment.this.onItemClick(position, item, record);
        }

        // Each scroll step forwards dy to the bottom bar and the shopping mall. The top button
        // appears once the grid's first visible position passes 1, so position 2 shows it and
        // position 1 hides it. Layout managers other than grids leave the button unchanged.
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            Log.d("onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
            notifyActivityScroll(false, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                if (gridLayoutManager.findFirstVisibleItemPosition() > 1) {
                    setTopButtonVisible(true);
                } else {
                    setTopButtonVisible(false);
                }
            }
            MainFragment.this.getMainActivity().scrollShoppingMall(dy);
        }

        // When scrolling stops, the activity animates the bottom bar and the shopping mall back;
        // getMainActivity throws if the host is not MainActivity.
        @Override
        public void onScrollIdle() {
            MainFragment.this.getMainActivity().animateBottomBar();
            MainFragment.this.getMainActivity().animateShoppingMall();
        }
    };
    /**
     * The host is cast to MainActivity before the switch, so every case assumes that host.
     */
    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
            case R.id.home_collections_more:
                LogUtil.info("rx", "home_collections_more");
                activity.selectPage(1);
                // After the page switch, VIP and ad-free users stop here. Others see the
                // interstitial unless skipInterstitial says to skip it. interstitialAd exists only
                // if the user was neither VIP nor ad-free when initViews ran, so it can be null
                // here.
                if (AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds()) {
                    return;
                }
                if (!AppDataManager.getInstance().skipInterstitial(getMainActivity())) {
                    AnalyticsLogger.logAdInterstitialTrigger(getMainActivity(), "enter_collection");
                    if (interstitialAd != null) {
                        interstitialAd.show(new ads.FullscreenAdListener() {
                            @Override
                            public void onAdHidden() {

                            }
                        }, "enter_collection");
                    }
                }

                break;
            case R.id.home_daily_more:
                LogUtil.info("rx", "home_daily_more");
                // Switches to page 3 for the daily list, logs the entry and flags an interstitial.
                activity.selectPage(3);
                AnalyticsLogger.logGameDailyEnter("tab");
                AppDataManager.getInstance().setShowInterstitial(true);
                break;
            case R.id.home_daily_today_img:
            case R.id.home_daily_today_img_real:
                LogUtil.info("rx", "home_daily_today_img");
                // dailyItems is set only by loadDailyItems, which runs when showDailySection is 1,
                // the same condition under which these image views get this listener. Both today
                // images open item 0 as today's item.
                if (dailyItems.size() > 0)
                    openItem(dailyItems.get(0), true);
                break;
            case R.id.root_layout:
                LogUtil.info("rx", "collections root_layout");
                if (featuredTheme != null) {
                    FeaturedContentActivity.launch(getActivity(), featuredTheme);
                    AnalyticsLogger.logGameThemeEnter(featuredTheme.Name.en, "collection");

                }
                break;

            case R.id.home_daily_yesterday_img:
                LogUtil.info("rx", "home_daily_yesterday_img");
                // Yesterday's item opens with isToday false, so no daily-play event is logged.
                if (dailyItems.size() > 1)
                    openItem(dailyItems.get(1), false);
                break;
            default:
                break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_layout;
    }
    /**
     * Order matters: banner data first, then picture data, whose setupTabs sets topCategory and
     * the filtered categories, then the collection and top-ten rows that read them. The default
     * page is picked by a fixed category UUID, one when promoActive is set and another otherwise.
     * The interstitial helper is fetched only for users who are neither VIP nor ad-free.
     */
    @Override
    protected void initViews() {
        viewsReady = true;
        toolbar =  rootView.findViewById(R.id.toolbar);
        banner = rootView.findViewById(R.id.banner);
        appBarLayout = rootView.findViewById(R.id.appbar);
        tabRadioGroup = rootView.findViewById(R.id.radio_group);
        viewPager = rootView.findViewById(R.id.viewPager);
        tabScrollView = rootView.findViewById(R.id.scrollView);
        topButton = rootView.findViewById(R.id.top);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCurrentTab();
            }
        });
        billingManager=AppDataManager.getInstance().getBillingManager();
        starContainer = rootView.findViewById(R.id.ll_star);
        starContainer.setOnClickListener(view-> onStarClick(view));
        starCountText = rootView.findViewById(R.id.star_count);
        nativeAdContainer=rootView.findViewById(R.id.home_native_ad_container);
        nativeAdTemplate=rootView.findViewById(R.id.ads_template);
        loadBannerData();
        loadPictureData();
        setupHomeThemes();
        setupTop10();
        registerLocaleReceiver();
        loadNativeAd();
        // The daily and featured sections are built only when these switches equal 1. onResume and
        // setUserVisibleHint use the same showDailySection check, because setupDailyData needs
        // the views bound in setupDailyCards.
        if (AppDataManager.showDailySection == 1) {
            LinearLayout dailyContainer = rootView.findViewById(R.id.dailyContainer);
            dailyContainer.setVisibility(View.VISIBLE);
            loadDailyItems();
            setupDailyCards();
        }
        if (AppDataManager.showCollectionSection == 1) {
            LinearLayout featureLayout = rootView.findViewById(R.id.layout_collection);
            featureLayout.setVisibility(View.VISIBLE);
            setupFeaturedCard();
        }
        // The loop index is a valid page index because Category is already the filtered tab list.
        // If no category matches, the pager stays on page 0 from the tab build.
        if (AppDataManager.promoActive) {
            if (pictureData != null && pictureData.Category != null) {
                List<CategoryBean> categoryList = pictureData.Category;
                for (int i = 0; i < categoryList.size(); i++) {
                    if (("126cc021").equalsIgnoreCase(categoryList.get(i).CategoryUuid)) {
                        viewPager.setCurrentItem(i);
                        AnalyticsLogger.logGameChannelClick(categoryList.get(i).Localization.en);
                        break;
                    }
                }
            }
        } else {
            if (pictureData != null && pictureData.Category != null) {
                List<CategoryBean> categoryList = pictureData.Category;
                for (int i = 0; i < categoryList.size(); i++) {
                    if (("0122c0cc2958a3eb").equalsIgnoreCase(categoryList.get(i).CategoryUuid)) {
                        viewPager.setCurrentItem(i);
                        AnalyticsLogger.logGameChannelClick(categoryList.get(i).Localization.en);
                        break;

                    }
                }
            }
        }
        if (!AppDataManager.getInstance().isVip() && !AppDataManager.getInstance().isRemoveAds()) {
            interstitialAd = InterstitialHelper.getInstance(getActivity(), getString(R.string.max_interstitial));
        }
    }

    /**
     * Removes the receiver registered on the activity in initViews, which keeps each registration
     * matched by one unregistration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(localeReceiver);
    }
    /**
     * Tab data reloads only while the fragment is marked visible, so records saved elsewhere show
     * up in the grid. Stars refresh after 500 ms, and when the daily section is on, its images are
     * redrawn from the list already loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (itemOpener == null) {
            itemOpener = new ItemClickHelper((Activity) context);
        }
        if (getUserVisibleHint()) {
            refreshTabsOnVisible();
        }
        refreshStarCountDelayed();
        if (AppDataManager.showDailySection == 1) {
            setupDailyData();
        }

    }

    /**
     * Once views exist, becoming visible reloads tab data and stars. It retries banner data when
     * no banners were loaded and picture data when it is null, and redraws the daily images.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.debug("MainFragment setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser && viewsReady) {
            refreshTabsOnVisible();
            refreshStarCountDelayed();
            if (banners.size() < 1) {
                loadBannerData();
            }
            if (pictureData == null) {
                loadPictureData();
                Log.w("MainFragment", "Picture 的数据为空，并且重新加载ui");

            }
            if (AppDataManager.showDailySection == 1) {
                setupDailyData();
            }
        }
    }

    private void onStarClick(View view) {
        openStarShop();
    }

    /**
     * Skipped when detached, because the delayed call can fire after the fragment has left its
     * activity.
     */
    private void updateStarCount() {
        if (getActivity() != null) {
            int count = StarCounter.getTotalStars(getContext());
            Log.d("lucky", "updateStarCount count :" + count);
            starCountText.setText(String.valueOf(count));
        }
    }
    /**
     * Waits 500 ms through a Handler bound to the calling thread's looper before reading the star
     * total.
     */
    public void refreshStarCountDelayed() {
        new Handler().postDelayed(this::updateStarCount, 500);
    }

    public void setTopButtonVisible(boolean visible) {
        if (topButton != null) {
            topButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Uses the same threshold as onScrolled, but reads it from the newly selected tab's own scroll
     * position, so a page switch does not keep the old tab's button state.
     */
    private void refreshTopButton() {
        int tabPosition = getSelectedTabPosition();
        if (tabPosition != -1) {
            MainTabView tabView = multiItemTabs.get(tabPosition);
            int firstVisibleItemPosition = tabView.getFirstVisibleItemPosition();
            if (firstVisibleItemPosition > 1) {
                topButton.setVisibility(View.VISIBLE);
            } else {
                topButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * fromTab chooses scrollBottomBar over scrollBottomBarUp; the only caller in this class passes
     * false. Hosts other than MainActivity are ignored here, while getMainActivity would throw for
     * them.
     */
    private void notifyActivityScroll(boolean fromTab, int dy) {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            if (fromTab) {
                ((MainActivity) activity).scrollBottomBar(dy);
            } else {
                ((MainActivity) activity).scrollBottomBarUp(dy);
            }
        }
    }

    private void onTabSelected(int position) {
        updateItemData(position);
    }

    /**
     * Handles tab item taps with the same debounce and offline rule as openItem. It also stores
     * position in lastTabPosition, so the next updateItemData reselects this item. A negative
     * position returns before the click time is updated.
     */
    public void onItemClick(int position, ItemInfo item, @Nullable Record record) {
        if (position < 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastItemClickTime < 2000) {
            return;
        }
        lastItemClickTime = currentTime;
        lastTabPosition = position;
        boolean hasNet = NetworkUtil.isNetworkAvailable(context);
        boolean hasProgress = record != null && record.getProgressSize() > 0;
        if (!hasNet && !hasProgress) {
            ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        itemOpener.onItemClick(item, record);
    }
    /**
     * With no Record, no progress or no saved image path, the network preview is loaded. For a
     * completed picture, a twin item with magic 0 shows the saved image. Otherwise an existing
     * texture bgp file is shown, or the complete preview URL when one is set. Failing both, the
     * complete preview URL is used if set. Any other case, unfinished pictures included, shows the
     * saved image path.
     */
    private void loadDailyImage(ImageView imageView, ItemInfo item) {
        Record record = GreenDaoManager.getInstance().getRecord(item.Uuid);
        String preview = item.Art_cover_preview_l;
        String thumbUrl = NetworkUtil.buildUrl(preview);
        FragmentActivity activity = getActivity();
        if (record != null && record.getProgressSize() != 0 && !TextUtils.isEmpty(record.getImgPath())) {
            File bgpFile = FileUtil.getBgpFile(FileUtil.getTextureDir(activity).getAbsolutePath(), item.Uuid);
            boolean isNewT = ("twin").equalsIgnoreCase(item.Art_type) && record.getMagic() == 0;
            if (record.isCurrentComplete() && isNewT) {
                ImageLoadUtil.loadPathImage(record.getImgPath(), imageView);
            } else if (record.isCurrentComplete() && bgpFile.exists()) {
                if (TextUtils.isEmpty(item.Art_complete_preview_l)) {
                    ImageLoadUtil.loadFileImage(bgpFile, imageView);
                } else {
                    String completeImage = NetworkUtil.buildUrl(item.Art_complete_preview_l);

                    // Network loads start only while the activity is a valid context for the image
                    // library; otherwise the view keeps whatever it showed.
                    if (ImageLoadUtil.isContextValid(activity)) {
                        ImageRequests.imageRequestsFor(MainFragment.this)
                                .load(completeImage)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.bg_placeholder_square)
                                        .dontTransform()
                                )
                                .into(imageView);
                    }
                }
            } else if (record.isCurrentComplete() && !TextUtils.isEmpty(item.Art_complete_preview_l)) {
                String completeImage = NetworkUtil.buildUrl(item.Art_complete_preview_l);

                if (ImageLoadUtil.isContextValid(activity)) {
                    ImageRequests.imageRequestsFor(MainFragment.this)
                            .load(completeImage)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.bg_placeholder_square)
                                    .dontTransform()
                            )
                            .into(imageView);
                }
            } else {
                ImageLoadUtil.loadPathImage(record.getImgPath(), imageView);
            }
        } else {
            if (ImageLoadUtil.isContextValid(getActivity())) {
                ImageRequests.imageRequestsFor(MainFragment.this)
                        .load(thumbUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform()
                        )
                        .into(imageView);
            }

        }
    }

    /**
     * Splits the categories: the one with the fixed UUID becomes topCategory, and all the others
     * become tabs, with pictureData.Category overwritten by that filtered list. On a later call,
     * such as after a locale change, that category is already gone, so topCategory keeps its
     * earlier value. If no tabs remain, the existing radio buttons are left untouched.
     */
    private void setupTabs() {
        if (pictureData == null) {
            LogUtil.info("rx", "setupTabs data wrong");
            return;
        }
        if (pictureData.isSuccess) {
            List<CategoryBean> filteredCategories = new ArrayList<>();
            for (CategoryBean category : pictureData.Category) {
                if (!category.CategoryUuid.equalsIgnoreCase("2edbba56da")) {
                    filteredCategories.add(category);
                    continue;
                }
                // This category is shown in the top-10 row instead of as a tab
                topCategory = category;
            }
            pictureData.Category = filteredCategories;
            if (filteredCategories.size() < 1) {
                return;
            }
            buildCategoryTabs(filteredCategories);

        }
    }
    /**
     * Rebuilds the tabs so their titles use the new locale's translations; it is registered only
     * for ACTION_LOCALE_CHANGED.
     */
    public class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Log.d("MainFragment","Language change");
                setupTabs();
            }
        }
    }

    /**
     * Redraws the daily images the same way as the end of setupDailyCards and re-sorts the list on
     * each call. It relies on the views bound there and does nothing with fewer than three items.
     */
    private void setupDailyData() {
        if (dailyItems != null && dailyItems.size() > 0) {
            LogUtil.debug("setupDailyData: " + dailyItems.size());
            Collections.sort(dailyItems, new ItemInfoTimestampComparator());
            if (dailyItems.size() > 2) {
                loadDailyImage(dailyTodayImage, dailyItems.get(0));
                loadDailyImage(dailyYesterdayImage, dailyItems.get(1));
                Record record1 = GreenDaoManager.getInstance().getRecord(dailyItems.get(0).Uuid);
                if (record1 != null && record1.getProgressSize() > 0) {
                    dailyTodayContainer.setVisibility(View.GONE);
                    loadDailyImage(dailyTodayRealImage, dailyItems.get(0));
                    dailyTodayContainerReal.setVisibility(View.VISIBLE);
                } else {
                    dailyTodayContainer.setVisibility(View.VISIBLE);
                    dailyTodayContainerReal.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refreshes one tab with fresh Records. The sort list is copied on the main thread and passed
     * to an AsyncTask that loads all records and pairs them in the background. onPostExecute then
     * puts the pairs into the tab view at the same index. An empty item list or an empty tab list
     * leaves the tab untouched.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateItemData(int position) {
        if (pictureData != null && multiItemTabs != null && multiItemTabs.size() > 0) {
            List<ItemInfo> itemList = pictureData.Category.get(position).getSortList();
            if (itemList == null || itemList.size() <= 0) {
                LogUtil.logInfo("MainFragment", "updateItemData position :" + position + " currentTabItems is empty");
                return;
            }
            final List<ItemInfo> copy = new ArrayList<ItemInfo>(itemList);
            AsyncTask<List<ItemInfo>, Void, List<Pair<ItemInfo, Record>>> task = new AsyncTask<List<ItemInfo>, Void, List<Pair<ItemInfo, Record>>>() {
                @Override
                protected List<Pair<ItemInfo, Record>> doInBackground(List<ItemInfo>... params) {
                    List<ItemInfo> itemInfos = params[0];
                    List<Record> records = loadAllRecords();
                    List<Pair<ItemInfo, Record>> pairList = new ArrayList<>();
                    for (ItemInfo item : itemInfos) {
                        Record record = findRecord(records, item.Uuid);
                        Pair<ItemInfo, Record> pair = new Pair<>(item, record);
                        pairList.add(pair);
                    }
                    return pairList;
                }
                @Override
                protected void onPostExecute(List<Pair<ItemInfo, Record>> list) {
                    super.onPostExecute(list);
                    MainTabView tabView = multiItemTabs.get(position);
                    tabView.setData(list);
                    LogUtil.debug("Main Adapter update tab position: " + position + " lastPosition: " + lastTabPosition);
                    // If an item in a tab was clicked, its position is selected; otherwise the
                    // whole list is refreshed. Either way, the hint is used once and reset to -1.
                    if (lastTabPosition > -1) {
                        tabView.selectItem(lastTabPosition);
                    } else {
                        tabView.refreshData();
                    }
                    lastTabPosition = -1;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, copy);
        } else {
            LogUtil.logInfo("MainFragment", "updateItemData position :" + position + " fragments is empty");
        }
    }

    /**
     * Reloads only the checked tab; when no tab is checked (-1), nothing happens.
     */
    @MainThread
    private void refreshTabsOnVisible() {
        int position = getSelectedTabPosition();
        Log.d("MainFragment", "updateRvWhenDrawBack position: " + position);
        if (position >= 0) {
            updateItemData(position);
        }
    }
    /**
     * Posted so that the button's left edge and width come from a finished layout. It scrolls so
     * the button's center meets the screen's center. With a 1080 px screen, left 900, width 200
     * and scrollX 100, the offset is 800, the center 900, the target 360, and the scroll goes to
     * 460. The screen width is used, not the scroll view's width.
     */
    private void scrollTabIntoView(final int position) {
        tabScrollView.post(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, Integer> displaySize = DisplayUtil.getScreenSize(context);
                int screenWidth = displaySize.first;
                View radioButton = tabRadioGroup.getChildAt(position);
                float left = radioButton.getLeft();
                float scrollX = tabScrollView.getScrollX();
                float offset = left - scrollX;
                float fullWidth = radioButton.getWidth();
                float center = offset + fullWidth * 0.5f;
                float target = center - screenWidth * 0.5f;
                float desired = scrollX + target;
                tabScrollView.smoothScrollTo((int) desired, 0);
            }
        });
    }

}
