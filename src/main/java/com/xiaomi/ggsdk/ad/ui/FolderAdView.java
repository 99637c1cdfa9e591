/*
 * Shows a list of ads as a full-screen, three-column grid overlay added to the activity's decor
 * view. The overlay fades in, and a tap on an item opens that ad's link, reports the click, calls
 * the close callback and fades the overlay out. A tap on the backdrop only fades it out. This view
 * itself is never attached to the screen; the inflated overlay is. The instance serves as the
 * holder of the dismiss listener and the click handlers, so setOnDismissListener must be called
 * before any dismissal.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.internal.core.ad.model.AdItem;
import sdk.internal.core.stats.AdReporter;
import sdk.internal.core.util.AdLinkOpener;

import com.bumptech.glide.Glide;
import com.xiaomi.ggsdk.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class FolderAdView extends FrameLayout {
    public OnDismissListener dismissListener;

    public FolderAdView(Context context) {
        super(context);
    }

    public FolderAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The decor view should already be laid out, because its height sets how many rows fit.
     */
    public void show(Activity activity, List<AdItem> ads, OnClickListener closeListener) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Height of one cell: the 80dp image, plus the 13sp text size times 1.4, plus 4dp.
        float cellHeight = (float) (activity.getResources().getDimension(R.dimen.mi_gg_dp_80) +
                activity.getResources().getDimension(R.dimen.mi_gg_text_size_sp_13) * 1.4 +
                activity.getResources().getDimension(R.dimen.mi_gg_dp_4));
        float titleHeight = (float) (activity.getResources().getDimension(R.dimen.mi_gg_dp_28) +
                2 * activity.getResources().getDimension(R.dimen.mi_gg_dp_33) +
                activity.getResources().getDimension(R.dimen.mi_gg_text_size_sp_23) * 1.4);
        float gridMargin = 2 * cellHeight;
        // Both operands are cast to int before dividing, so the row count floors; it is capped at
        // 5 rows.
        int maxVisibleRows = StrictMath.min((int) (decorView.getHeight() - titleHeight - gridMargin) / (int) cellHeight, 5);
        RelativeLayout layout = (RelativeLayout) View.inflate(activity, R.layout.mi_gg_folder_ad, null);
        layout.setOnClickListener(this::onOverlayClick);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        decorView.addView(layout);
        // The overlay is attached fully transparent and faded in at the end of show.
        layout.setAlpha(0f);
        layout.setVisibility(VISIBLE);
        GridView gridView = layout.findViewById(R.id.gridView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // Ceiling division over three columns, so 7 ads give (7 + 2) / 3 = 3 rows.
        int totalRows = ((ads.size() + 3) - 1) / 3;
        int visibleRows = StrictMath.min(totalRows, maxVisibleRows);
        // Show half of the next row when not all rows fit
        float paddedHeight = visibleRows + (totalRows > visibleRows ? 0.5f : 0f);
        float totalGapHeight = ((visibleRows - 1) * activity.getResources().getDimension(R.dimen.mi_gg_dp_13));
        params.height = (int) (paddedHeight * cellHeight + totalGapHeight);
        gridView.setAdapter(new FolderAdapter(activity, ads));
        // The grid's item listener holds only weak references. If the activity or overlay has been
        // collected, opening the link or dismissing is skipped.
        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        WeakReference<ViewGroup> weakLayout = new WeakReference<>(layout);
        gridView.setOnItemClickListener((p, v, i, l) -> onItemClick(weakActivity, ads, closeListener, weakLayout, p, v, i, l));
        layout.animate().alpha(1.0f).setDuration(250);
    }

    /**
     * A null view is ignored. Otherwise the view fades out over 250 ms, and only when that
     * animation ends is it removed from its parent and the listener notified.
     */
    public static void dismiss(View view, OnDismissListener listener) {
        if (view == null) {
            return;
        }
        Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewParent parent = view.getParent();
                // The view is removed only if it is still attached.
                if (parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        view.animate().alpha(0f).setDuration(250).setListener(animationListener);
    }

    /**
     * Runs in a fixed order: open the link and report the click, then call the close callback with
     * a null view, then fade the overlay out. The close callback still runs even if the activity
     * has been collected.
     */
    private void onItemClick(WeakReference<Activity> weakActivity, List<AdItem> ads, OnClickListener closeListener, WeakReference<ViewGroup> weakLayout, AdapterView<?> adapterView, View view, int position, long id) {
        Activity activity = weakActivity.get();
        if (activity != null) {
            AdItem item = ads.get(position);
            AdLinkOpener.open(activity, item.link);
            AdReporter.report("Ad_Moregame_Click", AdReporter.buildItemParams(item));
        }
        if (closeListener != null) {
            closeListener.onClick(null);
        }
        ViewGroup layout = weakLayout.get();
        if (layout != null) {
            dismiss(layout, dismissListener);
        }
    }

    private void onOverlayClick(View v) {
        // v is the overlay itself, since this handler is registered on it.
        dismiss(v, dismissListener);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Supplies the grid cells straight from the ads list; getItem returns null, and positions
     * double as ids.
     */
    public static final class FolderAdapter extends BaseAdapter {
        public final List<AdItem> ads;
        public final Context context;

        public FolderAdapter(Context context, List<AdItem> ads) {
            this.ads = ads;
            this.context = context;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdItem item = ads.get(position);
            View contentView = convertView;
            // Only new cells are inflated; recycled cells reuse the ViewHolder stored in their
            // tag.
            if (convertView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.mi_gg_folder_grid_cell, null);
                ImageView iconView = contentView.findViewById(R.id.icon);
                TextView titleView = contentView.findViewById(R.id.name);
                contentView.setTag(new ViewHolder(titleView, iconView));
            }
            ViewHolder holder = (ViewHolder) contentView.getTag();
            // Every bind reloads the icon, so a recycled cell shows the current item's image.
            Glide.with(context).load(item.imageUrl).into(holder.iconView);
            holder.titleView.setText(item.title);
            return contentView;
        }

        public static class ViewHolder {
            public final TextView titleView;
            public final ImageView iconView;

            public ViewHolder(TextView titleView, ImageView iconView) {
                this.titleView = titleView;
                this.iconView = iconView;
            }
        }
    }
}
