/*
 * Searches the picture data held by AppDataManager by category and theme name and keeps a history
 * of queries. The history is loaded from SearchHistoryStore in initViews, edited in memory through
 * the keyword adapter and saved back in onDestroy. A search builds a deduplicated item list, shows
 * a fresh two-column grid, and SearchTask pairs each item with its saved Record in the background
 * before handing the pairs to the adapter. Opening a result stores its position, and onResume
 * reruns the task so that cell reflects any progress made.
 */
package com.bralazo.color;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.loader.RecordUtils;
import app.loader.SearchHistoryStore;

import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.greendao.model.Record;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.ItemClickHelper;
import app.util.KeyboardUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.KeywordAdapter;
import app.adapter.LibraryAdapter;

public class SearchActivity extends BaseActivity{
    private View emptyView;
    private View historyView;
    private  RecyclerView historyRecycler;
    private  RecyclerView resultRecycler;
    private  EditText queryEdit;
    private View clearButton;
    private TextView infoText;
    private SearchHistoryStore historyStore;
    private ArrayList<String> historyList ;
    private  KeywordAdapter historyAdapter ;
    private ItemClickHelper itemOpener;
    private LibraryAdapter resultAdapter;
    /**
     * Items of the latest search in display order, built afresh by each search; SearchTask reads
     * this list.
     */
    private List<ItemInfo> resultItems;
    /**
     * Position of the last opened result, -1 until one is opened; onResume uses it to refresh that
     * cell.
     */
    private  int pendingPosition = -1;

    /**
     * Switches between the empty view and the history list after the history changes; does nothing
     * before the adapter exists.
     */
    private void updateEmptyState() {
        if(this.historyAdapter != null) {
            if(this.historyAdapter.getItemCount() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.historyView.setVisibility(View.GONE);
                this.setLoading(false);
            } else {
                this.emptyView.setVisibility(View.GONE);
                this.historyView.setVisibility(View.VISIBLE);
            }

        }
    }

    private void hideKeyboard2() {
        KeyboardUtil.hideKeyboard(SearchActivity.this);
    }



    private void setLoading(boolean isLoading) {

    }
    /**
     * Looks up records off the main thread. The activity is held weakly so a pending task does not
     * keep a closed screen alive, and results are dropped if it is gone or finishing.
     */
    private static class SearchTask extends AsyncTask<List<ItemInfo>, Void, List<Pair<ItemInfo, Record>>> {
        private final int position;
        private final LibraryAdapter adapter;
        private final WeakReference<SearchActivity> activityRef;

        public SearchTask(int position, LibraryAdapter adapter, SearchActivity activity) {
            this.position = position;
            this.adapter = adapter;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final List<Pair<ItemInfo, Record>> doInBackground(List<ItemInfo>... params) {
            List<ItemInfo> items = params[0];
            // Records are fetched once and then searched per item by Uuid, keeping the items'
            // order.
            List<Record> records = RecordUtils.getAllRecords();
            List<Pair<ItemInfo, Record>> result = new ArrayList<>();
            for(ItemInfo item : items) {
                Record record = RecordUtils.findRecordByUuid(records, item.Uuid);
                result.add(new Pair<>(item, record));
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Pair<ItemInfo, Record>> result) {
            super.onPostExecute(result);
            SearchActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The whole list is replaced, then only the given position is refreshed; a
                // negative position or missing adapter discards the result.
                if(adapter != null && position >= 0) {
                    adapter.setItems(result);
                    adapter.refreshItem(position);
                }
            }
        }
    }
    /**
     * Reruns the record lookup for the whole current result list and refreshes one cell.
     */
    private void refreshItem(int position) {
        new SearchTask(position, resultAdapter, this).execute(resultItems);
    }

    /**
     * Keeps the query at the top of the history and lists the pictures of every category or theme
     * whose name (or name in the user's language) contains it, ignoring case.
     */
    private void performSearch(String query) {
        // Remove then insert keeps each query once, newest first; with history [cat, dog],
        // searching dog gives [dog, cat].
        historyList.remove(query);
        historyList.add(0, query);
        historyAdapter.notifyDataSetChanged();
        resultItems = new ArrayList<>();
        PictureData data = AppDataManager.getInstance().getPictureData();
        if (data != null && data.Category != null) {
            for (CategoryBean category : data.Category) {
                // A category matches on its Name or, when localized, its translated name.
                if (nameMatches(query, category.Name)
                        || (category.Localization != null && nameMatches(query, category.Localization.getTranslate()))) {
                    addResults(category.getSortList());
                }
            }
        }
        if (data != null && data.Theme != null) {
            for (ThemeBean theme : data.Theme) {
                // A theme matches on its English or translated name; themes with no Name are
                // skipped.
                if (theme.Name != null && (nameMatches(query, theme.Name.en) || nameMatches(query, theme.Name.getTranslate()))) {
                    addResults(theme.getList());
                }
            }
        }
        // Both history and empty views are hidden whether or not anything was found.
        historyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // With no match the grid is hidden and the info text names the query.
        if (resultItems.isEmpty()) {
            resultRecycler.setVisibility(View.GONE);
            infoText.setText(getString(R.string.search_no_result, query));
            infoText.setVisibility(View.VISIBLE);
            return;
        }
        infoText.setVisibility(View.GONE);
        // A new adapter and layout manager are made for every search with results.
        resultAdapter = new LibraryAdapter(this);
        resultAdapter.setOnItemClickListener((position, item, record) -> {
            pendingPosition = position;
            itemOpener.onItemClick(item, record);
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return resultAdapter.getSpanSize(position);
            }
        });
        resultRecycler.setLayoutManager(layoutManager);
        resultRecycler.setAdapter(resultAdapter);
        resultRecycler.setVisibility(View.VISIBLE);
        // The grid stays empty until the task delivers pairs; position 0 is refreshed after the
        // full list is set.
        new SearchTask(0, resultAdapter, this).execute(resultItems);
    }

