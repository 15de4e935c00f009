/*
 * Gives every tab added through addTab(Tab, boolean) a custom horizontal view made of a title
 * TextView and a small "new" icon. The title is colored by selection state and the icon by a
 * per-tab flag. hadNewContentList runs parallel to the tab order: addTab appends a false flag for
 * each new tab, and setNewContentStatus overwrites one flag and then posts a refresh of that tab's
 * view. Selection listeners, plus the public onTabSelected and onTabUnselected, re-apply color and
 * icon through updateTabTextColor. That method finds the title and icon by child position, 0 and
 * 1.
 */
package com.dalrolia.itc.its.view.task.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.dalrolia.itc.its.R;

import java.util.ArrayList;
import java.util.List;

public class TaskCustomTabLayout extends TabLayout {
    private Context mContext;
    private int tabSelectedTextColor;
    private int tabTextColor;
    /**
     * Entry i is the flag for tab i. Entries are only appended by addTab and overwritten by
     * setNewContentStatus.
     */
    private List<Boolean> hadNewContentList;

    /**
     * The overridden setTabTextColors only records the two colors, and setTabTextAppearance later
     * reassigns both fields from resources.
     */
    public TaskCustomTabLayout(Context context) {
        super(context);
        hadNewContentList = new ArrayList<>();
        setTabTextColors(getResources().getColor(android.R.color.holo_red_dark),
                getResources().getColor(android.R.color.holo_blue_bright));
    }

    public TaskCustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hadNewContentList = new ArrayList<>();
        setTabTextColors(getResources().getColor(android.R.color.holo_red_dark),
                getResources().getColor(android.R.color.holo_blue_bright));
    }

    public TaskCustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hadNewContentList = new ArrayList<>();
        setTabTextColors(getResources().getColor(android.R.color.holo_red_dark),
                getResources().getColor(android.R.color.holo_blue_bright));
    }

    /**
     * The title must be child 0 and the icon child 1, because updateTabTextColor and
     * setNewContentStatus cast children by these positions. The 8 margin and 15 size are raw pixel
     * values.
     */
    private void setTabTextAppearance(Tab tab) {
        tabSelectedTextColor = getResources().getColor(R.color.toolbarTextSelectedColor);
        tabTextColor = getResources().getColor(R.color.toolbarTextColor);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(tab.getText());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setTextColor(tab.isSelected() ? tabSelectedTextColor : tabTextColor);
        titleTextView.setMaxLines(1);

        ImageView newIcon = new ImageView(getContext());
        newIcon.setImageResource(R.drawable.its_icon_new);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 0, 0, 0);
        params.width = 15;
        params.height = 15;
        newIcon.setLayoutParams(params);
        newIcon.setVisibility(View.GONE);

        layout.addView(titleTextView);
        layout.addView(newIcon);

        tab.setCustomView(layout);

        // add listener
        this.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                updateTabTextColor(tab, tabSelectedTextColor);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                updateTabTextColor(tab, tabTextColor);
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    /**
     * The text color comes from tab.isSelected(), choosing between the two stored colors. The
     * icon's visibility comes from the flag at the tab's index.
     */
    private void updateTabTextColor(@NonNull Tab tab, int color) {
        View customView = tab.getCustomView();
        if (customView instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) customView;
            TextView titleTextView = (TextView) layout.getChildAt(0);
            titleTextView.setTextColor(tab.isSelected() ? tabSelectedTextColor : tabTextColor);

            ImageView newIcon = (ImageView) layout.getChildAt(1);
            if (newIcon != null) {
                newIcon.setVisibility(hadNewContentList.get(getIndexByTab(tab)) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void addTab(@NonNull Tab tab, boolean setSelected) {
        // The superclass adds the tab first, so it has an index before its flag is appended at the
        // same position.
        super.addTab(tab, setSelected);
        setTabTextAppearance(tab);
        hadNewContentList.add(false);
    }

    /**
     * A linear scan by equality. It returns -1 when the tab is not in the layout.
     */
    public int getIndexByTab(Tab tab) {
        int index = -1; // mean no tab found
        for (int i = 0; i < this.getTabCount(); i++) {
            if (this.getTabAt(i).equals(tab)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the first tab whose text equals buttonText, or -1. Each tab's text must be non-null.
     */
    public int getIndexByTitle(String buttonText) {
        int index = -1; // mean no tab found
        for (int i = 0; i < this.getTabCount(); i++) {
            if (this.getTabAt(i).getText().equals(buttonText)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void onTabSelected(Tab tab) {
        updateTabTextColor(tab, tabSelectedTextColor);
    }

    public void onTabUnselected(Tab tab) {
        updateTabTextColor(tab, tabTextColor);
    }

    /**
     * -1 is the value getIndexByTitle returns for no match, so that case is skipped. Example:
     * index 2 with true sets flag 2 at once, and the posted runnable then shows tab 2's icon.
     */
    public void setNewContentStatus(int tabIndex, boolean hasNewContent) {
        if (tabIndex == -1) return;
        Tab tab = this.getTabAt(tabIndex);
        hadNewContentList.set(tabIndex, hasNewContent);
        this.post(new Runnable() {
            @Override
            public void run() {
                View customView = tab.getCustomView();
                if (customView instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) customView;
                    TextView titleTextView = (TextView) layout.getChildAt(0);
                    titleTextView.setTextColor(tab.isSelected() ? tabSelectedTextColor : tabTextColor);
                    ImageView newIcon = (ImageView) layout.getChildAt(1);
                    if (newIcon != null) {
                        newIcon.setVisibility(hadNewContentList.get(getIndexByTab(tab)) ? View.VISIBLE : View.GONE);
                    }
                }

            }
        });

    }

    /**
     * The colors are only stored in fields for the custom titles and are not passed to the
     * superclass.
     */
    @Override
    public void setTabTextColors(int normalTextColor, int selectedTextColor) {
        this.tabTextColor = normalTextColor;
        this.tabSelectedTextColor = selectedTextColor;
    }

}
