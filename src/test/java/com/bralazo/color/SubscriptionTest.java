/*
 * Exercises the subscription screen: the plan prices shown, buying the yearly plan through a
 * delivered purchase, the privacy link, restore without a store, and closing by button or back.
 * Each test starts non-VIP with a fresh SubActivity built through its controller.
 * ShadowMediaPlayer is given a media info for any source, so the screen's video can be prepared
 * under Robolectric.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private ActivityController<SubActivity> controller;
    private SubActivity sub;

    @Before
    public void setUp() {
        // MediaInfo(2000, 0) gives every source a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppDataManager.getInstance().setVip(false);
        controller = Robolectric.buildActivity(SubActivity.class).setup();
        sub = controller.get();
        // Idling after setup runs posted work, such as label updates, before the first assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) sub.findViewById(id)).getText().toString();
    }

    @Test
    public void subscription_showsPlansVideoAndCreditsABoughtPlan() {
        assertEquals("$ 10.99 /Month", text(R.id.month_title));
        assertEquals("$ 3.49 /Week", text(R.id.week_title));
        assertEquals("3-day free trial", text(R.id.year_title));
        assertTrue(text(R.id.year_desc).startsWith("$ 59.99 /Year, "));
        assertTrue(text(R.id.rule_text).contains("$ 59.99"));

        // Tapping a plan alone must not close the screen; only delivery of subscribe_yearly_0914
        // sets VIP, finishes the activity and shows the success toast.
        sub.findViewById(R.id.year).performClick();
        assertFalse(sub.isFinishing());
        PurchaseCreditTest.deliver("subscribe_yearly_0914", 0, 0);
        assertTrue(AppDataManager.getInstance().isVip());
        assertTrue(sub.isFinishing());
        assertEquals(sub.getString(R.string.totast_subscription_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscription_linksOpenTheirPages() {
        sub.findViewById(R.id.policy).performClick();
        Intent intent = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(sub.getString(R.string.privacy_policy_link), intent.getDataString());
    }

    @Test
    public void subscription_restoreWithoutStoreStaysFreeAndCloseSetsInterstitialFlagsOnlyWithAd() {
        // With no store answering, restore must leave the user non-VIP.
        sub.findViewById(R.id.restore).performClick();
        assertFalse(AppDataManager.getInstance().isVip());

        // rewardedAdLoaded is a static flag: when false, closing sets no interstitial flag; when
        // true, back on a second screen sets both the interstitial and subscription-closed flags.
        AppDataManager.rewardedAdLoaded = false;
        sub.findViewById(R.id.close).performClick();
        assertTrue(sub.isFinishing());
        assertFalse(AppDataManager.getInstance().isShowInterstitial());

        AppDataManager.rewardedAdLoaded = true;
        SubActivity other = Robolectric.buildActivity(SubActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertTrue(AppDataManager.getInstance().isShowInterstitial());
        assertTrue(AppDataManager.getInstance().isSubscriptionClosed());
    }
}
