/*
 * Binds each TaskDetail to a task row, setting its texts, images, new badge and action button, and
 * opens a reward bottom sheet. Each getView call wraps the item in a fresh TaskViewModel and
 * TaskItemModel. The item model picks one of three button states through its actionListener
 * callbacks. The view model reports task state changes through TaskCallbackListener, which this
 * adapter forwards to the TaskListListener it was given. Rows are recycled, so each binding resets
 * visibility, images and click listeners left from the previous item. Reward holds the data that
 * showRewardPopup hands to RewardBottomSheetFragment.
 */
package com.dalrolia.itc.its.view.task.component;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.model.enums.TaskType;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.model.objects.TaskItemModel;
import com.dalrolia.itc.its.viewmodel.MainViewModel;
import com.dalrolia.itc.its.viewmodel.TaskViewModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TaskListItemAdapter extends ArrayAdapter<TaskDetail> {
    /**
     * Context instance
     */
    Context mContext;
    /**
     * Task listener
     */
    MainViewModel.TaskListListener mTaskItemListener;
    /**
     * MainViewModel instance
     */
    MainViewModel mMainViewModel;

    public TaskListItemAdapter(Context context, List<TaskDetail> tasks,
                               MainViewModel.TaskListListener taskListListener,
                               MainViewModel mainViewModel) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default view.
        super(context, 0, tasks);
        mContext = context;
        mTaskItemListener = taskListListener;
        mMainViewModel = mainViewModel;
    }

    /**
     * Update single task data
     * @param taskDetail       TaskDetail
     */
    private void updateListTask(TaskDetail taskDetail) {
        // Null details are dropped; any other detail goes straight to the listener supplied by the
        // fragment.
        if (taskDetail == null) return;

        mTaskItemListener.onNotifyChange(taskDetail);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the item view if there is none to reuse
        if (convertView == null) {
            // Inflated without attaching, since the list view adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_item_task, parent, false);
        }

        // Setup ViewModel
        final TaskViewModel taskViewModel = new TaskViewModel(getItem(position));

        // Setup Model for display data
        final TaskItemModel taskItemModel = new TaskItemModel(taskViewModel.getTaskDetail());

        // Populate the data into the template view using the data object
        TextView tvTime = convertView.findViewById(R.id.tvTime);
        TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        TextView tvDescription = convertView.findViewById(R.id.tvDescription);
        TextView tvGiftTitle = convertView.findViewById(R.id.tvGiftTitle);
        final LinearLayout wrapGift = convertView.findViewById(R.id.wrapGift);
        ImageView tvImage = convertView.findViewById(R.id.tvImage);
        final ImageView tvImageTick = convertView.findViewById(R.id.tvImageTick);
        final ImageView tvImageNewTick = convertView.findViewById(R.id.tvImageNewTick);
        final ImageView tvImageCompletedTick = convertView.findViewById(R.id.tvImageCompletedTick);
        final ImageView tvGiftImage = convertView.findViewById(R.id.tvGiftImage);

        // Assign data to views
        tvTime.setText(taskItemModel.getTime());
        tvTitle.setText(taskItemModel.getTitle());
        tvDescription.setText(taskItemModel.getDescription());
        tvGiftTitle.setText(taskItemModel.getRewardTitle());

        // Gift title
        tvGiftTitle.setText(Html.fromHtml(String.format("%s", taskItemModel.getRewardTitle()), Html.FROM_HTML_MODE_LEGACY));

        // Gift image
        if (!taskItemModel.getRewardIcon().isEmpty()) {
            // A reward icon URL is loaded with Picasso. Otherwise any pending load for this
            // recycled view is cancelled before the default gift icon is set, so a late load
            // cannot replace it.
            Picasso.get().load(taskItemModel.getRewardIcon()).into(tvGiftImage);
        } else {
            Picasso.get().cancelRequest(tvGiftImage);
            tvGiftImage.setImageResource(R.drawable.gss_ic_fl_gift);
        }

        // Background image
        if (!taskItemModel.getThumbnail().isEmpty()) {
            // The thumbnail URL is tried first, with the resource id as placeholder. Next comes
            // the resource id alone if it is positive. Otherwise pending loads are cancelled and
            // the image is cleared.
            Picasso.get().load(taskItemModel.getThumbnail()).placeholder(taskItemModel.getThumbnailId()).into(tvImage);
        } else if (taskItemModel.getThumbnailId() > 0) {
            Picasso.get().load(taskItemModel.getThumbnailId()).placeholder(taskItemModel.getThumbnailId()).into(tvImage);
        } else {
            Picasso.get().cancelRequest(tvImage);
            tvImage.setImageDrawable(null);
        }

        // All three ticks are hidden first because a recycled row may still show the previous
        // item's badges; only the new badge is turned back on here.
        tvImageTick.setVisibility(View.GONE);
        tvImageNewTick.setVisibility(View.GONE);
        tvImageCompletedTick.setVisibility(View.GONE);

        if (taskItemModel.isNew()) {
            tvImageNewTick.setVisibility(View.VISIBLE);
        }

        final ItsButton btnAction = convertView.findViewById(R.id.buttonAction);
        // Hidden by default; buttonAction shows it only when one of its callbacks passes a
        // non-null title.
        btnAction.setVisibility(View.GONE);

        // Attach listener
        taskViewModel.setCallbackListener(new TaskViewModel.TaskCallbackListener() {
            // Every state callback except onFinal calls updateListTask, so the fragment's listener
            // sees each changed detail.
            @Override
            public void onComplete(TaskDetail taskDetail, String taskId) {
                updateListTask(taskDetail);
            }

            @Override
            public void onClaim(TaskDetail taskDetail, String taskId) {
                updateListTask(taskDetail);

                // Show reward popup for in-app tasks
                if (taskDetail.getTaskType().equals(TaskType.IN_APP)) {
                    // The reward sheet opens only after a claim on an IN_APP task, using the
                    // reward built from this row's model.
                    showRewardPopup(taskItemModel.rewardAction());
                }
            }

            @Override
            public void onProcessing(TaskDetail taskDetail) {
                updateListTask(taskDetail);
            }

            @Override
            public void onDone(TaskDetail taskDetail, String taskId) {
                updateListTask(taskDetail);
            }

            @Override
            public void onRestoreWhenError(TaskDetail taskDetail) {
                updateListTask(taskDetail);
            }

            @Override
            public void onFinal(TaskDetail taskDetail, String taskID) {

            }
        });

        // The item model calls one of these three methods to describe the button; a null title
        // leaves it hidden.
        taskItemModel.buttonAction(new TaskItemModel.actionListener() {
            @Override
            public void onClaim(String title, boolean isEnable) {
                if (title != null) {
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setText(title);
                    btnAction.setCanClick(true);

                    final int btn = R.drawable.btn_task_action_claim;
                    if (isEnable) {
                        // When enabled, a tap runs claimTask on a new thread, so the claim runs
                        // off the UI thread.
                        btnAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        taskViewModel.claimTask("");
                                    }
                                }).start();
                            }
                        });
                    } else {
                        // A disabled button still gets a no-op listener, so a listener left from a
                        // recycled row cannot fire for this item.
                        btnAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }

                    btnAction.setBackground(ContextCompat.getDrawable(mContext, btn));
                }
            }

            @Override
            public void onClaimed(String title, boolean isEnable) {
                if (title != null) {
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setText(title);
                    // The claimed state never acts on a tap: canClick is false and the listener
                    // does nothing, whatever isEnable says.
                    btnAction.setCanClick(false);

                    final int btn = R.drawable.btn_task_action_claimed;
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    btnAction.setBackground(ContextCompat.getDrawable(mContext, btn));
                }
            }

            @Override
            public void onShowTask(String title, boolean isEnable) {
                if (title != null) {
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setText(title);
                    btnAction.setCanClick(true);

                    final int btn = R.drawable.btn_task_action_go;
                    if (isEnable) {
                        btnAction.setOnClickListener(new View.OnClickListener() {
                            // Each listener keeps its own time, and every binding of the row makes
                            // a new listener, so rebinding starts the two-second window over.
                            private long lastClickTime = 0;

                            // Ignores clicks that come within two seconds of the last accepted one
                            private boolean allowClick() {

                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // E.g. after a tap accepted at 10000 ms, a tap at 11500 gives 1500
                                // < 2000 and is dropped without moving the time; a tap at 12100
                                // gives 2100 and is accepted.
                                if (elapsedRealtime - lastClickTime < 2000) {
                                    return false;
                                }
                                lastClickTime = elapsedRealtime;
                                return true;
                            }

                            @Override
                            public void onClick(View v) {
                                if (!allowClick()) return;
                                // Taps on completed tasks do nothing; otherwise the factory picks
                                // a dialog for this view model and shows it, with the adapter's
                                // context cast to Activity.
                                if (!taskItemModel.taskIsCompleted()) {
                                    TaskDetailFactory.createDialog(taskViewModel)
                                            .showDialog((Activity) mContext, taskViewModel);
                                }
                            }
                        });
                    } else {
                        btnAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }

                    btnAction.setBackground(ContextCompat.getDrawable(mContext, btn));
                }
            }
        });
        wrapGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the gift area opens the reward sheet whatever state the button is in.
                showRewardPopup(taskItemModel.rewardAction());
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    public static class Reward {
        private String title;
        private String details;
        private String label;
        private String imageResource;

        /**
         * The parameters run title, label, details, image, unlike the field order, so callers must
         * pass the label second.
         */
        public Reward(String title, String label, String details, String imageResource) {
            this.title = title;
            this.details = details;
            this.label = label;
            this.imageResource = imageResource;
        }
        public String getDetails() {
            return details;
        }

        public String getImageResource() {
            return imageResource;
        }
        public String getLabel() {
            // A null label comes back as an empty string; the other getters return their fields as
            // stored.
            return label == null ? "" : label;
        }

        public String getTitle() {
            return title;
        }

    }

    public void showRewardPopup(Reward reward) {
        // The context is cast to FragmentActivity to reach its fragment manager, so the adapter
        // must be built with one; the sheet is added under the tag rewardBottomSheet.
        FragmentActivity fragmentActivity = (FragmentActivity) getContext();
        RewardBottomSheetFragment.newInstance(reward).show(fragmentActivity.getSupportFragmentManager(),
                "rewardBottomSheet");
    }
}
