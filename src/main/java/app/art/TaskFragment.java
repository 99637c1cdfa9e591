/*
 * Task list page that works out each task's progress from usage counters in AppDataManager, saves
 * the updated tasks as JSON, and shows them in a RecyclerView with unclaimed tasks first.
 * loadTasks runs on resume and whenever the page becomes visible, and it refills the list the
 * adapter was built on. Claiming a task adds a reward to stars, hints or buckets according to the
 * task id, logs the claim, shows a toast and asks the parent MineFragment to refresh its red dots.
 */
package app.art;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.TaskData;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.adapter.TaskAdapter;
import app.util.AnalyticsLogger;
import app.util.StarCounter;
import app.util.ToastUtils;
import color.svg.EditCountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskFragment extends Fragment {
    private RecyclerView taskList;

    private TaskAdapter taskAdapter;
    /**
     * Starts empty, so the adapter shows nothing until the first loadTasks.
     */
    private List<TaskData> tasks = new ArrayList<>();

    private void setupRecyclerView(@NonNull View view) {
        taskList = view.findViewById(R.id.rv_tasks);
        taskAdapter = new TaskAdapter(getContext(), tasks);
        taskAdapter.setListener(new TaskAdapter.TaskClaimListener() {
            @Override
            public void onClaim(int position, TaskData data) {
                // Each task id maps to one reward and one analytics name; for example, task 9 adds
                // 5 buckets and task 12 adds 10 hints. Ids outside 1 to 14 add nothing but still
                // show the toast and notify the parent.
                switch (data.taskId) {
                    case 1:
                        StarCounter.addStars(10);
                        AnalyticsLogger.logGameTaskRewardGet("Coloring Fan");
                        break;
                    case 2:
                        EditCountManager.addTipCount(2);
                        AnalyticsLogger.logGameTaskRewardGet("Coloring Magician");
                        break;
                    case 3:
                        StarCounter.addStars(50);
                        AnalyticsLogger.logGameTaskRewardGet("Coloring Expert");
                        break;
                    case 4:
                        StarCounter.addStars(100);
                        AnalyticsLogger.logGameTaskRewardGet("Coloring Master");
                        break;
                    case 5:
                        StarCounter.addStars(50);
                        AnalyticsLogger.logGameTaskRewardGet("Always In Mind");
                        break;
                    case 6:
                        StarCounter.addStars(100);
                        AnalyticsLogger.logGameTaskRewardGet("Keep Coloring");
                        break;
                    case 7:
                        StarCounter.addStars(300);
                        AnalyticsLogger.logGameTaskRewardGet("Welcome Back");
                        break;
                    case 8:
                        EditCountManager.addTipCount(2);
                        AnalyticsLogger.logGameTaskRewardGet("Hi Friends");
                        break;
                    case 9:
                        EditCountManager.addBucketCount(5);
                        AnalyticsLogger.logGameTaskRewardGet("Happy Coloring");
                        break;
                    case 10:
                        StarCounter.addStars(50);
                        AnalyticsLogger.logGameTaskRewardGet("Enjoy Together");
                        break;
                    case 11:
                        EditCountManager.addTipCount(2);
                        AnalyticsLogger.logGameTaskRewardGet("Good Hunter");
                        break;
                    case 12:
                        EditCountManager.addTipCount(10);
                        AnalyticsLogger.logGameTaskRewardGet("Easy Life");
                        break;
                    case 13:
                        EditCountManager.addBucketCount(2);
                        AnalyticsLogger.logGameTaskRewardGet("Real Painter");
                        break;
                    case 14:
                        EditCountManager.addBucketCount(10);
                        AnalyticsLogger.logGameTaskRewardGet("Colorful Life");
                        break;
                }

                ToastUtils.showToast(getContext(), getString(R.string.task_complete_congrats));
                // Runs after the reward has been added, so the parent refreshes with the new
                // totals.
                notifyParentUpdate();
            }
        });
        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        taskList.setAdapter(taskAdapter);
    }

    /**
     * 通知MineFragment更新
     */
    private void notifyParentUpdate() {
        // A null parent makes the call throw and a parent of another type makes the cast throw;
        // either exception is caught and only logged.
        Fragment parentFragment = getParentFragment();
        try {
            MineFragment mf = (MineFragment) parentFragment;
            mf.updateRedDots();
        } catch (Exception e) {
            Log.e("lucky", "parentFragment could not cast to MineFragment");
        }
    }

    /**
     * 加载任务
     */
    private void loadTasks() {
        // The returned list is updated and sorted directly before its contents are copied into
        // tasks.
        List<TaskData> taskList = AppDataManager.getInstance().getTasks();

        // An exception while reading the counters or saving skips the rest of the progress update
        // and the save, but the sort and display below still run.
        try {
            // Each counter is read once and shared: pictures for tasks 1, 3 and 4, open days for 6
            // and 7, shares for 8 to 10, hint use for 11 and 12, and oil use for 13 and 14.
            int completePicCount = AppDataManager.getInstance().getCompletePicCount();
            // The open-day count is narrowed to int before it is compared.
            int openAppDays = (int) AppDataManager.getInstance().getOpenAppDays();
            int fbShareCount = AppDataManager.getInstance().getFbShareCount();
            int hintUsageCount = AppDataManager.getInstance().getColorHintCount();
            int oilUsageCount = AppDataManager.getInstance().getColorOilCount();
            // Progress is the counter capped at the task target. For example, 73 completed
            // pictures give 50 for task 3 and 73 for task 4.
            for (TaskData task : taskList) {
                switch (task.taskId) {
                    case 1:
                        // Task 1 caps at 1, so one completed picture finishes it.
                        if (completePicCount <= 1) {
                            task.currentProgress = completePicCount;
                        } else {
                            task.currentProgress = 1;
                        }
                        break;
                    case 2:
                        // Tasks 2 and 5 read their counters inside the case, only when such a task
                        // is in the list; for example, 8 daily entries give progress 5.
                        int count = AppDataManager.getInstance().getEnterPicDaily();
                        if (count <= 5) {
                            task.currentProgress = count;
                        } else {
                            task.currentProgress = 5;
                        }
                        break;
                    case 3:
                        if (completePicCount <= 50) {
                            task.currentProgress = completePicCount;
                        } else {
                            task.currentProgress = 50;
                        }
                        break;
                    case 4:
                        if (completePicCount <= 100) {
                            task.currentProgress = completePicCount;
                        } else {
                            task.currentProgress = 100;
                        }
                        break;
                    case 5:
                        int serialDayCout = AppDataManager.getInstance().getSerialDayCount();
                        if (serialDayCout <= 7) {
                            task.currentProgress = serialDayCout;
                        } else {
                            task.currentProgress = 7;
                        }
                        break;
                    case 6:
                        // Tasks 6 and 7 share the open-day count with caps of 15 and 30; for
                        // example, 20 days give 15 and 20.
                        if (openAppDays <= 15) {
                            task.currentProgress = openAppDays;
                        } else {
                            task.currentProgress = 15;
                        }
                        break;
                    case 7:
                        if (openAppDays <= 30) {
                            task.currentProgress = openAppDays;
                        } else {
                            task.currentProgress = 30;
                        }
                        break;
                    case 8:
                        // The share count feeds three tiers capped at 1, 10 and 30; for example,
                        // 12 shares give 1, 10 and 12.
                        if (fbShareCount <= 1) {
                            task.currentProgress = fbShareCount;
                        } else {
                            task.currentProgress = 1;
                        }
                        break;
                    case 9:
                        if (fbShareCount <= 10) {
                            task.currentProgress = fbShareCount;
                        } else {
                            task.currentProgress = 10;
                        }
                        break;
                    case 10:
                        if (fbShareCount <= 30) {
                            task.currentProgress = fbShareCount;
                        } else {
                            task.currentProgress = 30;
                        }
                        break;
                    case 11:
                        if (hintUsageCount <= 10) {
                            task.currentProgress = hintUsageCount;
                        } else {
                            task.currentProgress = 10;
                        }
                        break;
                    case 12:
                        if (hintUsageCount <= 50) {
                            task.currentProgress = hintUsageCount;
                        } else {
                            task.currentProgress = 50;
                        }
                        break;
                    case 13:
                        if (oilUsageCount <= 10) {
                            task.currentProgress = oilUsageCount;
                        } else {
                            task.currentProgress = 10;
                        }
                        break;
                    case 14:
                        if (oilUsageCount <= 50) {
                            task.currentProgress = oilUsageCount;
                        } else {
                            task.currentProgress = 50;
                        }
                        break;
                }
            }
            // Progress is saved as JSON before sorting, so the stored order is the order
            // AppDataManager returned.
            AppDataManager.getInstance().saveTaskInfo(new Gson().toJson(taskList));
        } catch (Exception e){
            Log.d("lucky", "set app task :" + e.getMessage());
        }

        // 按领取状态排序
        Collections.sort(taskList, new Comparator<TaskData>() {
            @Override
            public int compare(TaskData o1, TaskData o2) {
                // Unclaimed tasks map to -1 and claimed tasks to 1, so ascending order puts
                // unclaimed first; Collections.sort is stable, so each group keeps its stored
                // order.
                int state1 = o1.isClaimed ? 1 : -1;
                int state2 = o2.isClaimed ? 1 : -1;
                return Integer.compare(state1, state2);
            }
        });

        // The adapter was built with this same list, so the list is refilled in place rather than
        // replaced. The visibility hint can load before the view and its adapter exist.
        tasks.clear();
        tasks.addAll(taskList);
        if (taskAdapter != null) taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so progress earned on other screens appears when the user
        // returns.
        loadTasks();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, once the view exists.
        setupRecyclerView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("lucky", "task fragment setUserVisibleHint : " + isVisibleToUser);
        // Becoming visible triggers both a reload and an analytics entry event; loadTasks may run
        // again in onResume.
        if (isVisibleToUser) {
            loadTasks();
            AnalyticsLogger.logGameTaskEnter();
        }
    }
}
