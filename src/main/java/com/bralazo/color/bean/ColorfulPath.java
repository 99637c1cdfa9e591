/*
 * A fillable shape: an Android Path plus a bounding box decoded from its id, a fill color and a
 * pattern flag. The box and its centre are fixed at construction, and only the color and the flag
 * change afterwards.
 */
package com.bralazo.color.bean;

import android.graphics.Path;
import android.text.TextUtils;

public class ColorfulPath {
    private final Path path;
    private int fillColor;
    private final String id;
    private final float leftX;
    private final float leftY;
    private final float width;
    private final float height;
    private final float centerX;
    private final float centerY;
    private boolean pattern;

    public ColorfulPath(String id, Path path) {
        this.id = id;
        this.path = path;
        // A null or empty id gives a zero box and centre instead of being parsed.
        if (!TextUtils.isEmpty(id)) {
            // id has the form "leftX_leftY_width_height"
            String[] array = id.split("_");
            // Fewer than four parts throw ArrayIndexOutOfBoundsException, and a non-numeric part
            // throws NumberFormatException, so a malformed id fails construction.
            leftX = Float.valueOf(array[0]);
            leftY = Float.valueOf(array[1]);
            width = Float.valueOf(array[2]);
            height = Float.valueOf(array[3]);
            // For "10_20_30_40", the centre is (10 + 30/2, 20 + 40/2) = (25, 40).
            centerX = leftX + width / 2;
            centerY = leftY + height / 2;
        } else {
            leftX = 0;
            leftY = 0;
            width = 0;
            height = 0;
            centerX = 0;
            centerY = 0;
        }
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public float getLeftX() {
        return leftX;
    }

    public float getLeftY() {
        return leftY;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public boolean isPattern() {
        return pattern;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setPattern(boolean pattern) {
        this.pattern = pattern;
    }

    @Override
    public String toString() {
        // Lists only the path, the color and the pattern flag; the id and bounds are left out.
        return "ColorfulPath{" +
                "path=" + path +
                ", fillColor=" + fillColor +
                ", pattern=" + pattern +
                '}';
    }
}
