/*
 * Shows a list of promotion notifications inside a swipe-to-refresh layout, with a loading GIF and
 * an empty-state label in a separate info area. newInstance stores the page status in the
 * arguments and the view model in a field, and onCreateView builds the views, the adapter over the
 * notifications list and the requestDataListener. The owner drives the screen through two paths:
 * requestDataListener's callbacks toggle the loading state, and onDataReceived refills the shared
 * list, marks items whose read state is "new" as seen through ApiManager, and refreshes the
 * adapter. Tapping a Promotion item opens its detail dialog, and read events from that dialog go
 * to notificationListListener.
 */
package com.dalrolia.itc.its.view.task.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.inteface.ISdkNotificationUpdateListener;
import com.dalrolia.itc.its.model.enums.NotificationType;
import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.networks.ApiManager;
import com.dalrolia.itc.its.utils.SdkException;
import com.dalrolia.itc.its.viewmodel.MainViewModel;
import com.dalrolia.itc.its.viewmodel.NotificationViewModel;

import java.util.ArrayList;
import java.util.List;

public class PromotionListFragment extends Fragment implements MainViewModel.PromotionListener {
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;
    private LinearLayout infoView;
    /**
     * Filled from the "status" argument in onCreateView.
     */
    private String fragmentPageStatus = null;
    private ImageView loadingImage;
    private MainViewModel mainViewModel;
    /**
     * onDataReceived clears and refills this same list, then calls notifyDataSetChanged on the
     * adapter that was built from it in onCreateView.
     */
    private List<NotificationDetail> notifications;
    private OnRefreshListener onRefreshListener;
    private MainViewModel.RequestDataListener requestDataListener;
    private NotificationListItemAdapter listItemAdapter;
    /**
     * Starts as a no-op. The adapter gets whatever listener this field holds when onCreateView
     * runs, while updateListNotification reads the field each time it is called.
     */
    private MainViewModel.NotificationListListener notificationListListener = new MainViewModel.NotificationListListener() {
        @Override
        public void onNotifyChange(NotificationDetail notificationDetail) {
            // Do nothing
        }
    };

    /**
     * Called on each swipe-to-refresh gesture, before the spinner is stopped.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Only the status goes into the arguments Bundle. The view model is assigned straight to the
     * field.
     */
    public static PromotionListFragment newInstance(String status, MainViewModel mainViewModel) {
        PromotionListFragment fragment = new PromotionListFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.mainViewModel = mainViewModel;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards a read notification from the detail dialog. A null detail is dropped.
     */
    private void updateListNotification(NotificationDetail notificationDetail) {
        if (notificationDetail == null) return;
        notificationListListener.onNotifyChange(notificationDetail);
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }


    /**
     * Returns null until onCreateView has run, so the owner must fetch it after the view exists.
     */
    public MainViewModel.RequestDataListener getRequestDataListener() {
        return requestDataListener;
    }


    /**
     * Needs the context to be an Activity and both listView and swipeRefreshLayout to be assigned
     * already. onCreateView calls it only after finding the refresh layout.
     */
    public void listViewConfigSize() {
        Context context = getContext();
        // Get the screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Check device orientation
        int orientation = context.getResources().getConfiguration().orientation;

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

        // Example: a landscape screen 2000 px wide gives (int)(2000 * 0.65) = 1300 px. In
        // portrait, a 1080 px screen gives 1080 px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape mode, set the listview width to 0.65 times the screen width
            layoutParams.width = (int) (screenWidth * 0.65); // Multiply the screen width by 0.65
        } else {
            // In portrait mode, use full screen width
            layoutParams.width = screenWidth;
        }
        listView.setLayoutParams(layoutParams); // Apply the new layout parameters

        // Keep the refresh layout as wide as the listview
        ViewGroup.LayoutParams refreshLayoutParams = swipeRefreshLayout.getLayoutParams();
        // The refresh layout wraps the list, so both share one width.
        refreshLayoutParams.width = layoutParams.width; // Set the refresh layout's width to be same as the listview
        swipeRefreshLayout.setLayoutParams(refreshLayoutParams); // Apply the new layout parameters
    }

