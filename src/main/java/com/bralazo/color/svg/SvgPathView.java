/*
 * A zoomable PhotoView that draws its own image and then overlays one Picture chosen by zoom
 * level. The Picture comes from a map keyed by whole-number scale and is drawn under the image
 * matrix.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.HashMap;

public class SvgPathView extends PhotoView {
    private Paint paint;
    private HashMap<Float, Picture> pictureMap;
    private Picture textPicture;
    private SparseArray<Picture> sparsePictures = new SparseArray<>();

    public SvgPathView(Context context) {
        super(context);
        initPaint();
    }

    public SvgPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SvgPathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a map only the base image is drawn.
        if (pictureMap == null) {
            return;
        }
        //根据当前缩放比例获取相应位图
        int floor = (int) Math.floor(getScale());
        Picture picture = pictureMap.get((float) floor);
        if (picture != null) {
            Matrix imageMatrix = getImageMatrix();
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }
            //根据当前变换矩阵进行画布绘制
            picture.draw(canvas);
        }

    }

    /**
     * Stores the caller's map without invalidating. Keys must be whole-number floats to match the
     * lookup in onDraw.
     */
    public void setPictureMap(HashMap<Float, Picture> pictureMap) {
        this.pictureMap = pictureMap;
    }

    public void setTextPicture(Picture picture) {
        this.textPicture = picture;
    }

}
