/*
 * Robolectric tests of SettingActivity. Each builds a fresh screen with open, taps a switch, link
 * or offer, and checks stored preferences, visible areas or the intent started from the activity's
 * shadow. Switch state is checked twice: through PrefsUtil and by opening a second screen, so it
 * has to persist between instances. VIP is turned off after every test because the subscription
 * test can leave it on for the next one.
 */
package app.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.PurchaseCreditTest;
import com.bralazo.color.SettingActivity;
import com.bralazo.color.SubActivity;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.PrefsUtil;
import color.svg.EditCountManager;

/**
 * Settings screen: toggles, outgoing links, VIP, free hint offer, counts and version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingActivity open() {
        // setup runs the lifecycle through to visible, and the idle then runs anything the screen
        // posted while doing so.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void tearDown() {
        AppDataManager.getInstance().setVip(false);
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settings_togglesPersistAcrossOpenings() {
        SettingActivity a = open();
        // The defaults are shake on and music off, the same defaults passed to PrefsUtil.get
        // below, so a missing value reads as the default.
        assertTrue(a.findViewById(R.id.shake).isSelected());
        assertFalse(a.findViewById(R.id.music).isSelected());
        a.findViewById(R.id.shake).performClick();
        a.findViewById(R.id.music).performClick();
        // The stored keys are shock_switch and music_switch. A single tap on each flips both away
        // from their defaults.
        assertEquals(false, PrefsUtil.get(a, "shock_switch", true));
        assertEquals(true, PrefsUtil.get(a, "music_switch", false));

        // A second instance shows the saved values, not the defaults.
        SettingActivity again = open();
        assertFalse(again.findViewById(R.id.shake).isSelected());
        assertTrue(again.findViewById(R.id.music).isSelected());
    }

    @Test
    public void settings_rateShareContactAndVipOpenTheirScreens() {
        SettingActivity a = open();
        a.findViewById(R.id.rate_us).performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link ends with id= and the package name, so it names this app's own listing.
        assertTrue(rate.getDataString().endsWith("id=" + a.getPackageName()));

        a.findViewById(R.id.share).performClick();
        // Share goes through a chooser, and the ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        a.findViewById(R.id.contact).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        a.findViewById(R.id.go_vip).performClick();
        assertEquals(SubActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settings_subscriptionBoughtHereHidesPurchaseAndRewardAreas() {
        SettingActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_iap_area).getVisibility());
        // This reports the monthly subscription as bought. The areas are checked with no idle, so
        // the screen's update takes effect straight away.
        PurchaseCreditTest.deliver("subscribe_monthly_0914", 0, 0);
        assertEquals(View.GONE, a.findViewById(R.id.ll_iap_area).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cv_reward_area).getVisibility());
    }

    @Test
    public void settings_showsCountsVersionAndFreeBucketOffer() {
        SettingActivity a = open();
        // A new EditCountManager reads the same stored hint and bucket counts the screen shows.
        EditCountManager counts = new EditCountManager(a);
        assertEquals(String.valueOf(counts.getTipCount()), text(a, R.id.remain_hint));
        assertEquals(String.valueOf(counts.getBucketCount()), text(a, R.id.remain_bucket));
        assertEquals("1.0", text(a, R.id.version));

        a.findViewById(R.id.cv_free_bucket).performClick();
        // The free bucket tap opens a dialog, and its vip button leads on to the subscription
        // screen.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.vip).performClick();
        assertEquals(SubActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