    /**
     * Recomputes the widths for the new orientation. This relies on the views from onCreateView
     * still being in place.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listViewConfigSize();
    }

    @SuppressLint("ResourceType")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_list, container, false);

        // Find UI element from R.id
        listView = view.findViewById(R.id.lvItemList);
        infoView = view.findViewById(R.id.llInfoView);
        emptyView = view.findViewById(R.id.llEmptyView);
        TextView emptyViewLabel = view.findViewById(R.id.tvEmptyViewLabel);
        emptyViewLabel.setText("No promotions yet");

        // Expects the arguments set by newInstance. Without them, getArguments() returns null.
        fragmentPageStatus = getArguments().getString("status");
        loadingImage = view.findViewById(R.id.ivloadingIcon);
        // The GIF stays visible until onRequestSuccess hides it.
        Glide.with(this).asGif().load(R.drawable.its_icon_loading).into(loadingImage);
        loadingImage.setVisibility(View.VISIBLE);

        // Init list data
        notifications = new ArrayList<>();
        // Set up adapter
        listItemAdapter = new NotificationListItemAdapter(getActivity(), notifications, notificationListListener);
        listView.setAdapter(listItemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Belongs to this listener instance. It is updated only by accepted taps, so the
            // one-second window is measured from the last tap that went through.
            private long lastClickTime = 0;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // prevent multiple fast clicks
                long currentClickTime = SystemClock.elapsedRealtime();
                long delay = 1000;
                // Example: a tap accepted at 5000 ms makes a tap at 5600 ms fail (600 < 1000) and
                // be ignored, while a tap at 6100 ms is accepted.
                if (currentClickTime - lastClickTime < delay) {
                    return;
                }
                lastClickTime = currentClickTime;
                NotificationDetail selectedItem = listItemAdapter.getItem(position);
                // update the view (if user tap view to open)
                NotificationViewModel notificationViewModel = NotificationDetailFactory.createDialog(selectedItem);
                notificationViewModel.setCallbackListener(new NotificationViewModel.NotificationCallbackListener() {
                    @Override
                    public void OnViewShown() {
                        return;
                    }

                    @Override
                    public void OnRead(NotificationDetail detail) {
                        // Only read events reach the listener. Shown and seen events are ignored.
                        updateListNotification(detail);
                    }

                    @Override
                    public void OnSeen(NotificationDetail detail) {
                        return;
                    }
                });

                // Other notification types still get a view model, but no dialog is shown.
                if (selectedItem.getNotificationType().equals(NotificationType.Promotion)) {
                    notificationViewModel.showDialog((Activity) getContext());
                }
            }
        });

        // Set up swipe-to-refresh
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Call the listener and refresh the data
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
                // The spinner is stopped right after the listener is called, so it does not wait
                // for new data to arrive.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Config list width
        listViewConfigSize();


        // Update info, empty view display
        listView.setVisibility(notifications.isEmpty() ? View.GONE : View.VISIBLE);
        infoView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);

        // Each callback posts its view changes through runOnUiThread, so they run on the main
        // thread whichever thread calls them.
        requestDataListener = new MainViewModel.RequestDataListener() {
            @Override
            public void onRequestLoading() {
                Activity activity = getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading state: the info area shows the spinner and hides the empty
                        // label.
                        infoView.setVisibility(View.VISIBLE);
                        loadingImage.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onRequestSuccess() {
                Activity activity = getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides only the spinner and leaves the info area visible. onDataReceived
                        // then decides whether the list or the empty label is shown.
                        infoView.setVisibility(View.VISIBLE);
                        loadingImage.setVisibility(View.GONE);
                    }
                });
            }
        };

        return view;
    }

    /**
     * With empty data, the list is hidden and the empty label shown, but the earlier items stay in
     * the list. With non-empty data, the list contents are replaced.
     */
    @Override
    public void onDataReceived(ArrayList<NotificationDetail> notificationData) {
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(notificationData.isEmpty() ? View.GONE : View.VISIBLE);
                infoView.setVisibility(notificationData.isEmpty() ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(notificationData.isEmpty() ? View.VISIBLE : View.GONE);
                if (!notificationData.isEmpty()) {
                    notifications.clear();
                    ArrayList<String> unseenIdList = new ArrayList<>();
                    for (NotificationDetail notificationDetail: notificationData) {
                        notifications.add(notificationDetail);
                        // The read state is compared with "new" through equals, so getReadState()
                        // must not return null.
                        if (notificationDetail.getReadState().equals("new")) {
                            unseenIdList.add(notificationDetail.getNotificationId());
                        }
                    }
                    // Mark new notifications as seen
                    if (!unseenIdList.isEmpty()) {
                        // The result is ignored either way, and the local read states are not
                        // changed here.
                        ApiManager.getInstance().notificationMarkSeen(unseenIdList, new ISdkNotificationUpdateListener() {
                            @Override
                            public void onSuccess() {
                                // Do nothing
                            }

                            @Override
                            public void onError(SdkException error) {
                                // Do nothing
                            }
                        });
                    }

                    // Reset view
                    listItemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets the listener that updateListNotification forwards read events to.
     */
    public void setNotificationListListener(MainViewModel.NotificationListListener notificationListListener) {
        if (this.notificationListListener != null)
            this.notificationListListener = notificationListListener;
    }

    /**
     * A null listener is allowed, because onRefresh checks for null before calling it.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

}
