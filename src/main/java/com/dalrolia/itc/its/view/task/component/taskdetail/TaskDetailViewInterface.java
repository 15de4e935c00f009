/*
 * Contract for task dialogs. The mark methods move the task on the server with the given data, and
 * the dismiss methods close the dialog, with or without a final update.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Activity;

import com.dalrolia.itc.its.viewmodel.TaskViewModel;

/**
 * A task's detail dialog: shows the task and moves it on the server as the player goes.
 */
public interface TaskDetailViewInterface {
    void showDialog(Activity activity, TaskViewModel taskViewModel);

    /** Tells the player the task could not be updated. */
    void showErr();

    void openWebPage(String url);

    void taskMarkProcessing();

    void taskMarkComplete(String data);

    void taskMarkDone(String data);

    void dismissAndFinal(String data);

    void dismissAndCancel();
}
