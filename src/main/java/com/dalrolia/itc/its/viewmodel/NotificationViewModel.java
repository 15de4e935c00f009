/*
 * Ties one notification to its dialog: showDialog hands this view model to the dialog, and the
 * dialog calls back for shown and read events. markRead changes the read state locally before the
 * server answers and puts the old state back if the server refuses.
 */
package com.dalrolia.itc.its.viewmodel;

import android.app.Activity;

import com.dalrolia.itc.its.inteface.ISdkNotificationUpdateListener;
import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.networks.ApiManager;
import com.dalrolia.itc.its.utils.SdkException;
import com.dalrolia.itc.its.view.task.component.taskdetail.NotificationViewInterface;

/**
 * One notification and the dialog that shows it. Opening it marks it read on the server; read and
 * seen come back through NotificationCallbackListener (on the ITS background thread).
 */
public class NotificationViewModel {
    private final NotificationDetail detail;
    private final NotificationViewInterface dialog;
    /**
     * Optional. Without it, server answers still update the detail, but no one is told.
     */
    private NotificationCallbackListener callbackListener;

    public interface NotificationCallbackListener {
        void OnViewShown();

        void OnRead(NotificationDetail detail);

        void OnSeen(NotificationDetail detail);
    }

    public NotificationViewModel(NotificationDetail detail, NotificationViewInterface dialog) {
        this.detail = detail;
        this.dialog = dialog;
    }

    public NotificationDetail getDetail() {
        return detail;
    }

    public void setCallbackListener(NotificationCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void showDialog(Activity activity) {
        dialog.showDialog(activity, this);
    }

    public void onViewShown() {
        // Passes on the dialog's shown event; ignored when no listener is set.
        if (callbackListener != null) callbackListener.OnViewShown();
    }

    /**
     * Marks the notification read on the server, once. One still "new" (never shown in the list)
     * is reported seen first.
     */
    public void markRead() {
        final String before = detail.getReadState();
        // An already read notification sends nothing, so repeated opens make only one request.
        if ("read".equals(before)) return;
        // Set before the request, so a second call while the request is out returns early.
        detail.setReadState("read");
        ApiManager.getInstance().notificationMarkRead(detail.getNotificationId(), new ISdkNotificationUpdateListener() {
            @Override
            public void onSuccess() {
                if (callbackListener == null) return;
                // Example: a notification in state new reports OnSeen and then OnRead; one in
                // state seen reports OnRead only.
                if ("new".equals(before)) callbackListener.OnSeen(detail);
                callbackListener.OnRead(detail);
            }

            @Override
            public void onError(SdkException error) {
                // Puts back new or seen, so a later open tries the request again.
                detail.setReadState(before);
            }
        });
    }
}
