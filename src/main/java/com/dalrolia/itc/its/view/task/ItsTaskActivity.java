/*
 * Builds a two-tab pager over one task list and one promotion list, both fed by a single
 * MainViewModel that this screen owns. A fragment lifecycle callback starts each list's first load
 * when the fragment's view is made, and pull to refresh starts later loads. The view model answers
 * through the task and promotion listeners, which compute the tab badge and hand the list to the
 * fragment. The tabs and pager are kept in step by paired listeners, selecting a tab clears its
 * badge, and onDestroy clears the view model so late answers reach nothing.
 */
package com.dalrolia.itc.its.view.task;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.view.task.component.PromotionListFragment;
import com.dalrolia.itc.its.view.task.component.TaskCustomTabLayout;
import com.dalrolia.itc.its.view.task.component.TaskListFragment;
import com.dalrolia.itc.its.viewmodel.MainViewModel;
import com.google.android.material.tabs.TabLayout;

/**
 * The task & promotion screen (ITSSdk.showTaskScreen): a tab for the player's tasks and one for
 * the promotions. Each list loads once its view is made and again on pull to refresh; a tab shows
 * the "new" badge while its list has items the player has not seen, until the tab is selected.
 */
public class ItsTaskActivity extends FragmentActivity {
    private static final int TAB_TASKS = 0;
    private static final int TAB_PROMOTIONS = 1;
    /**
     * One view model for the whole screen, shared by both fragments and cleared in onDestroy.
     */
    private final MainViewModel mainViewModel = new MainViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments hold the view model in a field only, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.its_activity_task);
        findViewById(R.id.its_close_button).setOnClickListener(v -> finish());

        TaskCustomTabLayout tabLayout = findViewById(R.id.its_tab_layout);
        ViewPager viewPager = findViewById(R.id.its_view_pager);
        TaskListFragment taskFragment = TaskListFragment.newInstance("tasks", mainViewModel);
        PromotionListFragment promotionFragment = PromotionListFragment.newInstance("promotions", mainViewModel);

        // Set before the fragments make their views, so their adapters get them.
        taskFragment.setTaskListListener(mainViewModel.getTaskListListener());
        promotionFragment.setNotificationListListener(mainViewModel.getNotificationListListener());
        // Refresh uses the same load path as the first load and reports progress through the
        // fragment's request listener.
        taskFragment.setOnRefreshListener(() -> mainViewModel.loadTasks(taskFragment.getRequestDataListener()));
        promotionFragment.setOnRefreshListener(
                () -> mainViewModel.loadPromotions(promotionFragment.getRequestDataListener()));

        // Called on the ITS background thread. The badge change is moved to the UI thread in
        // showBadge, while the fragment is handed the list on the calling thread. Example: tasks
        // with read states read, new, read give hasNew true, so the Missions badge shows unless
        // that tab is selected.
        mainViewModel.setTaskListener(data -> {
            boolean hasNew = false;
            for (TaskDetail task : data) hasNew |= TaskDetail.NEW.equals(task.getReadState());
            showBadge(tabLayout, TAB_TASKS, hasNew);
            taskFragment.onDataReceived(data);
        });
        mainViewModel.setPromotionListener(data -> {
            boolean hasNew = false;
            // Promotions are compared with the literal read state "new".
            for (NotificationDetail detail : data) hasNew |= "new".equals(detail.getReadState());
            showBadge(tabLayout, TAB_PROMOTIONS, hasNew);
            promotionFragment.onDataReceived(data);
        });

        // Loads are tied to view creation, so a fragment whose view the pager destroys and remakes
        // loads its list again. The false argument limits the callback to this manager's own
        // fragments, not their children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v,
                                              @Nullable Bundle savedInstanceState) {
                if (f == taskFragment) mainViewModel.loadTasks(taskFragment.getRequestDataListener());
                else if (f == promotionFragment) mainViewModel.loadPromotions(promotionFragment.getRequestDataListener());
            }
        }, false);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 maps to promotions; getCount limits positions to 0 and
                // 1.
                return position == TAB_TASKS ? taskFragment : promotionFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Tabs are added in the order of the TAB_ constants, which the pager positions and badge
        // indices both rely on.
        tabLayout.addTab(tabLayout.newTab().setText("Missions"));
        tabLayout.addTab(tabLayout.newTab().setText("Promotions"));
        // Together these two listeners keep swipes and tab taps in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clears the badge on selection. It is not set again while the tab stays selected,
                // because showBadge keeps the selected tab's badge off.
                tabLayout.setNewContentStatus(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /** The badge of a tab the player is looking at stays off. */
    private void showBadge(TaskCustomTabLayout tabLayout, int tab, boolean hasNew) {
        // Example: new items arrive for tab 1 while tab 1 is selected, so the value is hasNew &&
        // false, which is false, and the badge stays off.
        runOnUiThread(() -> tabLayout.setNewContentStatus(tab, hasNew && tabLayout.getSelectedTabPosition() != tab));
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so no view-model listener call reaches this screen's views after it is
        // destroyed.
        mainViewModel.clear();
        super.onDestroy();
    }
}
