/*
 * Pages through a fixed list of prebuilt tab views and their titles, using each view itself as the
 * page key. instantiateItem adds the view and returns it, isViewFromObject compares by identity,
 * and destroyItem removes the view while the list keeps it for re-adding.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bralazo.color.view.MainTabView;

import java.util.List;

public class MainTabPagerAdapter extends PagerAdapter {

    private List<MainTabView> tabViews;
    private List<String> tabTitles;

    public MainTabPagerAdapter(List<MainTabView> tabViews, List<String> titles) {
        this.tabViews = tabViews;
        this.tabTitles = titles;
    }

    @Override
    public int getCount() {
        return this.tabViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tabTitles needs an entry for every position of tabViews, or this throws.
        return tabTitles.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v=tabViews.get(position);
        container.addView(v);
        return v;
    }
}
