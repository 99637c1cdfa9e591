/*
 * Flood-fills regions of a copied picture and paints or searches them. Regions are found on first
 * use from the copy kept by setSource and cached by the index they were asked for. Painting,
 * highlighting and nearest-region search all read that cache. setSource must therefore be called
 * before any region is requested, and it clears regions left from an earlier picture.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

/**
 * Finds and paints the regions of a line-art picture. A region is named by the pixel index
 * (y * width + x) of a point inside it: the 4-connected pixels of that point's colour in the
 * source picture, kept as row spans {startX, y, endX}.
 */
public class RegionPainter {

    /**
     * Regions of the selected colour that are still to be painted show in this grey.
     */
    private static final int HIGHLIGHT_COLOR = 0xFFC8C8C8;

    /**
     * Row length for every index calculation, so pixel arrays must be laid out in rows of this
     * width.
     */
    private final int width;
    private final int height;
    /**
     * The colours used to decide region membership; painting never changes them.
     */
    private int[] source;
    /**
     * Keyed by the index asked for, so two points in one region are scanned and cached separately.
     */
    private final HashMap<Integer, ArrayList<int[]>> regions = new HashMap<>();

    public RegionPainter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Keeps a copy of the picture, so painting the caller's arrays later leaves the regions as
     * they were.
     */
    public void setSource(int[] pixels) {
        // Clearing is needed because regions cached for the previous picture would no longer match
        // the new one.
        source = pixels.clone();
        regions.clear();
    }

    public static void logMemoryInfo(String tag, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Shifting right by 20 turns bytes into MB, e.g. 3221225472 >> 20 = 3072.
        LogUtil.info(tag, "avail: " + (info.availMem >> 20) + " MB, heap max: "
                + (Runtime.getRuntime().maxMemory() >> 20) + " MB, low: " + info.lowMemory);
    }

    /**
     * Row spans of the region; the list is a copy the caller may reorder.
     */
    public ArrayList<int[]> getRegion(int index) {
        // The list is new, but the span arrays are shared with the cache, so callers must not
        // change the arrays.
        return new ArrayList<>(spans(index));
    }

    private ArrayList<int[]> spans(int index) {
        ArrayList<int[]> spans = regions.get(index);
        if (spans == null) {
            // Scanned once per index and then reused for every later paint and search.
            spans = scanRegion(index);
            regions.put(index, spans);
        }
        return spans;
    }

    private ArrayList<int[]> scanRegion(int index) {
        ArrayList<int[]> spans = new ArrayList<>();
        // The region's colour is the colour at the seed pixel, so index must be inside the
        // picture.
        int color = source[index];
        // Grows only as far as the region reaches, not to the whole picture.
        BitSet seen = new BitSet();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(index);
        while (!queue.isEmpty()) {
            int p = queue.poll();
            // A pixel can be queued from several spans before it is handled, so repeats are
            // skipped here.
            if (seen.get(p)) {
                continue;
            }
            int y = p / width;
            int s = p % width;
            int e = s;
            // Extends left, then right, over unseen pixels of the same colour to make one span on
            // this row.
            while (s > 0 && !seen.get(y * width + s - 1) && source[y * width + s - 1] == color) {
                s--;
            }
            while (e < width - 1 && !seen.get(y * width + e + 1) && source[y * width + e + 1] == color) {
                e++;
            }
            // Marks the span as seen and queues each matching, unseen pixel directly above and
            // below it. p is reused to hold those neighbour indexes.
            for (int x = s; x <= e; x++) {
                seen.set(y * width + x);
                if (y > 0 && !seen.get(p = (y - 1) * width + x) && source[p] == color) {
                    queue.add(p);
                }
                if (y < height - 1 && !seen.get(p = (y + 1) * width + x) && source[p] == color) {
                    queue.add(p);
                }
            }
            // For example, with width 4, row 0 coloured A A B A and a seed at 0, the span is {0,
            // 0, 1}.
            spans.add(new int[]{s, y, e});
        }
        return spans;
    }

    /**
     * Paints the region in the buffer's byte order (red and blue swapped), as FillAnimator does.
     */
    public void fillRegionWithColor(int[] pixels, int color, int index) {
        // Swapped once, so the colour written matches the buffer's byte order.
        int c = ColorUtils.swapRedBlue(color);
        for (int[] span : spans(index)) {
            for (int x = span[0]; x <= span[2]; x++) {
                // Overwrites the pixels with no blending.
                pixels[span[1] * width + x] = c;
            }
        }
    }

    /**
     * Highlights every region of regionIndexes that is not in excluded (the ones already filled).
     */
    public void fillExcludingRegions(int[] pixels, List<Integer> excluded, List<Integer> regionIndexes) {
        for (Integer index : regionIndexes) {
            // An index counts as excluded by equality, so only an exact match in excluded skips
            // the highlight.
            if (!excluded.contains(index)) {
                fillRegionWithColor(pixels, HIGHLIGHT_COLOR, index);
            }
        }
    }

    /**
     * The candidate region holding the point, else the one nearest to it within radius pixels;
     * 0 when none is that close.
     */
    public Integer findNearestRegion(int x, int y, int radius, List<Integer> candidates) {
        int best = 0;
        // Compares squared distances, which avoids a square root; a point exactly radius away
        // still qualifies.
        long bestDist = (long) radius * radius;
        for (Integer index : candidates) {
            for (int[] span : spans(index)) {
                // Horizontal gap to the span is 0 when x lies inside it, e.g. x = 10 and span 3 to
                // 7 give dx = 3, and dy is the row difference.
                long dx = Math.max(0, Math.max(span[0] - x, x - span[2]));
                long dy = span[1] - y;
                long dist = dx * dx + dy * dy;
                // Uses <=, so among equally close regions the last one checked wins.
                if (dist <= bestDist) {
                    // Distance 0 means the point lies inside this candidate, which ends the search
                    // at once.
                    if (dist == 0) {
                        return index;
                    }
                    bestDist = dist;
                    best = index;
                }
            }
        }
        return best;
    }

    public void release() {
        regions.clear();
        // After release, setSource must be called again before any region is requested.
        source = null;
    }
}
