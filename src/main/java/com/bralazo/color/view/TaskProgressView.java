/*
 * A horizontal progress bar with a centred text label. onSizeChanged builds the background
 * rectangle from the view size; setProgress accepts 0 to 100 and redraws. onDraw paints a light
 * gray rounded bar, an orange rounded bar whose right edge grows with progress, and pink text
 * centred on the bar. onDraw uses backgroundRect, so it depends on onSizeChanged having run first.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.DisplayUtil;

public class TaskProgressView extends View {
    private Paint backgroundPaint;
    private Paint progressPaint;
    private TextPaint textPaint;
    private RectF backgroundRect;
    private RectF progressRect;
    /**
     * A percentage; setProgress ignores values outside 0 to 100.
     */
    private float progress = 0f; // 进度，范围从0到100
    private String text;
    private float viewWidth;
    private float viewHeight;
    /**
     * Margin around both bars; set to 0, so the bars fill the whole view.
     */
    private float inset; // 内缩值

    public TaskProgressView(Context context) {
        super(context);
        initPaints();
    }

    public TaskProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TaskProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // 初始化画笔
    void initPaints() {
        DisplayUtil.dp2px(getContext(),4.0f);
        inset = 0;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(),R.color.light_gray));
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND); // 设置笔触样式


        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setColor(ContextCompat.getColor(getContext(),R.color.orange));
        progressPaint.setStrokeCap(Paint.Cap.ROUND); // 设置笔触样式
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(),R.color.pink)); // 设置文本颜色
        textPaint.setTextSize(DisplayUtil.sp2px(getContext(),10.0f)); // 设置文本大小
        textPaint.setTextAlign(Paint.Align.CENTER); // 设置文本对齐方式

        progress = 0;
    }

    // 设置进度
    public void setProgress(float progress) {
        // Out-of-range input such as 120 or -5 keeps the old progress and triggers no redraw.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
            invalidate(); // 重绘以更新进度显示
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景
        canvas.drawRoundRect(backgroundRect, 20.f, 20.f, backgroundPaint);

        // 计算并绘制进度部分
        if (progress > 0) {
            // The right edge is (viewWidth - inset) * progress / 100; for a width of 200, inset 0
            // and progress 25 it is 50. A new rectangle is allocated on each draw.
            progressRect = new RectF(inset, inset, (viewWidth - inset) * (1.0f * progress / 100), viewHeight - inset);
            canvas.drawRoundRect(progressRect, 20.f, 20.f, progressPaint);
        }
        // 绘制文字
        if (!TextUtils.isEmpty(text)) {
            float x = backgroundRect.centerX();
            float y = backgroundRect.centerY();
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // top is negative and bottom positive, so subtracting half of each moves the baseline
            // until the text's middle sits on the centre. For a centre of 20, top -12 and bottom
            // 4, y = 20 + 6 - 2 = 24; the int cast truncates to whole pixels.
            y = (int) (y - fontMetrics.top / 2 - fontMetrics.bottom / 2);
            canvas.drawText(text, x, y, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Both rectangles are rebuilt on every size change, so the bar follows the view size.
        backgroundRect = new RectF(inset, inset, viewWidth - inset, viewHeight - inset);
        progressRect = new RectF(inset, inset, viewWidth - inset, viewHeight - inset);
    }

    /**
     * Stores the text without invalidating, so it shows at the next redraw.
     */
    public void setText(String text) {
        this.text = text;
    }
}
