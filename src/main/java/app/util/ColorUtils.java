/*
 * Pixel color helpers for byte-order swapping and brightness tests.
 */
package app.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Exchanges the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes
     * 0xFF332211.
     */
    public static int swapRedBlue(int argb) {
        int rgba = argb & 0xff000000;
        rgba |= (argb & 0x000000ff) << 16;
        rgba |= (argb & 0x0000ff00);
        rgba |= (argb & 0x00ff0000) >> 16;
        return  rgba;
    }


    /**
     * A weighted luma under 192 counts as dark, so mid gray 128 is dark.
     */
    public static boolean isDarkColor(int c) {
        return ((Color.red(c) * 0.299) + (Color.green(c) * 0.587) + (Color.blue(c) * 0.114)) < 192;
    }
}
