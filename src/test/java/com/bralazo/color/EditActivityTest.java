package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import app.util.ColorUtils;
import app.util.FileUtil;

/**
 * The older fill screen started by its intent: tapping a region of the selected colour fills it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    private static final int SEED = 500 * 2048 + 500;

    private ActivityController<EditActivity> controller;
    private PhotoView photoView;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(FileUtil.getColorPngDir(context));
        dir.mkdirs();
        // Line art over transparency (the screen lays it over the fills): two boxes, regions 1
        // (seed 500,500) and 2 (seed 1500,500).
        Bitmap cover = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.TRANSPARENT);
        Paint line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(6);
        new Canvas(cover).drawRect(400, 400, 600, 600, line);
        new Canvas(cover).drawRect(1400, 400, 1600, 600, line);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "edit01.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileWriter out = new FileWriter(new File(dir, "edit01.json"))) {
            out.write("{\"entities\":[{\"color\":{\"a\":255,\"r\":255,\"g\":0,\"b\":0},\"position\":\"1\",\"indexes\":[" + SEED
                    + "],\"sizes\":[180]},{\"color\":{\"a\":255,\"r\":0,\"g\":0,\"b\":255},\"position\":\"2\",\"indexes\":["
                    + (500 * 2048 + 1500) + "],\"sizes\":[180]}]}");
        }
        ItemInfo item = new ItemInfo();
        item.Uuid = "edit01";
        item.Art_cover_preview_l = "edit01.png";
        item.Art_complete_preview_l = "edit01.png";
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", item);
        controller = Robolectric.buildActivity(EditActivity.class,
                new Intent(context, EditActivity.class).putExtra("args", args)).setup();
        photoView = controller.get().findViewById(R.id.photoView);
    }

    private void tap(int imageX, int imageY) {
        RectF rect = photoView.getDisplayRect();
        float x = rect.left + rect.width() * imageX / 2048f;
        float y = rect.top + rect.height() * imageY / 2048f;
        long now = SystemClock.uptimeMillis();
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapFillsRegionOfSelectedColour() {
        tap(450, 450);

        Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        // Painted red (in the device's RGBA byte order; the host's BGRA reads it back swapped).
        int filled = shown.getPixel(450, 450);
        assertTrue(filled == Color.RED || filled == ColorUtils.swapRedBlue(Color.RED));
        assertEquals(Color.TRANSPARENT, shown.getPixel(1450, 450));
        controller.pause();
        assertTrue(GreenDaoManager.getInstance().getRecord("edit01").getProgress().contains(SEED));
    }

    @Test
    public void fillingEveryRegionOpensShare() throws Exception {
        tap(450, 450);
        RecyclerView palette = controller.get().findViewById(R.id.recycleView);
        palette.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(1450, 450);

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
    }
}
