/*
 * Shared base for task dialogs. showDialog stores the task's view model, and the mark and dismiss
 * methods turn player actions into TaskViewModel.update calls with the matching action. A refused
 * update goes through onUpdateError, which moves to the main thread and shows the subclass's error
 * only while the dialog is still attached.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrolia.itc.its.viewmodel.TaskViewModel;

/**
 * Base of the task dialogs: holds the task's view model and sends the task's moves; a refused
 * move shows the dialog's error.
 */
public abstract class AbstractTaskDialog extends DialogFragment implements TaskDetailViewInterface {
    protected TaskViewModel mTaskViewModel;

    /** Runs the dialog's showErr on the main thread, if the dialog is still up. */
    private final Runnable onUpdateError = () -> {
        Activity activity = getActivity();
        // update's failure callback arrives on the background thread, and the dialog may have
        // closed in the meantime. If the activity is gone or the fragment is detached, the error
        // is dropped.
        if (activity != null) activity.runOnUiThread(() -> {
            if (isAdded()) showErr();
        });
    };

    @Override
    public void showDialog(Activity activity, TaskViewModel taskViewModel) {
        mTaskViewModel = taskViewModel;
        // The cast requires the host to be a FragmentActivity.
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void ShowErrAlert(int messageId) {
        // requireActivity throws when the dialog is no longer attached, so call this only while
        // the dialog is shown.
        new AlertDialog.Builder(requireActivity())
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void openWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void taskMarkProcessing() {
        mTaskViewModel.update(TaskViewModel.ACTION_PROCESSING, "", onUpdateError);
    }

    @Override
    public void taskMarkComplete(String data) {
        mTaskViewModel.update(TaskViewModel.ACTION_COMPLETE, data, onUpdateError);
    }

    @Override
    public void taskMarkDone(String data) {
        mTaskViewModel.update(TaskViewModel.ACTION_DONE, data, onUpdateError);
    }

    /** Closes the dialog and tells the server the player is through with the task's page. */
    @Override
    public void dismissAndFinal(String data) {
        // No error callback is passed because the dialog is dismissed right after, leaving nothing
        // to show a failure in.
        mTaskViewModel.update(TaskViewModel.ACTION_FINAL, data, null);
        dismiss();
    }

    /** Closes the dialog and leaves the task as it is. */
    @Override
    public void dismissAndCancel() {
        dismiss();
    }
}
