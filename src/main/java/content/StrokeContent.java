/*
 * Draws a stroke. The cap, join, miter limit, opacity, width and dashes go to BaseStrokeContent,
 * and this class adds the animated color and an optional color filter. addValueCallback lets
 * callers override the stroke color or install a color filter. draw sets the paint's color and
 * filter before delegating to the base draw, and a hidden stroke draws nothing.
 */
package content;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import keyframe.BaseKeyframeAnimation;
import keyframe.ColorKeyframeAnimation;
import keyframe.ValueCallbackKeyframeAnimation;
import model.StrokeData;
import layer.BaseLayer;
import value.LottieValueCallback;

public class StrokeContent extends BaseStrokeContent {
    private final BaseLayer layer;
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    /**
     * Null until a COLOR_FILTER callback is added, and set back to null when that property gets a
     * null callback.
     */
    @Nullable
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public StrokeContent(LottieDrawable lottieDrawable, BaseLayer layer, StrokeData stroke) {
        super(lottieDrawable, layer,
                stroke.getCap().toPaintCap(),
                stroke.getJoin().toPaintJoin(),
                stroke.getMiterLimit(),
                stroke.getOpacity(),
                stroke.getWidth(),
                stroke.getDashPatterns(),
                stroke.getDashOffset());
        this.layer = layer;
        name = stroke.getName();
        hidden = stroke.isHidden();
        colorAnimation = stroke.getColor().createAnimation();
        // Listening to the color animation lets a color change reach this content's update
        // handling, and the layer also receives the animation.
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // The base class handles its own properties first. This override adds only stroke color
        // and color filter.
        super.addValueCallback(property, callback);
        if (property == LottieProperty.STROKE_COLOR) {
            // The unchecked cast relies on STROKE_COLOR callbacks carrying Integer values.
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            // The previous filter animation is removed from the layer before it is replaced, so
            // the layer does not keep a stale one. A null callback only clears it.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }

        // The cast assumes stroke.getColor() created a ColorKeyframeAnimation. The color is read
        // on every draw, so it tracks the current frame.
        paint.setColor(((ColorKeyframeAnimation) colorAnimation).getColor());
        // The filter is applied only while a filter animation is installed.
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }

        super.draw(canvas, parentMatrix, parentAlpha);
    }
}
