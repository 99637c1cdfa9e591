/*
 * Calls ItemClickHelper.onItemClick with hand-built ItemInfo objects and optional progress Records
 * on a bare MainActivity, then checks which activity starts, how many stars are spent and which
 * unlocks are recorded. setUp resets the rewarded-ad singleton, VIP and ad removal before building
 * the activity, then clears its startup launches so next sees only what a tap starts. The star
 * balance lives in StarCounter and is shared across tests, so setStars first spends the whole
 * balance and then adds the wanted amount. For custom pictures, Unlock_times is the star price: a
 * price of 15 on a balance of 20 leaves 5.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Picture taps: finished, started, and each locked kind's unlock path. */
@RunWith(RobolectricTestRunner.class)
public class ItemClickHelperTest {
    private MainActivity main;
    private ItemClickHelper helper;

    @Before
    public void setUp() throws Exception {
        // the rewarded-ad helper is a process-wide singleton: start from a fresh one for this activity
        java.lang.reflect.Field instance = ads.RewardedHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppDataManager.getInstance().setVip(false);
        AppDataManager.getInstance().setRemoveAds(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        helper = new ItemClickHelper(main);
        idle();
        // The activity's own startup launches are dropped here, so the first next in a test does
        // not return one of them.
        shadowOf(main).clearNextStartedActivities();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String next() {
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Only the fields the click path reads are set; the preview paths are derived from the uuid.
     */
    private static ItemInfo item(String uuid, String unlockType, int unlockTimes) {
        ItemInfo item = new ItemInfo();
        item.Uuid = uuid;
        item.Unlock_type_android = unlockType;
        item.Unlock_times = unlockTimes;
        item.Art_cover_preview_l = "thumbs/" + uuid + ".png";
        item.Art_complete_preview_l = "thumbs/" + uuid + "_complete.png";
        return item;
    }

    private static void setStars(int stars) {
        // Spending the current total brings the balance to zero, so the add that follows sets it
        // to exactly stars.
        StarCounter.spendStars(StarCounter.getTotalStars(AppDataManager.getInstance().getContext()));
        StarCounter.addStars(stars);
    }

    private static int stars() {
        return StarCounter.getTotalStars(AppDataManager.getInstance().getContext());
    }

    @Test
    public void pictureTap_finishedOpensShareAndStartedOpensColoring() {
        Record record = new Record();
        record.setUuid("p1");
        // A total of 2 with two progress entries counts as finished, which sends the tap to the
        // share screen.
        record.setTotalCount(2);
        record.setProgress(new ArrayList<>(Arrays.asList(1, 2)));
        helper.onItemClick(item("p1", "iap", 0), record);
        assertEquals(ShareActivity.class.getName(), next());

        // started: opens even though it is locked and there are no stars
        setStars(0);
        // One entry out of two counts as started, so the picture opens even with a 50-star price
        // and 0 stars, and nothing is spent.
        record.setProgress(new ArrayList<>(Arrays.asList(1)));
        helper.onItemClick(item("p1", "custom", 50), record);
        assertEquals(SvgActivity.class.getName(), next());
        assertEquals(0, stars());

        helper.onItemClick(item("p2", "free", 0), null);
        assertEquals(SvgActivity.class.getName(), next());
    }

    @Test
    public void starLocked_spendsStarsWhenEnoughElseOffersShop() {
        setStars(20);
        helper.onItemClick(item("s1", "custom", 15), null);
        assertEquals(SvgActivity.class.getName(), next());
        assertEquals(5, stars());
        assertEquals("15 stars spent to unlock this picture", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDataManager.getInstance().isUnlocked("s1"));
        // unlocked once: the next tap opens it without paying again
        helper.onItemClick(item("s1", "custom", 15), null);
        assertEquals(SvgActivity.class.getName(), next());
        assertEquals(5, stars());

        // s2 also costs 15, but only 5 stars are left, so nothing opens and the offer popup
        // appears instead.
        helper.onItemClick(item("s2", "custom", 15), null);
        assertNull(next());
        assertEquals(5, stars());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.watch).performClick();
        // The popup's watch button leads to the shop, opened with anchor_stars set to true.
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.bralazo.color.ShoppingMallActivity", shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("anchor_stars", false));
    }

    @Test
    public void adLocked_tenStarsOrWatchAnAd() {
        // Ad-locked pictures cost 10 stars when the balance allows, so 12 leaves 2.
        setStars(12);
        helper.onItemClick(item("a1", "ad", 0), null);
        assertEquals(SvgActivity.class.getName(), next());
        assertEquals(2, stars());

        // With 2 stars, fewer than 10, the tap shows the choice popup instead of opening the
        // picture.
        helper.onItemClick(item("a2", "ad", 0), null);
        assertNull(next());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.watch).performClick();
        // the rewarded ad plays to its end, then the picture opens
        assertEquals(SvgActivity.class.getName(), next());
        // Watching the ad unlocks the picture without touching the balance.
        assertEquals(2, stars());
    }

    @Test
    public void vipLocked_freeUnlocksFirstThenSubscription() {
        UnlockPicBean bean = new UnlockPicBean();
        bean.remain = 1;
        AppDataManager.getInstance().setUnlockPicBean(bean);
        helper.onItemClick(item("v1", "iap", 0), null);
        assertEquals(SvgActivity.class.getName(), next());
        // The free unlock is used up, so the remaining count falls from 1 to 0 while v1 is
        // recorded as unlocked.
        assertEquals(0, AppDataManager.getInstance().getRemainCount());
        assertTrue(AppDataManager.getInstance().isUnlocked("v1"));

        // With no free unlock left and no VIP, an iap picture leads to the subscription screen.
        helper.onItemClick(item("v2", "iap", 0), null);
        assertEquals(SubActivity.class.getName(), next());

        AppDataManager.getInstance().setVip(true);
        helper.onItemClick(item("v3", "iap", 0), null);
        assertEquals(SvgActivity.class.getName(), next());
        // VIP is switched back off so the setting does not leak into other tests in the process.
        AppDataManager.getInstance().setVip(false);
    }
}
