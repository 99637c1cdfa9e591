package color.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import color.game.GameManager;

/**
 * The rules the colouring taps and the palette rest on: hit-testing a region, and what the palette
 * selects when a colour is finished.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringRulesTest {

    private static PathItem rect(String id, int x, int y, int w, int h) {
        Path path = new Path();
        path.addRect(x, y, x + w, y + h, Path.Direction.CW);
        return new PathItem(id, path, null);
    }

    @Test
    public void hitTest_insideNearAndZoom() {
        SvgPictureRenderer.canvasWidth = 400;
        PathItem tall = rect("100_0_20_200", 100, 0, 20, 200);

        // the centre is the middle of the region's box, used to order candidates and to aim the hint
        assertEquals(110f, tall.getCenterX(), 0f);
        assertEquals(100f, tall.getCenterY(), 0f);
        assertTrue(GameManager.containsPoint(tall, 110, 150));
        assertFalse(GameManager.containsPoint(tall, 125, 150));
        // a tap 5 units beside the region reaches it at zoom 1 (radius 400/40 = 10), not at zoom 4 (radius 3)
        assertTrue(GameManager.isNearPoint(tall, 125, 150, 1f));
        assertFalse(GameManager.isNearPoint(tall, 125, 150, 4f));
    }

    @Test
    public void palette_finishedColourSelectsNextOrPrevious() {
        PathItem a = rect("0_0_10_10", 0, 0, 10, 10);
        PathItem b = rect("10_0_10_10", 10, 0, 10, 10);
        PathItem c = rect("20_0_10_10", 20, 0, 10, 10);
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

        assertFalse(adapter.isComplete(0));
        finished.add("10_0_10_10");
        assertTrue(adapter.isComplete(0));
        // a finished first colour leaves the list and the next one takes its place
        adapter.removeItem(0);
        assertEquals(Arrays.asList("0:-16711936"), selected);
        // a finished last colour selects the one before it
        adapter.removeItem(1);
        assertEquals(Arrays.asList("0:-16711936", "0:-16711936"), selected);
        assertEquals(1, adapter.getItemCount());
        // the only colour left finishing empties the palette and selects nothing
        adapter.removeItem(0);
        assertEquals(0, adapter.getItemCount());
        assertEquals(2, selected.size());
    }
}
