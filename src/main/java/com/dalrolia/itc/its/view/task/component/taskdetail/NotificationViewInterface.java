/*
 * Contract between a notification dialog and its view model: show the dialog, open a link and mark
 * the notification read.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Activity;

import com.dalrolia.itc.its.viewmodel.NotificationViewModel;

/**
 * A notification's detail dialog.
 */
public interface NotificationViewInterface {
    void showDialog(Activity activity, NotificationViewModel notificationViewModel);

    void openWebPage(String url);

    void notificationMarkRead();
}
