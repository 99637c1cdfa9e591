/*
 * Draws a colour swatch circle with an optional centred label. When selected, it adds a grey ring
 * with a green progress arc starting at the top. Geometry is set in onSizeChanged, and onDraw uses
 * it. setColor picks white or black text from ColorUtils.isDarkColor for contrast. setProgress,
 * setColor and setText only store values, so their changes appear at the next redraw.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.ColorUtils;
import app.util.DisplayUtil;

public class CircleView extends View {
    /* 填充*/
    private Paint fillPaint;
    /*进度*/
    private Paint strokePaint;
    private TextPaint textPaint;
    private float strokeWidth;
    private float radius;
    private RectF arcBounds;
    private int progressColor;
    private int trackColor;
    private float width;
    private float height;
    private String text;
    /**
     * Mirrors the selected state for onDraw, which draws the rings only while this is true.
     */
    private boolean selected = false;
    /**
     * Percent from 0 to 100; values outside that range are rejected by setProgress.
     */
    private float progress = 0;

    public CircleView(Context context) {
        super(context);
        initPaints();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.black)); // 设置文本颜色
        textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 16f)); // 设置文本大小
        textPaint.setTextAlign(Paint.Align.CENTER); // 文本居中对齐
        // 设置描边颜色
        progressColor = Color.parseColor("#01CB00");
        trackColor = Color.parseColor("#E5E5E5");
        //设置进度
        progress = 0;
    }

    /**
     * Out-of-range values such as -1 or 150 are ignored and the old value stays. For example, 25
     * later draws a 90-degree arc.
     */
    public void setProgress(float progress) {
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制填充
        canvas.drawCircle(width / 2, height / 2, radius, fillPaint);
        // 绘制背景环
        if (selected) {
            // The full grey track is drawn first so the green arc covers part of it.
            strokePaint.setColor(trackColor);
            canvas.drawArc(arcBounds, -90, 360, false, strokePaint);

            strokePaint.setColor(progressColor);
            float sweepAngle = progress * 3.6f; // 将百分比转换为角度
            canvas.drawArc(arcBounds, -90, sweepAngle, false, strokePaint);
        }
        // 绘制文字
        if (!TextUtils.isEmpty(text)) {
            // arcBounds is inset equally on all sides, so its centre is the view's centre.
            float centerX = arcBounds.centerX();
            float centerY = arcBounds.centerY();

            // 计算文本的基线位置
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // top is negative and bottom is positive, so this shifts the baseline to centre the
            // glyph box. For example, with top=-20 and bottom=6 the baseline is centerY+7,
            // truncated to an int.
            int baseline = (int) (centerY - fontMetrics.top / 2 - fontMetrics.bottom / 2);

            // 绘制文本
            canvas.drawText(text, centerX, baseline, textPaint);
        }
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
        // With w=200 and strokeWidth=12, radius is 88 and the bounds run from 6 to 194, so the
        // ring covers 88 to 100 from the centre.
        arcBounds = new RectF(padding, padding, width - padding, height - padding);

    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        // When ColorUtils reports the fill as dark the text becomes white; otherwise it becomes
        // black.
        boolean isDarkText = ColorUtils.isDarkColor(color);
        if (isDarkText) {
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor(Color.BLACK);
        }

    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        super.setSelected(selected);
    }

    /**
     * onDraw skips drawing when text is null or empty.
     */
    public void setText(String text) {
        this.text = text;
    }
}
