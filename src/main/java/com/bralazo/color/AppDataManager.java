/*
 * Keeps app-wide state for a coloring app in one lazily created instance: static remote-config
 * switches, the cached picture catalogue, daily items, tasks, unlock data, preloaded native ads,
 * and many counters and flags kept in preferences through PrefsUtil. init must run first, because
 * the preference, resource and billing methods all use the Context and billing client it stores.
 * Picture lookups search categories, then daily items, then themes, and sortAndMatchRecords uses
 * that order to pair saved Records with catalogue items. Purchase state is refreshed by billing
 * callbacks that write fields, and each method returns the field as it stands when the method
 * returns.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureClicksInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.TaskData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.billing.BillingApi;
import app.billing.BillingHelper;

import app.util.AppUtils;
import app.util.FileManager;
import app.util.FileUtil;
import app.util.GsonProvider;
import app.util.LogUtil;
import app.util.PrefsUtil;

import crypto.AesCipher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import ads.InterstitialHelper;

public class AppDataManager {

    /**
     * 插屏的间隔 ms
     */
    public static int InterstitialShowTime = 1000 * 60;
    /**
     * 上次展示插屏的时间
     */
    public static long lastInterstitialShowTime;
    public static int startAppCount;
    public static String VipPriceText = "$1.99";
    public static boolean RateEnable = true;
    /**
     * 新用户不展示插屏的时长 ms
     */
    public static int NewUserProtectTime = 180000;
    /**
     * 新用户不展示插屏的进入图片次数上限
     */
    public static int NewUserEnterPicLimit = 2;
    public static boolean Debug;
    public static boolean FbShareEnable = true;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static int sessionLimitMs = 5 * 60 * 1000;
    public static boolean ProbBug;
    public static boolean CommunityEnable = true;
    public static boolean IsRunningLock;
    public static boolean NewUserInterEnable = true;
    public static boolean InfoProbBase;
    public static boolean AutoPlayEnable = true;
    public static boolean VipEnable = true;
    public static boolean InfoActionPrefix;
    public static int startUpLimitNum = 3;
    public static int communityNotify = 3;
    public static boolean FlagR;
    public static boolean NonAdSwitch;
    public static boolean ShowLog;
    public static boolean fbInviteEnable;
    public static boolean JAdEnable = true;
    public static boolean firstFlag;
    public static boolean VipPriceEnable = true;
    public static boolean disableAdv;
    public static boolean CheckStartAppEnable = true;
    public static int ActivationNum = 4;
    public static boolean PayDialogEnableLimit = true;
    public static int PicSlideMaxTime = 5000;
    public static int checkRateDialogCount;
    public static int curSort;
    public static int advDelayShowTime;
    public static int RateDialogStyle = 1;
    /**
     * 图片的默认存储压缩率
     */
    public static int SavePicQuality = 80;
    public static int StartLevelIndex;
    public static int EnterPicNumLimit;
    public static int dailyShowTimes;
    public static boolean isPurchased;
    // Remote-config switches read across the app; the defaults turn each feature on, but for
    // retryCounter (0: no hint gift at SavePicQuality).
    public static boolean vibrationEnabled = true;
    public static int unlockCounter = 1;
    public static int showSubOnLaunch = 1;
    public static int maxRetryCount = 3;
    public static int maxAdLoadRetries = 5;
    public static int retryCounter;
    public static int showDailySection = 1;
    public static int showCollectionSection = 1;
    public static boolean promoActive = true;
    public static boolean offlineMode = true;
    public static boolean soundFxEnabled = true;
    public static boolean showBannerAds = true;
    public static boolean showCategoryAds = true;
    public static boolean premiumFlag = true;
    public static boolean autoSaveEnabled = true;
    public static boolean billingReady = true;
    public static boolean tutorialShown = true;
    public static boolean nativeAdEnabled = true;
    public static boolean loadingFlag = true;
    public static boolean soundEnabled = true;
    public static boolean interstitialFlag = true;
    public static boolean musicEnabled = true;
    public static boolean rewardedAdLoaded = true;

    private Context context;
    private BillingApi billingClient;
    /**
     * Cache for getNetKey; it stays empty until the first successful decode, and the empty value
     * is what triggers decoding.
     */
    private String decryptedNetKey = "";
    /**
     * Loaded lazily by getPictureData. getFirstPicTimestamp and the theme pass of matchRecord read
     * this field directly, so they see null until something has loaded or set the data.
     */
    private PictureData mData;
    private PictureClicksInfo pictureClicksInfo;
    /**
     * Filled either by setDailyItems or by loadDailyItems reading the daily_items file. A null or
     * empty list makes the next loadDailyItems try the file again.
     */
    private List<ItemInfo> dailyItems;
    private String routeId = "";
    /**
     * Written by the callback in updateVip. isVip() also returns true when forcedVip is set,
     * whatever this field holds.
     */
    private boolean isVip = false;
    /**
     * Written by setRemoveAds and by the callback in updateRemoveAds.
     */
    private boolean removeAds = false;
    private boolean forcedVip = false;
    /**
     * Scratch result for isProductPurchased. It is reset to false on each call and then written by
     * the billing callback.
     */
    boolean purchased = false;
    /**
     * replace(".", "") 后截取前 16 位，用于解密网络密钥
     */
    private String packageName = "com.android.example.color.game";
    private List<BannerData.BannerBean> banners = new ArrayList<>();
    String currentPicUuid = "";
    private boolean isLevelComplete = false;
    private boolean isRewardPending = false;
    /**
     * Starts as a fresh bean so getRemainCount, hasRemain and isUuidUnlocked have an object to
     * read before setUnlockPicBean replaces it.
     */
    private UnlockPicBean mUnlockBean = new UnlockPicBean();

    /**
     * 已解锁图片缓存
     */
    private HashSet<String> unlockedUuids = new HashSet<>();
    private boolean showNewHint = false;
    private boolean showInterstitial = false;
    private boolean offerPending = false;
    private boolean subscriptionClosed = false;
    private boolean shopClosed = false;
    private boolean showPictureHint = false;

    /**
     * Each slot holds one preloaded native ad for one screen until its setter replaces it.
     */
    private NativeAd exitNativeAd = null;
    private NativeAd levelNativeAd = null;
    private NativeAd rewardNativeAd = null;
    private NativeAd menuNativeAd = null;
    private NativeAd menu2NativeAd = null;
    private NativeAd homeNativeAd = null;
    private NativeAd resultNativeAd = null;
    private NativeAd paletteNativeAd = null;
    private NativeAd galleryNativeAd = null;
    private NativeAd shopNativeAd = null;

    /**
     * Empty until the billing callback in getSubscriptionProductId supplies an id; once non-empty
     * it is returned without asking billing again.
     */
    private String subscriptionProductId = "";

    /**
     * Filled in place by loadTasks, so callers that hold the list from getTasks see the same
     * object.
     */
    private List<TaskData> tasks=new ArrayList<>();

    /**
     * The holder class is initialised on the first call, and the JVM runs class initialisation
     * once, so every caller gets the same instance.
     */
    public static AppDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Stores the context that every preference and resource call uses, then creates the billing
     * helper and starts its connection. Calling it again replaces the helper with a new one.
     */
    void init(Context context) {
        this.context = context;
        billingClient = new BillingHelper(context);
        billingClient.startConnection();
    }

    /**
     * Appends at most one (item, record) pair for the record's uuid. Categories are checked with
     * an exact comparison; daily items are checked only if categories gave no match, and themes
     * only if neither did, both ignoring case. imageUuids collects the uuids already paired, so a
     * later record with the same uuid is skipped.
     */
    private void matchRecord(@NonNull Record r, ArrayList<String> imageUuids, ArrayList<Pair<ItemInfo, Record>> filterList) {

        boolean match = false;
        String uuid = r.getUuid();
        // getPictureData loads the catalogue here if needed, which also makes mData available to
        // the theme pass below.
        List<CategoryBean> categoryList = getPictureData().Category;
        if (categoryList != null && categoryList.size() > 0) {
            for (CategoryBean categoryBean : categoryList) {
                List<ItemInfo> itemList = categoryBean.getSortList();
                if (itemList != null && itemList.size() > 0) {
                    for (ItemInfo itemInfo : itemList) {
                        if (uuid.equals(itemInfo.Uuid) && !imageUuids.contains(itemInfo.Uuid)) {
                            filterList.add(new Pair<>(itemInfo, r));
                            imageUuids.add(uuid);
                            match = true;
                            // This break leaves only the item loop; the remaining categories are
                            // still scanned, but they cannot add this uuid again because
                            // imageUuids now contains it.
                            break;
                        }
                    }
                }
            }
        }

        //匹配每日图片
        if (!match) {
            // May read the daily_items file when the in-memory list is empty.
            List<ItemInfo> dailyItems = loadDailyItems();
            if (dailyItems != null) {
                for (ItemInfo itemInfo : dailyItems) {
                    if (uuid.equalsIgnoreCase(itemInfo.Uuid) && !imageUuids.contains(itemInfo.Uuid)) {
                        filterList.add(new Pair<>(itemInfo, r));
                        imageUuids.add(uuid);
                        match = true;
                        break;
                    }
                }
            }
        }

        //匹配主题中的图片
        if (!match) {
            // Reads mData directly; it was loaded by the getPictureData call at the top of this
            // method.
            PictureData pictureData = mData;
            if (pictureData != null) {
                List<ThemeBean> themes = pictureData.Theme;
                if (themes != null && themes.size() > 0) {
                    for (ThemeBean theme : mData.Theme) {
                        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
                            for (ItemInfo item : theme.getList()) {
                                if (uuid.equalsIgnoreCase(item.Uuid) && !imageUuids.contains(item.Uuid)) {
                                    filterList.add(new Pair<>(item, r));
                                    imageUuids.add(uuid);
                                    // Leaves only the current theme's item loop. match is not set
                                    // here, and nothing runs after the theme pass.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder idiom: instance is created the first time getInstance touches this class, not when
     * AppDataManager itself is loaded.
     */
    private static class InstanceHolder {
        private static AppDataManager instance = new AppDataManager();
    }

    public BillingApi getBillingManager() {
        return billingClient;
    }

    public void setPictureData(PictureData data) {
        this.mData = data;
    }

    /**
     * Loads the catalogue through FileManager on first use. If the load returns null, the next
     * call tries again; setPictureData replaces the cache.
     */
    public PictureData getPictureData() {
        if (mData == null) {
            mData = FileManager.getInstance().loadMainItems();
        }
        return mData;
    }

    public PictureClicksInfo getPictureClicksInfo() {
        return pictureClicksInfo;
    }

    public void setRewardPending(boolean rewardPending) {
        this.isRewardPending = rewardPending;
    }

    public boolean isLevelComplete() {
        return isLevelComplete;
    }

    public void setLevelComplete(boolean levelComplete) {
        this.isLevelComplete = levelComplete;
    }

    public void setUnlockPicBean(UnlockPicBean mUnlockBean) {
        this.mUnlockBean = mUnlockBean;
    }

    /**
     * Stored as one JSON string under unlock_info; getUnlockInfoJson returns an empty string when
     * nothing was saved.
     */
    public void saveUnlockInfoJson(String json) {
        PrefsUtil.put(context, "unlock_info", json);
    }

    public String getUnlockInfoJson() {
        return (String) PrefsUtil.get(context, "unlock_info", "");
    }


    /**
     * Returns the Timestamp of the first sorted item in the category with the given CategoryUuid.
     * The result is 0 when the catalogue is not loaded, when that category is absent, or when any
     * exception occurs, such as an empty sort list or a null Category list, because the catch
     * swallows it.
     */
    public long getFirstPicTimestamp() {
        if (mData == null) {
            return 0;
        }
        if (mData != null) {
            try {
                for (CategoryBean category : mData.Category) {
                    if (category.CategoryUuid.equalsIgnoreCase("0122c0cc2958a3eb")) {
                        return category.getSortList().get(0).Timestamp;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setSerialDayCount(int serialDayCount) {
        PrefsUtil.put(context, "serial_day_count", serialDayCount);
    }

    public int getSerialDayCount() {
        return (int) PrefsUtil.get(context, "serial_day_count", 0);
    }

    /**
     * Read-then-write: two calls that run at the same time can both read the same old count.
     */
    public void incrementSerialDay() {
        setSerialDayCount(getSerialDayCount() + 1);
    }

    public void setOpenAppDays(long openAppDays) {
        PrefsUtil.put(context, "open_app_days", openAppDays);
    }

    public long getOpenAppDays() {
        return (long) PrefsUtil.get(context, "open_app_days", 0L);
    }

    /**
     * These per-day flags are inverted: the getter defaults to true, and the setter writes false.
     * For example, isDayStartPic(3) returns true until setDayStartPic(3) stores false under
     * day_start_pic3.
     */
    public void setDayStartPic(int day) {
        PrefsUtil.put(context, "day_start_pic" + day, false);
    }

    public boolean isDayStartPic(int day) {
        return (boolean) PrefsUtil.get(context, "day_start_pic" + day, true);
    }

    /**
     * Same inverted pattern, under the key first_day_complete plus the day number.
     */
    public void setFirstDayComplete(int day) {
        PrefsUtil.put(context, "first_day_complete" + day, false);
    }

    public boolean isFirstDayComplete(int day) {
        return (boolean) PrefsUtil.get(context, "first_day_complete" + day, true);
    }

    /**
     * Same inverted pattern, under the key first_day_rewarded plus the day number.
     */
    public void setFirstDayRewarded(int day) {
        PrefsUtil.put(context, "first_day_rewarded" + day, false);
    }

    public boolean isFirstDayRewarded(int day) {
        return (boolean) PrefsUtil.get(context, "first_day_rewarded" + day, true);
    }

    /**
     * Same inverted pattern, keyed by remain_day plus the given number.
     */
    public void setRemainDay(int remainDay) {
        PrefsUtil.put(context, "remain_day" + remainDay, false);
    }

    public boolean isRemainDay(int remainDay) {
        return (boolean) PrefsUtil.get(context, "remain_day" + remainDay, true);
    }

    /**
     * Each incrementX method reads its counter, which defaults to 0, and writes it back plus one
     * under the same key that its getter reads.
     */
    public void incrementColorHint() {
        int hintCount = getColorHintCount();
        PrefsUtil.put(context, "color_hint_count", hintCount + 1);
    }

    public int getColorHintCount() {
        return (int) PrefsUtil.get(context, "color_hint_count", 0);
    }

    public void incrementAdReward() {
        int rewardCount = getAdRewardCount();
        PrefsUtil.put(context, "get_ad_reward", rewardCount + 1);
    }

    public int getAdRewardCount() {
        return (int) PrefsUtil.get(context, "get_ad_reward", 0);
    }

    public void incrementColorOil() {
        int hintCount = getColorOilCount();
        PrefsUtil.put(context, "color_oil_count", hintCount + 1);
    }

    public int getColorOilCount() {
        return (int) PrefsUtil.get(context, "color_oil_count", 0);
    }

    public void incrementEnterPic() {
        int enterCount = getEnterPicCount();
        PrefsUtil.put(context, "enter_pic", enterCount + 1);
    }

    public int getEnterPicCount() {
        return (int) PrefsUtil.get(context, "enter_pic", 0);
    }

    public void incrementEnterPicDaily() {
        int enterCount = getEnterPicDaily();
        PrefsUtil.put(context, "enter_pic_daily", enterCount + 1);
    }

    /**
     * Overwrites the counter that incrementEnterPicDaily raises. Nothing in this class resets it
     * when the date changes.
     */
    public void setEnterPicDaily(int enterDailyPic) {
        PrefsUtil.put(context, "enter_pic_daily", enterDailyPic);
    }

    public int getEnterPicDaily() {
        return (int) PrefsUtil.get(context, "enter_pic_daily", 0);
    }

    public void incrementCompletePic() {
        int completeCount = getCompletePicCount();
        PrefsUtil.put(context, "complete_pic", completeCount + 1);
    }

    public int getCompletePicCount() {
        return (int) PrefsUtil.get(context, "complete_pic", 0);
    }

    public void incrementFbShare() {
        int shareCount = getFbShareCount();
        PrefsUtil.put(context, "fb_share_count", shareCount + 1);
    }

    public int getFbShareCount() {
        return (int) PrefsUtil.get(context, "fb_share_count", 0);
    }

    public void incrementDailyOpen() {
        // The key is the local date formatted yyyy-MM-dd, so each calendar day gets its own
        // counter and earlier days' keys stay in preferences.
        String todayKey = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        int count = (int) PrefsUtil.get(context, todayKey, 0);
        PrefsUtil.put(context, todayKey, count + 1);
    }

    public int getDailyOpenCount() {
        // Same date key as incrementDailyOpen, so this returns 0 on any day that has not yet been
        // counted.
        String todayKey = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        return (int) PrefsUtil.get(context, todayKey, 0);
    }

    public void setRemoveAds(boolean v) {
        removeAds = v;
        LogUtil.debug("setRemoveAds: " + removeAds);
    }

    public boolean isRemoveAds() {
        LogUtil.debug("isRemoveAds: " + removeAds);
        return removeAds;
    }

    public void setVip(boolean vip) {
        this.isVip = vip;
    }

    public boolean isVip() {
        // forcedVip takes priority over the billing-derived flag. updateVip reads the field
        // directly and does not see this override.
        if (forcedVip) {
            return true;
        }

        return isVip;
    }

    public void setShowInterstitial(boolean show) {
        showInterstitial = show;
    }

    public boolean isShowInterstitial() {
        return showInterstitial;
    }

    public void setOfferPending(boolean pending) {
        offerPending = pending;
    }

    public boolean isOfferPending() {
        return offerPending;
    }

    public void setSubscriptionClosed(boolean closed) {
        subscriptionClosed = closed;
    }

    public boolean isSubscriptionClosed() {
        return subscriptionClosed;
    }

    public void setShopClosed(boolean closed) {
        shopClosed = closed;
    }

    public boolean isShopClosed() {
        return shopClosed;
    }

    public void setCurrentPicUuid(String uuid) {
        this.currentPicUuid = uuid;
    }

    public String getCurrentPicUuid() {
        return currentPicUuid;
    }

    public int getRemainCount() {
        return mUnlockBean.remain;
    }

    /**
     * True only for a positive remain count; zero or negative counts as none left.
     */
    public boolean hasRemain() {
        return mUnlockBean.remain > 0;
    }


    /**
     * Checks only the in-memory set, which is not written to preferences here. Null or empty uuids
     * are never unlocked.
     */
    public boolean isUnlocked(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        return unlockedUuids.contains(uuid);
    }

    public void removeUnlocked(String uuid) {
        if (isUnlocked(uuid)) {
            unlockedUuids.remove(uuid);
        }
    }

    /**
     * Null and empty uuids are ignored, matching isUnlocked, which always reports them as locked.
     */
    public void addUnlockedUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            unlockedUuids.add(uuid);
        }
    }

    /**
     * Prefers the Android ID. If that is empty, it reuses a random UUID stored under user_id,
     * creating and saving one the first time. The result always has "00" in front; for example, an
     * ID of abc is returned as 00abc.
     */
    public String getUserId() {
        String androidId = AppUtils.getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            androidId = (String) PrefsUtil.get(context, "user_id", "");
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString();
                PrefsUtil.put(context, "user_id", androidId);
            }
        }
        LogUtil.debug("user id(uuid): " + ("00" + androidId));
        return "00" + androidId;
    }

    public boolean updateOpenDays() {
        long lastTime = getLastOpenTime();
        long curTime = System.currentTimeMillis();
        // The new time is saved before the comparison, so a second call on the same day finds a
        // 0-day gap and returns false.
        setLastOpenTime(curTime);
        // First recorded open: both the open-day total and the streak start at 1.
        if (lastTime == 0) {
            setOpenAppDays(1);
            setSerialDayCount(1);
            return true;
        }
        try {
            if (AppUtils.daysBetween(new Date(lastTime), new Date(curTime)) == 0) {//同一天
                return false;
            }
            // A 1-day gap extends the streak, and a longer gap resets it to 1, but a streak that
            // has reached 7 is left unchanged either way. For example, a streak of 3 becomes 4
            // after a next-day open and 1 after a two-day gap, while 7 stays 7.
            if (AppUtils.daysBetween(new Date(lastTime), new Date(curTime)) == 1) {
                if (getSerialDayCount() < 7) {
                    incrementSerialDay();
                }
            } else {
                if (getSerialDayCount() < 7) {
                    setSerialDayCount(1);
                }
            }
            // Counts distinct open days, not consecutive ones, so it rises after any gap of a day
            // or more.
            setOpenAppDays(getOpenAppDays() + 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void recordFirstOpen() {
        // Writes only while no positive time is stored, so later calls keep the earliest open
        // time.
        long value = (long) PrefsUtil.get(context, "first_open_app", 0L);
        if (value <= 0) {
            PrefsUtil.put(context, "first_open_app", System.currentTimeMillis());
        }
    }

    public long getFirstOpenTime() {
        return (long) PrefsUtil.get(context, "first_open_app", 0L);
    }

    public void setLastOpenTime(long currentTimeMillis) {
        PrefsUtil.put(context, "last_open_app", currentTimeMillis);
    }

    public long getLastOpenTime() {
        return (long) PrefsUtil.get(context, "last_open_app", 0L);
    }

    public void setLastColorPic(String uuid) {
        PrefsUtil.put(context, "last_color_pic", uuid);
    }

    public String getLastColorPic() {
        return (String) PrefsUtil.get(context, "last_color_pic", "");
    }

    /**
     * 新用户：首次打开未超过 NewUserProtectTime 且进入图片次数不超过 NewUserEnterPicLimit
     */
    public boolean isNewUser() {
        long firstOpenTime = getFirstOpenTime();
        // With the defaults of 180000 ms (three minutes) and a limit of 2, a user who first opened
        // two minutes ago and has entered 2 pictures counts as new; a third entry ends that. If
        // first_open_app was never recorded, firstOpenTime is 0 and the time check fails.
        boolean withinTime = System.currentTimeMillis() - firstOpenTime <= NewUserProtectTime;
        boolean fewEnters = getEnterPicCount() <= NewUserEnterPicLimit;
        return withinTime && fewEnters;
    }

    /**
     * 新用户或距上次展示未超过间隔时跳过插屏；插屏已就绪且不跳过时记录展示时间
     */
    public boolean skipInterstitial(Activity activity) {
        getFirstOpenTime();
        long currentTimeMillis = System.currentTimeMillis();
        // The interstitial ad unit id comes from a string resource.
        InterstitialHelper interstitialHelper = InterstitialHelper.getInstance(activity,
                activity.getString(R.string.max_interstitial));
        boolean loaded = interstitialHelper != null && interstitialHelper.isReady();
        // New users skip interstitials whether or not an ad is ready, and the show time is left
        // unchanged.
        if (isNewUser()) {
            return true;
        }
        // With the default interval of 60000 ms, a call 61000 ms after the last show returns false
        // (do not skip), and a call 30000 ms after returns true. lastInterstitialShowTime starts
        // at 0, so the first non-new-user call passes.
        if (currentTimeMillis - lastInterstitialShowTime > InterstitialShowTime) {
            LogUtil.debug("\u663e\u793a\u65f6\u95f4 cur: " + currentTimeMillis + " last: " + lastInterstitialShowTime
                    + " skip: \u4e0d\u8df3\u8fc7");
            // The interval restarts only when an ad is ready. When none is loaded, the next call
            // can pass the check again.
            if (loaded) {
                lastInterstitialShowTime = currentTimeMillis;
            }
            return false;
        }
        LogUtil.debug("\u663e\u793a\u65f6\u95f4 cur: " + currentTimeMillis + " last: " + lastInterstitialShowTime
                + " skip: \u8df3\u8fc7");
        return true;
    }

    public void updateRemoveAds() {
        LogUtil.info("luck", "000 updateRemoveAds: " + removeAds);
        // Once removeAds is true, billing is not queried again; only setRemoveAds can clear it.
        if (removeAds) {
            return;
        }
        if (billingClient != null) {
            List<String> productIdList = new ArrayList<>();
            productIdList.add("removeads_0914");
            // The callback writes removeAds. The log line below shows the value at that moment,
            // which includes the callback's result only if it has already run.
            billingClient.isSubscribed(productIdList, new BillingHelper.SubscriptionCallback() {
                @Override
                public void onResult(boolean isSubscribed) {
                    removeAds = isSubscribed;
                }
            });
        }
        LogUtil.info("luck", "updateRemoveAds: " + removeAds);
    }


    /**
     * Skips the query once the stored flag is true. Otherwise it asks billing whether any of the
     * three subscription products is active. billingClient is used without a null check, so init
     * must have run.
     */
    public void updateVip() {
        LogUtil.info("luck", "isVip: " + isVip);
        if (isVip) {
            return;
        }
        if (billingClient.isReady()) {
            List<String> productIdList = new ArrayList<>();
            productIdList.add("subscribe_weekly_0914");
            productIdList.add("subscribe_monthly_0914");
            productIdList.add("subscribe_yearly_0914");
            billingClient.isSubscribed(productIdList, new BillingHelper.SubscriptionCallback() {
                @Override
                public void onResult(boolean isSubscribed) {
                    isVip = isSubscribed;
                }
            });
        } else {
            // When billing is not ready, the stored flag is cleared, so isVip() then depends only
            // on forcedVip.
            isVip = false;
        }
        LogUtil.info("luck", "isVip: " + isVip);
    }

    /**
     * Plain holders for the preloaded native ads; each setter overwrites the previous ad for that
     * screen.
     */
    public void setExitNativeAd(NativeAd exitNativeAd) {
        this.exitNativeAd = exitNativeAd;
    }

    public NativeAd getExitNativeAd() {
        return exitNativeAd;
    }

    public void setRewardNativeAd(NativeAd rewardNativeAd) {
        this.rewardNativeAd = rewardNativeAd;
    }

    public NativeAd getRewardNativeAd() {
        return rewardNativeAd;
    }

    public void setLevelNativeAd(NativeAd levelNativeAd) {
        this.levelNativeAd = levelNativeAd;
    }

    public NativeAd getLevelNativeAd() {
        return levelNativeAd;
    }

    public void setMenuNativeAd(NativeAd menuNativeAd) {
        this.menuNativeAd = menuNativeAd;
    }

    public NativeAd getMenuNativeAd() {
        return menuNativeAd;
    }


    public void setMenu2NativeAd(NativeAd menu2NativeAd) {
        this.menu2NativeAd = menu2NativeAd;
    }

    public NativeAd getMenu2NativeAd() {
        return menu2NativeAd;
    }

    public void setHomeNativeAd(NativeAd homeNativeAd) {
        this.homeNativeAd = homeNativeAd;
    }

    public NativeAd getHomeNativeAd() {
        return homeNativeAd;
    }

    public void setPaletteNativeAd(NativeAd paletteNativeAd) {
        this.paletteNativeAd = paletteNativeAd;
    }

    public NativeAd getPaletteNativeAd() {
        return paletteNativeAd;
    }

    public void setGalleryNativeAd(NativeAd galleryNativeAd) {
        this.galleryNativeAd = galleryNativeAd;
    }

    public NativeAd getGalleryNativeAd() {
        return galleryNativeAd;
    }


    public void setShopNativeAd(NativeAd shopNativeAd) {
        this.shopNativeAd = shopNativeAd;
    }

    public NativeAd getShopNativeAd() {
        return shopNativeAd;
    }

    /**
     * The task list is kept as one JSON string under task_info; loadTasks both reads and writes
     * it.
     */
    public void saveTaskInfo(String task) {
        PrefsUtil.put(context, "task_info", task);
    }

    public String getTaskInfo() {
        return (String) PrefsUtil.get(context, "task_info", "");
    }


    /**
     * Sorts the caller's list in place, newest modified time first, then pairs each record with
     * its catalogue item. Because newer records come first, the newest record wins when several
     * share a uuid. Records whose uuid matches nothing are left out of the result.
     */
    public ArrayList<Pair<ItemInfo, Record>> sortAndMatchRecords(List<Record> result) {
        Collections.sort(result, new Comparator<Record>() {
            @Override
            public int compare(Record r1, Record r2) {
                Long v1 = r1.getModifiedTime();
                Long v2 = r2.getModifiedTime();
                int result = v2.compareTo(v1);
                // Equal times give 0 in both directions, and Collections.sort is stable, so
                // records with equal times keep their input order.
                if (result == 0) {
                    return v1.compareTo(v2);
                }
                return result;
            }
        });
        ArrayList<String> imageUuids = new ArrayList<>();

        ArrayList<Pair<ItemInfo, Record>> finalList = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            Record r = result.get(i);
            matchRecord(r, imageUuids, finalList);
        }

        return finalList;
    }

    /**
     * Searches categories with an exact comparison, then daily items ignoring case, and returns
     * null if neither holds the uuid; themes are not searched. uuid must not be null, since
     * uuid.equals is called on it.
     */
    public ItemInfo findItemByUuid(String uuid) {

        List<CategoryBean> categoryList = getPictureData().Category;
        if (categoryList != null && categoryList.size() > 0) {
            for (CategoryBean categoryBean : categoryList) {
                List<ItemInfo> itemList = categoryBean.getSortList();
                if (itemList != null && itemList.size() > 0) {
                    for (ItemInfo itemInfo : itemList) {
                        if (uuid.equals(itemInfo.Uuid)) {
                            return itemInfo;
                        }
                    }
                }
            }
        }

        List<ItemInfo> itemInfos = loadDailyItems();
        if (itemInfos != null) {
            for (ItemInfo itemInfo : itemInfos) {
                if (uuid.equalsIgnoreCase(itemInfo.Uuid)) {
                    return itemInfo;
                }
            }
        }
        return null;
    }

    public void setBanners(List<BannerData.BannerBean> banners) {
        this.banners = banners;
    }

    public Context getContext() {
        return context;
    }

    public void setDailyItems(List<ItemInfo> items) {
        this.dailyItems = items;
    }

    public List<ItemInfo> loadDailyItems() {

        // The file is re-read whenever the cache is null or empty, and the file name is appended
        // to the directory string without adding a separator here. If the file does not exist, the
        // current cached value, null or empty, is returned.
        if (dailyItems == null || dailyItems.size() == 0) {
            String dailyDir = FileUtil.getDailyDir(AppDataManager.getInstance().getContext());
            File dailyFiles = new File(dailyDir + "daily_items");
            if (dailyFiles.exists()) {
                String dailyJson = FileUtil.readTextFile(dailyFiles.getAbsolutePath());
                dailyItems = GsonProvider.getGson().fromJson(dailyJson, new TypeToken<List<ItemInfo>>() {
                }.getType());
            }
        }
        return dailyItems;
    }

    /**
     * Returns null when there are no daily items, rather than throwing.
     */
    public ItemInfo getFirstDailyItem() {
        List<ItemInfo> dailyItems = loadDailyItems();
        if (dailyItems != null && dailyItems.size() > 0) {
            return dailyItems.get(0);
        }
        return null;
    }

    /**
     * Decodes the Base64 resource string and decrypts it with material taken from packageName,
     * then caches the text. The resource string is read on every call, even when the cached value
     * is returned.
     */
    public String getNetKey() {
        String key = context.getResources().getString(R.string.app_net_key);
        if (TextUtils.isEmpty(decryptedNetKey)) {
            byte[] keyByte = Base64.decode(key, Base64.NO_WRAP);
            // Strips the dots and keeps the first 16 characters; substring throws if fewer than 16
            // remain.
            String localkey = packageName.replace(".", "").trim();
            localkey = localkey.substring(0, 16);
            keyByte = AesCipher.decrypt(localkey + localkey, localkey, keyByte);
            decryptedNetKey = new String(keyByte);
        }
        return decryptedNetKey;
    }

    /**
     * Returns true once for each version change and stores the new version, so the next call
     * returns false. On a fresh install, any version name other than 1.0 counts as changed.
     */
    public boolean isVersionChanged(Context context) {
        String savedVersion = (String) PrefsUtil.get(context, "version", "1.0");
        String currentVersion = AppUtils.getVersionName(context);
        if (!currentVersion.equals(savedVersion)) {
            PrefsUtil.put(context, "version", AppUtils.getVersionName(context));
            return true;
        }

        return false;
    }

    /**
     * Like the per-day flags, first_iap reads true until this stores false.
     */
    public void resetFirstIap() {
        PrefsUtil.put(context, "first_iap", false);
    }

    public boolean isFirstIap() {
        return (boolean) PrefsUtil.get(context, "first_iap", true);
    }

    /**
     * Only unlocktheme_2 has an unlock rule here, following the stored first_complete_level flag,
     * which defaults to false; every other uuid is reported locked.
     */
    public boolean isThemeUnlocked(String uuid) {
        if ("unlocktheme_2".equals(uuid)) {
            return (boolean) PrefsUtil.get(context, "first_complete_level", false);
        }
        return false;
    }

    /**
     * Uses the uuid list in the unlock bean, which is separate from the unlockedUuids set that
     * isUnlocked checks.
     */
    public boolean isUuidUnlocked(String uuid) {
        return getUnlockPicBean().uuids.contains(uuid);
    }

    public UnlockPicBean getUnlockPicBean() {
        return mUnlockBean;
    }

    public boolean isEditFirstTime() {
        return (boolean) PrefsUtil.get(context, "edit_first_time", true);
    }

    public void setForcedVip(boolean forcedVip) {
        this.forcedVip = forcedVip;
    }

    /**
     * VIP users own every product. Otherwise purchased is reset and written by the billing
     * callback, so the method returns false when billing is not ready and returns the callback's
     * answer only if it has run by then.
     */
    public boolean isProductPurchased(String productId) {
        if (isVip()) {
            return true;
        }
        purchased = false;

        if (billingClient.isReady()) {
            List<String> productIdList = new ArrayList<>();
            productIdList.add(productId);
            billingClient.isSubscribed(productIdList, new BillingHelper.SubscriptionCallback() {
                @Override
                public void onResult(boolean isSubscribed) {
                    purchased = isSubscribed;
                }
            });
        }
        return purchased;
    }

    public String getSubscriptionProductId() {
        // A cached non-empty id is returned at once; a non-VIP user gets the empty value without
        // any billing call.
        if (!TextUtils.isEmpty(subscriptionProductId)) {
            return subscriptionProductId;
        }
        if (!AppDataManager.getInstance().isVip()) {
            return subscriptionProductId;
        }
        if (billingClient != null) {
            // The callback stores the id, and the return below gives it only if the callback has
            // already run; otherwise later calls return it from the cache.
            billingClient.getSubscriptionProductId(new BillingHelper.ProductIdCallback() {
                @Override
                public void onProductId(String productId) {
                    subscriptionProductId = productId;
                }
            });
        }
        return subscriptionProductId;
    }

    public List<TaskData> getTasks() {
        // Loading happens only while the list is empty, so a list that loadTasks has filled is
        // reused.
        if (tasks == null || tasks.size() == 0) {
            loadTasks();
        }
        return tasks;
    }

    private void loadTasks() {
        String taskInfo = getInstance().getTaskInfo();
        // Saved JSON takes precedence over the defaults. If it parses to null or an empty list,
        // tasks is left as it was.
        if (!TextUtils.isEmpty(taskInfo)) {
            List<TaskData> taskDataList = GsonProvider.getGson().fromJson(taskInfo, new TypeToken<List<TaskData>>() {
            }.getType());
            if (taskDataList != null && taskDataList.size() > 0) {
                tasks.clear();
                tasks.addAll(taskDataList);
            }
        } else {
            // First run: builds the 14 default tasks from string resources, passing the numeric
            // arguments to TaskData as written.
            TaskData appTaskData1 = new TaskData(1, "ic_mall_stars",
                    context.getString(R.string.task1_title),
                    context.getString(R.string.task1_description), 10, 0, 1);
            TaskData appTaskData2 = new TaskData(2, "ic_mall_hint",
                    context.getString(R.string.task2_title)
                    , context.getString(R.string.task2_description)
                    , 2, 0, 5);
            TaskData appTaskData3 = new TaskData(3, "ic_mall_stars",
                    context.getString(R.string.task3_title)
                    , context.getString(R.string.task3_description)
                    , 50, 0, 50);
            TaskData appTaskData4 = new TaskData(4, "ic_mall_stars",
                    context.getString(R.string.task4_title)
                    , context.getString(R.string.task4_description)
                    , 100, 0, 100);
            TaskData appTaskData5 = new TaskData(5, "ic_mall_stars",
                    context.getString(R.string.task5_title)
                    , context.getString(R.string.task5_description)
                    , 50, 0, 7);
            TaskData appTaskData6 = new TaskData(6, "ic_mall_stars",
                    context.getString(R.string.task6_title)
                    , context.getString(R.string.task6_description)
                    , 100, 0, 15);
            TaskData appTaskData7 = new TaskData(7, "ic_mall_stars",
                    context.getString(R.string.task7_title)
                    , context.getString(R.string.task7_description)
                    , 300, 0, 30);
            TaskData appTaskData8 = new TaskData(8, "ic_mall_hint",
                    context.getString(R.string.task8_title)
                    , context.getString(R.string.task8_description)
                    , 2, 0, 1);
            TaskData appTaskData9 = new TaskData(9, "ic_mall_bucket",
                    context.getString(R.string.task9_title)
                    , context.getString(R.string.task9_description)
                    , 5, 0, 10);
            TaskData appTaskData10 = new TaskData(10, "ic_mall_stars",
                    context.getString(R.string.task10_title)
                    , context.getString(R.string.task10_description)
                    , 50, 0, 30);
            TaskData appTaskData11 = new TaskData(11, "ic_mall_hint",
                    context.getString(R.string.task11_title)
                    , context.getString(R.string.task11_description)
                    , 2, 0, 10);
            TaskData appTaskData12 = new TaskData(12, "ic_mall_hint",
                    context.getString(R.string.task12_title),
                    context.getString(R.string.task12_description),
                    10, 0, 50);
            TaskData appTaskData13 = new TaskData(13, "ic_mall_bucket",
                    context.getString(R.string.task13_title),
                    context.getString(R.string.task13_description),
                    2, 0, 10);
            TaskData appTaskData14 = new TaskData(14, "ic_mall_bucket",
                    context.getString(R.string.task14_title)
                    , context.getString(R.string.task14_description)
                    , 10, 0, 50);
            tasks.add(appTaskData1);
            tasks.add(appTaskData2);
            tasks.add(appTaskData3);
            tasks.add(appTaskData4);
            tasks.add(appTaskData5);
            tasks.add(appTaskData6);
            tasks.add(appTaskData7);
            tasks.add(appTaskData8);
            tasks.add(appTaskData9);
            tasks.add(appTaskData10);
            tasks.add(appTaskData11);
            tasks.add(appTaskData12);
            tasks.add(appTaskData13);
            tasks.add(appTaskData14);
            // Saving the defaults means later calls read them from the saved JSON instead of
            // rebuilding them.
            getInstance().saveTaskInfo(new Gson().toJson(tasks));
        }
        // Logs how many tasks are held after loading.
        Log.d("lucky", "appTaskData : " + tasks.size());
    }
}
