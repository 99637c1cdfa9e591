/*
 * Robolectric tests that start the app from its splash screen on a locally served catalog, then
 * walk the featured, likes and daily pages and the screens they open, checking what each shows and
 * which activity each tap starts. A class-wide setup copies the catalog into a temporary folder,
 * rewrites its daily.json around the current date, serves it with ContentServer and publishes the
 * base URL under funcolor.server until every test has run. Each test begins with startApp, which
 * clears the in-memory purchase and unlock state and builds MainActivity from the intent the
 * splash starts. The helpers read started intents through Robolectric shadows and idle the main
 * looper so that posted work finishes before each assertion.
 */
package app.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.FavCategoryActivity;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.HomeThemeActivity;
import com.bralazo.color.MainActivity;
import com.bralazo.color.ShoppingMallActivity;
import com.bralazo.color.SplashActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util.StarCounter;
import contentserver.ContentServer;

/**
 * The Collections, Likes and Daily pages and the screens they open, from the app's start on the
 * served catalog. The catalog copy adds a second collection and daily pictures in this and the
 * previous month, so every section has something to show whatever the date.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Shared by every test in the class. It is started once in startServer and stopped in
     * stopServer, which is why it is static.
     */
    private static ContentServer server;
    /**
     * Full US-English name of the month before the current one, set in startServer; the daily test
     * expects it as the title of last month's group.
     */
    private static String prevMonth;

    @BeforeClass
    public static void startServer() throws Exception {
        // A temporary copy keeps the rewritten daily.json out of the checked-in catalog directory.
        // Only the top-level entries are copied one by one.
        File catalog = Files.createTempDirectory("catalog").toFile();
        for (File f : new File("src/main/catalog").listFiles()) {
            Files.copy(f.toPath(), new File(catalog, f.getName()).toPath());
        }
        // The daily file is keyed by day strings in this format, so that each day maps to one
        // picture uuid.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        // Calendar.add also rolls the year, so a run in January gives December of the previous
        // year for both prevMonth and the two dates below.
        c.add(Calendar.MONTH, -1);
        prevMonth = new SimpleDateFormat("MMMM", Locale.US).format(c.getTime());
        // Days 15 and 10 exist in every month, so these dates are always valid. For example, on 31
        // March the step back clamps to the end of February, and setting the day then gives 15 and
        // 10 February.
        c.set(Calendar.DAY_OF_MONTH, 15);
        String p15 = day.format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, 10);
        // There are three entries: c0a001 for today, c0a004 for the 15th and c0a003 for the 10th
        // of last month. The last key is formatted inline after the day has moved to 10.
        write(catalog, "daily.json", "{\"" + today + "\":\"c0a001\",\"" + p15 + "\":\"c0a004\",\"" + day.format(c.getTime()) + "\":\"c0a003\"}");
        server = new ContentServer(catalog, new File("stubs/contentserver"));
        // Because 0 is passed as the port, the address is read back from baseUrl instead of being
        // built here.
        server.start(0);
        // This must be set before startApp runs the splash, since the setup runs once ahead of
        // every test.
        System.setProperty("funcolor.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped first and the property cleared after, so later test classes in the
        // same JVM don't get a dead address.
        server.stop();
        System.clearProperty("funcolor.server");
    }

    @After
    public void tearDown() {
        // This static flag outlives the activities. Resetting it after each test keeps one test's
        // splash run from changing the next one's.
        SplashActivity.firstOpenApp = false;
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Files.write with no options creates the file or truncates an existing one, which is how the
     * copied daily.json is replaced.
     */
    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // This runs every task posted to the main looper so far, so clicks, fragment transactions
        // and posted callbacks settle before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the splash on the served catalog and opens the main screen it starts. */
    private static MainActivity startApp() throws Exception {
        // VIP, ad removal, unlocks and the rewarded-ad helper's activity live in memory: a new
        // process starts with none
        java.lang.reflect.Field helper = ads.RewardedHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // For a static field the target object is ignored and passed as null. The value null drops
        // the held instance so that a fresh one is built.
        helper.set(null, null);
        AppDataManager.getInstance().setVip(false);
        AppDataManager.getInstance().setForcedVip(false);
        AppDataManager.getInstance().setRemoveAds(false);
        // Unlocks made by earlier tests, such as c0a005 and c0a006 in the featured-content test,
        // are removed so that every test sees these pictures locked again.
        for (String uuid : new String[]{"c0a001", "c0a002", "c0a003", "c0a004", "c0a005", "c0a006"}) {
            AppDataManager.getInstance().removeUnlocked(uuid);
        }
        // setup drives the splash through create, start, resume and visible, so its loading begins
        // at once.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // The loop polls at most 600 times at 50 ms, about 30 seconds. Each round runs the
        // callbacks the splash has posted, then sleeps so work off the main thread can progress,
        // until an activity start is recorded.
        for (int i = 0; i < 600 && next == null; i++) {
            idle();
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        // Building from the splash's own intent passes along any extras it set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // This drops the starts MainActivity made while setting up, so next and open report only
        // those caused by a test's taps.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * It takes the next started intent from the given activity, fails unless that intent targets
     * the given type, then builds and sets up that activity. An intent must already be waiting.
     */
    private static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * It idles first so a tap's posted work can start its activity, then returns that activity's
     * class name, or null when nothing started. Reading consumes the intent, so each start is seen
     * only once.
     */
    private static String next(Activity activity) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * It returns the view of the first fragment of the given type held by MainActivity's fragment
     * manager. It is called after the matching tab click and an idle; it throws when no such
     * fragment is present.
     */
    private static View page(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Lays a list out tall enough to hold all its rows. */
    private static void layout(View list) {
        // An exact 1080 by 8000 size makes room for every row, so all rows are bound as children
        // and getChildAt can reach them by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi network as the active one, while offline clears the active
        // network to null.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    @Test
    public void collections_themeOpensItsCoversWithBuyBarAndStarReward() throws Exception {
        MainActivity main = startApp();
        // The featured tab shows FeaturedFragment, and the idle finishes that transaction before
        // page looks for it.
        main.findViewById(R.id.feature_layout).performClick();
        idle();
        View featured = page(main, FeaturedFragment.class);
        // the subscription banner shows to non-VIP users and opens the subscription screen
        assertEquals(View.VISIBLE, featured.findViewById(R.id.home_sub_gif_container).getVisibility());
        featured.findViewById(R.id.home_sub_gif_image).performClick();
        assertEquals(SubActivity.class.getName(), next(main));
        RecyclerView themes = featured.findViewById(R.id.rv_featured);
        // two themes and an ad slot
        assertEquals(3, themes.getAdapter().getItemCount());
        assertEquals("Sunny Day", text(themes.getChildAt(0), R.id.feature_title));
        themes.getChildAt(0).performClick();

        // The tap on the first theme started FeaturedContentActivity from main, so the intent is
        // read from main.
        FeaturedContentActivity theme = open(FeaturedContentActivity.class, main);
        RecyclerView covers = theme.findViewById(R.id.rv_content);
        assertEquals(3, covers.getAdapter().getItemCount());
        // a paid theme not bought: every cover locked, the buy bar shown
        for (int i = 0; i < covers.getChildCount(); i++) {
            assertEquals(View.VISIBLE, covers.getChildAt(i).findViewById(R.id.iv_lock).getVisibility());
        }
        assertEquals(View.VISIBLE, theme.findViewById(R.id.ll_buy_area).getVisibility());
        // The total is read back instead of being fixed, so the header check and the +10 below
        // hold whatever count this test starts with.
        int stars = StarCounter.getTotalStars(theme);
        assertEquals(String.valueOf(stars), text(theme.findViewById(R.id.ll_star), R.id.star_count));

        // billing is not connected here: the price button offers 10 stars for an ad
        theme.findViewById(R.id.featured_price).performClick();
        // The latest popup shown anywhere in the application is the one the price tap opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.watch).performClick();
        idle();
        assertEquals(stars + 10, StarCounter.getTotalStars(theme));

        // The star counter in the header leads to the shop.
        theme.findViewById(R.id.ll_star).performClick();
        assertEquals(ShoppingMallActivity.class.getName(), next(theme));
    }

    @Test
    public void featuredContent_lockedCoverUnlocksByFreeUnlockThenStarsElseOffersDialog() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.feature_layout).performClick();
        idle();
        ((RecyclerView) page(main, FeaturedFragment.class).findViewById(R.id.rv_featured)).getChildAt(0).performClick();
        // The controller is kept so that the same activity can be paused and resumed at the end of
        // the test.
        ActivityController<FeaturedContentActivity> controller = Robolectric.buildActivity(FeaturedContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        FeaturedContentActivity theme = controller.get();
        RecyclerView covers = theme.findViewById(R.id.rv_content);

        // a free unlock is spent first, and the stars stay
        AppDataManager.getInstance().getUnlockPicBean().remain = 1;
        // Adding the difference sets the total to exactly 25 from whatever it was, so the 20-star
        // price leaves 5.
        StarCounter.addStars(25 - StarCounter.getTotalStars(theme));
        covers.getChildAt(0).performClick();
        assertEquals(SvgActivity.class.getName(), next(theme));
        assertEquals(0, AppDataManager.getInstance().getUnlockPicBean().remain);
        // The first cover is c0a005, and it is now recorded as unlocked without spending a star.
        assertTrue(AppDataManager.getInstance().isUnlocked("c0a005"));
        assertEquals(25, StarCounter.getTotalStars(theme));

        // then 20 stars buy one picture
        Thread.sleep(2100); // taps within 2 s of the last one are dropped
        covers.getChildAt(1).performClick();
        assertEquals(SvgActivity.class.getName(), next(theme));
        assertEquals(5, StarCounter.getTotalStars(theme));
        assertTrue(AppDataManager.getInstance().isUnlocked("c0a006"));

        // too few stars: the unlock dialog, and nothing opens
        Thread.sleep(2100); // taps within 2 s of the last one are dropped
        covers.getChildAt(2).performClick();
        // With 5 stars left, fewer than the 20 the cover costs, no activity starts.
        assertNull(next(theme));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(5, StarCounter.getTotalStars(theme));
        // its Free trial button opens the subscription screen
        popup.getContentView().findViewById(R.id.vip).performClick();
        assertEquals(SubActivity.class.getName(), next(theme));

        // back on the screen, the unlocked covers have dropped their lock
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, covers.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, covers.getChildAt(1).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, covers.getChildAt(2).findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void homeTheme_bigCoverOpensTargetAndOtherCollectionsSwitch() throws Exception {
        MainActivity main = startApp();
        // The test searches the parsed catalog for collection co0001. If none matched, nothing
        // would be started, and open would fail.
        for (CollectionBean collection : AppDataManager.getInstance().getPictureData().Collection) {
            if ("co0001".equals(collection.getCollectionUuid())) {
                // start launches from main, which is why open reads the intent from main.
                HomeThemeActivity.start(main, collection);
            }
        }
        HomeThemeActivity home = open(HomeThemeActivity.class, main);
        assertEquals("Garden", text(home.getWindow().getDecorView(), R.id.theme_title));
        // two pictures and the ad slot that closes the grid
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The grid is laid out so that its rows exist as children before the picture at index 1 is
        // tapped.
        layout(grid);
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(SvgActivity.class.getName(), next(home));

        home.findViewById(R.id.home_theme_big_cover).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SvgActivity.class.getName(), intent.getComponent().getClassName());
        // The big cover's picture travels in the args bundle under itemInfo. c0a006 is the
        // collection's target, as CatalogParseTest also checks.
        ItemInfo opened = intent.getBundleExtra("args").getParcelable("itemInfo");
        assertEquals("c0a006", opened.Uuid);

        RecyclerView others = home.findViewById(R.id.home_themes_recyclerView);
        // Of the two collections in the catalog, only the other one is listed, so the current
        // collection is left out.
        assertEquals(1, others.getAdapter().getItemCount());
        others.getChildAt(0).performClick();
        HomeThemeActivity other = open(HomeThemeActivity.class, home);
        // Switching finishes the current theme screen instead of stacking a second one on it.
        assertTrue(home.isFinishing());
        assertEquals("Shapes", text(other.getWindow().getDecorView(), R.id.theme_title));
    }

    @Test
    public void likes_categoryRowsOpenTheCategoryGrid() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.fav_heart).performClick();
        idle();
        RecyclerView rows = page(main, FavoriteFragment.class).findViewById(R.id.rv_fav);
        // The list is laid out tall so that all five rows, ad slots included, are children that
        // getChildAt can reach.
        layout(rows);
        // three categories with an ad slot after every two and at the end
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("New", text(rows.getChildAt(0), R.id.category_title));
        assertEquals("Animals", text(rows.getChildAt(1), R.id.category_title));
        // Index 3, not 2, because the ad slot after the first two categories sits at index 2.
        assertEquals("Top 10", text(rows.getChildAt(3), R.id.category_title));
        // The Animals row's inner list holds four items, the same number the full grid opened from
        // its more button shows.
        assertEquals(4, ((RecyclerView) rows.getChildAt(1).findViewById(R.id.rv_fav_category)).getAdapter().getItemCount());

        rows.getChildAt(1).findViewById(R.id.more).performClick();
        FavCategoryActivity category = open(FavCategoryActivity.class, main);
        assertEquals("Animals", text(category.getWindow().getDecorView(), R.id.category_title));
        RecyclerView grid = category.findViewById(R.id.rv_fav);
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(SvgActivity.class.getName(), next(category));

        // offline, a picture never started does not open
        setOnline(false);
        // Index 2 is a picture with no saved progress, unlike the one at index 0 that was just
        // opened online.
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        assertNull(next(category));
        assertEquals(category.getString(R.string.CheckNetwork), ShadowToast.getTextOfLatestToast());
        // The network is restored so that later tests in this process start online.
        setOnline(true);
    }

    @Test
    public void daily_monthHeaderTodayCardAndMonthGroups() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.daily_layout).performClick();
        idle();
        View daily = page(main, DailyFragment.class);
        RecyclerView list = daily.findViewById(R.id.recycleView);
        // The list is laid out so that all seven rows are bound children.
        layout(list);
        // header, today's card, ad slot, last month's title, its two cards, closing ad slot
        assertEquals(7, list.getAdapter().getItemCount());
        Calendar now = Calendar.getInstance();
        // Row 0 is the header, with today's day number and the current month's full name.
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), text(list.getChildAt(0), R.id.tv_day));
        assertEquals(new SimpleDateFormat("MMMM", Locale.US).format(now.getTime()), text(list.getChildAt(0), R.id.tv_month));
        // Today's card shows the localized Today label instead of a day number.
        assertEquals(main.getString(R.string.Today), text(list.getChildAt(1), R.id.tv_day));
        // prevMonth was computed when the catalog was written, so it names the same month as the
        // dates in daily.json.
        assertEquals(prevMonth, text(list.getChildAt(3), R.id.tv_header));
        // Cards run newest first, so row 4 is the 15th of last month (c0a004) and row 5 is the
        // 10th (c0a003).
        View star = list.getChildAt(4);
        assertEquals("15", text(star, R.id.tv_day));
        // a star-priced picture shows its price, an ad-locked one its video tag
        assertEquals(View.VISIBLE, star.findViewById(R.id.ll_star).getVisibility());
        // The star price, also 15, is read from the badge inside the card, not from its day label.
        assertEquals("15", text(star.findViewById(R.id.ll_star), R.id.star_count));
        assertEquals("10", text(list.getChildAt(5), R.id.tv_day));
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.type).getVisibility());

        list.getChildAt(1).performClick();
        assertEquals(SvgActivity.class.getName(), next(main));
        // The daily page's star badge leads to the shop, as the theme screen's does.
        daily.findViewById(R.id.ll_star).performClick();
        assertEquals(ShoppingMallActivity.class.getName(), next(main));
    }
}
