/*
 * Opens ShareActivity for one finished picture and checks sharing through FileProvider, star
 * grants, the offline exit and the rewarded ad that removes the watermark. setUp first clears
 * static state by reflection: FileProvider's cached roots and RewardedHelper's instance, both of
 * which outlive a single test. It then writes a small red PNG into the app files directory, stores
 * a record pointing at it, and fills the ItemInfo that start() passes as the data extra.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import ads.RewardedHelper;
import app.util.StarCounter;

/**
 * The share screen for a finished picture: share by FileProvider, star rewards (saving: ColoringTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reused by start() in every test, after setUp has filled it.
     */
    private final ItemInfo item = new ItemInfo();

    @Before
    public void setUp() throws Exception {
        // VIP state is static and may be left on by an earlier test class.
        AppDataManager.getInstance().setVip(false);
        // FileProvider caches its roots statically; drop those of an earlier test's data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The rewarded helper keeps the activity of its first caller; start each test afresh.
        Field helper = RewardedHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // A 16 by 16 red bitmap saved as PNG gives the record a real image file to share.
        File png = new File(context.getFilesDir(), "finished.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Record record = new Record();
        record.setUuid("abc123");
        // The record for abc123 has a total count of 1 and points at the PNG, so the picture has
        // its image on disk.
        record.setProgress(new ArrayList<>(Collections.singletonList(7)));
        record.setTotalCount(1);
        record.setImgPath(png.getAbsolutePath());
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
        item.Uuid = "abc123";
        item.Art_type = "twin";
        item.Art_cover_preview_l = "cover.png";
        item.Art_complete_preview_l = "done.png";
    }

    /**
     * starred sets the star_tag extra, and the continue test shows it decides whether leaving
     * grants stars.
     */
    private ShareActivity start(boolean starred) {
        Intent intent = new Intent(context, ShareActivity.class).putExtra("data", item).putExtra("star_tag", starred);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void moreSharesImageThroughFileProvider() {
        ShareActivity activity = start(false);
        activity.findViewById(R.id.more).performClick();

        // The click starts a chooser, and the real send intent is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The content scheme and the package's fileprovider authority show the image is shared
        // through FileProvider, not as a file path.
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
    }

    @Test
    public void facebookShareGivesStarsOnlyOnce() {
        // Installing this package in the shadow package manager makes that share target appear to
        // be installed.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(context.getPackageManager()).installPackage(facebook);
        ShareActivity activity = start(false);
        int stars = StarCounter.getTotalStars(context);

        // The stars are counted after both clicks, so the second click must add nothing beyond the
        // first's 3.
        activity.findViewById(R.id.facebook).performClick();
        activity.findViewById(R.id.facebook).performClick();

        assertEquals(stars + 3, StarCounter.getTotalStars(context));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent is addressed to the installed package.
        assertEquals("com.facebook.katana", send.getPackage());
    }

    @Test
    public void starredContinueGivesTwoStarsAndCloses() {
        ShareActivity activity = start(true);
        // The baseline is taken after start, so the +2 comes only from the continue click.
        int stars = StarCounter.getTotalStars(context);

        activity.findViewById(R.id.back).performClick();

        assertEquals(stars + 2, StarCounter.getTotalStars(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineClosesWithNetworkMessage() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and the screen then finishes as
        // soon as it starts, showing the check-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShareActivity activity = start(false);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.CheckNetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardedAdRemovesWatermark() {
        ShareActivity activity = start(false);
        // Advances the clock four seconds so delayed work has run before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View remove = activity.findViewById(R.id.remove_watermark);
        assertEquals(View.VISIBLE, remove.getVisibility());

        // After the click and one more second, the reward has hidden both the watermark and its
        // button.
        remove.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, activity.findViewById(R.id.watermark).getVisibility());
        assertEquals(View.GONE, remove.getVisibility());
    }
}
