/*
 * Hosts the My Art and Task pages in a ViewPager with tabs, plus a settings button, and manages
 * the red dot on the Task tab. updateRedDots shows that dot when the stored dot4 time is not today
 * or any task is waiting to be claimed. Otherwise it hides the dot and asks the host MainActivity
 * to hide its art dot. It runs on each resume, and whenever the page becomes visible after
 * onViewCreated, which is where the dot views are found.
 */
package app.art;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.DateUtils;
import app.util.PrefsUtil;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.SettingActivity;
import com.bralazo.color.bean.TaskData;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ImageView settingsButton;
    /**
     * Created anew in each onViewCreated and served by the pager adapter in order: My Art, then
     * Task. titles must keep the same order.
     */
    private List<Fragment> pages;
    private List<String> titles;

    private View myArtRedDot, taskRedDot;

    /**
     * Guards setUserVisibleHint, because updateRedDots needs the tab dot views that onViewCreated
     * finds.
     */
    private boolean viewCreated = false;

    private void onSettingsClicked(View v) {
        SettingActivity.start(getActivity());
    }

    public void updateRedDots() {
        boolean isNeedClaim = false;
        List<TaskData> dailyTask = AppDataManager.getInstance().getTasks();
        // Stops at the first task waiting to be claimed.
        for (TaskData task : dailyTask) {
            if (task.isWaitingForClaimed()) {
                isNeedClaim = true;
                break;
            }
        }
        Log.d("lucky", "updateHintDot isNeedClaim : " + isNeedClaim);


        // PrefsUtil returns 0L when dot4 was never stored, which is not today, so the dot shows
        // until a time from today is saved. Example: dot4 saved yesterday gives a visible dot
        // whatever the tasks are; saved today, the dot follows isNeedClaim.
        if (!DateUtils.isSameDay((Long) PrefsUtil.get(getContext(), "dot4", 0L), System.currentTimeMillis())) {
            taskRedDot.setVisibility(View.VISIBLE);
        } else {
            if (isNeedClaim) {
                taskRedDot.setVisibility(View.VISIBLE);
            } else {
                // Only this branch hides the host's art dot; the other branches leave it as it is.
                taskRedDot.setVisibility(View.GONE);
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).hideArtDot();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRedDots();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsButton = view.findViewById(R.id.iv_setting);
        settingsButton.setOnClickListener(v -> onSettingsClicked(v));

        titles = new ArrayList<>();
        titles.add(getString(R.string.MyArt));
        titles.add(getString(R.string.Task));

        pages = new ArrayList<>();
        pages.add(new ArtFragment());
        pages.add(new TaskFragment());

        viewPager = view.findViewById(R.id.viewPager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        viewPager.setCurrentItem(0);

        tabLayout = view.findViewById(R.id.smart_tab);
        // Must follow setAdapter, since SmartTabLayout builds its tabs from the pager's adapter
        // and page titles.
        tabLayout.setViewPager(viewPager);

        // Tab views exist only after setViewPager, and each tab layout must contain a red_dot
        // view.
        myArtRedDot = tabLayout.getTabAt(0).findViewById(R.id.red_dot);
        taskRedDot = tabLayout.getTabAt(1).findViewById(R.id.red_dot);

        // Both dots start hidden; onResume then sets the Task dot.
        myArtRedDot.setVisibility(View.GONE);
        taskRedDot.setVisibility(View.GONE);


        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated) {
            updateRedDots();
        }
    }
}
