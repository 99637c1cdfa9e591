/*
 * Shows picture categories read from a cached JSON file as a vertical list, and keeps the host's
 * shopping-mall button in step with scrolling. initViews creates the adapter over the shared
 * categories list before loadPictureData fills it, because loading ends by notifying that adapter.
 * Pull-to-refresh only hides its spinner after 2 s and reloads nothing. Each time the page becomes
 * visible, its rows are rebound and an analytics event is logged.
 */
package app.art;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;

import app.adapter.FavCategoryAdapter;
import app.loader.DataStateManager;
import app.util.AnalyticsLogger;
import app.util.FileUtil;
import app.util.GsonProvider;
import app.util.LogUtil;

import com.bralazo.color.MainActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.PictureData;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Handed to FavCategoryAdapter at construction and refilled in place by loadPictureData.
     */
    public List<CategoryBean> categories = new ArrayList<>();
    private FavCategoryAdapter adapter;

    private DataStateManager favoriteStore;


    private PictureData pictureData;

    private MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        } else {
            throw new RuntimeException("Can not find host activity");
        }
    }

    private void loadPictureData() {
        try {
            // The directory string is joined to main_items without a separator, so getItemsDir
            // must return a path that already ends in one.
            File root = new File(FileUtil.getItemsDir(getContext()) + "main_items");
            // If the file is absent, pictureData keeps its previous value (null on the first load)
            // and the list is left unchanged.
            if (root.exists()) {
                String json = FileUtil.readTextFile(root.getAbsolutePath());
                pictureData = GsonProvider.getGson().fromJson(json, PictureData.class);
            }
            // Only a parsed result flagged as successful replaces the list contents.
            if (pictureData != null && pictureData.isSuccess) {
                categories.clear();
                categories.addAll(pictureData.Category);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtil.error("init Collections Error");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fav_heart;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_fav);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FavCategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
        favoriteStore = new DataStateManager(getActivity());
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_items);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ends the refresh animation after 2000 ms; no data is reloaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000); // Delay in millis
            }

        });

        // Runs after setAdapter because it ends by notifying the adapter.
        loadPictureData();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the host animates its shopping button back.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getMainActivity().animateShoppingMall();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("luck onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
                getMainActivity().scrollShoppingMall(dy);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the page becomes visible, rows are rebound and the likes-entry event is
        // logged. The hint can arrive before the view and its adapter exist.
        if (isVisibleToUser) {
            if (adapter != null) adapter.notifyDataSetChanged();
            AnalyticsLogger.logGameEnterLikes();
        }
    }
}
