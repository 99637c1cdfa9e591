/*
 * Tests EditActivity, the bitmap fill screen, against the server that SplashActivityTest starts
 * once for the class. Before each test, AsyncTasks are set to run at once on the calling thread
 * and a splash is run first. open() starts the screen with a catalog item, waits for loading to
 * end and reads back the palette JSON the screen saved. tap() turns a pixel index into a touch on
 * the PhotoView. The tests check fills, saved progress, the share screen after the last region and
 * the network error path.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.bean.FunColorsBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.FileUtil;
import app.util.GsonProvider;

/**
 * The older fill screen started by its intent with a catalog picture: it downloads the cover and
 * palette from the content server stand-in, and tapping a region of the selected colour fills it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    private ActivityController<EditActivity> controller;
    private PhotoView photoView;

    @BeforeClass
    public static void startServer() throws Exception {
        SplashActivityTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        SplashActivityTest.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Runnable::run executes every AsyncTask right when it is submitted, so a tap's fill is
        // done by the time tap() has idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashActivityTest.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Starts the screen on the catalog's picture, waits for its download; the palette it saved. */
    private FunColorsBean open(String uuid) {
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", AppDataManager.getInstance().findItemByUuid(uuid));
        controller = Robolectric.buildActivity(EditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("args", args)).setup();
        EditActivity activity = controller.get();
        ColoringTest.waitUntil(() -> activity.isFinishing() || activity.findViewById(R.id.load_layout).getVisibility() == View.GONE);
        photoView = activity.findViewById(R.id.photoView);
        // The palette file is named after the uuid in the colour PNG directory; open returns null
        // when it was never written, as after a failed download.
        File colors = new File(FileUtil.getColorPngDir(activity), uuid + ".json");
        return colors.exists() ? GsonProvider.getGson().fromJson(new String(AppUtils.readFileBytes(colors)), FunColorsBean.class) : null;
    }

    private void tap(int index) {
        RectF rect = photoView.getDisplayRect();
        // An index encodes y * 2048 + x on a 2048-pixel grid: 2049000 gives x = 1000 and y = 1000,
        // then scales into the displayed rectangle.
        float x = rect.left + rect.width() * (index % 2048) / 2048f;
        float y = rect.top + rect.height() * (index / 2048) / 2048f;
        long now = SystemClock.uptimeMillis();
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsPictureAndPaletteAndTapFillsRegionOfSelectedColour() {
        String[] uuids = {"c0a001", "c0a006"};
        // Expected palette sizes for the two pictures, in the same order as uuids.
        int[] colours = {5, 6};
        for (int i = 0; i < uuids.length; i++) {
            FunColorsBean palette = open(uuids[i]);
            assertEquals(colours[i], ((RecyclerView) controller.get().findViewById(R.id.recycleView)).getAdapter().getItemCount());
            FunColorBean first = palette.getEntities().get(0);
            // The first index of the first colour lies inside one of its regions; position 0 is
            // the selected colour at start.
            int seed = first.getIndexes().get(0);
            tap(seed);

            Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
            int colour = Color.rgb(first.getColor().getR(), first.getColor().getG(), first.getColor().getB());
            // Painted in the device's RGBA byte order; the host's BGRA reads it back swapped.
            int filled = shown.getPixel(seed % 2048, seed / 2048);
            assertTrue(filled == colour || filled == ColorUtils.swapRedBlue(colour));
            // with the next colour chosen the fill keeps its own colour
            ((RecyclerView) controller.get().findViewById(R.id.recycleView)).findViewHolderForAdapterPosition(1).itemView.performClick();
            filled = ((BitmapDrawable) photoView.getDrawable()).getBitmap().getPixel(seed % 2048, seed / 2048);
            assertTrue(filled == colour || filled == ColorUtils.swapRedBlue(colour));
            controller.pause();
            // Pausing saves the record, whose progress then holds the tapped index.
            assertTrue(GreenDaoManager.getInstance().getRecord(uuids[i]).getProgress().contains(seed));
        }
    }

    @Test
    public void fillingEveryRegionOpensShare() throws Exception {
        FunColorsBean palette = open("c0a006");
        RecyclerView colours = controller.get().findViewById(R.id.recycleView);
        for (int i = 0; i < palette.getEntities().size(); i++) {
            colours.findViewHolderForAdapterPosition(i).itemView.performClick();
            for (int index : palette.getEntities().get(i).getIndexes()) {
                tap(index);
            }
        }

        Intent next = null;
        // Up to 50 rounds of 100 ms real sleep plus 1 s of looper time for the share screen to be
        // started.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void regionTappedWhileTheBucketRunsCountsOnce() {
        FunColorsBean palette = open("c0a006");
        List<Runnable> bucket = new ArrayList<>();
        // Collects submitted tasks instead of running them, so the bucket's task waits while the
        // same region is tapped by hand.
        ShadowPausedAsyncTask.overrideExecutor(bucket::add);
        controller.get().findViewById(R.id.iv_bucket).performClick();
        tap(palette.getEntities().get(0).getIndexes().get(0));
        // Runs the held bucket task after the tap, then idles so the result it posts is applied.
        bucket.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        // The region filled both by the tap and by the bucket must be stored once, so progress
        // equals the first colour's index count.
        assertEquals(palette.getEntities().get(0).getIndexes().size(),
                GreenDaoManager.getInstance().getRecord("c0a006").getProgress().size());
    }

    @Test
    public void failedDownloadClosesWithNetworkToast() {
        // With the base URL pointed away the download fails; open then returns null, as no palette
        // was saved.
        AppDataManager.getInstance().setCurrentPicUuid("http://127.0.0.1:9/");
        open("c0a001");
        assertTrue(controller.get().isFinishing());
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
    }
}
