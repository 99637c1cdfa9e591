/*
 * State of one reward task, with progress counters and a claimed flag that starts false;
 * isWaitingForClaimed uses them to decide whether the reward can be collected.
 */
package com.bralazo.color.bean;

public class TaskData {
    public int taskId;
    public String picResourceName;
    public String taskTitle;
    public String taskDescription;
    public int rewardCount;
    public int currentProgress;
    public int totalProgress;
    public boolean isClaimed = false;

    public TaskData(int taskId, String picResourceName, String taskTitle, String taskDescription, int rewardCount, int currentProgress, int totalProgress) {
        this.taskId = taskId;
        this.picResourceName = picResourceName;
        this.taskTitle = taskTitle;
        this.taskDescription = taskDescription;
        this.rewardCount = rewardCount;
        this.currentProgress = currentProgress;
        this.totalProgress = totalProgress;
    }

    /**
     * True only when progress has reached the goal and the reward is still unclaimed. For example,
     * 5 of 5 gives true and 6 of 5 also gives true, while 4 of 5 or any claimed task gives false.
     */
    public boolean isWaitingForClaimed() {
        return !isClaimed && (currentProgress >= totalProgress);
    }
}
