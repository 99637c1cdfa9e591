/*
 * Draws each palette entry's 1-based number onto the bitmap at every region not yet in
 * completedIndexes. Entries are taken in list order, so the first entry is labelled "1". Each
 * region index is split into a center point, and its size sets the text height. shouldDrawLabel
 * hides labels too small to read at the current zoom by drawing a blank instead.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.bean.FunColorsBean;

import java.util.List;

public class ColorNumberRenderer {

    public static void drawNumbers(Bitmap bitmap, float scale, Paint paint, @NonNull FunColorsBean colorsBean,
                                   @NonNull List<Integer> completedIndexes) {
        Canvas canvas = new Canvas(bitmap);
        List<FunColorBean> list = colorsBean.getEntities();
        for (int i = 0; i < list.size(); i++) {
            FunColorBean colorBean = list.get(i);
            int order = i + 1;
            String name = String.valueOf(order);
            List<Integer> indexes = colorBean.getIndexes();
            List<Integer> sizes = colorBean.getSizes();
            // Indexes and sizes are read as parallel lists, so an entry whose lengths differ is
            // skipped whole and none of its regions get a number.
            if (indexes.size() != sizes.size()) {
                continue;
            }
            for (int j = 0; j < indexes.size(); j++) {
                if (!completedIndexes.contains(indexes.get(j))) {
                    Integer index = indexes.get(j);
                    Integer size = sizes.get(j);
                    int[] xy = SizeSplitter.splitSize(index, 2048);
                    float side = size * 0.9f;
                    String label = name;
                    if (!shouldDrawLabel(scale, 10f, side)) {
                        label = " ";
                    }
                    // Text height is 90% of the region size, capped at 168: a size of 100 gives
                    // 90, while 200 gives 180, which is cut to 168.
                    paint.setTextSize(Math.min(side, 168f));
                    paint.setTextAlign(Paint.Align.CENTER);
                    int cX = xy[0];
                    int cY = xy[1];
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    // top is negative and bottom positive, so dY is the baseline offset to the
                    // glyphs' vertical middle. Subtracting it centers the text on cY. Example: top
                    // -40, bottom 10 gives dY -15, so the baseline sits at cY+15.
                    float dY = fm.top / 2f + fm.bottom / 2f;
                    canvas.drawText(label, cX, (int) (cY - dY), paint);
                }
            }

        }
    }

    /**
     * Above maxScale minus 1.5 a label is always shown, and below 1.5 it never is. In between,
     * side must exceed 25 - 5*scale, so at scale 3 a side of 9 is hidden and a side of 11 is
     * shown.
     */
    private static boolean shouldDrawLabel(float scale, float maxScale, float side) {
        if (scale > maxScale - 1.5f) {
            return true;
        }
        if (scale < 1.5f) {
            return false;
        }
        return side > 25f - scale * 5f;
    }

}
