/*
 * An ImageView that draws a frame over its image after super.onDraw. When constellation is false
 * it strokes a white 8dp rectangle along the view bounds. When it is true it fills right triangles
 * in all four corners and strokes a 3dp border, both in the same cyan color. The triangle legs
 * start as 13dp and are converted to pixels once, at construction.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.DisplayUtil;

public class TriangleImageView extends AppCompatImageView {
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint borderPaint;
    /**
     * Holds dp until initPaints multiplies it by the screen density; after that it holds pixels,
     * for example 39 at density 3.
     */
    private int triangleWidth = 13;
    private int triangleHeight = 13;

    private boolean constellation = false;


    public TriangleImageView(Context context) {
        super(context);
        initPaints(context);
    }

    public TriangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public TriangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Right angle at the bottom-left corner (0, height), with one leg running up the left edge and
     * one running right along the bottom edge.
     */
    private void drawBottomLeftTriangle(Canvas canvas) {
        int x1 = 0;
        int y1 = getHeight() - triangleHeight;
        int x2 = 0; // 底边起点x坐标
        int y2 = getHeight(); // 底边起点y坐标
        int x3 = triangleWidth; // 底边终点x坐标
        int y3 = getHeight(); // 底边终点y坐标
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        // The extra lineTo back to the start and the close both end the outline at the first
        // vertex, so the triangle is closed.
        path.lineTo(x1, y1);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * Right angle at the top-left corner (0, 0), with legs along the left and top edges.
     */
    private void drawTopLeftTriangle(Canvas canvas){
        int x1 = 0;
        int y1 = triangleHeight;
        int x2 = 0;
        int y2 = 0;
        int x3 = triangleWidth;
        int y3 = 0;
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x1, y1);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * Right angle at the bottom-right corner (width, height), with legs along the bottom and right
     * edges.
     */
    private void drawBottomRightTriangle(Canvas canvas){
        int x1 = getWidth() - triangleWidth;
        int y1 = getHeight();
        int x2 = getWidth();
        int y2 = getHeight();
        int x3 = getWidth();
        int y3 = getHeight() - triangleHeight;
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x1, y1);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * Right angle at the top-right corner (width, 0), with legs along the right and top edges.
     */
    private void drawTopRightTriangle(Canvas canvas){
        int x1 = getWidth();
        int y1 = triangleHeight;
        int x2 = getWidth();
        int y2 = 0;
        int x3 = getWidth() - triangleWidth;
        int y3 = 0;
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x1, y1);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    private void initPaints(Context context){
        float density = context.getResources().getDisplayMetrics().density;
        // The int cast truncates; at density 2.625, 13 becomes 34.125 and then 34.
        triangleWidth = (int)(triangleWidth * density);
        triangleHeight = (int) (triangleHeight * density);

        fillPaint = new Paint();
        // FILL_AND_STROKE fills the inside of each triangle, so the triangles are solid rather
        // than outlines.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.parseColor("#5BD9EC")); // 填充色
        fillPaint.setAntiAlias(true);


        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#5BD9EC")); // 边框色
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(DisplayUtil.dp2px(context,3.0f)); // 边框宽度

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE); // 边框色
        strokePaint.setAntiAlias(true);
        // A stroke is centred on the rectangle edge, and the rectangle runs along the view bounds,
        // so about half of this width falls outside the view.
        strokePaint.setStrokeWidth(DisplayUtil.dp2px(context,8.0f)); // 边框宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(constellation){
            drawTopLeftTriangle(canvas);
            drawBottomLeftTriangle(canvas);
            drawBottomRightTriangle(canvas);
            drawTopRightTriangle(canvas);
            // The border is drawn after the triangles, so it covers their outer edges.
            canvas.drawRect(0,0,getWidth(),getHeight(),borderPaint);
        }else{
            canvas.drawRect(0,0,getWidth(),getHeight(),strokePaint);
        }
    }

    /**
     * Stores the flag without invalidating, so the new frame style shows at the next draw.
     */
    public void setConstellation(boolean constellation) {
        this.constellation = constellation;
    }

}
