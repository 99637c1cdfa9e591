/*
 * Checks SplashActivity's start-up path against a local ContentServer: loading the catalog from
 * the server, reusing it on a 304 answer, falling back to the shipped catalog on an error status
 * or a failed request, the no-network toast with retry, and a deep link carried through to
 * MainActivity. The server runs once for the class and its base URL is set in the funcolor.server
 * system property. Each test clears the cached catalog, the daily items and the deep-link id,
 * builds the activity, then polls for the activity it starts.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;



import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.util.NetworkUtil;
import app.util.PrefsUtil;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(new File("src/main/catalog"), new File("stubs/contentserver"));
        server.start(0);
        // Set before any activity is built; the loaded catalog's PicturePrefix equal to this base
        // URL plus a slash shows the app took it from here.
        System.setProperty("funcolor.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property and the picture data keeps later test classes from seeing this
        // server's catalog.
        server.stop();
        System.clearProperty("funcolor.server");
        AppDataManager.getInstance().setPictureData(null);
    }

    @Before
    public void clearCachedCatalog() {
        AppDataManager.getInstance().setPictureData(null);
        AppDataManager.getInstance().setDailyItems(null);
        // schemePicUuid is static, so a deep link from one test would otherwise carry into the
        // next.
        SplashActivity.schemePicUuid = "";
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms between tries, so
     * background loading has about 200 x 50 = 10000 ms to start the next activity before the test
     * fails.
     */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void startLoadsCatalogFromServerThenReusesItOn304() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The progress bar shows while the catalog loads.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());

        PictureData data = AppDataManager.getInstance().getPictureData();
        // A server catalog gets the base URL plus a slash as prefix; the shipped catalog gets an
        // empty one, which the fallback test checks.
        assertEquals(server.baseUrl() + "/", data.PicturePrefix);
        assertEquals(3, data.Category.size());
        assertTrue(new File(filesDir(), "appdata/bundle.json").exists());
        Context app = RuntimeEnvironment.getApplication();
        // The value stored under the key NetworkUtil.url is expected to be the ETag, and HTTP
        // ETags are quoted strings, hence the leading double quote.
        assertTrue(((String) PrefsUtil.get(app, NetworkUtil.url, "")).startsWith("\""));

        // The second start sends the stored ETag: the 304 writes no archive and keeps the data.
        new File(filesDir(), "zipdata/pic.zip").delete();
        // Clearing the data forces a second load; since the archive was deleted, its absence
        // afterwards shows the 304 path wrote none.
        AppDataManager.getInstance().setPictureData(null);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
        assertFalse(new File(filesDir(), "zipdata/pic.zip").exists());
        assertEquals(server.baseUrl() + "/", AppDataManager.getInstance().getPictureData().PicturePrefix);
    }

    @Test
    public void startFallsBackToShippedArchiveOnErrorStatusAndOnFailure() throws Exception {
        // NetworkUtil.url is static and now points at a path the server does not have, so the
        // request gets an error status.
        NetworkUtil.url = server.baseUrl() + "/no/such/archive";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitStarted(splash);
        PictureData data = AppDataManager.getInstance().getPictureData();
        // An empty prefix with three categories shows the shipped catalog was loaded.
        assertEquals("", data.PicturePrefix);
        assertEquals(3, data.Category.size());

        // Nothing listens on port 1, so the request fails; the shipped catalog is used again.
        new File(filesDir(), "data/items/main_items").delete();
        // With the stored items and bundle deleted, bundle.json reappearing shows the fallback
        // rebuilt them.
        new File(filesDir(), "appdata/bundle.json").delete();
        AppDataManager.getInstance().setPictureData(null);
        NetworkUtil.url = "http://127.0.0.1:1/pic.zip";
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitStarted(again);
        assertTrue(new File(filesDir(), "appdata/bundle.json").exists());
        assertNotNull(AppDataManager.getInstance().findItemByUuid("c0a005"));
    }

    @Test
    public void noNetworkShowsToastAndRetryAsksAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // No active network makes the splash treat the device as offline: toast, retry panel
        // shown, progress bar hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Please check network status", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.refresh).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.progressBar).getVisibility());

        // The saved network info is restored, or a connected Wi-Fi one is built when there was
        // none, so retry sees the device online.
        shadowOf(cm).setActiveNetworkInfo(connected != null ? connected : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        splash.findViewById(R.id.retry).performClick();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.refresh).getVisibility());
        // Retry work gets 400 ms of looper time before the poll for the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void deepLinkOpensThePicture() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("funcolor://picture/c0a004"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        assertEquals("c0a004", SplashActivity.schemePicUuid);
        Intent main = awaitStarted(splash);

        // MainActivity built from the intent the splash started must open SvgActivity for that
        // picture and clear schemePicUuid, so the link acts only once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SvgActivity.class.getName(), opened.getComponent().getClassName());
        // The extras class loader must be set before ItemInfo is read as a Parcelable, or
        // unparcelling cannot find the class.
        opened.setExtrasClassLoader(ItemInfo.class.getClassLoader());
        ItemInfo item = opened.getBundleExtra("args").getParcelable("itemInfo");
        assertEquals("c0a004", item.Uuid);
        assertEquals("", SplashActivity.schemePicUuid);
    }
}
