/*
 * Exercises SearchActivity against a catalog built in setUp: one Animals category holding two
 * pictures. A query is typed into the edit text and submitted with the search editor action. The
 * results, the empty-state text and the stored history are then read from views. AsyncTasks run
 * inline, so their work is done by the time the looper drain returns.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.adapter.LibraryAdapter;

/**
 * The search screen started by its intent: results from the catalog, the empty state, history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        // Makes paused AsyncTasks run on the calling thread, so search and history work has
        // finished before any assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CategoryBean animals = new CategoryBean();
        animals.Name = "Animals";
        animals.CategoryUuid = "c1";
        // The category name is what the tests match against: "anim" finds Animals, while "castle"
        // finds nothing.
        animals.setList(new ArrayList<>(Arrays.asList(item("cat001"), item("dog002"))));
        PictureData data = new PictureData();
        data.Category = new ArrayList<>(Collections.singletonList(animals));
        // Set on the shared AppDataManager, so the activity sees this catalog and not one loaded
        // by another test.
        AppDataManager.getInstance().setPictureData(data);
    }

    /**
     * Fills only the id and both preview names, each set to the id plus .png, for example
     * cat001.png.
     */
    private static ItemInfo item(String uuid) {
        ItemInfo item = new ItemInfo();
        item.Uuid = uuid;
        item.Art_cover_preview_l = uuid + ".png";
        item.Art_complete_preview_l = uuid + ".png";
        return item;
    }

    private static void search(SearchActivity activity, String query) {
        EditText edit = activity.findViewById(R.id.edit_query);
        edit.setText(query);
        // Fires the editor action directly, as the keyboard's search key would, then drains the
        // looper.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFindsPicturesOfMatchingCategoryAndOpensThem() {
        // A stored record with a total count of 1 for cat001 is saved before the screen opens.
        Record done = new Record();
        done.setUuid("cat001");
        done.setProgress(new ArrayList<>(Collections.singletonList(3)));
        done.setTotalCount(1);
        GreenDaoManager.getInstance().addOrUpdateRecord(done);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "anim");

        RecyclerView results = activity.findViewById(R.id.recycleViewResult);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Both pictures of the matching category are listed, so a match on the category name
        // returns the whole category.
        assertEquals(2, ((LibraryAdapter) results.getAdapter()).getDataSize());
        assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());
        // A finished picture opens its share screen through ItemClickHelper.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchWithoutMatchShowsEmptyState() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "castle");

        TextView info = activity.findViewById(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The empty message must contain the query text.
        assertTrue(info.getText().toString().contains("castle"));
        assertEquals(View.GONE, activity.findViewById(R.id.recycleViewResult).getVisibility());
    }

    @Test
    public void historyIsKeptAndCleared() {
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        search(first.get(), "anim");
        // The first screen is destroyed before the second one is built, so the second can only
        // know the query from what was saved.
        first.pause().stop().destroy();

        ActivityController<SearchActivity> second = Robolectric.buildActivity(SearchActivity.class).setup();
        RecyclerView history = second.get().findViewById(R.id.recycleView);
        // One saved query gives one history row, and the history section is shown.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, second.get().findViewById(R.id.history).getVisibility());
        // Delete empties the list at once and shows the empty view. The third screen then confirms
        // the clearing was stored, not just displayed.
        second.get().findViewById(R.id.delete).performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, second.get().findViewById(R.id.empty).getVisibility());
        second.pause().stop().destroy();

        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) third.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }
}
