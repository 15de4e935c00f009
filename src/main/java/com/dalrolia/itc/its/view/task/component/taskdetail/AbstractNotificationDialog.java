/*
 * Shared base for notification dialogs. showDialog stores the view model before showing, so
 * subclasses can read it once the dialog is created. The read mark is sent through that same view
 * model.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrolia.itc.its.viewmodel.NotificationViewModel;

/**
 * Base of the notification dialogs: holds the notification's view model.
 */
public abstract class AbstractNotificationDialog extends DialogFragment implements NotificationViewInterface {
    protected NotificationViewModel mNotificationViewModel;

    @Override
    public void showDialog(Activity activity, NotificationViewModel notificationViewModel) {
        mNotificationViewModel = notificationViewModel;
        // The cast requires a FragmentActivity host; the class's simple name is used as the
        // fragment tag.
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void openWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void notificationMarkRead() {
        // Works only after showDialog has set the view model.
        mNotificationViewModel.markRead();
    }
}
