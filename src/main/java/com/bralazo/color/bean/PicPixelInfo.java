/*
 * Immutable record of one pixel: an index value and its x and y coordinates, all set once in the
 * constructor.
 */
package com.bralazo.color.bean;

public class PicPixelInfo {
    public final int pixelIndex;
    public final int x;
    public final int y;

    public PicPixelInfo(int pixelIndex, int x, int y) {
        this.pixelIndex = pixelIndex;
        this.x = x;
        this.y = y;
    }
}
