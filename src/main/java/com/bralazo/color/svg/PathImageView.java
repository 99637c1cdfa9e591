/*
 * A zoomable PhotoView that paints extra layers around its own image, all under the current image
 * matrix. A background Picture or Bitmap goes beneath the image, and a recorded text picture plus
 * overlay drawables go above it. Ripple mode replaces that stack with the background alone. The
 * view also steers zoom: it can center on the first path whose id is missing from a list and zoom
 * to 12x, or go back to the full view. Both use the canvas size held statically by
 * SvgPictureRenderer. Below API 23 each constructor switches the view to a software layer.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

import color.svg.BaseDrawable;
import color.svg.PathItem;
import color.svg.SvgPictureRenderer;

import java.util.ArrayList;
import java.util.List;

public class PathImageView extends PhotoView {
    /**
     * Typed as Object because it may hold a Picture or a Bitmap; onDraw ignores any other type.
     */
    private Object bgPicture = null;
    /**
     * When true, onDraw paints only the background and skips the PhotoView image, the text and the
     * overlays.
     */
    boolean rippleMode = false;
    private Picture textPicture;
    /**
     * Drawn above the text picture in list order, and only while a text picture is set.
     */
    private ArrayList<BaseDrawable> pathOverlays = new ArrayList<>();

    public PathImageView(Context ctx) {
        super(ctx);
        applyLayerWorkaround();
    }

    public PathImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        applyLayerWorkaround();
    }

    public PathImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        applyLayerWorkaround();
    }

    /**
     * Called from every constructor. Below API 23 (M) the view switches to software rendering;
     * otherwise the default layer type stays.
     */
    private void applyLayerWorkaround() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            enableSoftwareLayer();
        }
    }

    /**
     * Any exception from setLayerType is logged and swallowed so construction continues;
     * invalidate then requests a redraw.
     */
    private void enableSoftwareLayer() {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("PathImageView", "Unexpected failure calling setLayerType", e);
        }
        invalidate();
    }

    /**
     * 遍历路径，找到未上色的路径并展示
     *
     * @param pathArray
     * @param colorPathIdList
     * @return true/false 找到/未找到
     */
    public boolean drawFirstUnfilled(List<PathItem> pathArray, ArrayList<String> colorPathIdList) {
        boolean res = false;
        // Scans in list order and stops at the first path whose id is absent from colorPathIdList,
        // so the earliest unfilled path wins. An empty path list, or one whose ids are all
        // present, leaves the view unchanged and returns false.
        for (int i = 0; i < pathArray.size(); i++) {
            PathItem pathItem = pathArray.get(i);
            if (!colorPathIdList.contains(pathItem.getId())) {
                // Center coordinates are truncated to int before centering, e.g. 103.8 becomes
                // 103.
                int centerX = (int) pathItem.getCenterX();
                int centerY = (int) pathItem.getCenterY();
                centerOn(centerX, centerY, SvgPictureRenderer.canvasWidth, SvgPictureRenderer.canvasHeight);
                // Animates to scale 12, pivoting on the view's midpoint.
                setScale(12, getWidth() * .5f
                        , getHeight() * .5f, true);
                res = true;
                break;

            }
        }
        return res;
    }

    public Object getBgPicture() {
        return bgPicture;
    }

    public boolean hasBgPicture() {
        return bgPicture != null;
    }

    // 展示全图
    public void showFullView() {
        // Centers on the middle of the renderer canvas, e.g. 1024,1024 for a 2048x2048 canvas,
        // then animates back to scale 1.
        centerOn(SvgPictureRenderer.canvasWidth / 2, SvgPictureRenderer.canvasHeight / 2, SvgPictureRenderer.canvasWidth, SvgPictureRenderer.canvasHeight);
        setScale(1, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ripple mode never calls super.onDraw, so the PhotoView drawable, text and overlays are
        // not painted.
        if (rippleMode) {
            // save/restore keeps the matrix concat from leaking into anything drawn later.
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
        } else {
            // The background goes first so the drawable painted by super.onDraw lands on top of
            // it.
            if (bgPicture != null) {
                // The concat is undone by restore, so super.onDraw applies its own matrix once
                // rather than twice.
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
            //绘制PhotoView图片
            super.onDraw(canvas);
            // Text and overlays share the image matrix, so they pan and zoom with the drawing. The
            // concat is left in place because nothing later in onDraw draws without it.
            if (getScale() > 0 && textPicture != null) {
                final Matrix imageMatrix = getImageMatrix();
                if (imageMatrix != null) {
                    canvas.concat(imageMatrix);
                }
                //绘制文字
                textPicture.draw(canvas);
                //绘制附加图形
                for (BaseDrawable baseDrawable : pathOverlays) {
                    baseDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Accepts a Picture or a Bitmap. It does not invalidate, so the change appears on the next
     * redraw.
     */
    public void setBgBitmap(Object object) {
        this.bgPicture = object;
    }

    /**
     * Unlike the other setters, this one invalidates at once so the mode switch is redrawn.
     */
    public void setRippleMode(boolean rippleMode) {
        this.rippleMode = rippleMode;
        invalidate();
    }

    /** The current pan of the zoom matrix, in view pixels. */
    public PointF getTranslate() {
        // Copies the attacher's supplementary matrix into a fresh Matrix and returns only its
        // translation entries, not its scale.
        Matrix matrix = new Matrix();
        getAttacher().getSuppMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * Not invalidated here; the picture appears on the next draw, and only while getScale() is
     * positive.
     */
    public void setTextPicture(Picture picture) {
        textPicture = picture;
    }

}
