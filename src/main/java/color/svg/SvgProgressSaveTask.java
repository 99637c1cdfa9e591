/*
 * Saves a snapshot of the colouring in progress. On a background thread it draws the optional
 * background and then the coloured paths into a bitmap, writes it as a PNG named after the
 * record's uuid, and puts that path in the record. The main thread then stores the record in the
 * database. When exit is set, onPreExecute posts onGameReady, and onPostExecute calls onExitHook
 * and onGameFinished once the record is stored. The activity is held only weakly, and every
 * callback checks that it still exists and is not finishing.
 */
package color.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.bralazo.color.SvgActivity;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;

import app.util.AppUtils;
import app.util.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Renders the current colouring into files/progress/<uuid>.png, stores that path in the record,
 * and saves the record on the main thread.
 */
public class SvgProgressSaveTask extends AsyncTask<Record, Void, Record> {

    /**
     * A weak reference, so the running task does not keep the activity reachable.
     */
    private WeakReference<SvgActivity> activityRef;
    private ArrayList<PathItem> originPaths;
    private ArrayList<PathItem> strokePaths;
    private BitmapShader shader;
    private ArrayList<String> blankPaths;
    /**
     * Either a Picture or a Bitmap, drawn under the paths. Null or any other type draws no
     * background.
     */
    private Object background;
    private boolean hasBgPicture;
    private boolean bgTransparent;
    /**
     * Turns on both the posted onGameReady call and the exit hooks after the save.
     */
    private boolean exit;

    public SvgProgressSaveTask(SvgActivity activity,
                               ArrayList<PathItem> originPaths,
                               ArrayList<PathItem> strokePaths,
                               BitmapShader shader,
                               ArrayList<String> blankPaths,
                               boolean hasBgPicture, boolean bgTransparent,
                               @Nullable Object background,
                               boolean exit) {
        this.activityRef = new WeakReference<>(activity);
        this.originPaths = originPaths;
        this.strokePaths = strokePaths;
        this.shader = shader;
        this.blankPaths = blankPaths;
        this.hasBgPicture = hasBgPicture;
        this.bgTransparent = bgTransparent;
        this.background = background;
        this.exit = exit;
    }

    @Override
    protected Record doInBackground(Record... records) {
        // Returning null here makes onPostExecute log the failure and skip the database write.
        SvgActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            LogUtil.error("SVG 保存失败，svg activity已经销毁.");
            return null;
        }

        // Only the first record is used, so execute needs at least one.
        Record record = records[0];

        // Worked example: a width of 2048 gives 1024, and a width of 600 is raised to the 512
        // minimum. The height keeps the aspect ratio, so 2048/2048 × 1024 = 1024.
        int targetWidth = SvgPictureRenderer.canvasWidth / 2;
        if (targetWidth < 512) {
            targetWidth = 512;
        }
        // Computed in float before truncating, because integer division of height by width would
        // give 0 or 1. Example: a height of 1536, a width of 2048 and a target of 1024 give 1536 /
        // 2048 × 1024 = 768.
        int targetHeight = (int) (SvgPictureRenderer.canvasHeight * 1.0f / SvgPictureRenderer.canvasWidth * targetWidth);
        String progressSaveDir = activity.getFilesDir().getAbsolutePath() + "/progress/";
        File tempDir = new File(progressSaveDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Checked again because mkdirs can fail. Without the directory nothing is saved and the
        // task returns null.
        if (!tempDir.exists()) {
            LogUtil.error("svg：svg 创建文件路径失败");
            return null;
        }
        // The name depends only on the uuid, so every save of one picture targets the same path.
        String progressSavePath = progressSaveDir + record.getUuid() + ".png";

        // 上色的部分
        Picture pathPicture = SvgPictureRenderer.renderPaths(originPaths, strokePaths, null, shader, blankPaths, hasBgPicture, bgTransparent);

        // ARGB_8888 keeps transparency wherever no background is drawn.
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF dstRect = new RectF(0, 0, targetWidth, targetHeight);

        // 绘制背景
        if (background != null) {
            if (background instanceof Picture) {
                canvas.drawPicture((Picture) background, dstRect);
            } else if (background instanceof Bitmap) {
                Rect src = new Rect((int) dstRect.left, (int) dstRect.top, (int) dstRect.right, (int) dstRect.bottom);
                // A null source rectangle takes the whole bitmap and scales it to the target
                // bounds.
                canvas.drawBitmap((Bitmap) background, null, src, null);
            }
        }

        // Drawn after the background, so the coloured paths sit on top of it.
        canvas.drawPicture(pathPicture, dstRect);

        AppUtils.saveBitmap(progressSavePath, bitmap);
        record.setImgPath(progressSavePath);
        return record;
    }

    @Override
    protected void onPostExecute(Record record) {
        super.onPostExecute(record);

        // The record is stored only when the image was rendered.
        if (record != null) {
            // insertOrReplace is used, so a row with the same uuid is replaced rather than
            // duplicated.
            GreenDaoManager.getInstance().addOrUpdateRecord(record);
        } else {
            LogUtil.error("SVG 保存失败，记录错误.");
        }

        // The exit hooks run after the record is stored, and only while the activity is alive.
        if (exit) {
            SvgActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onExitHook();
                activity.onGameFinished();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Posted rather than called directly, so onGameReady runs on a later main-loop turn, after
        // execute has returned.
        if (exit) {
            // Tied to the main looper explicitly, so the Runnable runs on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SvgActivity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.onGameReady();
                    }
                }
            });
        }
    }

}
