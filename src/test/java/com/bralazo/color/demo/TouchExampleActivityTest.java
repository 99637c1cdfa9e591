/*
 * Builds the touch demo, drags one finger across its content view, then draws the view into a
 * bitmap to check the icon moved by the drag and left its start corner.
 */
package com.bralazo.color.demo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

/**
 * The touch demo started by its intent: a one-finger drag moves the drawn icon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchExampleActivityTest {

    @Test
    public void dragMovesIcon() {
        TouchExampleActivity activity = Robolectric.buildActivity(TouchExampleActivity.class).setup().get();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down at (10, 10), moves to (40, 30) and (70, 90), up at (70, 90): the total drag is (60,
        // 80).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 70, 90, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 70, 90, 0));

        // Pixels are only real under the native graphics mode the class sets; drawing into an
        // ARGB_8888 bitmap lets the test sample colors.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The reference is the icon's own pixel at (24, 24), its centre for 48 px; shifted by (60,
        // 80) that centre lands at (84, 104).
        int icon = ((BitmapDrawable) activity.getDrawable(R.mipmap.icon)).getBitmap().getPixel(24, 24);
        // Dragged by (60, 80): the 48 px icon now covers 60..108 x 80..128 and has left the corner.
        assertEquals(icon, drawn.getPixel(84, 104));
        // 0 is a fully transparent pixel, so nothing is drawn where the icon began.
        assertEquals(0, drawn.getPixel(10, 10));
    }
}
