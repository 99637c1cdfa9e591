/*
 * Tests SvgActivity end to end against a local ContentServer that serves the pictures under
 * stubs/contentserver. setUp starts the server, points AppDataManager at it and fills one ItemInfo
 * for picture c0a001. It also reads that picture's SVG to learn each colour's rectangles, so tests
 * can tap regions by picture coordinates. Each test opens the screen with open() (queue the
 * download, then start) or with start() alone, and waits with waitUntil for the loading layer to
 * go away. It then checks progress, palette size, saved records, toasts and media inserts.
 * tearDown destroys every opened activity and stops the server, so no state crosses into the next
 * test.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.PathImageView;
import com.bralazo.color.svg.SVGImageView2;
import com.bralazo.color.view.NumberProgressBar;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import color.svg.EditCountManager;
import color.svg.SvgDownloadManager;
import contentserver.ContentServer;

/**
 * The colouring screen on a picture served by the content server stand-in: open, colour, hint and
 * bucket, progress, finish, save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {
    /**
     * Names the picture file under pictures/ and thumbs/, and is the key under which the download
     * and the saved Record are found.
     */
    private static final String UUID = "c0a001";
    private ContentServer server;
    private final ItemInfo item = new ItemInfo();
    /** The picture's regions by colour, in palette order: {x, y, w, h} each. */
    private final LinkedHashMap<String, List<int[]>> regions = new LinkedHashMap<>();
    /**
     * Every controller built in a test, so tearDown can end them; activities that already finished
     * and were destroyed are skipped there.
     */
    private final List<ActivityController<SvgActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a fresh process: the rewarded-ad helper binds the first activity that asks for it
        Field helper = ads.RewardedHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        server = new ContentServer(new File("src/main/catalog"), new File("stubs/contentserver"));
        server.start(0);
        AppDataManager.getInstance().setCurrentPicUuid(server.baseUrl() + "/");
        item.Uuid = UUID;
        item.Art_type = "svg";
        item.Art_data = "pictures/" + UUID + ".svg";
        item.Art_cover_preview_l = "thumbs/" + UUID + "_cover.png";
        item.Art_complete_preview_l = "thumbs/" + UUID + "_complete.png";
        String svg = new String(Files.readAllBytes(new File("stubs/contentserver/pictures/" + UUID + ".svg").toPath()),
                StandardCharsets.UTF_8);
        // Only the text before the group with id "others" is scanned, so paths inside that group
        // are not counted as palette regions. Groups 1 to 4 are x, y, w, h and group 5 is the
        // fill; an id of 0_110_120_10 gives {0, 110, 120, 10}.
        Matcher m = Pattern.compile("<path id=\"(\\d+)_(\\d+)_(\\d+)_(\\d+)\" fill=\"(#\\w+)\"")
                .matcher(svg.substring(0, svg.indexOf("<g id=\"others\">")));
        while (m.find()) {
            // computeIfAbsent on a LinkedHashMap keeps colours in the order first seen in the
            // file, which the tests use as palette order.
            regions.computeIfAbsent(m.group(5), k -> new ArrayList<>()).add(new int[]{
                    Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))});
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<SvgActivity> c : opened) {
            // Unfinished activities go through pause, stop and destroy, so their lifecycle work
            // runs while the server is still up.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        server.stop();
        // The VIP flag lives in the AppDataManager singleton; resetting it keeps one test's
        // setVip(true) out of the next test.
        AppDataManager.getInstance().setVip(false);
    }

    private ActivityController<SvgActivity> open() {
        // Queues the download before the activity exists. The two failing-download tests call
        // start() first and queue afterwards, so the failure reaches a screen that is already
        // waiting.
        SvgDownloadManager.getInstance().startTask(item);
        return start();
    }

    private ActivityController<SvgActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SvgActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", item);
        intent.putExtra("args", args);
        ActivityController<SvgActivity> controller = Robolectric.buildActivity(SvgActivity.class, intent).setup();
        opened.add(controller);
        SvgActivity activity = controller.get();
        // Waiting also ends when the activity is finishing, so tests of a failed download can use
        // the same helper.
        waitUntil(() -> activity.isFinishing() || activity.findViewById(R.id.load_layout).getVisibility() == View.GONE);
        return controller;
    }

    static void waitUntil(BooleanSupplier done) {
        // At most 150 rounds of 100 ms looper time plus 20 ms real sleep, about 15 s of looper
        // time. It returns quietly on timeout, so callers still assert the condition they waited
        // for.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static int paletteSize(SvgActivity activity) {
        RecyclerView palette = activity.findViewById(R.id.recycleView);
        // Counts the colours left in the palette; a finished colour is removed from the adapter.
        return palette.getAdapter().getItemCount();
    }

    /** Taps the centre of a region given in picture units (the viewBox is 120 x 120). */
    private static void tapRegion(SvgActivity activity, int[] r) {
        PathImageView view = activity.findViewById(R.id.logo);
        RectF shown = view.getDisplayRect();
        // Maps the region centre from the 120-unit viewBox to the displayed rectangle. Region {0,
        // 110, 120, 10} has centre (60, 115), giving x = left + width * 60/120 and y = top +
        // height * 115/120.
        float x = shown.left + shown.width() * (r[0] + r[2] / 2f) / 120f;
        float y = shown.top + shown.height() * (r[1] + r[3] / 2f) / 120f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Lets main-thread work queued by the tap run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps a region and waits until the tap task has answered. */
    private static void fill(SvgActivity activity, int[] r) {
        int before = progress(activity);
        tapRegion(activity, r);
        // Progress only rises once a tap filled something, so a tap that misses makes this wait
        // run to its limit.
        waitUntil(() -> progress(activity) > before);
    }

    private static int progress(SvgActivity activity) {
        return ((NumberProgressBar) activity.findViewById(R.id.number_progress)).getProgress();
    }

    @Test
    public void openPicture_downloadsDecryptsAndShowsPalette() {
        SvgActivity activity = open().get();

        assertTrue(SvgDownloadManager.getFile(UUID).exists());
        assertEquals(View.GONE, activity.findViewById(R.id.load_layout).getVisibility());
        // One palette entry is expected per distinct fill colour found before the others group.
        assertEquals(regions.size(), paletteSize(activity));
        assertNotNull(((PathImageView) activity.findViewById(R.id.logo)).getDrawable());
    }

    @Test
    public void colour_tapsFillRegionsAndAFinishedColourLeavesThePalette() {
        SvgActivity activity = open().get();
        List<List<int[]>> colours = new ArrayList<>(regions.values());

        for (int[] r : colours.get(0)) {
            fill(activity, r);
        }
        // Filling every region of the first colour removes it from the palette, leaving one fewer
        // entry.
        waitUntil(() -> paletteSize(activity) == colours.size() - 1);
        assertEquals(colours.size() - 1, paletteSize(activity));
        // the next colour is selected: its regions fill now
        int before = progress(activity);
        fill(activity, colours.get(1).get(0));
        assertTrue(progress(activity) > before);
    }

    @Test
    public void hintAndBucket_spendTheirCountsAndARewardedAdGivesMore() {
        SvgActivity activity = open().get();
        PathImageView view = activity.findViewById(R.id.logo);
        View zoomOut = activity.findViewById(R.id.zoom_in);

        activity.findViewById(R.id.tip_number_view).performClick();
        // The hint zooms the view to scale 12 and shows the zoom_in button.
        assertEquals(12f, view.getScale(), 0.01f);
        assertEquals(View.VISIBLE, zoomOut.getVisibility());
        // the hint zooms onto a region of the selected colour: it lies in the middle of the view
        RectF shown = view.getDisplayRect();
        // Reverses the tapRegion mapping: the view centre is turned back into picture units and
        // tested against the first colour's rectangles.
        float x = (view.getWidth() / 2f - shown.left) * 120f / shown.width();
        float y = (view.getHeight() / 2f - shown.top) * 120f / shown.height();
        boolean inRegion = false;
        for (int[] r : regions.values().iterator().next()) {
            inRegion |= x >= r[0] && x <= r[0] + r[2] && y >= r[1] && y <= r[1] + r[3];
        }
        assertTrue(inRegion);
        zoomOut.performClick();
        assertEquals(1f, view.getScale(), 0.01f);
        assertEquals(View.GONE, zoomOut.getVisibility());
        // After this one hint no tips are left, so video_tip is shown to earn another.
        assertEquals(0, new EditCountManager(activity).getTipCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_tip).getVisibility());

        int before = progress(activity);
        activity.findViewById(R.id.iv_bucket).performClick();
        // The bucket fills regions of the selected colour, so progress rises, and its counter then
        // reads 1.
        assertTrue(progress(activity) > before);
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_bucket)).getText().toString());

        // no tips left: the rewarded ad grants one
        activity.findViewById(R.id.video_tip).performClick();
        // Gives the reward callback 500 ms of looper time before the tip count is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, new EditCountManager(activity).getTipCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_number_view).getVisibility());
    }

    @Test
    public void progress_savedOnLeavingAndRestoredOnReopenWithoutNetwork() {
        ActivityController<SvgActivity> first = open();
        fill(first.get(), regions.values().iterator().next().get(0));
        int done = progress(first.get());
        first.pause();
        // The record appears only some time after pause; its game mode and progress show a partly
        // coloured picture.
        waitUntil(() -> GreenDaoManager.getInstance().getRecord(UUID) != null);
        Record record = GreenDaoManager.getInstance().getRecord(UUID);
        assertEquals("progress", record.getGameMode());
        // Exactly one region was filled, so the saved SVG progress holds one entry, and the
        // picture image was written to disk.
        assertEquals(1, record.getSvgProgress().size());
        assertTrue(new File(record.getImgPath()).exists());
        first.stop().destroy();

        // Points the base URL away from the running server, so the reopen can only come from the
        // downloaded file and the saved record.
        AppDataManager.getInstance().setCurrentPicUuid("http://127.0.0.1:9/");
        SvgActivity again = open().get();
        // The restored progress must equal what was shown before leaving.
        assertEquals(done, progress(again));
        // backing out keeps the picture as the last unfinished one, for the main screen to offer
        again.onBackPressed();
        // the exit offer (autofill by ad) is declined
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fl_cancle).performClick();
        waitUntil(again::isFinishing);
        assertEquals(UUID, AppDataManager.getInstance().getLastColorPic());
    }

    @Test
    public void finish_countsOpensShareWithTheFinishedSvgAndSavesIt() {
        // Adds one bucket use per colour; the loop below expects each bucket click to finish a
        // whole colour.
        EditCountManager.addBucketCount(regions.size());
        SvgActivity activity = open().get();
        int completed = AppDataManager.getInstance().getCompletePicCount();
        // Counts down from the number of colours, and each click waits until the palette has
        // shrunk below the count before it.
        for (int i = regions.size(); i > 0; i--) {
            int left = i;
            activity.findViewById(R.id.iv_bucket).performClick();
            waitUntil(() -> paletteSize(activity) < left);
        }
        // peek leaves the intent in place; getNextStartedActivity on the next line takes it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(completed + 1, AppDataManager.getInstance().getCompletePicCount());
        assertEquals("complete", GreenDaoManager.getInstance().getRecord(UUID).getGameMode());
        assertTrue(activity.isFinishing());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        SVGImageView2 svg = share.findViewById(R.id.svgView);
        waitUntil(() -> svg.getDrawable() != null);
        // Gives the share screen 4 s of looper time before its visibility and pixels are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, svg.getVisibility());
        // the picture fills the view: its bottom row (0,110 120x10) is light blue
        Bitmap shown = Bitmap.createBitmap(svg.getWidth(), svg.getHeight(), Bitmap.Config.ARGB_8888);
        svg.draw(new Canvas(shown));
        // Row 115 of 120 lies in the middle of the bottom band {0, 110, 120, 10}; scaling by the
        // view height checks that the picture fills the view.
        assertEquals(0xFFCDEBFF, shown.getPixel(svg.getWidth() / 2, svg.getHeight() * 115 / 120));
        assertEquals(View.VISIBLE, share.findViewById(R.id.rl_mark).getVisibility());

        share.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(share.getString(R.string.SavedMsg), ShadowToast.getTextOfLatestToast());
        // The save must insert into the external images table of MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(share.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void save_vipSavesThePictureToTheGallery() {
        AppDataManager.getInstance().setVip(true);
        SvgActivity activity = open().get();

        // For a VIP user auto_color saves at once, writes a PNG entry and finishes the screen.
        activity.findViewById(R.id.auto_color).performClick();
        waitUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.SavedMsg), ShadowToast.getTextOfLatestToast());
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void save_nonVipSavesAfterTheRewardedAd() {
        SvgActivity activity = open().get();

        activity.findViewById(R.id.auto_color).performClick();
        // Without VIP a popup is shown first; its watch button leads to the rewarded ad, and only
        // one insert follows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.watch).performClick();
        waitUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.SavedMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void openPicture_unreachableServerRetriesOnceThenLeaves() {
        AppDataManager.getInstance().setCurrentPicUuid("http://127.0.0.1:9/");
        // The item keeps its usual uuid, so afterwards no downloaded file may remain under c0a001.
        SvgActivity activity = start().get();
        SvgDownloadManager.getInstance().startTask(item);
        waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.NetworkErrorToast), ShadowToast.getTextOfLatestToast());
        assertTrue(!SvgDownloadManager.getFile(UUID).exists());
    }

    @Test
    public void openPicture_missingOnTheServerIsNotKeptAsThePicture() {
        // A path the server does not hold, while the uuid stays c0a001; a failed response must not
        // be saved as that picture.
        item.Art_data = "pictures/missing.svg";
        SvgActivity activity = start().get();
        SvgDownloadManager.getInstance().startTask(item);
        waitUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.NetworkErrorToast), ShadowToast.getTextOfLatestToast());
        assertTrue(!SvgDownloadManager.getFile(UUID).exists());
    }

    @Test
    public void openZipPicture_unzipsSvgAndBackgroundThenReopensFromDisk() {
        // A ZIP picture with Transparent set; after loading, the activity's coverBitmap must be
        // present.
        item.Uuid = "c0a007";
        item.Art_type = "zip";
        item.Art_data = "pictures/c0a007.zip";
        item.Transparent = true;
        ActivityController<SvgActivity> first = open();
        assertEquals(View.GONE, first.get().findViewById(R.id.load_layout).getVisibility());
        assertNotNull(first.get().coverBitmap);
        // Fills the top band {0, 0, 120, 40}, whose centre is (60, 20) in picture units.
        fill(first.get(), new int[]{0, 0, 120, 40});
        int done = progress(first.get());
        first.pause();
        waitUntil(() -> GreenDaoManager.getInstance().getRecord("c0a007") != null);
        first.stop().destroy();

        // Reopening with the base URL pointed away must still show the picture and the same
        // progress from disk.
        AppDataManager.getInstance().setCurrentPicUuid("http://127.0.0.1:9/");
        SvgActivity again = open().get();
        assertEquals(View.GONE, again.findViewById(R.id.load_layout).getVisibility());
        assertEquals(done, progress(again));
    }
}
