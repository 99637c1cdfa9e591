/*
 * Shows the user's saved coloring progress as a two-column grid, with a native ad slot below it
 * and an empty-state text when nothing is saved. initViews sets up the grid, its spacing and its
 * scroll callbacks to the host MainActivity. It also sets an item click that opens an action
 * dialog to continue, restart, share or delete a picture. loadItems reads progress records off the
 * main thread and pairs them with picture info through AppDataManager. It then refills the items
 * list, which the adapter also holds. Opening a picture checks whether its theme is purchased or
 * unlocked, and that decides between a direct launch and a launch through the fragment.
 */
package app.art;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.view.ConfirmDialog;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.adapter.ArtListAdapter;
import app.ads.NativeAdListener;
import app.ads.NativeAdLoader;
import app.base.BaseFragment;
import app.dialog.ArtFillDialog;
import app.util.DisplayUtil;
import app.util.ImageLoadUtil;
import app.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ArtFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ArtListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, and loadItems clears and refills it in
     * place rather than replacing it.
     */
    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();
    /**
     * Written by loadItems on the AsyncTask worker thread each time the list reloads.
     */
    private List<Record> records;
    private TextView emptyView;
    /**
     * Set when the action dialog opens and cleared when it is dismissed or when visibility
     * changes, so repeated taps cannot stack dialogs.
     */
    private boolean dialogShowing = false;
    private PictureData pictureData;
    private TemplateView adsView;
    /**
     * Theme catalogue searched by isThemeUnlocked; it stays empty until loadPictureData finds
     * successful picture data.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    /**
     * Count of consecutive native ad failures, which sets the retry delay; a successful load
     * resets it to zero.
     */
    int adRetryCount = 0;

    /**
     * Copies the themes from the shared picture data; when that data is null or not successful,
     * the current list is left unchanged.
     */
    private void loadPictureData() {
        LogUtil.info("rx", "initPictureData");
        pictureData = AppDataManager.getInstance().getPictureData();
        if (pictureData != null && pictureData.isSuccess) {
            if (pictureData != null && pictureData.isSuccess) {
                themes.clear();
                themes.addAll(pictureData.Theme);
            }
        }
    }

    // 判断当前Uuid是否被解锁
    private boolean isThemeUnlocked(String uuid) {
        // Scans every theme for a picture whose Uuid matches ignoring case; break only leaves the
        // inner loop, so if the Uuid appears in several themes the last matching theme is used.
        ThemeBean catchTheme = null;
        if (themes != null) {
            for (ThemeBean theme : themes) {
                List<ItemInfo> pics = theme.getList();
                for (ItemInfo pic : pics) {
                    if (pic.Uuid.equalsIgnoreCase(uuid)) {
                        catchTheme = theme;
                        break;
                    }
                }
            }
        }
        // The picture counts as unlocked if its theme's product was purchased or AppDataManager
        // reports that product id as an unlocked theme; a Uuid found in no theme gives false.
        if (catchTheme != null) {
            boolean isPurchased = AppDataManager.getInstance().isProductPurchased(catchTheme.ProductId);
            if (!isPurchased) {
                isPurchased = AppDataManager.getInstance().isThemeUnlocked(catchTheme.ProductId);
            }

            return isPurchased;
        }
        return false;
    }
    /**
     * Fills adsView with a native ad, or hides the slot when the early-exit condition holds; each
     * failure schedules this method again on a Handler.
     */
    private void loadNativeAd() {
        if (!AppDataManager.Debug || AppDataManager.getInstance().isVip() || AppDataManager.getInstance().isRemoveAds() || getActivity() == null) {
            adsView.setVisibility(View.GONE);
            return;
        }
        NativeAdLoader.loadNative(getActivity(), getString(R.string.native_ads_p11), new NativeAdListener() {
            @Override
            public void onAdFailed() {
                // The delay is 2 raised to the capped count, in seconds: the first failure waits 2
                // s, the third 8 s, and the sixth or any later one 2^5 = 32 s.
                adRetryCount++;
                // Retry with exponential backoff, capped at 32 seconds.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(5, adRetryCount)));
                // The Handler uses the looper of the thread that runs this failure callback.
                final    Handler mainHandler = new Handler();

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNativeAd();
                    }
                }, delayMillis);

            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Clearing the count means a later failure starts again at the 2 s delay.
                adRetryCount = 0;
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();

                adsView.setStyles(styles);
                adsView.setNativeAd(nativeAd);
                adsView.setVisibility(View.VISIBLE);
            }
        }, "myartbottom");
    }
    /**
     * Adds every Uuid held by the unlock bean to the unlocked set again; callers run it right
     * after removeUnlocked for a single picture.
     */
    private void clearUnlockedPics() {
        UnlockPicBean unlockPicBean = AppDataManager.getInstance().getUnlockPicBean();
        List<String> uuids = unlockPicBean.uuids;
        if (uuids != null && uuids.size() > 0) {
            for (String uuid : unlockPicBean.uuids) {
                AppDataManager.getInstance().addUnlockedUuid(uuid);
            }
        }
    }

    /**
     * Confirmation dialog with a preview of the saved image; delete removes the database record,
     * drops that picture's unlock entry, reapplies the unlock bean and reloads the grid
     * asynchronously.
     */
    private void showDeleteDialog(final ItemInfo info, final Record record) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_my_art_delete, null);
        ImageView imageView = v.findViewById(R.id.image);
        View cancel = v.findViewById(R.id.cancel);
        View delete = v.findViewById(R.id.delete);
        ImageLoadUtil.loadPathImage(record.getImgPath(), imageView);

        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setContentView(v);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GreenDaoManager.getInstance().delete(record);
                AppDataManager.getInstance().removeUnlocked(info.Uuid);

                clearUnlockedPics();
                refresh();
            }
        });

    }

    private void refresh() {
        loadItems();
    }

    /**
     * The scroll callbacks call this on every scroll event, so the fragment must be hosted by
     * MainActivity or scrolling throws.
     */
    private MainActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        throw new RuntimeException("Can not find host activity");
    }

    /**
     * Used only for pictures whose theme is still locked; startSvg, which launches from the
     * activity, serves unlocked themes.
     */
    private void startSvgForResult(ItemInfo info) {
        SvgActivity.launchFromFragment(this, info);
    }

    private void startSvg(ItemInfo info) {
        SvgActivity.launch(getActivity(), info);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_art_layout;
    }

    @Override
    protected void initViews() {
        // Themes must be loaded before any click reaches isThemeUnlocked.
        loadPictureData();
        recyclerView = rootView.findViewById(R.id.recycleView);
        emptyView = rootView.findViewById(R.id.empty);
        adsView = rootView.findViewById(R.id.ads_template);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new ArtListAdapter(getActivity());
        // The adapter holds the same list that loadItems refills, so notifyDataSetChanged is
        // enough to show new data.
        adapter.setRecords(items);
        final int horizontalSpacing = DisplayUtil.dp2px(getContext(), 16.0F);
        final int verticalSpacing = DisplayUtil.dp2px(getContext(), 16.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Even positions are the left column: it gets 16 dp on the outer side and 8 dp
                // toward the middle, and the right column mirrors this, so the 8 + 8 gap between
                // columns matches the outer edges; position 3 is odd, so it gets left 8 dp and
                // right 16 dp.
                boolean isLeft = position % 2 == 0;
                outRect.left = isLeft ? horizontalSpacing : horizontalSpacing / 2;
                outRect.right = isLeft ? horizontalSpacing / 2 : horizontalSpacing;
                outRect.top = verticalSpacing / 2;
                outRect.bottom = verticalSpacing / 2;
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state triggers the mall animation, while onScrolled forwards each
                // vertical delta dy so the host can move it during the scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getHostActivity().animateShoppingMall();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
                getHostActivity().scrollShoppingMall(dy);
            }
        });
        adapter.setOnRecyclerViewItemClickListener(new ArtListAdapter.ArtItemClickListener() {
            @Override
            public void onItemClick(int position, final ItemInfo info, final Record record) {
                if (dialogShowing) {
                    return;
                }
                dialogShowing = true;
                // Only a game mode equal to complete, ignoring case, passes true to the dialog;
                // any other mode, including null, gives false.
                boolean isCompleteMode = "complete".equalsIgnoreCase(record.getGameMode());
                new ArtFillDialog(context, isCompleteMode, record.getImgPath(), new ArtFillDialog.ArtFillDialogListener() {
                    @Override
                    public void onRestart() {
                        // Restart discards the saved image first; if the delete fails it is only
                        // logged and the reset continues.
                        final String path = record.getImgPath();
                        if (!TextUtils.isEmpty(path)) {
                            File oriFile = new File(path);
                            if (oriFile.exists()) {
                                boolean deleted = oriFile.delete();
                                if (!deleted) {
                                    LogUtil.error("Delete old img file failed when restart fill color.");
                                }
                            }
                        }

                        // Progress, SVG progress and magic are cleared, the mode is set to empty
                        // and the modified time refreshed, and the record is persisted before the
                        // picture reopens.
                        record.setProgress(null);
                        record.setSvgProgress(null);
                        record.setMagic(0);
                        record.setGameMode("empty");
                        record.setModifiedTime(System.currentTimeMillis());
                        GreenDaoManager.getInstance().updateRecord(record);
                        AppDataManager.getInstance().removeUnlocked(info.Uuid);

                        clearUnlockedPics();
                        // Pictures in an unlocked theme open directly. Others open for a result.
                        // When the flag allows ads and the user is neither VIP nor ad-free, the
                        // interstitial flag is also set.
                        boolean unlocked = isThemeUnlocked(info.Uuid);
                        if (unlocked) {
                            startSvg(info);
                        } else {
                            if (AppDataManager.RateEnable && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
                                startSvgForResult(info);
                                AppDataManager.getInstance().setShowInterstitial(true);
                            } else {

                                startSvgForResult(info);
                            }

                        }

                    }

                    @Override
                    public void onShare() {
                        ShareActivity.startShare(getActivity(), info);
                    }

                    @Override
                    public void onContinue() {
                        // Continue keeps the saved progress and opens the picture with the same
                        // locked or unlocked rule as a restart.
                        boolean unlocked = isThemeUnlocked(info.Uuid);
                        if (unlocked) {
                            startSvg(info);
                        } else {
                            if (AppDataManager.RateEnable && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
                                startSvgForResult(info);
                                AppDataManager.getInstance().setShowInterstitial(true);
                            } else {

                                startSvgForResult(info);
                            }

                        }
                    }

                    @Override
                    public void delete() {
                        showDeleteDialog(info, record);
                    }

                    @Override
                    public void onDismiss() {
                        // Clearing the guard here lets the next tap open a dialog.
                        dialogShowing = false;
                    }
                }).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that progress saved elsewhere shows up; the ad loads only
        // while the fragment is marked visible to the user.
        refresh();
        if (getUserVisibleHint()) {
            loadNativeAd();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any visibility change resets the dialog guard, and a reload happens here only when the
        // list is still empty, because onResume reloads in other cases.
        dialogShowing = false;
        LogUtil.debug("Art fragment setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            if (items == null || items.size() == 0) {
                refresh();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadItems() {
        // The database read and matching run on the thread pool; onPostExecute runs on the main
        // thread, so only it touches items and the views.
        new AsyncTask<Void, Void, ArrayList<Pair<ItemInfo, Record>>>() {

            @Override
            protected ArrayList<Pair<ItemInfo, Record>> doInBackground(Void... voids) {
                // A null record list returns null, which onPostExecute handles the same way as an
                // empty result.
                records = GreenDaoManager.getInstance().getAllProgressRecord();
                if (records != null) {
                    return AppDataManager.getInstance().sortAndMatchRecords(records);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Pair<ItemInfo, Record>> pairs) {
                super.onPostExecute(pairs);
                // items is cleared before either branch, so with no pairs the list ends up empty,
                // the grid is hidden and the empty text is shown.
                items.clear();
                if (pairs != null && pairs.size() > 0) {
                    items.addAll(pairs);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setRecords(items);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
