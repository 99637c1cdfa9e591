/*
 * Converts dp and sp to pixels and derives screen and picture-grid sizes from the display metrics.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * Unit conversions and screen sizes.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.625 is
        // 26.25 and gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Uses the scaled density, so the result follows the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Screen width and height in pixels. */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).first;
    }

    /** Width and height of a cell in a two-column picture grid with 16dp gaps: square cells. */
    public static Pair<Integer, Integer> getGridSizes(Context context) {
        // Three gaps fit a two-column row: left, middle and right. For example, a screen 1080 px
        // wide with 16 dp at 42 px gives (1080 − 126) / 2 = 477.
        int cell = (getScreenWidth(context) - 3 * dp2px(context, 16)) / 2;
        return new Pair<>(cell, cell);
    }
}
