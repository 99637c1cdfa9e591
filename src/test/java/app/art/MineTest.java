/*
 * Robolectric tests of the Mine page: its My Art and Tasks tabs, the settings gear, opening and
 * deleting saved art, and claiming task rewards. Each test builds a fresh MainActivity, selects
 * page 4 and reaches the page's fragments through the fragment managers. State is seeded directly
 * in AppDataManager and the GreenDao store rather than through the UI. AsyncTasks run inline and
 * the main looper is idled by hand, so loading finishes before each assertion. The picture catalog
 * is cleared after every test.
 */
package app.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.SettingActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.TaskData;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.util.StarCounter;

/**
 * Mine page from the main screen: its tabs and gear, My Art (open, delete) and Tasks (claim).
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private MainActivity main;
    private View mineView;

    @Before
    public void setUp() {
        // Paused AsyncTask work runs inline on the calling thread, so background loads started by
        // the fragments complete synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The catalog that savePicture sets lives in a shared singleton. Clearing it keeps one
        // test's item out of the next.
        AppDataManager.getInstance().setPictureData(null);
    }

    private void openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting page 4 brings up MineFragment. Idling lets its child fragments attach before
        // the view is taken.
        main.selectPage(4);
        idle();
        mineView = fragment(MineFragment.class).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches one level deep: top-level fragments and their direct children, in manager order,
     * returning the first match. A deeper fragment is not found and ends in AssertionError.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return type.cast(c);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A started picture of the catalog, with its saved image. */
    private Record savePicture(String uuid) throws Exception {
        // The item goes into the catalog under a one-item category, so code that looks up the
        // record's uuid there finds it.
        ItemInfo item = new ItemInfo();
        item.Uuid = uuid;
        CategoryBean category = new CategoryBean();
        category.CategoryUuid = "test";
        category.Name = "Test";
        category.setList(new ArrayList<>(Collections.singletonList(item)));
        PictureData data = new PictureData();
        data.isSuccess = true;
        data.Theme = new ArrayList<>();
        data.Category = new ArrayList<>(Collections.singletonList(category));
        AppDataManager.getInstance().setPictureData(data);
        File img = new File(main.getFilesDir(), uuid + ".png");
        // An empty file is enough for the record's image path to point at an existing file. The
        // delete test checks that this file is removed.
        img.createNewFile();
        Record record = new Record();
        record.setUuid(uuid);
        record.setImgPath(img.getPath());
        record.setGameMode("empty");
        record.setProgress(new ArrayList<>(Collections.singletonList(1)));
        record.setModifiedTime(System.currentTimeMillis());
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
        return record;
    }

    @Test
    public void minePage_showsTabsAndGearOpensSettings() {
        openMine();
        SmartTabLayout tabs = mineView.findViewById(R.id.smart_tab);
        assertEquals("My Art", ((TextView) tabs.getTabAt(0).findViewById(R.id.tab_title)).getText().toString());
        assertEquals("Tasks", ((TextView) tabs.getTabAt(1).findViewById(R.id.tab_title)).getText().toString());
        // tasks not seen today: the task tab carries the red dot
        assertEquals(View.GONE, tabs.getTabAt(0).findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.VISIBLE, tabs.getTabAt(1).findViewById(R.id.red_dot).getVisibility());

        mineView.findViewById(R.id.iv_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myArt_listsSavedPictureAndContinueOpensColoring() throws Exception {
        openMine();
        View art = fragment(ArtFragment.class).getView();
        assertEquals(View.VISIBLE, art.findViewById(R.id.empty).getVisibility());

        savePicture("abc123");
        // The fragment loaded before the record existed, so loadItems is called again. Measure and
        // layout then create the row views that getChildAt reads.
        fragment(ArtFragment.class).loadItems();
        idle();
        RecyclerView list = art.findViewById(R.id.recycleView);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, art.findViewById(R.id.empty).getVisibility());

        list.getChildAt(0).findViewById(R.id.image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.share).getVisibility());
        dialog.findViewById(R.id.continue_fill).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity reports the intent the activity would have started; Robolectric
        // does not actually launch SvgActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SvgActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myArt_deleteAfterConfirmRemovesRecordAndUpdatesList() throws Exception {
        openMine();
        Record record = savePicture("def456");
        ArtFragment artFragment = fragment(ArtFragment.class);
        artFragment.loadItems();
        idle();
        RecyclerView list = artFragment.getView().findViewById(R.id.recycleView);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the confirmation closes it and leaves the record in the store.
        confirm.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertEquals(1, GreenDaoManager.getInstance().getAllProgressRecord().size());

        list.getChildAt(0).findViewById(R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // The first delete opens the confirmation, which has its own delete button. Clicking that
        // one removes the record, its image file and the list row.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle();
        assertTrue(GreenDaoManager.getInstance().getAllProgressRecord().isEmpty());
        assertFalse(new File(record.getImgPath()).exists());
        assertEquals(View.VISIBLE, artFragment.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void tasks_progressFromCountersAndClaimCreditsOnce() {
        // Tasks are fetched before the finished-picture counter is raised once, and both task 1
        // and task 3 read a progress of 1 below.
        AppDataManager.getInstance().getTasks();
        AppDataManager.getInstance().incrementCompletePic();
        openMine();
        TaskFragment taskFragment = fragment(TaskFragment.class);
        // Marks the task page visible, as switching to its tab would.
        taskFragment.setUserVisibleHint(true);
        RecyclerView list = taskFragment.getView().findViewById(R.id.rv_tasks);
        // A 10000-pixel height lets all 14 rows be laid out, so list children line up with task
        // positions.
        list.measure(1080, 10000);
        list.layout(0, 0, 1080, 10000);
        assertEquals(14, list.getAdapter().getItemCount());

        TaskData first = null, third = null;
        View row = null, thirdRow = null;
        int firstAt = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i is matched with getTasks().get(i), which holds only while every row is laid
            // out from position 0.
            TaskData t = AppDataManager.getInstance().getTasks().get(i);
            if (t.taskId == 1) {
                first = t;
                firstAt = i;
                row = list.getChildAt(i);
            } else if (t.taskId == 3) {
                third = t;
                thirdRow = list.getChildAt(i);
            }
        }
        assertNotNull(first);
        assertEquals(1, first.currentProgress);
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_dot).getVisibility());

        int stars = StarCounter.getTotalStars(main);
        // 1 of 50 finished pictures: not claimable yet
        assertEquals(1, third.currentProgress);
        // Clicking a row whose target is not reached changes nothing: the task stays unclaimed and
        // the star total is unchanged.
        thirdRow.performClick();
        assertFalse(third.isClaimed);
        assertEquals(stars, StarCounter.getTotalStars(main));

        row.performClick();
        assertTrue(first.isClaimed);
        // Claiming task 1 credits 10 stars. Example: 20 stars before gives 30 after.
        assertEquals(stars + 10, StarCounter.getTotalStars(main));
        idle();
        list.measure(1080, 10000);
        list.layout(0, 0, 1080, 10000);
        // After re-layout the row is found by adapter position, since the old view may have been
        // recycled. A second click must not credit the reward again.
        list.findViewHolderForAdapterPosition(firstAt).itemView.performClick();
        assertEquals(stars + 10, StarCounter.getTotalStars(main));
    }

    @Test
    public void tasks_countsPastTheTargetBetweenVisitsCompleteTheTask() {
        openMine();
        // six pictures entered today before the task page shows again
        AppDataManager.getInstance().setEnterPicDaily(6);
        fragment(TaskFragment.class).setUserVisibleHint(true);
        for (TaskData t : AppDataManager.getInstance().getTasks()) {
            // A daily count of 6 is capped at the target of 5, so going past the target between
            // visits still completes the task.
            if (t.taskId == 2) assertEquals(5, t.currentProgress);
        }
    }
}
