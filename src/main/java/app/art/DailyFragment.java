/*
 * Shows the daily pictures in a two-column grid split by month titles, with each picture paired
 * with the user's saved Record so the adapter can show progress. onViewCreated wires up the grid
 * and calls loadDailyData, which sorts the items and inserts month titles into dailyItems.
 * refreshList then reloads records, builds entries and pushes them to the adapter. It runs when
 * the page resumes while visible, or becomes visible after its view exists. A click stores its
 * position so the next refresh redraws only that cell. Scrolling drives the host MainActivity's
 * bottom bar and shopping-mall button, and the star count is refreshed 800 ms after each resume or
 * show.
 */
package app.art;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.ShoppingMallActivity;
import com.bralazo.color.bean.DailySortItem;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.adapter.DailyAdapter;
import app.adapter.OnItemClickListener;
import app.loader.ItemInfoTimestampComparator;
import app.util.AnalyticsLogger;
import app.util.DisplayUtil;
import app.util.ItemClickHelper;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.StarCounter;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DailyFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Adapter position of the last picture opened, or -1. It is set on click and reset to -1 at
     * the end of refreshList, so only the refresh right after a click targets a single cell.
     */
    private int clickedPosition = -1;

    private DailyAdapter adapter;
    private boolean loaded = false;
    /**
     * Rebuilt by refreshList: titles are paired with null, and pictures with their Record, or with
     * null when no record matches.
     */
    List<Pair<DailySortItem, Record>> entries = new ArrayList<>();
    /**
     * Snapshot of all saved records, taken by loadRecords at each refresh; null until the first
     * refresh.
     */
    private List<Record> records;

    /**
     * Set once onViewCreated runs. setUserVisibleHint checks it because the hint can arrive before
     * the adapter exists.
     */
    private boolean viewCreated = false;
    private ItemClickHelper itemOpener;

    /**
     * Time of the last accepted click in milliseconds; clicks within 2000 ms of it are dropped.
     */
    private long lastClickTime = 0;

    /**
     * Scans records linearly with a case-insensitive UUID match and returns the first hit. Returns
     * null when records is null or empty or nothing matches. refreshList calls it once per
     * picture, so the cost grows with pictures times records.
     */
    @Nullable
    private Record findRecordByUuid(String uuid) {
        if (records == null || records.size() <= 0) {
            return null;
        }

        for (Record record : records) {
            if (record.getUuid().equalsIgnoreCase(uuid)) {
                return record;
            }
        }

        return null;
    }

    /**
     * Month titles and pictures in display order. It stays null if no daily items were loaded, and
     * then refreshList does nothing.
     */
    private List<DailySortItem> dailyItems;

    /**
     * Throws a RuntimeException instead of returning null, so the scroll callbacks fail at once if
     * the fragment is hosted by another activity.
     */
    private MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        } else {
            throw new RuntimeException("Can not find host activity");
        }
    }

    private LinearLayout starLayout;
    private TextView starCountView;

    /**
     * Logs a shop entry with source addstar, then opens the shop with the anchor_stars extra set.
     */
    private void openStarStore() {
        AnalyticsLogger.logGameShopEnter("addstar");
        Intent intent = new Intent(getContext(), ShoppingMallActivity.class);
        intent.putExtra("anchor_stars", true);
        startActivity(intent);
    }

    private void loadDailyData() {
        List<ItemInfo> allDaily = AppDataManager.getInstance().loadDailyItems();
        // With no daily items, dailyItems stays null, refreshList returns early and the grid stays
        // empty.
        if (allDaily == null || allDaily.size() <= 0) {
            return;
        }

        LogUtil.debug("setupDailyData: " + allDaily.size());

        Collections.sort(allDaily, new ItemInfoTimestampComparator());

        dailyItems = new ArrayList<>();
        // Two reusable calendars compare each item's year and month with the previous item's; both
        // use the default time zone.
        Calendar calendarCurrent = Calendar.getInstance();
        Calendar calendarLast = Calendar.getInstance();

        // Starts at 0, so the first item is compared with the epoch. Unless it falls in that same
        // month, it gets a title, which the removal below drops.
        long lastTimestamp = 0;
        for (int i = 0; i < allDaily.size(); i++) {
            ItemInfo info = allDaily.get(i);
            // Multiplying by 1000L treats Timestamp as seconds and keeps the product in long
            // arithmetic.
            long curTimestamp = info.Timestamp * 1000L;
            calendarCurrent.setTimeInMillis(curTimestamp);
            calendarLast.setTimeInMillis(lastTimestamp);

            // A month title is inserted whenever year or month changes
            if (calendarCurrent.get(Calendar.YEAR) != calendarLast.get(Calendar.YEAR) || calendarCurrent.get(Calendar.MONTH) != calendarLast.get(Calendar.MONTH)) {
                // The title carries the item's millisecond time. Example: items in March, March
                // and February give title, item, item, title, item. The leading title is then
                // removed, leaving item, item, title, item.
                dailyItems.add(new DailySortItem(curTimestamp));
                dailyItems.add(new DailySortItem(info));
            } else {
                dailyItems.add(new DailySortItem(info));
            }

            lastTimestamp = curTimestamp;
        }

        // Index 0 exists because allDaily was non-empty, so at least one entry was added. As a
        // result, the first month shows no header.
        if (dailyItems.get(0).isTitle()) {
            dailyItems.remove(0);
        }
        LogUtil.debug("Actual size: " + dailyItems.size() + "");
    }

    private void onStarClicked(View v) {
        openStarStore();
    }


    /**
     * Skips when detached, since the delayed call from scheduleStarCountUpdate can fire after the
     * fragment has left its activity.
     */
    private void updateStarCount() {
        if (getActivity() != null) {
            int totalStars = StarCounter.getTotalStars(getContext());
            starCountView.setText(String.valueOf(totalStars));
        }
    }

    /**
     * Picks one of the host's two bottom-bar scroll calls, and does nothing when the host is not a
     * MainActivity. The scroll listener here always passes false.
     */
    private void dispatchScroll(boolean isScrollingDown, int dy) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            if (isScrollingDown) {
                ((MainActivity) activity).scrollBottomBar(dy);
            } else {
                ((MainActivity) activity).scrollBottomBarUp(dy);
            }
        }
    }

    @WorkerThread
    private void loadRecords() {
        // Replaces the whole records snapshot on each call.
        records = GreenDaoManager.getInstance().getAllRecord();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshList() {
        if (dailyItems == null) {
            return;
        }

        // Records are reloaded first so that each pairing below sees the latest saved state.
        loadRecords();

        entries.clear();

        for (DailySortItem item : dailyItems) {
            if (item.isTitle()) {
                entries.add(new Pair<>(item, null));
            } else {
                Record record = findRecordByUuid(item.getDailyItem().Uuid);
                entries.add(new Pair<>(item, record));
            }
        }

        adapter.setItems(entries);
        // After a click only that position is refreshed; otherwise the whole list rebinds.
        if (clickedPosition > -1) {
            LogUtil.debug("Daily Fragment updateItem: " + clickedPosition);
            adapter.refreshItem(clickedPosition);
        } else {
            LogUtil.debug("Daily Fragment notifyDataSetChanged");
            adapter.notifyDataSetChanged();
            Log.d("dailydata", "end load 2");
        }
        clickedPosition = -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_daily, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created on the first resume and kept across later ones.
        if (itemOpener == null) {
            itemOpener = new ItemClickHelper(getActivity());
        }

        // getUserVisibleHint defaults to true, so a fragment not driven by a pager refreshes on
        // every resume.
        if (getUserVisibleHint()) {
            refreshList();
        }

        scheduleStarCountUpdate();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;

        recyclerView = view.findViewById(R.id.recycleView);
        adapter = new DailyAdapter(getContext());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, @NonNull ItemInfo item, @Nullable Record record) {

                // Guards run in order: invalid position or item, then the 2-second throttle, then
                // the network check. lastClickTime and clickedPosition are set before the network
                // check, so an offline tap still blocks taps for 2 s and marks its cell for the
                // next refresh.
                if (position < 0) {
                    return;
                }

                if (item == null) {
                    return;
                }

                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = currentTime;

                clickedPosition = position;
                boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
                if (!networkAvailable) {
                    ToastUtils.showAppToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    return;
                }

                boolean recordHasProgress = record != null && record.getProgressSize() > 0;

                // The daily-play event is logged only for adapter position 1, and only when the
                // record is missing or has no progress.
                if (position == 1 && !recordHasProgress) {
                    AnalyticsLogger.logGameDailyPlay("library");
                }

                LogUtil.info("luck", " posiont aaaaa  : " + position);
                itemOpener.onItemClickAtPosition(item, record, position);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Both gaps are 16 dp converted to pixels.
        int gap = DisplayUtil.dp2px(getContext(), 16);
        int verticalGap = DisplayUtil.dp2px(getContext(), 16);
        Integer p = DisplayUtil.getGridSizes(getContext()).first;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                // view type 2 is a picture cell; titles get no offsets
                if (adapter.getItemViewType(itemPosition) == 2) {
                    // Parity is taken after subtracting the adapter's title offset for this
                    // position. Example with a 32 px gap: a left-column cell gets 32 left and 16
                    // right, and a right-column cell gets 16 left and 32 right. The middle gutter
                    // is therefore also 32 px.
                    int adapterPosition = itemPosition - adapter.getTitleOffset(itemPosition);
                    boolean isLeft = adapterPosition % 2 == 0;
                    outRect.left = isLeft ? gap : gap / 2;
                    outRect.right = isLeft ? gap / 2 : gap;
                    outRect.top = verticalGap / 2;
                    outRect.bottom = verticalGap / 2;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the host animates its bottom bar and shopping button back.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getMainActivity().animateBottomBar();
                    getMainActivity().animateShoppingMall();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
                // Each scroll step passes dy to the host's bottom bar and shopping button.
                dispatchScroll(false, dy);
                getMainActivity().scrollShoppingMall(dy);
            }
        });
        recyclerView.setAdapter(adapter);
        // Span sizes come from the adapter, so titles and pictures can take different widths of
        // the 2-span grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });

        // Only builds dailyItems; the adapter stays empty until refreshList runs.
        loadDailyData();


        starLayout = view.findViewById(R.id.ll_star);
        starLayout.setOnClickListener(v -> onStarClicked(v));
        starCountView = view.findViewById(R.id.star_count);
    }

    public void scheduleStarCountUpdate() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            updateStarCount();
        }, 800);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only once the view exists, since a pager may set the hint before
        // onViewCreated.
        if (isVisibleToUser && viewCreated) {
            refreshList();
            scheduleStarCountUpdate();
        }
    }


}
