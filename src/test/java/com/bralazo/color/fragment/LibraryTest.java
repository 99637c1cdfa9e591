/*
 * Tests the Library page of MainActivity on the shipped catalog files in src/main/catalog.
 * loadCatalog builds the picture data through Save2DbConverter, writes the banner data as JSON
 * into the banner folder and turns VIP and remove-ads off. open then builds MainActivity, drops
 * intents started during setup and finds the MainFragment view. Taps are judged by the class of
 * the next started activity, AsyncTasks run inline, and 2 s waits space out item taps that come
 * too close together.
 */
package com.bralazo.color.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.HomeThemeActivity;
import com.bralazo.color.MainActivity;
import com.bralazo.color.ShoppingMallActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.MainTabView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.loader.Save2DbConverter;
import app.util.FileUtil;
import app.util.GsonProvider;

/** The Library page on the shipped catalog: sections, category grids, banner taps. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private MainActivity main;
    private View page;

    /**
     * The path is relative, so tests must run from the folder that holds src.
     */
    public static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/catalog", name)), StandardCharsets.UTF_8);
    }

    /** The catalog as SplashActivity.loadLocalData stores it, with these banners. */
    public static void loadCatalog(String bundle, String bannerJson) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Daily items are cleared so no list from an earlier test remains next to the new picture
        // data.
        AppDataManager.getInstance().setDailyItems(null);
        AppDataManager.getInstance().setPictureData(Save2DbConverter.savePictureToDb(bundle, read("category.json"),
                read("pictures.json"), read("theme.json"), read("daily.json"), read("collection.json")));
        BannerData banners = Save2DbConverter.getBannerData(bundle, bannerJson);
        // The folder is made first because writeTextFile is given a file path inside it.
        new File(FileUtil.getBannerDir(context)).mkdirs();
        FileUtil.writeTextFile(GsonProvider.getGson().toJson(banners), FileUtil.getBannerDir(context) + "banner_items");
        AppDataManager.getInstance().setVip(false);
        AppDataManager.getInstance().setRemoveAds(false);
    }

    @Before
    public void setUp() {
        // Running every AsyncTask on the calling thread means loading has finished by the time
        // execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dropping activities started during setup leaves next() to report only what a tap starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // page stays null if no MainFragment is attached.
            if (f instanceof MainFragment) page = f.getView();
        }
    }

    /**
     * Idles first so the tap's posted work runs, then gives the started activity's class name or
     * null when nothing started.
     */
    private String next() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * RecyclerView makes no child views until laid out, so this 1080 x 1920 pass gives the test
     * cells to click.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void library_showsSectionsAndCategoryGrids() throws Exception {
        loadCatalog(read("bundle.json"), read("banner.json"));
        open();
        RadioGroup tabs = page.findViewById(R.id.radio_group);
        // the top-10 category leaves the tabs for its own row
        assertEquals(2, tabs.getChildCount());
        assertEquals("New", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Top 10", ((TextView) page.findViewById(R.id.home_top10_tv)).getText().toString());
        RecyclerView top10 = page.findViewById(R.id.home_top10_recyclerview);
        // Three pictures plus one extra cell; the last step taps cell 3 and expects the grid pager
        // to move to page 2.
        assertEquals(3 + 1, top10.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.home_themes_recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.dailyContainer).getVisibility());

        // the promo category opens first; a tab tap moves the pager
        ViewPager pager = page.findViewById(R.id.viewPager);
        // Page 1, the promo category, is selected at open; tapping the first tab moves the pager
        // to page 0.
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        // a grid cell opens its (free) picture
        MainTabView grid = (MainTabView) pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager children need not be in page order, so the grid on screen is the child
            // whose left edge equals the pager's scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) grid = (MainTabView) pager.getChildAt(i);
        }
        layout(grid);
        RecyclerView cells = (RecyclerView) grid.getChildAt(0);
        cells.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(SvgActivity.class.getName(), next());
        // the zip-type picture opens from its category too (item taps keep 2 s apart)
        Thread.sleep(2000);
        // Adapter position 3 is the zip-type picture c0a007.
        cells.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent zip = shadowOf(main).getNextStartedActivity();
        // The class loader is set so the Parcelable ItemInfo can be read from the bundle.
        zip.setExtrasClassLoader(ItemInfo.class.getClassLoader());
        assertEquals("c0a007", ((ItemInfo) zip.getBundleExtra("args").getParcelable("itemInfo")).Uuid);

        // star chip, collections row, top-10 "more"
        page.findViewById(R.id.ll_star).performClick();
        assertEquals(ShoppingMallActivity.class.getName(), next());
        RecyclerView themes = page.findViewById(R.id.home_themes_recyclerView);
        layout(themes);
        themes.getChildAt(0).performClick();
        assertEquals(HomeThemeActivity.class.getName(), next());
        page.findViewById(R.id.root_layout).performClick();
        assertEquals(FeaturedContentActivity.class.getName(), next());
        // today's daily card (item taps keep 2 s apart)
        Thread.sleep(2000);
        page.findViewById(R.id.home_daily_today_img).performClick();
        assertEquals(SvgActivity.class.getName(), next());
        // The top-10 list is laid out only now, so that child 3 exists when tapped.
        layout(top10);
        top10.getChildAt(3).findViewById(R.id.image).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void pictureTap_offlineOpensOnlyStartedPictures() throws Exception {
        loadCatalog(read("bundle.json"), read("banner.json"));
        open();
        MainFragment library = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) library = (MainFragment) f;
        }
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the page treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ItemInfo item = AppDataManager.getInstance().findItemByUuid("c0a001");
        // With no record and no network the tap must start nothing and show the network toast.
        library.onItemClick(0, item, null);
        assertEquals(null, next());
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());

        // A Record whose progress holds [1] marks c0a001 as started, which is enough to open it
        // offline.
        Record started = new Record();
        started.setUuid("c0a001");
        started.setProgress(new ArrayList<>(Collections.singletonList(1)));
        Thread.sleep(2000);
        library.onItemClick(0, item, started);
        assertEquals(SvgActivity.class.getName(), next());
    }

    @Test
    public void banner_tapActsByBannerType() throws Exception {
        // The regex replaces the whole Banner array with six ids; each id maps below to one banner
        // type, so slide n tests type n.
        String bundle = read("bundle.json").replaceAll("\"Banner\": \\[[^\\]]*\\]", "\"Banner\": [\"b1\",\"b2\",\"b3\",\"b4\",\"b5\",\"b6\"]");
        loadCatalog(bundle, "{\"b1\":{\"Type\":\"subscription\",\"Image\":\"x.png\"},"
                + "\"b2\":{\"Type\":\"collections\",\"Image\":\"x.png\",\"Target\":{\"target\":\"th0001\"}},"
                + "\"b3\":{\"Type\":\"picture\",\"Image\":\"x.png\",\"Target\":{\"target\":\"c0a002\"}},"
                + "\"b4\":{\"Type\":\"reference_link\",\"Image\":\"x.png\",\"Target\":{\"target\":\"http://127.0.0.1/x\"}},"
                + "\"b5\":{\"Type\":\"anchor\",\"Image\":\"x.png\",\"Target\":{\"target\":\"126cc021\"}},"
                + "\"b6\":{\"Type\":\"daily\",\"Image\":\"x.png\"}}");
        open();
        Banner banner = page.findViewById(R.id.banner);
        ViewPager slides = (ViewPager) banner.getChildAt(0);
        assertEquals(6, slides.getAdapter().getCount());

        tapSlide(slides, 0);
        assertEquals(SubActivity.class.getName(), next());
        tapSlide(slides, 1);
        assertEquals(FeaturedContentActivity.class.getName(), next());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        tapSlide(slides, 2);
        assertEquals(SvgActivity.class.getName(), next());
        tapSlide(slides, 3);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/x", link.getDataString());
        ViewPager grids = page.findViewById(R.id.viewPager);
        // The grids are set to page 0 first so the anchor banner's move to page 1 can be seen.
        grids.setCurrentItem(0);
        tapSlide(slides, 4);
        assertEquals(1, grids.getCurrentItem());
        // daily and picture banners keep 2 s apart
        Thread.sleep(2000);
        tapSlide(slides, 5);
        assertEquals(SvgActivity.class.getName(), next());
    }

    @Test
    public void library_opensWithNoBanners() throws Exception {
        // An empty Banner array and an empty banner map must give no indicator dots and still
        // build both tabs.
        loadCatalog(read("bundle.json").replaceAll("\"Banner\": \\[[^\\]]*\\]", "\"Banner\": []"), "{}");
        open();
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.indicator)).getChildCount());
        assertEquals(2, ((RadioGroup) page.findViewById(R.id.radio_group)).getChildCount());
    }

    /** Taps the slide at this position, past the double-tap gap. */
    private void tapSlide(ViewPager slides, int position) {
        // 600 ms of looper time passes before each tap so it falls outside the double-tap gap;
        // instantiateItem returns the slide view at that position, which is clicked without
        // scrolling the banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((View) slides.getAdapter().instantiateItem(slides, position)).performClick();
    }
}
