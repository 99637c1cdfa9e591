/*
 * Draws one icon that the user can drag with one finger and pinch to zoom with two. onTouchEvent
 * first passes every event to a ScaleGestureDetector, whose listener multiplies and clamps
 * scaleFactor. It then follows one active pointer to pan translateX and translateY. onDraw applies
 * the translate and then the scale to the canvas before drawing, and both touch paths call
 * invalidate so the view redraws with the shared fields.
 */
package com.bralazo.color.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

/**
 * 支持双指缩放、拖动的示例
 * 双指缩放核心类：ScaleGestureDetector
 * 多触点拖动核心类：MotionEvent
 */
public class TouchExampleView extends View {

    private Drawable iconDrawable;
    /**
     * Id of the finger that drives panning. Ids stay stable while pointer indices shift as other
     * fingers go down and up.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastTouchX, lastTouchY;
    private float translateX, translateY;
    private float scaleFactor = 1.0f;
    private ScaleGestureDetector scaleDetector;

    public TouchExampleView(Context context) {
        this(context, null, 0);
    }

    public TouchExampleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TouchExampleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 加载图标
        iconDrawable = context.getResources().getDrawable(R.mipmap.icon);
        // A Drawable draws into its bounds, so it is given its intrinsic size at the origin, and
        // the canvas transforms move it from there.
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());

        // 初始化 ScaleGestureDetector
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Translating before scaling keeps the offset in screen pixels and scales the icon around
        // its top-left corner. At scaleFactor 2 and an offset of 50, the icon starts at 50 and
        // spans twice its width.
        canvas.translate(translateX, translateY);
        canvas.scale(scaleFactor, scaleFactor);
        iconDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 处理缩放手势
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // The fingers' midpoint moves during a pinch, so panning is skipped while scaling
                // is in progress.
                if (!scaleDetector.isInProgress()) {
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;
                    translateX += dx;
                    translateY += dy;
                    invalidate();
                }

                // The last position is updated even while scaling, so the first move after the
                // pinch ends pans from the current point instead of jumping.
                lastTouchX = x;
                lastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // ACTION_POINTER_UP packs the index of the lifted finger into the action bits;
                // masking and shifting extracts it.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // 如果抬起的手指是当前跟踪的指针，重新选择一个新的指针作为跟踪目标
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Returning true claims the gesture, so this view keeps receiving the following MOVE and
        // UP events.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor gives the change since the last callback, so the factors multiply:
            // 1.0, then 1.2, then 1.1 gives 1.32. The clamp then turns a result like 6.0 into 5.0
            // and 0.05 into 0.1.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

            invalidate();
            return true;
        }
    }
}
