/*
 * Records a picture's regions into two Pictures at a fixed canvas size. renderPaths fills each
 * region and then draws the stroke paths on top. Blank regions get their label colour, shaded
 * regions get the shader, and the rest get white. renderTexts writes each non-blank region's order
 * number, centred on the region. Labels are parsed as integer ARGB colours, and blank regions are
 * matched by id.
 */
package color.svg;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgPictureRenderer {

    /**
     * Static and mutable, so a change applies to every later recording from both methods.
     */
    public static int canvasWidth = 2048;
    public static int canvasHeight = 2048;

    public static Picture renderTexts(@NonNull ArrayList<PathItem> originPaths, @NonNull ArrayList<String> blankPaths,
                                      @NonNull TextPaint textPaint) {
        long start = System.currentTimeMillis();

        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(canvasWidth, canvasHeight);

        long measureTime = 0;

        for (int i = 0; i < originPaths.size(); i++) {
            PathItem item = originPaths.get(i);
            // Blank regions get no number. contains is a linear scan, so each region costs one
            // pass over blankPaths.
            if (blankPaths.contains(item.getId())) {
                continue;
            }

            // The smaller of the path's width and height drives the font size.
            float itemWidth = item.getWidth();
            float itemHeight = item.getHeight();
            float centerX = item.getCenterX();
            float centerY = item.getCenterY();
            float width = Math.min(itemWidth, itemHeight);

            String text = String.valueOf(item.getOrder());
            // Font size is 60% of the smaller side, capped at 128. A 100×300 region gets 60, and a
            // 400×500 region gets min(240, 128) = 128.
            textPaint.setTextSize(Math.min(width * 0.6f, 128.0f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            long s = System.nanoTime();
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // top is negative and bottom is positive, so this puts the midpoint of the glyph box
            // on centerY. For example, top -40 and bottom 10 at centerY 500 give 500 + 20 - 5 =
            // 515, truncated to int.
            int baseline = (int) (centerY - fontMetrics.top / 2f - fontMetrics.bottom / 2f);
            // Only font-metric time is accumulated here. It is later reported in ms by dividing
            // the nanoseconds by 1,000,000.
            measureTime += (System.nanoTime() - s);

            canvas.drawText(text, centerX, baseline, textPaint);
        }

        picture.endRecording();
        long temp = System.currentTimeMillis();
        Log.d("SvgPathRender", "Svg texts draw spent: " + (temp - start) + " ms");
        Log.d("SvgPathRender", "Svg texts measure spent: " + (measureTime / 1000000) + " ms");

        return picture;
    }

    public static Picture renderPaths(@NonNull ArrayList<PathItem> normalPaths, @NonNull ArrayList<PathItem> strokePaths,
                                      @Nullable CopyOnWriteArrayList<PathItem> shadePaths, @Nullable BitmapShader shader,
                                      @NonNull ArrayList<String> blankPaths, boolean hasBgPicture, boolean bgTransparent) {
        long start = System.currentTimeMillis();
        Picture picture = new Picture();
        // One Paint serves every draw, so each branch must set both the colour and the shader.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Canvas canvas = picture.beginRecording(canvasWidth, canvasHeight);

        for (int i = 0; i < normalPaths.size(); i++) {
            PathItem item = normalPaths.get(i);
            Path path = item.getPath();
            if (blankPaths.contains(item.getId())) {
                // Blank paths are filled with their label colour, or transparent when hasBgPicture is
                // set.
                int strokeColor = Integer.valueOf(item.getLabel());
                if (hasBgPicture) {
                    strokeColor = Color.TRANSPARENT;
                }
                paint.setColor(strokeColor);
                paint.setShader(null);
                canvas.drawPath(path, paint);
            } else {
                // The copy-on-write list's contains compares with equals.
                boolean isShadeColor = shadePaths != null && shadePaths.contains(item);
                if (isShadeColor) { // 阴影 底色填充
                    paint.setColor(0xFFffffff);
                    paint.setShader(shader);
                    canvas.drawPath(path, paint);
                } else { // 白色
                    paint.setColor(0xFFFFFFFF);
                    paint.setShader(null);
                    canvas.drawPath(path, paint);
                }
            }
        }

        // Stroke paths come last so they cover the fills. bgTransparent makes them transparent.
        for (PathItem strokePath : strokePaths) {
            // 填充色
            if (bgTransparent) {
                paint.setColor(Color.TRANSPARENT);
            } else {
                paint.setColor(Integer.valueOf(strokePath.getLabel()));
            }
            paint.setShader(null);
            canvas.drawPath(strokePath.getPath(), paint);
        }

        picture.endRecording();
        long temp = System.currentTimeMillis();
        Log.d("SvgPathRender", "Svg paths draw spent: " + (temp - start) + " ms");

        return picture;
    }

}
