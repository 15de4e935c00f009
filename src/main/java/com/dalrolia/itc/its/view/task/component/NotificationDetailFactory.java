/*
 * Wraps a notification in a view model together with a newly created promotion dialog, so every
 * call returns its own dialog instance whatever the notification holds.
 */
package com.dalrolia.itc.its.view.task.component;

import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.view.task.component.taskdetail.DialogPromotionDetail;
import com.dalrolia.itc.its.viewmodel.NotificationViewModel;

/**
 * A notification's view model, holding the dialog for its type.
 */
public class NotificationDetailFactory {
    public static NotificationViewModel createDialog(NotificationDetail notificationDetail) {
        // Promotion is the only notification type there is.
        return new NotificationViewModel(notificationDetail, new DialogPromotionDetail());
    }
}
