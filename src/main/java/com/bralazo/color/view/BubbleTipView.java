/*
 * Draws a circular bubble made of a gradient-filled disc, a hint icon over it, a full white ring,
 * a pink progress ring on top of that, and a label centred in a box carved out of the icon's
 * bounds. All geometry is computed in onSizeChanged: radius, ring bounds, gradient, icon box, text
 * box and text size. onDraw therefore depends on that having run first. Progress is fixed at 100
 * in initPaints, so the pink ring closes the full circle. setColor swaps the gradient for a flat
 * fill and setText changes the label, and both request a redraw.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.DisplayUtil;

public class BubbleTipView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private float strokeWidth;
    private float radius;
    private RectF arcBounds;
    private int progressColor;
    private int trackColor;
    private float width;
    private float height;
    /**
     * Percent from 0 to 100; each percent is 3.6 degrees of arc.
     */
    private float progress = 0;
    private Rect iconBounds;
    /**
     * Derived from iconBounds so the label sits inside a fixed part of the icon.
     */
    private RectF textBounds;
    private String text = "";

    public BubbleTipView(Context context) {
        super(context);
        initPaints();
    }

    public BubbleTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BubbleTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    void initPaints() {
        // 初始化绘制填充的画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokeWidth = DisplayUtil.dp2px(getContext(), 4f);// 设置描边宽度
        // 初始化描边画笔
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);// 设置笔触为圆形

        // 初始化文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(12);
        textPaint.setTextAlign(Paint.Align.CENTER);// 确保文本居中
        textPaint.setColor(Color.WHITE); // 设置文本颜色

        // 设置描边颜色
        progressColor = Color.parseColor("#F03F6C");
        trackColor = Color.parseColor("#FFFFFF");
        //设置进度
        progress = 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制填充
        canvas.drawCircle(width / 2, height / 2, radius, fillPaint);

        // 绘制提示图标
        Drawable checkableIcon = getResources().getDrawable(R.drawable.ic_bubble_hint);
        // The icon is loaded again on every draw and placed in the box computed in onSizeChanged.
        checkableIcon.setBounds(iconBounds);
        checkableIcon.draw(canvas);

        // 绘制背景环
        strokePaint.setColor(trackColor);
        // Starting at -90 degrees puts the arc's start at the top, and a 360-degree sweep draws
        // the whole track.
        canvas.drawArc(arcBounds, -90, 360, false, strokePaint);
        // 绘制进度环
        strokePaint.setColor(progressColor);
        // For example, progress 100 gives 360 degrees, a closed ring, and 50 would give 180
        // degrees, the right half.
        float sweepAngle = progress * 3.6f;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, strokePaint);
        // 绘制文字, centred in textBounds
        canvas.drawText(text, textBounds.centerX(), textBounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 更新宽高
        width = w;
        height = h;

        // 计算半径
        radius = width / 2f - strokeWidth;

        // 计算绘制区域
        float padding = strokeWidth / 2f;
        // Insetting by half the stroke keeps the whole stroke inside the view. For example, with
        // w=200 and strokeWidth=12, radius is 88 and the ring's centre line sits 94 from the
        // centre, so the ring covers 88 to 100 and the disc meets its inner edge.
        arcBounds = new RectF(padding, padding, width - padding, height - padding);
        // Horizontal gradient from the left edge to the right edge at mid-height. It is rebuilt on
        // every size change, which also replaces any flat colour set earlier through setColor.
        LinearGradient gradient = new LinearGradient(0, height / 2.0f, width, height / (2.0f),
                Color.parseColor("#FE729C"),Color.parseColor("#FFAEB4")
                , Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);

        // 初始化图标的绘制区域
        float iconRadius = radius * 0.8f; // 图标的半径
        // Square icon box at 0.8 of the disc radius. For radius 88 in a 200 px view, 100 ± 70.4
        // truncates to (29, 29, 170, 170), giving a 141 px side.
        iconBounds = new Rect(
                (int) (width / 2 - iconRadius),
                (int) (height / 2 - iconRadius),
                (int) (width / 2 + iconRadius),
                (int) (height / 2 + iconRadius)
        );

        int iconWidth = iconBounds.width();
        int iconHeight = iconBounds.height();
// 手动调整文字区域，使它适配图标的边界
        float topOffset = 0.25f; // 顶部留出图标的25%
        float bottomOffset = 0.38f; // 底部留出图标的38%
        float leftOffset = 0.3f; // 左侧留出图标的30%
        float rightOffset = 0.32f; // 右侧留出图标的32%

        // Insets taken as fractions of the icon size. For a 141 px icon at 29..170, this gives
        // left 71.3, right 124.9, top 64.3 and bottom 116.4, a box of about 53.6 by 52.2.
        textBounds = new RectF(
                iconBounds.left + iconWidth * leftOffset,
                iconBounds.top + iconHeight * topOffset,
                iconBounds.right - iconWidth * rightOffset,
                iconBounds.bottom - iconHeight * bottomOffset
        );
        // Text size is 95% of the box's shorter side, about 49.6 px in the example above. Text
        // width is not measured against the box.
        float textSize = Math.min(textBounds.width(), textBounds.height()) * 0.95f;
        textPaint.setTextSize(textSize);

    }

    /**
     * The shader must be cleared because it overrides the paint colour while set.
     */
    public void setColor(int color) {
        fillPaint.setShader(null);
        fillPaint.setColor(color);
        invalidate(); // Redraw the view
    }


    public void setText(String text) {
        this.text = text;
        invalidate();
    }

}
