/*
 * Lists themes as cards. When premiumFlag is on and the user has neither removed ads nor is VIP,
 * it interleaves native ad cells so that every columnCount-th position is an ad. getItemCount,
 * getItemViewType and onBindViewHolder each re-read the same flags and columnCount, so they agree
 * only while those values hold steady between a count and its binds. Theme clicks report the
 * theme's list index, not the adapter position. Ad cells show the shared home native ad held by
 * AppDataManager.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ThemeBean;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.ads.NativeAdLoader;
import app.util.DisplayUtil;
import app.util.ImageLoadUtil;
import app.util.NetworkUtil;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ThemeBean> themes;

    /**
     * Public and static, so all instances share it; with ads on it must be at least 2, since
     * getItemCount divides by columnCount - 1.
     */
    public static int columnCount = 3;

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    public void setThemes(List<ThemeBean> themes) {
        this.themes = themes;
    }

    @Override
    public int getItemCount() {
        if (AppDataManager.premiumFlag && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
            // one native ad slot for every (columnCount - 1) themes
            int adCount = themes != null ? themes.size() / (columnCount - 1) : 0;
            // With columnCount 3 and 5 themes, adCount is 5 / 2 = 2, giving 7 positions with ads
            // at 2 and 5; 4 themes give 6 positions, the last of which is an ad.
            return themes != null ? themes.size() + adCount : 0;
        }
        return themes != null ? themes.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is an ad when its one-based number is a multiple of columnCount, for example
        // 2, 5 and 8 with columnCount 3.
        if (AppDataManager.premiumFlag && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip() && (position + 1) % columnCount == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {

            View view = LayoutInflater.from(context).inflate(R.layout.layout_featured_item, parent, false);
            return new ThemeFeatureViewHolder(view);

        } else {

            View layoutView = LayoutInflater.from(context).inflate(R.layout.adapter_native_small, parent, false);
            View rootLayout = layoutView.findViewById(R.id.layout);
            Integer margin = DisplayUtil.dp2px(context, 12f);
            // The cast needs the ad layout's root to carry margin-type params; 12dp is set on the
            // left and right only.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
            layoutParams.setMargins(margin, 0, margin, 0);
            rootLayout.setLayoutParams(layoutParams);
            return new AdViewHolder(layoutView);
        }
    }

    private BaseListAdapter.OnViewItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        int viewType = getItemViewType(i);

        if (viewType == 1) {

            if (AppDataManager.premiumFlag && !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isVip()) {
                // skip the ad slots placed before this position
                i -= i / columnCount;
            }

            // Continuing the example, position 6 maps to 6 - 6 / 3 = 4 (the fifth theme) and
            // position 3 maps to theme 2.
            ThemeBean themeBean = themes.get(i);


            ThemeFeatureViewHolder themeFeatureViewHolder = (ThemeFeatureViewHolder) holder;
            themeFeatureViewHolder.titleText.setText(themeBean.Name.getTranslate());
            themeFeatureViewHolder.descText.setText(themeBean.Description.getTranslate());

            if (ImageLoadUtil.isContextValid(context)) {
                Glide.with(context).load(NetworkUtil.buildUrl(themeBean.Cover)).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_rectangle).dontTransform()).into(themeFeatureViewHolder.coverImage);
            }

            if (itemClickListener != null) {
                // The listener gets the theme index computed above, not the adapter position, and
                // is attached only if it was set before this bind.
                final int themeIndex = i;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(view, themeIndex);
                    }
                });
            }
        } else if (getItemViewType(i) == 2) {

            // Every ad cell shows the same home native ad object; when none is held, the template
            // is hidden.
            if (AppDataManager.getInstance().getHomeNativeAd() != null) {

                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.adView.setVisibility(View.VISIBLE);
                NativeTemplateStyle templateStyle = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adViewHolder.adView.setStyles(templateStyle);
                adViewHolder.adView.setNativeAd(AppDataManager.getInstance().getHomeNativeAd());
            } else {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.adView.setVisibility(View.GONE);
            }

            // NativeAdLoader.loadNativeP4 is called on every ad bind, whether or not an ad was
            // just shown.
            NativeAdLoader.loadNativeP4(context, "collecnews");
        }
    }

    public void setOnRecyclerViewItemClickListener(final BaseListAdapter.OnViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ThemeFeatureViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView descText;
        private ImageView coverImage;

        public ThemeFeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.feature_title);
            descText = itemView.findViewById(R.id.feature_desc);
            coverImage = itemView.findViewById(R.id.feature_cover);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        private TemplateView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ads_template);
        }
    }
}
