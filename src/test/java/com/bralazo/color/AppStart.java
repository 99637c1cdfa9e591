/*
 * Runs the app as a user would under Robolectric and saves a screenshot of each screen it reaches.
 * A local ContentServer serving the catalog and stub files is started once for the class, and its
 * base URL is passed on through the funcolor.server system property. The one test launches
 * SplashActivity, waits for the intent it starts and builds MainActivity from it. It then clicks
 * each bottom tab and opens today's picture in SvgActivity, writing a PNG after each step.
 * Robolectric only records started activities, so each next screen is built by hand from the
 * intent the previous one recorded.
 */
package com.bralazo.color;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import contentserver.ContentServer;

/**
 * The start command (see README): runs the real Application and the manifest's launcher activity
 * under Robolectric, with the content server stand-in on 127.0.0.1, follows the splash into the
 * main screen and writes a PNG of each screen it reaches under target/screens.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static ContentServer server;
    private static final File SCREENS = new File("target/screens");

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(new File("src/main/catalog"), new File("stubs/contentserver"));
        server.start(0);
        // Published as a system property for the code under test; stopServer clears it again so
        // later test classes do not inherit this server's URL.
        System.setProperty("funcolor.server", server.baseUrl());
        // mkdirs keeps earlier screenshots; a screen with the same name is overwritten, because
        // FileOutputStream truncates the file.
        SCREENS.mkdirs();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("funcolor.server");
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        snapshot(splash, "1-splash");
        Intent next = waitForNext(splash);
        System.out.println("splash opened " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(2000);
        snapshot(main, "2-main");
        // Tab ids are looked up by resource name at run time; screenshots 3 to 7 follow these in
        // order after 1-splash and 2-main.
        String[] tabs = {"feature_layout", "fav_heart", "daily_layout", "art_layout", "library_layout"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(main.getResources().getIdentifier(tabs[i], "id", main.getPackageName())).performClick();
            idle(1000);
            snapshot(main, (3 + i) + "-" + tabs[i]);
        }
        // today's picture opens the coloring screen, which downloads it from the server
        main.findViewById(R.id.home_daily_today_img).performClick();
        Intent coloring = waitForNext(main);
        Activity svg = Robolectric.buildActivity(SvgActivity.class, coloring).setup().get();
        idle(5000);
        snapshot(svg, "8-coloring");
    }

    /**
     * Polls up to 300 times with 100 ms idles, about 30 s, because the next screen may be started
     * only after background work posts back to the main thread. getNextStartedActivity removes the
     * intent it returns, so each started activity is seen once.
     */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("the splash opened no screen");
    }

    private static void idle(long millis) throws InterruptedException {
        // Advances the main looper in 50 ms steps and also sleeps that long in real time, so
        // background threads can post results that the next step then runs; 2000 ms means 40
        // steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; setup() brought the activity to a visible, resumed
        // state.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
