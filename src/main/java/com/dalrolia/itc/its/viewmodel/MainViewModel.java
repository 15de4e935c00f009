/*
 * Keeps the screen's two lists in memory, each guarded by synchronizing on the list itself, and
 * sends a fresh copy to the matching listener after every load or single-item change. A load
 * result replaces the whole list, while a row's change replaces the entry with the same id. The
 * listeners are volatile and set to null by clear(), which is the cut-off for every answer still
 * pending.
 */
package com.dalrolia.itc.its.viewmodel;

import android.util.Log;

import com.dalrolia.itc.its.inteface.ISdkNotificationUpdateListener;
import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.networks.ApiManager;
import com.dalrolia.itc.its.utils.SdkException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the player's tasks and promotions from the ITS server and hands each list to its
 * listener; a changed item (from its row or dialog) is put into the list and the list handed on
 * again. Listener calls come on the ITS background thread; after clear() none come.
 */
public class MainViewModel {
    /**
     * Every read and write of this list happens inside synchronized (tasks), because answers and
     * row changes come from threads other than the UI thread.
     */
    private final List<TaskDetail> tasks = new ArrayList<>();
    private final List<NotificationDetail> notifications = new ArrayList<>();
    /**
     * Volatile so that a clear() on the UI thread is seen by callbacks on the background thread;
     * null means there is no screen to report to.
     */
    private volatile TaskListener taskListener;
    private volatile PromotionListener promotionListener;

    public interface TaskListener {
        void onDataReceived(ArrayList<TaskDetail> taskData);
    }

    public interface PromotionListener {
        void onDataReceived(ArrayList<NotificationDetail> notificationData);
    }

    public interface RequestDataListener {
        void onRequestLoading();

        void onRequestSuccess();
    }

    public interface TaskListListener {
        void onNotifyChange(TaskDetail taskDetail);
    }

    public interface NotificationListListener {
        void onNotifyChange(NotificationDetail notificationDetail);
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setPromotionListener(PromotionListener promotionListener) {
        this.promotionListener = promotionListener;
    }

    /** Stops every later call to the listeners (the screen is gone). */
    public void clear() {
        taskListener = null;
        promotionListener = null;
    }

    private void emitTasks() {
        // Read once into a local, so a clear() between the check and the call cannot cause a call
        // on null.
        TaskListener listener = taskListener;
        if (listener == null) return;
        ArrayList<TaskDetail> copy;
        synchronized (tasks) {
            // The listener gets a copy taken under the lock, so it can iterate even while the list
            // changes.
            copy = new ArrayList<>(tasks);
        }
        listener.onDataReceived(copy);
    }

    private void emitNotifications() {
        PromotionListener listener = promotionListener;
        if (listener == null) return;
        ArrayList<NotificationDetail> copy;
        synchronized (notifications) {
            copy = new ArrayList<>(notifications);
        }
        listener.onDataReceived(copy);
    }

    /** Loads the tasks; on an error the list keeps what it had. */
    public void loadTasks(RequestDataListener requestDataListener) {
        // With no listener, either after clear() or before setTaskListener, this does nothing, not
        // even onRequestLoading.
        if (taskListener == null) return;
        requestDataListener.onRequestLoading();
        ApiManager.getInstance().getTasks(new ApiManager.ApiCallback<List<TaskDetail>>() {
            @Override
            public void onSuccess(List<TaskDetail> data) {
                synchronized (tasks) {
                    tasks.clear();
                    tasks.addAll(data);
                }
                // The whole list is replaced, so an empty answer leaves an empty list.
                finish();
            }

            @Override
            public void onError(SdkException error) {
                // An error still ends the loading state and sends the old list again, so the
                // refresh indicator stops.
                finish();
            }

            private void finish() {
                // Checked again because the screen may have been cleared while the request was
                // out.
                if (taskListener == null) return;
                requestDataListener.onRequestSuccess();
                emitTasks();
            }
        });
    }

    /** Loads the promotions; on an error the list keeps what it had. */
    public void loadPromotions(RequestDataListener requestDataListener) {
        // Same flow as loadTasks, for the promotion list.
        if (promotionListener == null) return;
        requestDataListener.onRequestLoading();
        ApiManager.getInstance().getNotifications(new ApiManager.ApiCallback<List<NotificationDetail>>() {
            @Override
            public void onSuccess(List<NotificationDetail> data) {
                synchronized (notifications) {
                    notifications.clear();
                    notifications.addAll(data);
                }
                finish();
            }

            @Override
            public void onError(SdkException error) {
                finish();
            }

            private void finish() {
                if (promotionListener == null) return;
                requestDataListener.onRequestSuccess();
                emitNotifications();
            }
        });
    }

    /** Marks the tasks read on the server, then in the list. */
    public void markReadTask(List<String> taskIds) {
        ApiManager.getInstance().taskMarkRead(taskIds, new ISdkNotificationUpdateListener() {
            @Override
            public void onSuccess() {
                synchronized (tasks) {
                    for (TaskDetail task : tasks) {
                        // Changes the listed objects in place. No emit follows, so the listener
                        // sees the change at the next emit.
                        if (taskIds.contains(task.getTaskId())) task.setReadState("read");
                    }
                }
            }

            @Override
            public void onError(SdkException error) {
                // On failure the local read states stay as they were.
                Log.w("ITSSdk", "Marking tasks read failed: " + error.getMessage());
            }
        });
    }

    /** For the task rows: puts a changed task into the list and hands the list on. */
    public TaskListListener getTaskListListener() {
        return taskDetail -> {
            synchronized (tasks) {
                for (int i = 0; i < tasks.size(); i++) {
                    // Matches by id. Every entry with that id is replaced, and an unknown id
                    // changes nothing but the list is still sent again.
                    if (tasks.get(i).getTaskId().equals(taskDetail.getTaskId())) tasks.set(i, taskDetail);
                }
            }
            emitTasks();
        };
    }

    /** For the promotion rows: puts a changed promotion into the list and hands the list on. */
    public NotificationListListener getNotificationListListener() {
        return notificationDetail -> {
            synchronized (notifications) {
                for (int i = 0; i < notifications.size(); i++) {
                    // Same id matching as for tasks.
                    if (notifications.get(i).getNotificationId().equals(notificationDetail.getNotificationId())) {
                        notifications.set(i, notificationDetail);
                    }
                }
            }
            emitNotifications();
        };
    }
}
