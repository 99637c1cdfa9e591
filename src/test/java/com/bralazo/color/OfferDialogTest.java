/*
 * Checks two kinds of popups: the purchase-offer popups MainActivity shows when its window gains
 * focus, and the popups of RewardDialog. Each popup is fetched through the application shadow's
 * latest PopupWindow after the main looper is drained. Every click is followed by another drain,
 * so dismissals and listener calls have run. VIP status lives in the shared AppDataManager, so
 * setUp turns it off before each test.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.RewardDialog;
import app.dialog.RewardListenerAdapter;

@RunWith(RobolectricTestRunner.class)
public class OfferDialogTest {
    /**
     * Records each RewardDialog callback in the order it arrives; the last assertion compares the
     * whole list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppDataManager.getInstance().setVip(false);
    }

    /**
     * Idles first, so a popup posted by the previous step is already showing when it is fetched.
     */
    private static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offers_pendingPackOfferThenVipOfferForOwners() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bumps the daily open count and picks the buy button that matches it, because the offered
        // pack rotates with count % 3; for example, a count of 4 gives index 1, the beginner pack.
        AppDataManager.getInstance().incrementDailyOpen();
        int count = AppDataManager.getInstance().getDailyOpenCount();
        int buy = new int[]{R.id.buy_gold_pack, R.id.buy_beginner_pack, R.id.buy_silver_pack}[count % 3];
        // A pending offer combined with a window-focus gain is what shows the pack popup here.
        AppDataManager.getInstance().setOfferPending(true);
        main.onWindowFocusChanged(true);
        PopupWindow offer = popup();
        assertTrue(offer.isShowing());
        click(offer, buy);
        assertFalse(offer.isShowing());
        // Buying from the popup closes it and clears the pending flag.
        assertFalse(AppDataManager.getInstance().isOfferPending());

        // With VIP on, the same trigger shows a popup with a go-VIP button, and that button opens
        // SubActivity.
        AppDataManager.getInstance().setVip(true);
        AppDataManager.getInstance().setOfferPending(true);
        main.onWindowFocusChanged(true);
        PopupWindow vip = popup();
        click(vip, R.id.go_vip);
        assertFalse(vip.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rewardDialog_buttonsReachTheirCallbacks() {
        Activity activity = Robolectric.buildActivity(ShoppingMallActivity.class).setup().get();
        RewardDialog dialog = new RewardDialog(activity);
        dialog.setListener(new RewardListenerAdapter() {
            @Override
            public void onWatch(boolean rewardable) {
                calls.add("watch " + rewardable);
            }

            @Override
            public void onVip(boolean rewardable) {
                calls.add("vip " + rewardable);
            }

            @Override
            public void onRemoveAds() {
                calls.add("removeAds");
            }

            @Override
            public void onBuyNow() {
                calls.add("buyNow");
            }
        });
        // A new reward popup is shown before every click, so each button is pressed on its own
        // popup.
        int[] buttons = {R.id.watch, R.id.vip, R.id.remove_ads};
        for (int id : buttons) {
            dialog.showRewardPopup("", true, true);
            click(popup(), id);
        }
        // popup() now returns the last reward popup, whose vip button reads 20 Stars. The latest
        // toast must be the out-of-stars message.
        assertEquals("20 Stars", ((TextView) popup().getContentView().findViewById(R.id.vip)).getText().toString());
        assertEquals(activity.getString(R.string.out_of_stars), ShadowToast.getTextOfLatestToast());

        // The buy-VIP popup is shown with its second flag false, and in that case the watch button
        // is gone.
        dialog.showBuyVipPopup("", false, true, false);
        PopupWindow buyVip = popup();
        assertEquals(View.GONE, buyVip.getContentView().findViewById(R.id.watch).getVisibility());
        click(buyVip, R.id.buy_now);
        // The list proves each button reached exactly one callback, in click order, with
        // rewardable true for both watch and vip.
        assertEquals("[watch true, vip true, removeAds, buyNow]", calls.toString());
        assertFalse(buyVip.isShowing());
    }
}
