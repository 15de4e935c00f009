/*
 * Shows one tab's list of tasks with loading, empty and list states, and passes new data to its
 * adapter. newInstance stores a status string in the arguments and the view model in a field.
 * onCreateView then inflates the views, builds the backing list and adapter, sizes the list for
 * the screen, and creates the request listener that the host fetches through
 * getRequestDataListener. The view model reports progress through that listener and delivers rows
 * through onDataReceived; both switch to the UI thread through the activity. Pull-to-refresh is
 * forwarded to whatever OnRefreshListener the host has set.
 */
package com.dalrolia.itc.its.view.task.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TaskListFragment extends Fragment implements MainViewModel.TaskListener {
    private ListView listView;
    private LinearLayout infoView;
    private LinearLayout emptyView;
    private ImageView loadingImage;
    /**
     * Read from the arguments in onCreateView and null until then.
     */
    private String fragmentPageStatus = null;
    private TaskListItemAdapter listItemAdapter;
    /**
     * Backing list passed to the adapter, which uses it as its data, so refilling it and calling
     * notifyDataSetChanged redraws the rows without a new adapter.
     */
    private List<TaskDetail> tasks;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnRefreshListener onRefreshListener;
    /**
     * Created in onCreateView, so it is null before the view exists.
     */
    private MainViewModel.RequestDataListener requestDataListener;
    /**
     * MainViewModel instance
     */
    private MainViewModel mainViewModel;
    /**
     * Task listener
     */
    private MainViewModel.TaskListListener mTaskListListener = new MainViewModel.TaskListListener() {
        // The default listener ignores change notifications. The adapter gets whichever listener
        // this field holds when onCreateView runs.
        @Override
        public void onNotifyChange(TaskDetail taskDetail) {
        }
    };

    /**
     * @param status        Status type
     * @param mainViewModel MainViewModel instance
     * @return TaskListFragment
     */
    public static TaskListFragment newInstance(String status, MainViewModel mainViewModel) {
        // Only the status goes into the arguments bundle; the view model is held directly in a
        // field, and the adapter and onDataReceived use it later.
        TaskListFragment fragment = new TaskListFragment();
        fragment.mainViewModel = mainViewModel;

        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Config size of the listView
     */
    public void listViewConfigSize() {
        // The context is cast to Activity to read the display metrics, so this must run while the
        // fragment is attached to an activity.
        Context context = getContext();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int orientation = context.getResources().getConfiguration().orientation;
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // In landscape the list takes 65% of the screen width, e.g. a 2000 px wide screen gives
        // (int)(2000 * 0.65) = 1300 px; in portrait it takes the full width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (width * 0.65);
        } else {
            lp.width = width;
        }
        listView.setLayoutParams(lp);
        // The refresh layout gets the same width so the swipe area matches the list.
        ViewGroup.LayoutParams swipeRefreshLayoutLp = swipeRefreshLayout.getLayoutParams();
        swipeRefreshLayoutLp.width = lp.width;
        swipeRefreshLayout.setLayoutParams(swipeRefreshLayoutLp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the widths because rotation changes both the orientation and the screen
        // width.
        listViewConfigSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_list, container, false);
        listView = rootView.findViewById(R.id.lvItemList);
        infoView = rootView.findViewById(R.id.llInfoView);

        // Set label for empty view
        emptyView = rootView.findViewById(R.id.llEmptyView);
        TextView textView = rootView.findViewById(R.id.tvEmptyViewLabel);
        textView.setText("No missions yet");

        // Get info of tab page
        Bundle bundle = getArguments();
        fragmentPageStatus = bundle.getString("status");

        loadingImage = rootView.findViewById(R.id.ivloadingIcon);
        // The loading GIF is visible from the start and is hidden by onRequestSuccess or
        // onDataReceived.
        Glide.with(this).asGif().load(R.drawable.its_icon_loading).into(loadingImage);
        loadingImage.setVisibility(View.VISIBLE);
        tasks = new ArrayList<>();

        // Setup tasks listener & adapter & set adapter to list
        listItemAdapter = new TaskListItemAdapter(getActivity(), tasks, mTaskListListener,
                mainViewModel);
        listView.setAdapter(listItemAdapter);
        listView.setVisibility(View.VISIBLE);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The null check lets a swipe work before a host sets a listener; the
                        // spinner is turned off right after the call, not when data arrives.
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // Sizing runs here as well as on configuration changes, so the first layout already has
        // the right width.
        listViewConfigSize();

        // View status change
        listView.setVisibility(tasks.isEmpty() ? View.GONE : View.VISIBLE);
        // The list is still empty here, so the info view shows and the list stays hidden until
        // data arrives.
        infoView.setVisibility(!tasks.isEmpty() ? View.GONE : View.VISIBLE);

        // Setup request data listener
        requestDataListener = new MainViewModel.RequestDataListener() {
            @Override
            public void onRequestLoading() {
                // Callbacks may come from a background thread, so view changes are posted through
                // the activity.
                TaskListFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoView.setVisibility(View.VISIBLE);
                        loadingImage.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onRequestSuccess() {
                TaskListFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success only hides the loading image; list and empty-label visibility
                        // are decided by onDataReceived.
                        infoView.setVisibility(View.VISIBLE);
                        loadingImage.setVisibility(View.GONE);
                    }
                });
            }
        };

        return rootView;
    }

    @Override
    public void onDataReceived(final ArrayList<TaskDetail> taskData) {
        TaskListFragment.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.setVisibility(View.GONE);
                // Empty data shows the info view with its empty label and hides the list, but
                // leaves the previous rows in tasks untouched.
                listView.setVisibility(taskData.isEmpty() ? View.GONE : View.VISIBLE);
                infoView.setVisibility(taskData.isEmpty() ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(taskData.isEmpty() ? View.VISIBLE : View.GONE);

                if (!taskData.isEmpty()) {
                    // Delete data on current tasks then add new ones from passed data
                    tasks.clear();
                    // Collects ids of tasks whose read state equals TaskDetail.NEW; e.g. three
                    // tasks with one of them new send a single id to markReadTask.
                    ArrayList<String> newTasks = new ArrayList<>();
                    for (TaskDetail task : taskData) {
                        tasks.add(task);
                        if (!task.getReadState().isEmpty() &&
                                Objects.equals(task.getReadState(), TaskDetail.NEW))
                            newTasks.add(task.getTaskId());
                    }

                    // The view model is called only when at least one new task was found, and
                    // before the adapter redraws.
                    if (!newTasks.isEmpty())
                        mainViewModel.markReadTask(newTasks);
                    listItemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns null until onCreateView has run.
     */
    public MainViewModel.RequestDataListener getRequestDataListener() {
        return requestDataListener;
    }

    /**
     * Set on refresh listener
     *
     * @param onRefreshListener OnRefreshListener
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Set task listener
     * @param taskListListener MainViewModel.TaskListListener
     */
    public void setTaskListListener(MainViewModel.TaskListListener taskListListener) {
        // Replaces the listener field; the adapter built in onCreateView keeps the listener it was
        // given then.
        if (mTaskListListener != null) {
            mTaskListListener = taskListListener;
        }
    }

    /**
     * Implemented by the host to start a reload when the user pulls down on the list.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
