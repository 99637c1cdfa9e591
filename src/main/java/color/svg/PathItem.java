/*
 * Represents one fillable region: its id, its Path and bounds parsed from the id. The constructor
 * transforms the given Path in place with the optional matrix and then derives x, y, width, height
 * and center. Equality compares ids ignoring case.
 */
package color.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

public class PathItem {
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final float centerX;
    private final float centerY;

    private final String id;
    private final Path path;

    private String label;
    private int order;

    private Matrix matrix;

    public PathItem(String id, Path path, Matrix matrix) {
        this.id = id;
        this.path = path;
        this.matrix = matrix;
        if (matrix != null) {
            path.transform(matrix);
        }
        if (TextUtils.isEmpty(id)) {
            x = 0.0f;
            y = 0.0f;
            width = 0.0f;
            height = 0.0f;
            centerX = 0.0f;
            centerY = 0.0f;
            return;
        }
        // id format: x_y_width_height
        String[] infos = id.split("_");
        // An id made of four underscore-separated numbers sets the bounds, so 10_20_30_40 gives
        // center (25, 40). Any other shape leaves every bound at 0.
        if (infos != null && infos.length == 4) {
            float startX = parseFloat(infos[0]);
            float startY = parseFloat(infos[1]);
            float width = parseFloat(infos[2]);
            float height = parseFloat(infos[3]);

            this.x = startX;
            this.y = startY;
            this.width = width;
            this.height = height;
            this.centerX = startX + width / 2.0f;
            this.centerY = startY + height / 2.0f;
        } else {
            this.x = 0.0f;
            this.y = 0.0f;
            this.width = 0.0f;
            this.height = 0.0f;
            this.centerX = 0.0f;
            this.centerY = 0.0f;
        }
    }

    /**
     * A part that is not a number logs the stack trace and counts as 0, so one bad part does not
     * stop the others from being read.
     */
    private float parseFloat(String f) {
        float result = 0.0f;
        try {
            result = Float.valueOf(f);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public String getLabel() {
        return label;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        // A null id on this item makes it equal to nothing, not even itself.
        if (o instanceof PathItem) {
            if (this.id != null) {
                return this.id.equalsIgnoreCase(((PathItem) o).getId());
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores the value plus one, so an order of 0 reads back as 1, the number ColorAdapter shows
     * on a circle.
     */
    public void setOrder(int order) {
        this.order = order + 1;
    }
}
