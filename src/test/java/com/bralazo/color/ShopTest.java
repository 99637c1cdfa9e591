/*
 * Drives the shop screen under Robolectric: each test builds a fresh ShoppingMallActivity with VIP
 * off, taps views by id, runs the main looper and reads labels back as text. Paid packs are
 * checked through SkuPriceListener and a purchase delivered by PurchaseCreditTest.deliver. Bucket
 * packs are checked through the star balance and a confirmation dialog. The VIP button and the
 * anchor extra are checked through the started intent and view focus.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.util.StarCounter;
import color.svg.EditCountManager;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private ShoppingMallActivity shop;

    @Before
    public void setUp() {
        // VIP is reset before the activity is built, so every test sees the non-VIP shop whatever
        // an earlier test left in the AppDataManager instance.
        AppDataManager.getInstance().setVip(false);
        shop = Robolectric.buildActivity(ShoppingMallActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        shop.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so toasts, dialogs and label
        // updates are in place before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shop_showsCountsPricesAndCreditsABoughtPack() throws Exception {
        // Labels are compared with StarCounter and EditCountManager as read now, so the test holds
        // for whatever balance earlier tests left.
        assertEquals(String.valueOf(StarCounter.getTotalStars(shop)), text(R.id.star_count));
        assertEquals(String.valueOf(new EditCountManager(shop).getTipCount()), text(R.id.hint_count));
        // Unpaid: the buy button starts nothing and credits nothing.
        click(R.id.buy_star_500);
        assertEquals(String.valueOf(StarCounter.getTotalStars(shop)), text(R.id.star_count));

        // A successful SkuDetails response is fed straight to SkuPriceListener instead of a store
        // query; the listener must write the price onto the matching buy button.
        new SkuPriceListener(shop).onSkuDetailsResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new SkuDetails("{\"productId\":\"500stars_1105\",\"type\":\"inapp\",\"price\":\"$4.99\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$4.99", text(R.id.buy_star_500));

        // The balance is read before delivery, so the check is a difference of exactly 500
        // whatever the starting count.
        int stars = StarCounter.getTotalStars(shop);
        PurchaseCreditTest.deliver("500stars_1105", 0, 0);
        assertEquals(String.valueOf(stars + 500), text(R.id.star_count));
        assertEquals(shop.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shop_bucketsAreBoughtWithStarsOrRefused() {
        // Spending the whole balance and adding 120 fixes the start at exactly 120 stars.
        StarCounter.spendStars(StarCounter.getTotalStars(shop));
        StarCounter.addStars(120);
        int buckets = new EditCountManager(shop).getBucketCount();
        // With 120 stars the 30-bucket pack is refused with no dialog, only the out-of-stars
        // toast.
        click(R.id.buy_buckets_30);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(shop.getString(R.string.out_of_stars), ShadowToast.getTextOfLatestToast());

        // The 10-bucket pack asks first and only the positive button spends: 120 - 20 = 100 stars
        // are taken and 10 buckets added.
        click(R.id.buy_buckets_10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, StarCounter.getTotalStars(shop));
        assertEquals(String.valueOf(buckets + 10), text(R.id.bucket_count));
        assertEquals("20", text(R.id.star_count));
    }

    @Test
    public void shop_goVipOpensSubscriptionAndAnchorFocusesSection() {
        click(R.id.go_vip);
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shop.isFinishing());

        // The anchor_removead extra goes to a second, separate activity, which must give focus to
        // the removead_pack section.
        Intent intent = new Intent(shop, ShoppingMallActivity.class).putExtra("anchor_removead", true);
        ShoppingMallActivity anchored = Robolectric.buildActivity(ShoppingMallActivity.class, intent).setup().get();
        assertTrue(anchored.findViewById(R.id.removead_pack).hasFocus());
    }
}
