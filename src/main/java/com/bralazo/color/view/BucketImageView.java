/*
 * Image view for a paint bucket. setFilled swaps the image between full and empty bucket
 * resources. While filled, onDraw also paints a translucent white oval ripple and a half-size
 * bucket icon over the image. The ripple size is a fraction of the view size, set from outside
 * through setRippleRadius, for example by an animator.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

public class BucketImageView extends AppCompatImageView {
    private Paint ripplePaint;
    /**
     * A fraction of the view size, not pixels; values outside 0 to 1 hide the ripple.
     */
    private float rippleRadius = 0f; // 波纹的半径
    private Drawable bucketDrawable; // 水桶图片
    private boolean filled = false; // 是否填充颜色

    public BucketImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public BucketImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BucketImageView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setColor(Color.parseColor("#1FFFFFFF")); // 设置波纹颜色为半透明白色
        ripplePaint.setStyle(Paint.Style.FILL);
        // 加载水桶图片
        bucketDrawable = getResources().getDrawable(R.drawable.ic_bucket, null);
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
        if (filled) {
            setImageResource(R.drawable.bucket_has);
        } else {
            setImageResource(R.drawable.bucket_empty);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view's own image is drawn first, so the ripple and the bucket icon overlay it.
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // 绘制波纹，波纹大小根据rippleRadius调整
        if (filled && rippleRadius >= 0 && rippleRadius <= 1) {
            // Oval scaled by the fraction and centred. For example, a 100x80 view at 0.5 gives a
            // 50x40 oval spanning (25, 20) to (75, 60).
            float rippleWidth = width * rippleRadius;
            float rippleHeight = height * rippleRadius;
            float left = (width - rippleWidth) / 2;
            float top = (height - rippleHeight) / 2;
            float right = left + rippleWidth;
            float bottom = top + rippleHeight;
            canvas.drawOval(left, top, right, bottom, ripplePaint);
        }

        // 绘制水桶图片
        if (filled) {
            // The icon is drawn after the ripple so it stays on top, centred at half the view's
            // width and height.
            float imageWidth = width * 0.5f; // 水桶图片缩放大小
            float imageHeight = height * 0.5f;
            float left = (width - imageWidth) / 2;
            float top = (height - imageHeight) / 2;
            float right = left + imageWidth;
            float bottom = top + imageHeight;
            bucketDrawable.setBounds((int)left, (int)top, (int)right, (int)bottom);
            bucketDrawable.draw(canvas);
        }
    }

    // 设置波纹半径，用于动画效果
    public void setRippleRadius(float radius) {
        // Redraws on every call so each animation step becomes visible.
        rippleRadius = radius;
        invalidate();
    }
}
