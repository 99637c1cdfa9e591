/*
 * A non-zooming image view that paints a background Picture or Bitmap beneath its normal image,
 * using the view's image matrix so the two line up. Below API 23 it switches itself to a software
 * layer at construction. If that call throws, the error is logged rather than failing.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import color.svg.BaseDrawable;

import java.util.ArrayList;

public class PathShareImageView extends AppCompatImageView {
    private Object bgPicture = null;
    private ArrayList<BaseDrawable> pathOverlays = new ArrayList<>();

    public PathShareImageView(Context ctx) {
        super(ctx);
        applyLayerWorkaround();
    }

    public PathShareImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        applyLayerWorkaround();
    }

    public PathShareImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        applyLayerWorkaround();
    }

    /**
     * Exceptions from setLayerType are logged and swallowed; invalidate then requests a redraw.
     */
    private void enableSoftwareLayer() {
        try {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("PathShareImageView", "Unexpected failure calling setLayerType", e);
        }
        invalidate();
    }

    private void applyLayerWorkaround() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            enableSoftwareLayer();
        }
    }

    public Object getBgPicture() {
        return bgPicture;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The concat sits inside save/restore, so it does not also apply to the image that
        // super.onDraw draws with its own matrix.
        if (bgPicture != null) {
            canvas.save();
            final Matrix imageMatrix = getImageMatrix();
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }
            if (bgPicture instanceof Picture) {
                ((Picture) bgPicture).draw(canvas);
            } else if (bgPicture instanceof Bitmap) {
                canvas.drawBitmap(((Bitmap) bgPicture), 0, 0, null);
            }
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /**
     * Takes a Picture or a Bitmap; any other type is stored but never drawn. No invalidate is
     * issued.
     */
    public void setBgBitmap(Object object) {
        this.bgPicture = object;
    }
}
