/*
 * Declares a draw hook that receives a non-null Canvas.
 */
package color.svg;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

public class BaseDrawable {
    public void draw(@NonNull Canvas canvas) {
        throw null;
    }
}
