/*
 * Checks two palette rules without opening a screen. The first is how ColorAdapter picks the next
 * colour when a finished one is removed. The first test builds a palette from an ordered map of
 * colour keys to region lists and records every onItemClicked callback as "position:key". The
 * second is that ColorNumberRenderer still labels a large region when a smaller region of the same
 * colour is too small at the given scale. That test draws onto an empty 2048 x 2048 bitmap and
 * counts inked pixels around the large region.
 */
package color.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.bralazo.color.bean.FunColorsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.ColorNumberRenderer;
import app.util.GsonProvider;

/**
 * The rules the palettes rest on: what it selects when a colour is finished, and which region
 * numbers the older fill screen shows at a zoom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringRulesTest {

    /**
     * Builds a rectangle whose id repeats its x_y_w_h geometry, the same form the picture files
     * use for region ids; the third PathItem argument is left null.
     */
    private static PathItem rect(String id, int x, int y, int w, int h) {
        Path path = new Path();
        path.addRect(x, y, x + w, y + h, Path.Direction.CW);
        return new PathItem(id, path, null);
    }

    @Test
    public void palette_finishedColourSelectsNextOrPrevious() {
        PathItem a = rect("0_0_10_10", 0, 0, 10, 10);
        PathItem b = rect("10_0_10_10", 10, 0, 10, 10);
        PathItem c = rect("20_0_10_10", 20, 0, 10, 10);
        // LinkedHashMap keeps insertion order, so the three colour keys take palette positions 0,
        // 1 and 2 in the order of the puts below.
        LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> groups = new LinkedHashMap<>();
        groups.put("-65536", new CopyOnWriteArrayList<>(Arrays.asList(a, b)));
        groups.put("-16711936", new CopyOnWriteArrayList<>(Arrays.asList(c)));
        groups.put("-16776961", new CopyOnWriteArrayList<>(Arrays.asList(rect("30_0_10_10", 30, 0, 10, 10))));
        ColorAdapter adapter = new ColorAdapter();
        adapter.setData(new ArrayList<>(groups.keySet()), groups);
        ArrayList<String> finished = new ArrayList<>(Arrays.asList("0_0_10_10"));
        adapter.setFinishedNames(finished);
        ArrayList<String> selected = new ArrayList<>();
        adapter.setPositionChangedListener(new ColorAdapter.PositionChangedListener() {
            @Override
            public void onItemClicked(int position, String color) {
                selected.add(position + ":" + color);
            }

            @Override
            public void onPositionSelected(int position) {
            }
        });

        // Colour 0 owns regions a and b, so with only a finished it is not complete; adding b
        // completes it.
        assertFalse(adapter.isComplete(0));
        finished.add("10_0_10_10");
        assertTrue(adapter.isComplete(0));
        // a finished first colour leaves the list and the next one takes its place
        adapter.removeItem(0);
        // Removing position 0 moves the second colour to position 0, and the adapter reports that
        // move as a click on "0:" plus that colour's key.
        assertEquals(Arrays.asList("0:-16711936"), selected);
        // a finished last colour selects the one before it
        adapter.removeItem(1);
        // After the first removal two colours remain, at 0 and 1; removing position 1 reports
        // position 0, the colour before it.
        assertEquals(Arrays.asList("0:-16711936", "0:-16711936"), selected);
        assertEquals(1, adapter.getItemCount());
        // the only colour left finishing empties the palette and selects nothing
        adapter.removeItem(0);
        assertEquals(0, adapter.getItemCount());
        // Emptying the palette adds no callback, so the list still holds only the two earlier
        // entries.
        assertEquals(2, selected.size());
    }

    @Test
    public void numbers_aRegionTooSmallToLabelLeavesTheLargerOnesLabelled() {
        // one colour: a 5 px region, then a 100 px one centred at (1000, 1000)
        FunColorsBean colours = GsonProvider.getGson().fromJson("{\"entities\":[{\"indexes\":["
                + (100 * 2048 + 100) + "," + (1000 * 2048 + 1000) + "],\"sizes\":[5,100]}]}", FunColorsBean.class);
        Bitmap bitmap = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
        ColorNumberRenderer.drawNumbers(bitmap, 3f, new Paint(), colours, new ArrayList<>());
        int inked = 0;
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel with non-zero alpha in
        // this 100 x 100 window around (1000, 1000) was drawn by the renderer.
        for (int y = 950; y < 1050; y++) {
            for (int x = 950; x < 1050; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) inked++;
            }
        }
        assertTrue(inked > 0);
    }
}
