/*
 * Applies an action to the task object before the server answers, sends it through ApiManager,
 * then merges the server's answer into the same object and reports the action to the listener. A
 * snapshot taken before the local change is merged back on failure, so the task ends up where it
 * started.
 */
package com.dalrolia.itc.its.viewmodel;

import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.networks.ApiManager;
import com.dalrolia.itc.its.utils.SdkException;

/**
 * One task and its moves on the server. Each move changes the task at once, then takes the
 * server's answer; when the server refuses, the task gets its earlier values back
 * (onRestoreWhenError). Listener calls come on the ITS background thread.
 */
public class TaskViewModel {
    /**
     * These names are passed to taskUpdate as they stand, and they also select the local change
     * and the listener method.
     */
    public static final String ACTION_PROCESSING = "processing";
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_DONE = "done";
    public static final String ACTION_CLAIM = "claim";
    public static final String ACTION_FINAL = "final";

    private final TaskDetail taskDetail;
    /**
     * When null, server answers go unreported, though the task itself is still updated.
     */
    private TaskCallbackListener callbackListener;

    public interface TaskCallbackListener {
        void onComplete(TaskDetail taskDetail, String taskId);

        void onClaim(TaskDetail taskDetail, String taskId);

        void onProcessing(TaskDetail taskDetail);

        void onDone(TaskDetail taskDetail, String taskId);

        void onRestoreWhenError(TaskDetail taskDetail);

        void onFinal(TaskDetail taskDetail, String taskID);
    }

    public TaskViewModel(TaskDetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    public TaskDetail getTaskDetail() {
        return taskDetail;
    }

    public void setCallbackListener(TaskCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /** Claims the task's reward; only a done task can be claimed. */
    public void claimTask(String data) {
        update(ACTION_CLAIM, data, null);
    }

    /**
     * Sends action (one of the ACTION_ names) with data; onError runs, after the restore, when the
     * server refuses.
     */
    public void update(String action, String data, Runnable onError) {
        // The snapshot is taken before any local change, so onError can restore the exact earlier
        // values.
        final TaskDetail before = taskDetail.copy();
        switch (action) {
            case ACTION_PROCESSING:
                // Processing never moves a complete or done task back. Example: a COMPLETE task
                // stays COMPLETE, while one with any other status and not done becomes PROCESSING.
                if (!taskDetail.isDone() && !TaskDetail.COMPLETE.equals(taskDetail.getStatus()))
                    taskDetail.setStatus(TaskDetail.PROCESSING);
                break;
            case ACTION_COMPLETE:
                // A done task keeps its status for both the complete and the done actions.
                if (!taskDetail.isDone()) taskDetail.setStatus(TaskDetail.COMPLETE);
                break;
            case ACTION_DONE:
                if (!taskDetail.isDone()) taskDetail.setStatus(TaskDetail.DONE);
                break;
            case ACTION_CLAIM:
                taskDetail.setStatus(TaskDetail.CLAIMED);
                break;
            // ACTION_FINAL and any unknown action change nothing locally but are still sent.
            default:
                break;
        }
        ApiManager.getInstance().taskUpdate(taskDetail, action, data, new ApiManager.ApiCallback<TaskDetail>() {
            @Override
            public void onSuccess(TaskDetail answer) {
                // The server's answer replaces the local values before anyone is told.
                taskDetail.updateFrom(answer);
                // Taken into a local, so the null check and the calls below use the same listener.
                TaskCallbackListener listener = callbackListener;
                if (listener == null) return;
                String taskId = taskDetail.getTaskId();
                switch (action) {
                    case ACTION_PROCESSING:
                        listener.onProcessing(taskDetail);
                        break;
                    case ACTION_COMPLETE:
                        listener.onComplete(taskDetail, taskId);
                        break;
                    case ACTION_DONE:
                        listener.onDone(taskDetail, taskId);
                        break;
                    case ACTION_CLAIM:
                        listener.onClaim(taskDetail, taskId);
                        break;
                    // Final and any unknown action are reported through onFinal.
                    default:
                        listener.onFinal(taskDetail, taskId);
                        break;
                }
            }

            @Override
            public void onError(SdkException error) {
                // The restore happens before both callbacks, so each of them sees the earlier
                // values.
                taskDetail.updateFrom(before);
                if (callbackListener != null) callbackListener.onRestoreWhenError(taskDetail);
                // Runs on the same background thread; AbstractTaskDialog's runnable moves its own
                // work to the main thread.
                if (onError != null) onError.run();
            }
        });
    }
}
