/*
 * Robolectric tests of the app's ad flow on real activities: a rewarded ad from settings,
 * interstitials on tab switches and on return from background, retries after a failed load, the
 * consent check and the native ad slots. Outcomes are read from ShadowLog tags and from app
 * counters. The main looper is idled by hand after each action so that posted work runs. Each test
 * starts with the ad helper singletons and the static timing state reset, so no earlier shown ad
 * or timestamp carries into the next test.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.SettingActivity;
import com.bralazo.color.base.BaseActivity;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import app.util.ConsentManager;
import app.util.PrefsUtil;
import color.svg.EditCountManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void resetAdSingletons() throws Exception {
        // Clearing each helper's private static instance field by reflection drops the helper left
        // over from an earlier test.
        for (Class<?> c : new Class<?>[]{InterstitialHelper.class, RewardedHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A zero last-show time means no earlier interstitial counts against spacing. The app is
        // also marked inactive with no background time.
        AppDataManager.lastInterstitialShowTime = 0;
        BaseActivity.isAppActive = false;
        BaseActivity.backgroundTime = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int interstitialsShown() {
        // Each shown interstitial is counted as one log line under this tag.
        return ShadowLog.getLogsForTag("ad_interstitial_displayed").size();
    }

    private static void setOnline(Context c, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network at all, not as a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Past the new-user window: first opened an hour ago, more pictures entered than the limit. */
    private static void makeReturningUser(Context c) {
        // The first open is stored an hour back and the picture count one over
        // NewUserEnterPicLimit, so both new-user conditions are past. Example: with a limit of 3
        // the stored count is 4.
        PrefsUtil.put(c, "first_open_app", System.currentTimeMillis() - 3600_000L);
        PrefsUtil.put(c, "enter_pic", AppDataManager.NewUserEnterPicLimit + 1);
    }

    @Test
    public void rewardedAdInSettingsGrantsAHintAndCountsTheReward() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        // The hint count is read before the click, so the assertion checks a gain of exactly one
        // whatever the starting balance.
        int hints = new EditCountManager(activity).getTipCount();

        activity.findViewById(R.id.cv_free_hint).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View watch = dialog.findViewById(R.id.watch);
        assertEquals(View.VISIBLE, watch.getVisibility());
        watch.performClick();
        // Idling runs whatever the click posted to the main looper before the counts are read.
        idle();

        assertEquals(hints + 1, new EditCountManager(activity).getTipCount());
        assertEquals(1, AppDataManager.getInstance().getAdRewardCount());
        assertEquals(1, ShadowLog.getLogsForTag("game_1rv_end").size());
    }

    @Test
    public void interstitialOnTabSwitchKeepsNewUserWindowAndSpacing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // A new user (first opened just now) sees none.
        AppDataManager.getInstance().recordFirstOpen();
        activity.findViewById(R.id.art_layout).performClick();
        idle();
        assertEquals(0, interstitialsShown());

        makeReturningUser(activity);
        activity.findViewById(R.id.feature_layout).performClick();
        idle();
        assertEquals(1, interstitialsShown());
        // The next switch within InterstitialShowTime is skipped, though an ad is ready again.
        assertTrue(activity.interstitialAd.isReady());
        activity.findViewById(R.id.daily_layout).performClick();
        idle();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void backgroundWakeShowsInterstitialOnlyAfterSessionLimit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

        controller.pause().stop();
        // A short trip to the background and back, well under sessionLimitMs, shows nothing.
        controller.restart().start().resume();
        idle();
        assertEquals(0, interstitialsShown());

        controller.pause().stop();
        // Moving the stored background time back by sessionLimitMs plus one second makes the
        // absence look longer than the limit without waiting.
        BaseActivity.backgroundTime -= AppDataManager.sessionLimitMs + 1000;
        controller.restart().start().resume();
        idle();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void failedAdLoadIsRetriedWithBackoff() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        setOnline(app, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertFalse(activity.interstitialAd.isReady());

        setOnline(app, true);
        // The retry has not fired after 1.9 s but has by 2.1 s, so the first backoff delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.interstitialAd.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.interstitialAd.isReady());
    }

    @Test
    public void consentCheckRunsToItsEndOnlineAndOffline() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Exactly one line under this tag after startup shows the consent check logged once.
        assertEquals(1, ShadowLog.getLogsForTag("==").size());

        setOnline(activity, false);
        boolean[] done = new boolean[1];
        // Offline, the check must still call its completion callback, or done stays false.
        new ConsentManager(activity).checkConsentEnv(() -> done[0] = true);
        idle();
        assertTrue(done[0]);
    }

    @Test
    public void nativeSlotsFillAtStartAndShowInTheirViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppDataManager data = AppDataManager.getInstance();
        assertNotNull(data.getLevelNativeAd());
        assertNotNull(data.getHomeNativeAd());
        assertNotNull(data.getPaletteNativeAd());
        assertNotNull(data.getGalleryNativeAd());
        assertNotNull(data.getRewardNativeAd());
        assertNotNull(data.getExitNativeAd());
        // The Library page's own request (P1) shows in its template.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_native_ad_container).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("ad_impression").size() > 0);
    }
}
