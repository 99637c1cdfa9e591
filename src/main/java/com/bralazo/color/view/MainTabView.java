/*
 * Wraps a RecyclerView in a FrameLayout to show one list of pictures as a grid of two spans per
 * row. The adapter decides how many spans each position takes. Item taps from the adapter and
 * scroll events from the RecyclerView go to a single OnTabListener, which may be unset, so every
 * forward checks it for null. Callers pass data with setData, then choose a full redraw or a
 * single-cell refresh.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

import java.util.List;

import app.adapter.LibraryAdapter;
import app.util.DisplayUtil;

/**
 * One category page of the Library: a two-column grid of pictures (ad rows span both columns)
 * that reports item taps and scrolling to its OnTabListener.
 */
public class MainTabView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final GridLayoutManager layoutManager;
    private final LibraryAdapter adapter;
    private OnTabListener listener;

    public MainTabView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        // Adds 4 dp on every side. Turning off clipToPadding lets rows scroll through the padding
        // instead of being cut off at its edge.
        int padding = DisplayUtil.dp2px(context, 4);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new LibraryAdapter(context);
        layoutManager = new GridLayoutManager(context, 2);
        // The lookup asks the adapter on every call, so the grid always follows the adapter's
        // current span rule.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The lambda reads listener when each tap happens, so a listener set after construction
        // still receives taps.
        adapter.setOnItemClickListener((position, item, record) -> {
            if (listener != null) listener.onItemClick(position, item, record);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // RecyclerView also reports dy 0 when a layout changes the visible range; only real scrolls go on.
                if (listener != null && dy != 0) listener.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Only the change to idle is forwarded; the dragging and settling states are
                // dropped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null) listener.onScrollIdle();
            }
        });
    }

    /** Swaps the items; refreshData or selectItem redraws. */
    public void setData(List<Pair<ItemInfo, Record>> items) {
        adapter.setItems(items);
    }

    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    /** Redraws the cell at this adapter position. */
    public void selectItem(int position) {
        adapter.refreshItem(position);
    }

    /** Back to the first row. */
    public void scrollToTop() {
        // Jumps straight to the first position, without animation.
        recyclerView.scrollToPosition(0);
    }

    public int getFirstVisibleItemPosition() {
        // Returns RecyclerView.NO_POSITION (-1) when no rows are laid out, for example while the
        // list is empty.
        return layoutManager.findFirstVisibleItemPosition();
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }

    public interface OnTabListener {
        /**
         * item is always present; record may be null.
         */
        void onItemClick(int position, @NonNull ItemInfo item, @Nullable Record record);

        void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy);

        void onScrollIdle();
    }
}
