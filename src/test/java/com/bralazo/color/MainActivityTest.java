package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import app.dialog.WelcomeDialog;
import dialog.ItemDialog;
import app.util.StarCounter;

/** The main shell: pages by the bottom tabs, red dots, shop button, welcome stars, bottom bar, new day. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        SplashActivity.firstOpenApp = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void mainShell_bottomTabsSwitchPagesAndClearRedDots() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lib_image).getVisibility());
        // never opened: the collections, daily and mine tabs carry a red dot
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_3).getVisibility());

        main.findViewById(R.id.feature_layout).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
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
    public void shopButton_opensShop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_shopping_mall).performClick();
        assertEquals(ShoppingMallActivity.class.getName(), next(main));
    }

    @Test
    public void welcomeDialog_onFirstOpenGivesTwentyStars() {
        SplashActivity.firstOpenApp = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int before = StarCounter.getTotalStars(main);
        WelcomeDialog dialog = (WelcomeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close).performClick();
        idle();
        assertEquals(before + 20, StarCounter.getTotalStars(main));
    }

    @Test
    public void bottomBar_hidesOnScrollAndComesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.bottom);
        int height = bar.getLayoutParams().height;
        main.scrollBottomBarUp(10);
        assertEquals(-10, margin(bar));
        main.scrollBottomBarUp(10 * height);
        assertEquals(-height, margin(bar));
        main.scrollBottomBarUp(-20);
        assertEquals(20 - height, margin(bar));
        // when scrolling stops the bar slides back
        main.animateBottomBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, margin(bar));
    }

    private static int margin(View bar) {
        return ((LinearLayout.LayoutParams) bar.getLayoutParams()).bottomMargin;
    }

    @Test
    public void lastUnfinishedPicture_isOfferedAgain() throws Exception {
        com.bralazo.color.fragment.LibraryTest.loadCatalog(com.bralazo.color.fragment.LibraryTest.read("bundle.json"),
                com.bralazo.color.fragment.LibraryTest.read("banner.json"));
        AppDataManager.getInstance().setLastColorPic("c0a002");
        AppDataManager.startAppCount = 1;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ItemDialog);
            dialog.findViewById(R.id.btn_continue).performClick();
            assertEquals(SvgActivity.class.getName(), next(main));
        } finally {
            AppDataManager.startAppCount = 0;
            AppDataManager.getInstance().setLastColorPic("");
        }
    }

    @Test
    public void newDay_restartsFromSplash() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clearNextStartedActivities();
        controller.pause().resume();
        assertEquals(null, next(main));

        Field startTime = MainActivity.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(main, System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        controller.pause().resume();
        assertEquals(SplashActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }
}
