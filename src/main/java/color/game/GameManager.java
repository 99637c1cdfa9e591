/*
 * Answers whether a tap, in picture coordinates, hits a path item exactly or within a radius that
 * shrinks with zoom. Both tests first reject on the path's integer bounds and only then turn the
 * path into a Region. An item with a null path never hits.
 */
package color.game;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import color.svg.PathItem;
import color.svg.SvgPictureRenderer;

/**
 * Hit tests for the colouring taps, in picture coordinates.
 */
public class GameManager {

    /** True when (x, y) lies inside the item's path. */
    public static boolean containsPoint(PathItem item, int x, int y) {
        Rect clip = bounds(item);
        return clip != null && clip.contains(x, y) && toRegion(item, clip).contains(x, y);
    }

    /**
     * True when the item's path comes within a fingertip of (x, y): a fortieth of the picture
     * width at zoom 1 (51 units of 2048), shrinking as the user zooms in (scale is the zoom).
     */
    public static boolean isNearPoint(PathItem item, int x, int y, float scale) {
        Rect clip = bounds(item);
        if (clip == null) return false;
        // At zoom 2 with a width of 2048, 2048 / 40 / 2 = 25.6, which rounds up to 26.
        int r = (int) Math.ceil(SvgPictureRenderer.canvasWidth / 40f / scale);
        // This is the square of half-side r around the tap. Region.op returns true when the
        // intersection is not empty, so any overlap with the filled shape counts, not only the
        // centre point.
        Rect near = new Rect(x - r, y - r, x + r, y + r);
        // Regions are only built for paths whose bounds the point could reach.
        return Rect.intersects(near, clip) && new Region(near).op(toRegion(item, clip), Region.Op.INTERSECT);
    }

    /**
     * Left and top are floored and right and bottom are ceiled, so the integer rectangle never
     * cuts off an edge of the path. Returns null when the item has no path.
     */
    private static Rect bounds(PathItem item) {
        if (item.getPath() == null) return null;
        RectF bounds = new RectF();
        item.getPath().computeBounds(bounds, true);
        return new Rect((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
    }

    /**
     * Region.setPath needs a clip region. Clipping to the path's own bounds keeps the whole shape.
     */
    private static Region toRegion(PathItem item, Rect clip) {
        Region region = new Region();
        region.setPath(item.getPath(), new Region(clip));
        return region;
    }
}
