/*
 * Draws two lists of filled paths that the user can pan with one finger and pinch-zoom.
 * onTouchEvent passes every event to a ScaleGestureDetector, whose listener changes scale, and
 * follows one active pointer to add to translateX and translateY while no pinch is under way; both
 * paths call invalidate. onDraw translates and then scales the canvas, fills every path of the
 * first list in white, then fills the second list with each path's own color so it paints on top.
 * The setters keep the given list references.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralazo.color.bean.ColorfulPath;

import java.util.ArrayList;

public class PathView extends View {

    private Paint paint;
    private ArrayList<ColorfulPath> colorfulPaths;
    private ArrayList<ColorfulPath> otherPaths;

    /**
     * Pan offset in screen pixels; it is applied before the scale, so the pan distance does not
     * grow with zoom.
     */
    private float translateX, translateY;
    private float lastTouchX, lastTouchY;
    /**
     * Id of the finger that drives panning, or INVALID_POINTER_ID while no finger is down.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom factor, kept within 0.1 to 5.0 by the scale listener.
     */
    private float scale = 1.0f;

    public PathView(Context context) {
        super(context);
        init();
    }

    public PathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Makes this view draw through a software layer; a failure is caught and logged, so
     * construction still finishes.
     */
    private void enableSoftwareLayer() {
        try {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("SvgPathView", "Unexpected failure calling setLayerType", e);
        }
    }

    /**
     * Shared by all three constructors, so every instance has a paint and a detector before its
     * first touch or draw.
     */
    private void init(){
        enableSoftwareLayer();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);

        scaleDetector = new ScaleGestureDetector(getContext(), new PathScaleListener());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save/restore pair keeps this frame's translate and scale from carrying over to later
        // drawing on the same canvas.
        canvas.save();
        // 应用平移
        canvas.translate(translateX, translateY);
        // Translate comes first, so a path point x lands at translateX + scale * x; with
        // translateX 10 and scale 2, x = 5 is drawn at 20.
        canvas.scale(scale, scale);
        long t0 = System.currentTimeMillis();
        if(colorfulPaths != null){
            for (int i = 0; i < colorfulPaths.size(); i++){
                ColorfulPath path = colorfulPaths.get(i);
                // The color is set inside the loop, so every path of this list is white whatever
                // its own fill color is.
                paint.setColor(Color.WHITE);
                canvas.drawPath(path.getPath(), paint);
            }
        }
        if(otherPaths != null){
            for (int i = 0; i < otherPaths.size(); i++){
                ColorfulPath path = otherPaths.get(i);
                // This list is drawn after the white list, so where the two overlap its colors
                // show.
                paint.setColor(path.getFillColor());
                canvas.drawPath(path.getPath(), paint);
            }
        }
        long t1 = System.currentTimeMillis();
        Log.e("SvgPathView","Svg path spent: " + (t1 - t0) + " ms");
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress is up to date when ACTION_MOVE is
        // handled below.
        scaleDetector.onTouchEvent(event);

        // Masking removes the pointer-index bits, so a second finger going up still matches
        // ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();

                lastTouchX = x;
                lastTouchY = y;
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                // The finger is looked up by id because its index can change as other fingers go
                // down or up.
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float newX = event.getX(pointerIndex);
                final float newY = event.getY(pointerIndex);

                // Panning is skipped during a pinch, but lastTouch is still updated below, so
                // panning resumes without a jump. With lastTouchX 100 and newX 130, translateX
                // grows by 30.
                if (!scaleDetector.isInProgress()) {
                    // 计算移动的距离
                    final float dx = newX - lastTouchX;
                    final float dy = newY - lastTouchY;

                    translateX += dx;
                    translateY += dy;

                    invalidate();
                }

                lastTouchX = newX;
                lastTouchY = newY;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndexUp = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndexUp);
                if (pointerId == activePointerId) {
                    // 选择一个新的激活指针，更新起始点
                    final int newPointerIndex = (pointerIndexUp == 0) ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
        }

        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * Stores the reference only and does not invalidate, so the list appears at the next redraw.
     */
    public void setColorfulPaths(ArrayList<ColorfulPath> colorfulPaths) {
        this.colorfulPaths = colorfulPaths;
    }

    public void setOtherPaths(ArrayList<ColorfulPath> otherPaths) {
        this.otherPaths = otherPaths;
    }

    private class PathScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so it is multiplied in: 4.5
            // times 1.2 gives 5.4, which the clamp below brings down to 5.0.
            scale *= detector.getScaleFactor();
            // 限制缩放范围
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            invalidate();
            return true;
        }
    }
}
