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
        Region region = toRegion(item);
        return region != null && region.contains(x, y);
    }

    /**
     * True when the item's path comes within a fingertip of (x, y): a fortieth of the picture
     * width at zoom 1 (51 units of 2048), shrinking as the user zooms in (scale is the zoom).
     */
    public static boolean isNearPoint(PathItem item, int x, int y, float scale) {
        Region region = toRegion(item);
        if (region == null) return false;
        int r = (int) Math.ceil(SvgPictureRenderer.canvasWidth / 40f / scale);
        Region near = new Region(x - r, y - r, x + r, y + r);
        return near.op(region, Region.Op.INTERSECT);
    }

    private static Region toRegion(PathItem item) {
        if (item.getPath() == null) return null;
        RectF bounds = new RectF();
        item.getPath().computeBounds(bounds, true);
        Rect clip = new Rect((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        Region region = new Region();
        region.setPath(item.getPath(), new Region(clip));
        return region;
    }
}
