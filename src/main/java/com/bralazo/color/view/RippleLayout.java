/*
 * A FrameLayout that can draw a bitmap distorted by a 100 by 100 mesh in place of its children.
 * dispatchDraw decides the case: when rippleEnabled is set and rippleBitmap is not null, only the
 * mesh bitmap is drawn; otherwise the children draw as usual. Each constructor sets a ripple
 * radius of 50 and an amplitude of 10.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RippleLayout extends FrameLayout {

    private float rippleRadius;
    private float rippleAmplitude;
    private boolean rippleEnabled;  // 是否启用水波效果
    private Bitmap rippleBitmap;

    // 定义网格大小
    private final int gridWidth = 100;
    private final int gridHeight = 100;
    /**
     * A grid of 100 by 100 cells has 101 vertices per side, so there are 10201 vertices in all.
     * Each vertex is an x,y pair, so the arrays below hold 20402 floats.
     */
    private final int vertexCount = (gridWidth + 1) * (gridHeight + 1);

    // 网格顶点坐标数组
    private final float[] originalVerts = new float[vertexCount * 2];
    private final float[] meshVerts = new float[vertexCount * 2];

    public RippleLayout(Context context) {
        super(context);
        rippleRadius = 50f;
        rippleAmplitude = 10f;
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rippleRadius = 50f;
        rippleAmplitude = 10f;
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rippleRadius = 50f;
        rippleAmplitude = 10f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rippleEnabled && rippleBitmap != null) {
            // 使用Canvas的drawBitmapMesh方法绘制变形后的网格
            canvas.drawBitmapMesh(rippleBitmap, gridWidth, gridHeight, meshVerts, 0, null, 0, null);
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
