/*
 * Lists themes from the shared picture data and, for users who are not VIP, shows an animated
 * subscription banner. initViews sets up the list and scroll hooks and caches the data, but themes
 * are copied into the list only in onResume through refreshThemes. showSubGif also runs on each
 * resume, and again whenever the page becomes visible after initViews. Tapping a theme opens
 * FeaturedContentActivity for it and logs the theme's English name. Tapping the banner calls the
 * host's openSubscriptionIfNeeded.
 */
package app.art;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;

import app.adapter.BaseListAdapter;
import app.adapter.ThemeAdapter;
import app.util.AnalyticsLogger;
import app.util.ImageLoadUtil;
import app.util.ImageRequests;
import app.util.LogUtil;

import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.MainActivity;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    /**
     * Given to the adapter through setThemes and refilled in place by refreshThemes; click
     * positions index into it.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    private PictureData pictureData;

    private RelativeLayout gifContainer;
    private ImageView gifImage;
    private Button closeGifButton;

    /**
     * Set in initViews so that setUserVisibleHint only touches rootView once its views are set up.
     */
    private boolean initialized = false;


    private MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        } else {
            throw new RuntimeException("Can not find host activity");
        }
    }

    /**
     * Only caches the manager's picture data; a failure is logged and the previous value is kept.
     */
    private void loadPictureData() {
        try {
            pictureData = AppDataManager.getInstance().getPictureData();
        } catch (Exception e) {
            LogUtil.error("init Collections Error");
        }
    }

    /**
     * Looks up the banner views and reattaches the click listener on every call, then decides
     * visibility from the current VIP state. A user who becomes VIP therefore loses the banner on
     * the next resume or show.
     */
    private void showSubGif() {
        gifContainer = rootView.findViewById(R.id.home_sub_gif_container);
        gifImage = rootView.findViewById(R.id.home_sub_gif_image);
        gifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openSubscriptionIfNeeded();
                }
            }
        });
        closeGifButton = rootView.findViewById(R.id.closeGifBtn);
        // The close button is hidden on every call.
        closeGifButton.setVisibility(View.GONE);

        if (!AppDataManager.getInstance().isVip()) {
            gifContainer.setVisibility(View.VISIBLE);
            // When the activity is not valid for image loading, the container is still shown, only
            // without the GIF.
            if (ImageLoadUtil.isContextValid(getActivity())) {
                ImageRequests.imageRequestsFor(this)
                        .load("file:///android_asset/gif/home_sub.gif")
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform())
                        .into(gifImage);
            }
        } else {
            gifContainer.setVisibility(View.GONE);
        }
    }

    private void refreshThemes() {
        // Does nothing until pictureData exists and reports success; otherwise the list keeps its
        // old content.
        if (pictureData != null && pictureData.isSuccess) {
            themes.clear();
            themes.addAll(pictureData.Theme);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_featured;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_featured);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ThemeAdapter(getActivity());
        adapter.setThemes(themes);
        adapter.setOnRecyclerViewItemClickListener(new BaseListAdapter.OnViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes themes directly, so adapter positions must match the list
                // order.
                FeaturedContentActivity.launch(getActivity(), themes.get(position));
                AnalyticsLogger.logGameThemeEnter(themes.get(position).Name.en, "library");
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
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

        initialized = true;
        // Data is only cached here; the rows appear when onResume calls refreshThemes.
        loadPictureData();


    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info("luckluck", "FeaturedFragment onResume !");
        // Refreshes the banner first, then the rows, on every resume.
        showSubGif();
        refreshThemes();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && initialized) {

            showSubGif();
        }
    }
}
