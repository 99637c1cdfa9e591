/*
 * Renders a picture's path and number layers off the main thread and hands them to SvgActivity.
 * onPreExecute reads the activity's photo matrix on the main thread. doInBackground records the
 * path Picture and then the text Picture. onPostExecute passes both, with that matrix, to
 * onSvgUpdated, but only while the activity still exists and is not finishing.
 */
package color.svg;

import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.text.TextPaint;

import com.bralazo.color.SvgActivity;

import app.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgRenderTask extends AsyncTask<Void, Void, Picture[]> {

    /**
     * Held weakly so a running task does not keep a closed activity in memory.
     */
    private WeakReference<SvgActivity> activityRef;
    private ArrayList<PathItem> originPaths;
    private ArrayList<PathItem> strokePaths;
    private CopyOnWriteArrayList<PathItem> shadePaths;
    private BitmapShader shader;
    /**
     * Captured in onPreExecute. It stays null if the activity was already gone or finishing at
     * that point.
     */
    private Matrix matrix;
    private ArrayList<String> blankPaths;
    private TextPaint textPaint;
    private boolean hasBgPicture;
    private boolean bgTransparent;

    public SvgRenderTask(SvgActivity activity,
                         ArrayList<PathItem> originPaths,
                         ArrayList<PathItem> strokePaths,
                         CopyOnWriteArrayList<PathItem> shadePaths,
                         BitmapShader shader,
                         ArrayList<String> blankPaths,
                         TextPaint textPaint, boolean hasBgPicture, boolean bgTransparent) {
        this.activityRef = new WeakReference<>(activity);
        this.originPaths = originPaths;
        this.strokePaths = strokePaths;
        this.shadePaths = shadePaths;
        this.shader = shader;
        this.blankPaths = blankPaths;
        this.textPaint = textPaint;
        this.hasBgPicture = hasBgPicture;
        this.bgTransparent = bgTransparent;
    }

    @Override
    protected Picture[] doInBackground(Void... voids) {
        long startRender = System.currentTimeMillis();

        // Both layers use the same blankPaths, so blank regions are filled but never numbered. The
        // array order [paths, text] is what onSvgUpdated receives.
        Picture pathPicture = SvgPictureRenderer.renderPaths(originPaths, strokePaths, shadePaths, shader, blankPaths, hasBgPicture, bgTransparent);

        long endRender = System.currentTimeMillis();
        LogUtil.error("SVG renderToPicture: " + (endRender - startRender) + " ms");

        Picture textPicture = SvgPictureRenderer.renderTexts(originPaths, blankPaths, textPaint);

        long endMeasure = System.currentTimeMillis();
        LogUtil.error("SVG Total time: " + (endMeasure - startRender) + " ms");

        return new Picture[]{pathPicture, textPicture};
    }

    @Override
    protected void onPostExecute(Picture[] pictures) {
        super.onPostExecute(pictures);

        SvgActivity activity = activityRef.get();
        // If the activity is gone or finishing, the rendered pictures are dropped without being
        // delivered.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.onSvgUpdated(pictures, matrix);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        SvgActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        matrix = activity.getPhotoMatrix();
    }

}
