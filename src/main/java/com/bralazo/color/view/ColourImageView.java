/*
 * ImageView that records its latest size. On setNewColor it stores the colour and captures a
 * bitmap of its current appearance through AppUtils.createViewBitmap. onDraw only delegates to
 * ImageView.
 */
package com.bralazo.color.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util.AppUtils;

import java.util.Stack;

@SuppressLint("AppCompatCustomView")
public class ColourImageView extends ImageView {
    private Context context;
    private String logTag = "ColourImageView";
    private int defaultColor = -1;
    private boolean enabled = true;
    private int newColor = -1;
    private Bitmap bitmap;
    private Stack<Point> pointStack = new Stack<>();
    int width;
    int height;

    public ColourImageView(Context context) {
        super(context);
        setContext(context);
    }

    public ColourImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept in step with the view's latest measured size on every size change.
        width = w;
        height = h;
    }

    public void setNewColor(int newColor) {
        this.newColor = newColor;
        // The snapshot is taken on each call and replaces the previous bitmap, so later drawing is
        // not included in it.
        bitmap = AppUtils.createViewBitmap(this);
    }

}