    /**
     * Both sides are lowercased with the default locale, so "Cat" matches "Wildcats"; a null name
     * never matches.
     */
    private static boolean nameMatches(String query, String name) {
        return name != null && name.toLowerCase().contains(query.toLowerCase());
    }

    /**
     * Adds items not yet present by Uuid, so a picture reached through both a category and a theme
     * appears once, at its first place. Each item is compared with every item already added.
     */
    private void addResults(List<ItemInfo> items) {
        if (items == null) {
            return;
        }
        for (ItemInfo item : items) {
            boolean known = false;
            for (ItemInfo added : resultItems) {
                known |= added.Uuid.equals(item.Uuid);
            }
            if (!known) {
                resultItems.add(item);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        emptyView = findViewById(R.id.empty);
        historyView = findViewById(R.id.history);
        historyRecycler = findViewById(R.id.recycleView);
        resultRecycler = findViewById(R.id.recycleViewResult);
        queryEdit = findViewById(R.id.edit_query);
        clearButton = findViewById(R.id.clear);
        infoText = findViewById(R.id.info);
        historyStore = new SearchHistoryStore();
        historyList = historyStore.load(this);

        emptyView.setVisibility(View.GONE);
        resultRecycler.setVisibility(View.GONE);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new KeywordAdapter(historyList);
        historyAdapter.setListener(new KeywordAdapter.KeywordListener() {
            @Override
            public void onKeywordSelected(String query) {
                queryEdit.setText(query);
                queryEdit.setSelection(query.length());
                hideKeyboard2();
                performSearch(query);
            }

            @Override
            public void onKeywordRemoved(String keyword) {
                // The list is redrawn only when the store reports a removal, but the empty state
                // is always rechecked.
                if (historyStore.remove(historyList,keyword)) {
                    historyAdapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        });
        historyRecycler.setAdapter(historyAdapter);
        // Initial state: the history when there are saved queries, otherwise the empty view.
        if (historyList.size() > 0){
            historyView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else {
            historyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            setLoading(false);
        }
        queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String query = queryEdit.getText().toString().trim();
                        // Only trimmed queries longer than 2 characters are searched: "ab" does
                        // nothing, "abc" searches. The action returns true in both cases, so the
                        // search key is consumed.
                        if (!TextUtils.isEmpty(query) && query.length() > 2) {
                           performSearch(query);
                           hideKeyboard2();
                        }
                        return true;
                }
                return false;
            }
        });
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int wordLength = TextUtils.isEmpty(s) ? 0 : s.length();
                Log.d("SearchActivity","onTextChanged: s: " + s + " wordLength: " + wordLength);
                clearButton.setVisibility(wordLength > 0 ? View.VISIBLE : View.INVISIBLE);
                // The search key is offered only beyond 2 characters; this counts the untrimmed
                // text, unlike the editor action check.
                if (wordLength > 2){
                    queryEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    queryEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    queryEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    queryEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard2();
                finish();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the store clears the history, the list is redrawn and the empty state
                // rechecked.
                historyStore.clear(historyList);
                historyAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryEdit.setText("");
            }
        });
        // The keyboard is requested 250 ms after setup rather than at once.
        queryEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboardDelayed(SearchActivity.this, queryEdit);
            }
        }, 250);
    }

    @Override
    protected void onDestroy() {
        // History is saved before the base teardown runs.
        historyStore.save(SearchActivity.this,historyList);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(itemOpener == null) {
            itemOpener = new ItemClickHelper(this);
        }

        // Refreshes only after a result was opened from a search that built an adapter.
        if(pendingPosition >= 0 && resultAdapter != null) {
            Log.d("SearchActivity","update position: " + pendingPosition);
            this.refreshItem(pendingPosition);
        }
    }

}
