/*
 * Shows a list of tasks with icon, title, reward, description and progress, and lets the user
 * claim a finished task by tapping its row. A claim changes the TaskData object held in the list,
 * saves the whole list as JSON through AppDataManager, calls the TaskClaimListener and then
 * rebinds the row. Taps claim nothing until setListener has been given a listener. The constructor
 * keeps the caller's list reference, so changes made to it from outside show up on the next bind.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.TaskData;
import com.bralazo.color.view.TaskProgressView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import java.util.List;

public class TaskAdapter
        extends RecyclerView.Adapter<TaskAdapter.TaskHolder> {

    private Context context;
    private List<TaskData> tasks;

    private TaskClaimListener listener;

    public TaskAdapter(Context context,  List<TaskData> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    public void setListener(TaskClaimListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("lucky", "onCreateViewHolder : " + viewType);
        return new TaskHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_task_item,
                                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        Log.d("lucky", "onBindViewHolder : " + position);
        TaskData task = tasks.get(position);

        try {
            // The drawable is looked up by name in the app's own package. Any exception from the
            // lookup or from setting the image is printed, and binding continues.
            holder.icon.setImageResource(context.getResources().getIdentifier( task.picResourceName, "drawable", context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.title.setText(task.taskTitle);
        holder.rewardText.setText("x " + task.rewardCount);
        holder.description.setText(task.taskDescription);

        holder.progressView.setText(String.format("%d/%d", task.currentProgress, task.totalProgress));
        // Progress is shown as a percentage, so 3 of 5 gives 60.0. A finished task shows full
        // progress and a red dot. When totalProgress is 0 and currentProgress is 0, this branch is
        // not taken, so nothing is divided by zero.
        if (task.currentProgress < task.totalProgress) {
            holder.progressView.setProgress(task.currentProgress * 100.0F / task.totalProgress);
            holder.redDot.setVisibility(View.GONE);

        } else {
            holder.progressView.setProgress(100.0F);
            holder.redDot.setVisibility(View.VISIBLE);

        }
        // Claimed rows override the red dot, fade to half opacity and drop their click handler, so
        // the same reward cannot be claimed twice from the row.
        if (task.isClaimed) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.redDot.setVisibility(View.GONE);
            holder.itemView.setAlpha(0.5f);
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);

        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.itemView.setAlpha(1.0f);
            holder.itemView.setEnabled(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap claims only when a listener exists and progress has reached the total.
                    // The claimed flag is saved before the callback runs, so the stored list
                    // already marks the task claimed.
                    if (listener != null && task.currentProgress >= task.totalProgress) {
                        task.isClaimed = true;
                        AppDataManager.getInstance().saveTaskInfo(new Gson().toJson(tasks));
                        listener.onClaim(position, task);
                        // Rebinding switches the row to the claimed look. The position used is the
                        // one captured at bind time.
                        notifyItemChanged(position);

                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    class TaskHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView description;
        private TaskProgressView progressView;
        private TextView statusText;
        private View redDot;
        private TextView rewardText;

        TaskHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.task_cover);
            title = itemView.findViewById(R.id.task_title);
            description = itemView.findViewById(R.id.task_desc);
            progressView = itemView.findViewById(R.id.task_progress);
            statusText = itemView.findViewById(R.id.task_status);
            redDot = itemView.findViewById(R.id.red_dot);
            rewardText = itemView.findViewById(R.id.reward_count);
        }
    }

    /**
     * Called once for each accepted claim, with the row position and the task now marked claimed.
     */
    public interface TaskClaimListener {
        void onClaim(int position, TaskData task);
    }
}
