/*
 * A zoomable PhotoView that shows an SVG document rendered by AndroidSVG into a Picture over a
 * fixed 2048x2048 viewport. It can add a second picture of order numbers, centered on each path
 * not yet colored. The SVG comes from a resource, URI, asset or markup string, via XML attributes
 * or setters, which parse on an AsyncTask and then render on the UI thread. setSVG instead renders
 * both pictures in the background and then notifies a RenderListener. Each render saves the
 * attacher's supplementary matrix before replacing the drawable and restores it after, so zoom and
 * pan survive. Numbers appear only above scale 1.8.
 */
package com.bralazo.color.svg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.util.LogUtil;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.github.chrisbanes.photoview.PhotoView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import color.svg.PathItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SVGImageView2 extends PhotoView {
    /**
     * 调试
     */
    private final String logTag = "SvgImageView";
    private SVG svg = null;
    /**
     * One fixed 2048x2048 viewport is used for every render; CSS from attributes or setCSS is
     * added to these same options.
     */
    private RenderOptions renderOptions = new RenderOptions()
            .viewPort(0.0F, 0.0F, 2048.0F, 2048.0F);

    private Paint backgroundPaint;
    /**
     * Shared paint for synchronous number drawing. setTextElements configures it, and
     * drawTextElements resets its size for each path.
     */
    private Paint textPaint = new Paint();
    /**
     * Off by default. With it off, no number picture is built and detailPicture ends up null.
     */
    private boolean drawText = false;
    /**
     * Ids of paths already colored, whose numbers are skipped.
     */
    private List<String> drawColorIds = new ArrayList<>();
    private List<PathItem> textElements;
    private Picture svgPicture;
    /**
     * Number overlay drawn by onDraw above scale 1.8; null when drawText is off.
     */
    private Picture detailPicture;
    private RenderListener renderListener;

    public SVGImageView2(Context context) {
        super(context);
    }

    public SVGImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public SVGImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * Returns true as soon as the stream opens, before parsing; a later parse failure is only
     * logged by StreamLoadTask. Only a missing file gives false, which lets readAttributes try the
     * asset and string fallbacks.
     */
    private boolean loadFromUri(Uri uri) {
        try {
            InputStream istream = getContext().getContentResolver().openInputStream(uri);
            new StreamLoadTask().execute(istream);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing when no SVG is loaded, e.g. after a parse failure set svg to null.
     */
    private void renderSvg() {
        if (svg == null) {
            return;
        }
        long start = System.currentTimeMillis();
        // The current zoom and pan are captured first because replacing the drawable resets
        // PhotoView's matrix.
        Matrix svgMatrix = new Matrix();
        getAttacher().getSuppMatrix(svgMatrix);
        svgPicture = svg.renderToPicture(renderOptions);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            enableSoftwareLayer();
        }
        setImageDrawable(new PictureDrawable(svgPicture));
        // Records numbers only when drawText is on, and then reads textElements, which must be set
        // before any synchronous render.
        recordTextPicture();
        // Restores the saved zoom and pan on top of the new drawable.
        getAttacher().setSuppMatrix(svgMatrix);
        LogUtil.info(logTag, "SVG 渲染耗时总耗时: " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Parses the markup and renders on the calling thread. A parse error is logged and leaves the
     * previous svg in place, because the assignment never happens.
     */
    private void setFromString(String svgString) {
        try {
            svg = SVG.getFromString(svgString);
            renderSvg();
        } catch (SVGParseException e) {
            Log.e("SVGImageView2", "Could not find SVG at: " + svgString);
        }
    }

    /**
     * Renders the SVG and the number picture on the thread pool, then installs both on the UI
     * thread and calls renderListener. There is no null check, so setRenderListener must be called
     * before setSVG.
     */
    @SuppressLint("StaticFieldLeak")
    private void renderTextAsync() {
        new AsyncTask<Void, Void, Picture>() {
            private Matrix matrix;

            @Override
            protected Picture doInBackground(Void... voids) {
                // Assigned from the worker thread; it becomes the drawable only in onPostExecute.
                svgPicture = svg.renderToPicture(renderOptions);
                // With drawText off the task returns null, so onPostExecute sets detailPicture to
                // null and no numbers show.
                if (!drawText) {
                    return null;
                }
                //draw text to picture, with its own paint, as the UI thread may render at once.
                Paint textPaint = new Paint(SVGImageView2.this.textPaint);
                Picture detailPicture = new Picture();
                RectF rectF = svg.getDocumentViewBox();
                // The recording is sized to the document viewBox, truncated to int, e.g. a width
                // of 1024.5 gives 1024.
                Canvas canvas = detailPicture.beginRecording((int) rectF.width(), (int) rectF.height());
                for (int i = 0; i < textElements.size(); i++) {
                    PathItem pathItem = textElements.get(i);
                    if (drawColorIds.contains(pathItem.getId())) {
                        continue;//不需要绘制文字
                    }
                    float width = pathItem.getWidth();
                    float height = pathItem.getHeight();
                    float cx = pathItem.getCenterX();
                    float cy = pathItem.getCenterY();
                    // Text size is 60% of the smaller side, capped at 128. A 50x300 path gets 30,
                    // and a 400x250 path gets 128 instead of 150.
                    float textSize = Math.min(width, height);
                    String text = String.valueOf(textElements.get(i).getOrder());//圈号
                    textPaint.setTextSize(Math.min(textSize * 0.6f, 128));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    // Moving the baseline by minus half of (top + bottom) centers the digits
                    // vertically on cy. For example, top -28 and bottom 7 put the baseline 10.5
                    // below cy, which the int cast truncates.
                    canvas.drawText(text, cx, (int) (cy - fontMetrics.top / 2 - fontMetrics.bottom / 2), textPaint);
                }
                detailPicture.endRecording();
                return detailPicture;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Captured on the UI thread before the background render starts.
                matrix = new Matrix();
                getAttacher().getSuppMatrix(matrix);
            }

            @Override
            protected void onPostExecute(Picture picture) {
                super.onPostExecute(picture);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    enableSoftwareLayer();
                }
                setImageDrawable(new PictureDrawable(svgPicture));
                // Restores the zoom and pan captured in onPreExecute after the new drawable resets
                // them.
                getAttacher().setSuppMatrix(matrix);
                detailPicture = picture;
                renderListener.onRendered();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Synchronous counterpart used by renderSvg. With drawText off no numbers are shown, as in
     * renderTextAsync.
     */
    private void recordTextPicture() {
        if (!drawText) {
            detailPicture = null;
            return;
        }
        // Runs on the UI thread with the shared textPaint. It reads textElements, which
        // setTextElements assigns only when drawText is true.
        detailPicture = new Picture();
        RectF rectF = svg.getDocumentViewBox();
        Canvas canvas = detailPicture.beginRecording((int) rectF.width(), (int) rectF.height());
        drawTextElements(canvas);
        detailPicture.endRecording();
    }

    /**
     * Same layout as the async loop: it skips colored ids, sizes text to 60% of the smaller side
     * up to 128, and centers each number on its path.
     */
    private void drawTextElements(Canvas canvas) {
        for (int i = 0; i < textElements.size(); i++) {
            PathItem pathItem = textElements.get(i);
            if (drawColorIds.contains(pathItem.getId())) {
                continue;//不需要绘制文字
            }
            float width = pathItem.getWidth();
            float height = pathItem.getHeight();
            float cx = pathItem.getCenterX();
            float cy = pathItem.getCenterY();
            float textSize = Math.min(width, height);
            String text = String.valueOf(textElements.get(i).getOrder());
            textPaint.setTextSize(Math.min(textSize * 0.6f, 128));
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            canvas.drawText(text, cx, (int) (cy - fontMetrics.top / 2 - fontMetrics.bottom / 2), textPaint);
        }
    }

    /**
     * Failures are logged and swallowed. Unlike the other views here, it does not invalidate; its
     * callers replace the drawable right after.
     */
    private void enableSoftwareLayer() {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SVGImageView2", "Unexpected failure calling setLayerType", e);
        }
    }

    /**
     * Skipped in the layout editor. The src attribute is tried in order as a resource id, a
     * content URI, an asset path, and finally as SVG markup; the first that starts loading wins.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            return;
        }
        final TypedArray typedArray = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SVGImageView, defStyle, 0);
        try {
            String css = typedArray.getString(R.styleable.SVGImageView_css);
            // CSS is read before src, so the first render already uses it.
            if (css != null) {
                renderOptions.css(css);
            }

            // Get the SVG from raw resource, uri, asset or string
            int resourceId = typedArray.getResourceId(R.styleable.SVGImageView_src, -1);
            // -1 means src is not a resource reference, e.g. a plain string.
            if (resourceId != -1) {
                setImageResource(resourceId);
            } else {
                String uri = typedArray.getString(R.styleable.SVGImageView_src);
                if (uri == null) {
                    return;
                }
                if (loadFromUri(Uri.parse(uri))) {
                    return;
                }
                if (loadFromAssets(uri)) {
                    return;
                }
                setFromString(uri);
            }
        } finally {
            // Recycled on the early returns above as well, since it sits in finally.
            typedArray.recycle();
        }
    }

    /**
     * As with loadFromUri, true means the asset opened, not that it parsed.
     */
    private boolean loadFromAssets(String uri) {
        try {
            InputStream istream = getContext().getAssets().open(uri);
            new StreamLoadTask().execute(istream);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Picture getSvgPicture() {
        return svgPicture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long start = System.currentTimeMillis();
        // The fill covers only the displayed image rectangle, not the whole view.
        if (backgroundPaint != null) {
            RectF rectF = getDisplayRect();
            if (rectF != null) {
                canvas.drawRect(rectF, backgroundPaint);
            }
        }
        //绘制原图
        super.onDraw(canvas);
        // Numbers are drawn only above scale 1.8, e.g. hidden at 1.5 and shown at 2. They are
        // drawn under the image matrix, which is left concatenated because nothing is drawn after
        // it.
        if (getScale() > 1.8f) {
            Matrix imageMatrix = getImageMatrix();
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }
            if (detailPicture != null) {
                detailPicture.draw(canvas);
            }
        }
        Log.d(logTag, "SVG 绘制耗时: " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Re-renders synchronously with the new CSS. With no SVG loaded, renderSvg returns and the CSS
     * waits for the next render.
     */
    public void setCSS(String css) {
        renderOptions.css(css);
        renderSvg();
    }

    /**
     * Keeps the caller's list itself, so changes to it affect the next number render; nothing is
     * redrawn here.
     */
    public void setDrawColorIds(List<String> drawColorIds) {
        this.drawColorIds = drawColorIds;
    }

    /**
     * Sets only the flag; textElements must also be supplied before any render with drawText on.
     */
    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
    }

    public void setImageAsset(String uri) {
        if (!loadFromAssets(uri)) {
            Log.e("SVGImageView2", "File not found: " + uri);
        }
    }

    /**
     * Parses the resource as an SVG document on a background task and renders when it finishes,
     * instead of decoding it as a drawable.
     */
    @Override
    public void setImageResource(int resourceId) {
        new ResourceLoadTask(getContext(), resourceId).execute();
    }

    @Override
    public void setImageURI(Uri uri) {
        if (!loadFromUri(uri)) {
            Log.e("SVGImageView2", "File not found: " + uri);
        }
    }


    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    /**
     * A null SVG is logged and ignored, keeping the previous one. Otherwise rendering goes through
     * the async path, which needs renderListener set.
     */
    public void setSVG(SVG svg) {
        if (svg == null) {
            LogUtil.error("setSVG svg is null");
            return;
        }
        this.svg = svg;
        renderTextAsync();
    }

    // 图片显示编号
    public void setTextElements(List<PathItem> textElements, boolean drawText) {
        this.drawText = drawText;
        if (drawText) {
            this.textElements = textElements;
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setAntiAlias(false);
        }
    }


    /**
     * Called on the UI thread after each async render started by setSVG; the loader paths do not
     * call it.
     */
    public interface RenderListener {
        void onRendered();
    }

    /**
     * On a parse error it returns null, so svg becomes null and renderSvg returns without changing
     * the drawable.
     */
    private class ResourceLoadTask extends AsyncTask<Integer, Integer, SVG> {
        private Context context;
        private int resId;

        ResourceLoadTask(Context context, int resourceId) {
            this.context = context;
            this.resId = resourceId;
        }

        @Override
        protected SVG doInBackground(Integer... params) {
            try {
                return SVG.getFromResource(context, resId);
            } catch (SVGParseException e) {
                Log.e("SVGImageView2", String.format("Error loading resource 0x%x: %s", resId, e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(SVG result) {
            svg = result;
            renderSvg();
        }
    }

    /**
     * Parses the stream in the background and closes it in finally, even after a parse error;
     * close failures are ignored.
     */
    private class StreamLoadTask extends AsyncTask<InputStream, Integer, SVG> {
        @Override
        protected SVG doInBackground(InputStream... file) {
            try {
                return SVG.getFromInputStream(file[0]);
            } catch (SVGParseException e) {
                Log.e("SVGImageView2", "Parse error loading URI: " + e.getMessage());
                return null;
            } finally {
                try {
                    file[0].close();
                } catch (IOException e) {
                    // no-op
                }
            }
        }

        @Override
        protected void onPostExecute(SVG result) {
            svg = result;
            renderSvg();
        }
    }
}
