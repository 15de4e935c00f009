/*
 * Picks the detail dialog from the task's type and returns a new instance that is not yet shown.
 * The caller then shows it with the view model.
 */
package com.dalrolia.itc.its.view.task.component;

import com.dalrolia.itc.its.view.task.component.taskdetail.DialogInAppEvent;
import com.dalrolia.itc.its.view.task.component.taskdetail.DialogSurveyView;
import com.dalrolia.itc.its.view.task.component.taskdetail.DialogVideoPlayer;
import com.dalrolia.itc.its.view.task.component.taskdetail.TaskDetailViewInterface;
import com.dalrolia.itc.its.viewmodel.TaskViewModel;

/**
 * The detail dialog for a task's type.
 */
public class TaskDetailFactory {
    public static TaskDetailViewInterface createDialog(TaskViewModel taskViewModel) {
        switch (taskViewModel.getTaskDetail().getTaskType()) {
            case VIDEO:
                return new DialogVideoPlayer();
            case SURVEY:
                return new DialogSurveyView();
            case IN_APP:
            // IN_APP and any type not matched above both get the in-app event dialog.
            default:
                return new DialogInAppEvent();
        }
    }
}
