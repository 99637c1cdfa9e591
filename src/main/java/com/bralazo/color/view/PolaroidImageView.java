/*
 * A plain View that keeps a Bitmap reference given through setImageBitmap and draws through the
 * base View onDraw.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PolaroidImageView extends View {

    private Bitmap image;

    public PolaroidImageView(Context context) {
        super(context);
    }

    public PolaroidImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PolaroidImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setImageBitmap(Bitmap image){
        // Stores the reference only; it requests no layout and no redraw.
        this.image = image;
    }
}
