/*
 * Feeds purchases to the app's billing helper by broadcast and checks what each product credits:
 * stars through StarCounter, hints through EditCountManager, and unlocked pictures, remove-ads and
 * VIP in AppDataManager. The test listener records every IapListener callback in order. The
 * BillingHelper log tag then shows whether the purchase was consumed or acknowledged. setUp resets
 * VIP and remove-ads, installs the listener and clears the log, so each test starts with no
 * settlement lines.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.iap.IapListener;
import app.util.StarCounter;
import color.svg.EditCountManager;

/**
 * No store answers here: a purchase reaches BillingHelper's PurchasesUpdatedListener only through
 * the billing client's own PURCHASES_UPDATED broadcast, sent by the test with the purchase JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCreditTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds listener callbacks in arrival order, and tests compare its toString.
     */
    private final List<String> calls = new ArrayList<>();

    /** purchaseState 0 is purchased, 4 is pending (unpaid). */
    public static void deliver(String sku, int purchaseState, int responseCode) {
        // The broadcast carries a response code, the purchase JSON and a signature as extras.
        Intent intent = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        intent.putExtra("RESPONSE_CODE", responseCode);
        // The JSON marks the purchase as not yet acknowledged, so the app must consume or
        // acknowledge it itself. The token is built from the sku, for example token-hint50_1105.
        intent.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token-" + sku
                + "\",\"acknowledged\":false}");
        intent.putExtra("INAPP_DATA_SIGNATURE", "signature");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles so the listener and the crediting it triggers have finished before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        AppDataManager.getInstance().setVip(false);
        AppDataManager.getInstance().setRemoveAds(false);
        // Installed before each test, so callbacks land in the list of the running test instance.
        AppDataManager.getInstance().getBillingManager().setOnIapListener(new IapListener() {
            @Override
            public void onPurchased(String productId, double price, String currency, String orderId) {
                calls.add("purchased " + productId);
            }

            @Override
            public void onUnlockPurchased() {
                calls.add("unlocked");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        ShadowLog.clear();
    }

    /**
     * Joins every BillingHelper log message, one per line.
     */
    private String billingLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingHelper")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Counts how often each response callback appears in the log. Split with limit -1 keeps
     * trailing empty parts, so the number of pieces minus one equals the count even when a name
     * ends the text. "consume" expects one consume and no acknowledge, "acknowledge" the reverse,
     * and any other word expects neither.
     */
    private void assertSettled(String how) {
        String log = billingLog();
        assertEquals(how.equals("consume") ? 1 : 0, log.split("onConsumeResponse", -1).length - 1);
        assertEquals(how.equals("acknowledge") ? 1 : 0, log.split("onAcknowledgePurchaseResponse", -1).length - 1);
    }

    @Test
    public void purchaseCrediting_starsAndHintsAreCreditedOnceThenConsumed() {
        int stars = StarCounter.getTotalStars(context);
        // Response 0 with state 0 is a completed purchase, and it adds 1000 stars exactly once.
        deliver("1000stars_1105", 0, 0);
        assertEquals(stars + 1000, StarCounter.getTotalStars(context));
        assertEquals("[purchased 1000stars_1105]", calls.toString());
        assertSettled("consume");

        // Clears the log, so the second settlement check sees only the hint purchase.
        ShadowLog.clear();
        int tips = new EditCountManager(context).getTipCount();
        deliver("hint50_1105", 0, 0);
        assertEquals(tips + 50, new EditCountManager(context).getTipCount());
        assertSettled("consume");
    }

    @Test
    public void purchaseCrediting_unlockPacksAddPicturesAndReportUnlock() {
        int remain = AppDataManager.getInstance().getRemainCount();
        // Adds 20 pictures to the remaining count, and the listener gets onUnlockPurchased rather
        // than onPurchased.
        deliver("unlock20pics_1105", 0, 0);
        assertEquals(remain + 20, AppDataManager.getInstance().getRemainCount());
        assertEquals("[unlocked]", calls.toString());
        assertSettled("consume");
    }

    @Test
    public void purchaseCrediting_beginnerPackIsKeptAndGoldPackConsumed() {
        int stars = StarCounter.getTotalStars(context);
        int tips = new EditCountManager(context).getTipCount();
        int remain = AppDataManager.getInstance().getRemainCount();
        // The beginner pack credits 100 stars, 10 hints and 5 pictures, and is acknowledged rather
        // than consumed.
        deliver("beginnerpack_1105", 0, 0);
        assertEquals(stars + 100, StarCounter.getTotalStars(context));
        assertEquals(tips + 10, new EditCountManager(context).getTipCount());
        assertEquals(remain + 5, AppDataManager.getInstance().getRemainCount());
        assertSettled("acknowledge");

        ShadowLog.clear();
        // Totals stay measured from the first baselines, so the gold pack itself adds 300 - 100 =
        // 200 stars, 60 - 10 = 50 hints and 25 - 5 = 20 pictures, and it is consumed.
        deliver("goldpack_1105", 0, 0);
        assertEquals(stars + 300, StarCounter.getTotalStars(context));
        assertEquals(tips + 60, new EditCountManager(context).getTipCount());
        assertEquals(remain + 25, AppDataManager.getInstance().getRemainCount());
        assertSettled("consume");
    }

    @Test
    public void purchaseCrediting_removeAdsAndSubscriptionAreAcknowledged() {
        // Remove-ads and the subscription only set flags; both are acknowledged and both report
        // through onPurchased.
        deliver("removeads_0914", 0, 0);
        assertTrue(AppDataManager.getInstance().isRemoveAds());
        assertSettled("acknowledge");

        ShadowLog.clear();
        deliver("subscribe_monthly_0914", 0, 0);
        assertTrue(AppDataManager.getInstance().isVip());
        assertEquals("[purchased removeads_0914, purchased subscribe_monthly_0914]", calls.toString());
        assertSettled("acknowledge");
    }

    @Test
    public void purchaseCrediting_unpaidOrCancelledPurchaseCreditsNothing() {
        int stars = StarCounter.getTotalStars(context);
        // State 4 is pending, so neither stars nor VIP are granted. The third call carries
        // response code 1, which the billing library uses for a user cancel, and its onCancel is
        // the only callback.
        deliver("100strars_0914", 4, 0);
        deliver("subscribe_yearly_0914", 4, 0);
        deliver("100strars_0914", 0, 1);
        assertEquals(stars, StarCounter.getTotalStars(context));
        assertFalse(AppDataManager.getInstance().isVip());
        assertEquals("[cancel]", calls.toString());
        // None of the three deliveries is consumed or acknowledged.
        assertSettled("none");
    }

    @Test
    public void launchQueries_withoutStoreLeaveVipAndAdsOff() {
        // With no store connection the client never becomes ready, so the launch queries leave
        // both flags off.
        AppDataManager.getInstance().updateVip();
        AppDataManager.getInstance().updateRemoveAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppDataManager.getInstance().getBillingManager().isReady());
        assertFalse(AppDataManager.getInstance().isVip());
        assertFalse(AppDataManager.getInstance().isRemoveAds());
    }
}
