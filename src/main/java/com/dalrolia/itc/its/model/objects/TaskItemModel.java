/*
 * Wraps one TaskDetail to feed a task row, turning null texts into "" and the task's status into a
 * button. buttonAction maps the status to exactly one listener call with a label, and rewardAction
 * builds the data for the reward sheet. Every getter reads the TaskDetail afresh, so a change made
 * through updateFrom on the shared record shows at the next bind.
 */
package com.dalrolia.itc.its.model.objects;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.utils.ItsDate;
import com.dalrolia.itc.its.view.task.component.TaskListItemAdapter;

import java.util.Date;

/**
 * What a task row shows: its texts and images, and which button its state calls for.
 */
public class TaskItemModel {
    private final TaskDetail taskDetail;

    /**
     * Exactly one method is called by buttonAction: claim the reward, already claimed, or open
     * the task.
     */
    public interface actionListener {
        void onClaim(String title, boolean isEnable);

        void onClaimed(String title, boolean isEnable);

        void onShowTask(String title, boolean isEnable);
    }

    public TaskItemModel(TaskDetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** "Until dd/MM/yyyy HH:mm" from the task's end date, or "" without one. */
    public String getTime() {
        // A null from ItsDate.parse, for example when there is no end date, leaves the time empty.
        Date end = ItsDate.parse(taskDetail.getEndDate());
        return end == null ? "" : "Until " + ItsDate.format(end);
    }

    public String getTitle() {
        return text(taskDetail.getTitle());
    }

    public String getDescription() {
        return text(taskDetail.getDescription());
    }

    public String getRewardTitle() {
        return text(taskDetail.getRewardTitle());
    }

    public String getRewardIcon() {
        return text(taskDetail.getRewardIcon());
    }

    public String getThumbnail() {
        return text(taskDetail.getThumbnail());
    }

    /** Placeholder image shown while the thumbnail loads, or instead of it. */
    public int getThumbnailId() {
        // The same drawable for every task, whatever its type.
        return R.drawable.gss_ic_fl_gift;
    }

    public boolean isNew() {
        // A missing readState reads as "", so a row counts as new only when the server says "new".
        return TaskDetail.NEW.equals(taskDetail.getReadState());
    }

    /** The player has done the task (it may still wait for the server's confirmation). */
    public boolean taskIsCompleted() {
        String status = taskDetail.getStatus();
        // True for complete, done and claimed; false for new, processing and any unknown status.
        return TaskDetail.COMPLETE.equals(status) || taskDetail.isDone();
    }

    public void buttonAction(actionListener listener) {
        String status = taskDetail.getStatus();
        // Checked from the end of the lifecycle back. claimed gives a disabled Claimed button,
        // done gives Claim, and complete gives Checking while the server confirms. Anything else,
        // including a missing status (read as new), processing or an unknown string, gives Go.
        if (TaskDetail.CLAIMED.equals(status)) {
            listener.onClaimed("Claimed", false);
        } else if (TaskDetail.DONE.equals(status)) {
            listener.onClaim("Claim", true);
        } else if (TaskDetail.COMPLETE.equals(status)) {
            listener.onShowTask("Checking", true);
        } else {
            listener.onShowTask("Go", true);
        }
    }

    /** The reward sheet's content; no icon is null, so the sheet keeps its own image. */
    public TaskListItemAdapter.Reward rewardAction() {
        // getRewardIcon has already turned null into "", so the isEmpty test covers both a missing
        // and an empty icon; the other texts are passed raw and may be null.
        String icon = getRewardIcon();
        return new TaskListItemAdapter.Reward(taskDetail.getRewardTitle(), taskDetail.getRewardLabel(),
                taskDetail.getRewardDetails(), icon.isEmpty() ? null : icon);
    }
}
