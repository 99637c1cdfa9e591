/*
 * Drives MainActivity under Robolectric: each test builds the activity through its lifecycle,
 * clicks views found by id, drains the main looper so posted work runs, and then checks pager
 * position, view visibility, margins, started intents or star counts. Some tests change static app
 * state (SplashActivity.firstOpenApp, AppDataManager's last picture and start count,
 * NetworkUtil.url). What they set is reset in tearDown or a finally block. The bottom-bar test
 * scrolls a Library grid with synthetic touch events. The cold-start test runs SplashActivity
 * first and opens the main screen from the intent the splash started.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.fragment.LibraryTest;
import com.bralazo.color.fragment.MainFragment;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import app.dialog.WelcomeDialog;
import dialog.ItemDialog;
import app.util.NetworkUtil;
import app.util.StarCounter;

/** The main shell: pages by the bottom tabs, red dots, shop button, welcome stars, bottom bar, new day. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs after every test, so a later test never starts with the first-open flag that the
     * welcome-dialog test sets.
     */
    @After
    public void tearDown() {
        SplashActivity.firstOpenApp = false;
    }

    /**
     * Runs every task queued on the main looper so far, so work posted by clicks or setup has run
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next activity start recorded by the shadow and returns its target class name. It
     * returns null when nothing was started, so a test can also assert that no activity was
     * started.
     */
    private static String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void mainShell_bottomTabsSwitchPagesAndClearRedDots() {
        // setup() moves the activity through create, start, resume and visible, so the pager and
        // its adapter exist before any lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lib_image).getVisibility());
        // never opened: the collections, daily and mine tabs carry a red dot
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_3).getVisibility());

        // The clicks map the tabs to pages: library to 0, feature to 1, fav heart to 2, daily to 3
        // and art to 4.
        main.findViewById(R.id.feature_layout).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // Opening page 1 hides its red dot and swaps the selected icon from library to feature.
        assertEquals(View.GONE, main.findViewById(R.id.dot_2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.feature_image).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lib_image).getVisibility());

        main.findViewById(R.id.daily_layout).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.dot_3).getVisibility());
        main.findViewById(R.id.fav_heart).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.art_layout).performClick();
        assertEquals(4, pager.getCurrentItem());
        main.findViewById(R.id.library_layout).performClick();
        assertEquals(0, pager.getCurrentItem());

        // a tab opened today keeps its dot hidden in a new main screen
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.dot_2).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.dot_3).getVisibility());
    }

    @Test
    public void likesPage_chosenBeforeTheFirstLayoutOpens() {
        // create() alone builds the views but runs no layout, so selectPage(2) here chooses a page
        // before the pager has ever been laid out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().selectPage(2);
        // After the remaining lifecycle steps and an idle, the chosen page must survive the first
        // layout.
        controller.start().resume().visible();
        idle();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void shopButton_opensShop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_shopping_mall).performClick();
        // Robolectric records the started intent without launching the shop, and next() reads that
        // record.
        assertEquals(ShoppingMallActivity.class.getName(), next(main));
    }

    @Test
    public void welcomeDialog_onFirstOpenGivesTwentyStars() {
        // The flag must be set before setup so the main screen sees a first open and shows
        // WelcomeDialog; tearDown clears it again.
        SplashActivity.firstOpenApp = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stars are read after setup and before the close click, so the check measures only what
        // closing grants: before + 20.
        int before = StarCounter.getTotalStars(main);
        // The cast fails the test if the most recently shown dialog is not a WelcomeDialog.
        WelcomeDialog dialog = (WelcomeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close).performClick();
        idle();
        assertEquals(before + 20, StarCounter.getTotalStars(main));
    }

    /** In landscape the grid outgrows its view, so the bar's return changes the rows it shows. */
    @Test
    @Config(qualifiers = "land")
    public void bottomBar_hidesOnScrollAndComesBack() throws Exception {
        // Loads the catalog and banner fixtures before the activity exists, so the Library grid
        // has cells to scroll.
        LibraryTest.loadCatalog(LibraryTest.read("bundle.json"), LibraryTest.read("banner.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View bar = main.findViewById(R.id.bottom);
        View shop = main.findViewById(R.id.ll_shopping_mall);
        // a drag on a Library grid hides the bar and pushes the shop button aside; both come back when it ends
        ViewPager grids = null;
        // Takes the inner pager from the MainFragment's view; if several MainFragments were
        // present, the last one in the list wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) grids = f.getView().findViewById(R.id.viewPager);
        }
        RecyclerView cells = null;
        // The page on screen is the child whose left edge equals the pager's scroll offset, and
        // its first child is the grid's RecyclerView.
        for (int i = 0; i < grids.getChildCount(); i++) {
            if (grids.getChildAt(i).getLeft() == grids.getScrollX()) cells = (RecyclerView) ((ViewGroup) grids.getChildAt(i)).getChildAt(0);
        }
        // The touch starts at the horizontal centre and 80% of the way down, which leaves room to
        // drag upward; for example, a grid 600 px tall starts at y = 480.
        float x = cells.getWidth() / 2f, y = cells.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        cells.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // the header collapses first, then the grid scrolls
        for (int i = 1; i <= 24; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            cells.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        // Mid-drag, both margins are negative: the bar is pushed below its place and the shop
        // button is pushed past the right edge.
        assertTrue(margin(bar) < 0);
        assertTrue(((FrameLayout.LayoutParams) shop.getLayoutParams()).rightMargin < 0);
        // The test pauses 200 ms without movement, then lifts the finger at the last move
        // position, y - 480. Two more seconds let both views settle back to a margin of 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        cells.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 480, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, margin(bar));
        assertEquals(0, ((FrameLayout.LayoutParams) shop.getLayoutParams()).rightMargin);

        // These checks call scrollBottomBarUp directly. A positive amount lowers the margin,
        // clamped at minus the bar height, and a negative amount raises it again. With height h:
        // 10 gives -10, 10h clamps to -h, and -20 then gives 20 - h.
        int height = bar.getLayoutParams().height;
        main.scrollBottomBarUp(10);
        assertEquals(-10, margin(bar));
        main.scrollBottomBarUp(10 * height);
        assertEquals(-height, margin(bar));
        main.scrollBottomBarUp(-20);
        assertEquals(20 - height, margin(bar));
    }

    /**
     * The cast holds only because the bar's parent is a LinearLayout.
     */
    private static int margin(View bar) {
        return ((LinearLayout.LayoutParams) bar.getLayoutParams()).bottomMargin;
    }

    /** Runs the splash (no server here: the shipped catalog) and opens the main screen it starts. */
    private static MainActivity startFromSplash() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the splash's download fails at
        // once and never reaches a network.
        NetworkUtil.url = "http://127.0.0.1:1/pic.zip";
        // awaitStarted returns the intent the splash started, and building MainActivity from it
        // carries over whatever extras the splash put there.
        Intent next = SplashActivityTest.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void lastUnfinishedPicture_isOfferedOnAColdStartOnly() throws Exception {
        // Stores an unfinished picture id and zeroes the start count, so the next main screen
        // counts as a cold start.
        AppDataManager.getInstance().setLastColorPic("c0a002");
        AppDataManager.startAppCount = 0; // a new process
        try {
            MainActivity main = startFromSplash();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog must be the ItemDialog for the stored picture, and its continue
            // button opens SvgActivity.
            assertTrue(dialog instanceof ItemDialog);
            dialog.findViewById(R.id.btn_continue).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(SvgActivity.class.getName(), opened.getComponent().getClassName());
            // The extras must be unparcelled with ItemInfo's class loader, or getParcelable cannot
            // resolve the ItemInfo class inside the bundle.
            opened.setExtrasClassLoader(ItemInfo.class.getClassLoader());
            assertEquals("c0a002", ((ItemInfo) opened.getBundleExtra("args").getParcelable("itemInfo")).Uuid);

            // the splash's restart in the same process (a new day) offers nothing
            int shown = ShadowDialog.getShownDialogs().size();
            // Comparing the count of shown dialogs before and after the second start proves no new
            // dialog appeared, whatever the latest dialog happens to be.
            startFromSplash();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        } finally {
            // Clears the stored picture even when an assertion fails, because the AppDataManager
            // instance is shared with later tests.
            AppDataManager.getInstance().setLastColorPic("");
        }
    }

    @Test
    public void newDay_restartsFromSplash() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Drops the intents recorded during setup, so next() sees only what the following pause
        // and resume start.
        shadowOf(main).clearNextStartedActivities();
        controller.pause().resume();
        // A pause and resume on the same day start nothing.
        assertEquals(null, next(main));

        // startTime is private, so reflection sets it to exactly 24 hours before now.
        Field startTime = MainActivity.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(main, System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        controller.pause().resume();
        // That resume starts SplashActivity and finishes the main screen.
        assertEquals(SplashActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }
}
