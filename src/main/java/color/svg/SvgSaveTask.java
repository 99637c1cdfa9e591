/*
 * Decides in the background which path item a touch fills, then reports the outcome to SvgActivity
 * on the main thread. It first looks for an unselected item that GameManager.containsPoint
 * accepts, trying items with centers nearest the touch first. If none is found, it falls back to
 * GameManager.isNearPoint with the tolerance. The id of the item hit is appended to the shared
 * selectedNames list.
 */
package color.svg;

import android.os.AsyncTask;
import android.os.Build;

import com.bralazo.color.SvgActivity;

import app.util.LogUtil;
import color.game.GameManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * svg 画圈完成事件保存任务
 **/

public class SvgSaveTask extends AsyncTask<Void, Void, Boolean> {
    private float tolerance;
    private int touchX, touchY;
    private ArrayList<String> selectedNames;
    private CopyOnWriteArrayList<PathItem> items;
    /**
     * Held weakly so a pending task does not keep a closed activity alive.
     */
    private WeakReference<SvgActivity> activityRef;

    public SvgSaveTask(SvgActivity activity, CopyOnWriteArrayList<PathItem> items,
                       ArrayList<String> selectedNames, float tolerance,
                       int touchX, int touchY) {

        this.activityRef = new WeakReference<>(activity);
        this.items = items;
        this.selectedNames = selectedNames;
        this.tolerance = tolerance;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        SvgActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            LogUtil.error("SVG 保存失败，svg activity已经销毁.");
            return false;
        }
        // The tolerance search runs only when fillNearest finds nothing.
        if (fillNearest(touchX, touchY) || fillWithin(touchX, touchY)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean filled) {
        super.onPostExecute(filled);
        SvgActivity activity = activityRef.get();

        // Nothing is reported once the activity is gone or finishing; otherwise onExitHook runs
        // before onPointHit.
        if (activity == null || activity.isFinishing()) {

        } else {
            activity.onExitHook();
            activity.onPointHit(filled);
        }
    }

    private boolean fillNearest(final int x, final int y) {
        if (x >= 0 && y >= 0) {
            // Sorting happens only above API 25 and reorders the shared items list itself, so the
            // later fallback also scans in distance order. With a touch at (0, 0), centers at (3,
            // 4) and (6, 8) have distances 5 and 10 and are tried in that order. A failed sort is
            // ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                try {
                    Collections.sort(items, new Comparator<PathItem>() {
                        @Override
                        public int compare(PathItem o1, PathItem o2) {
                            double distance1 = Math.sqrt(
                                    (o1.getCenterX() - x) * (o1.getCenterX() - x) + (o1.getCenterY() - y) * (o1.getCenterY() - y));
                            double distance2 = Math.sqrt(
                                    (o2.getCenterX() - x) * (o2.getCenterX() - x) + (o2.getCenterY() - y) * (o2.getCenterY() - y));
                            return distance1 == distance2 ? 0 : (distance1 > distance2 ? 1 : -1);
                        }
                    });
                } catch (Exception e) {

                }
            }

            for (PathItem item : items) {
                String id = item.getId();
                float centerX = item.getCenterX();
                float centerY = item.getCenterY();

                // Items already selected are skipped, so each touch adds at most one new id.
                if (selectedNames.contains(id)) {
                    continue;
                }
                if (GameManager.containsPoint(item, x, y)) {
                    selectedNames.add(id);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike fillNearest, this does not check for negative coordinates.
     */
    private boolean fillWithin(int x, int y) {
        for (PathItem item : items) {
            String id = item.getId();
            if (selectedNames.contains(id)) {
                continue;
            }
            if (GameManager.isNearPoint(item, x, y, tolerance)) {
                selectedNames.add(id);
                return true;
            }
        }
        return false;
    }

}
