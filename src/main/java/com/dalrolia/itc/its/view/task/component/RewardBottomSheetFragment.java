package com.dalrolia.itc.its.view.task.component;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalrolia.itc.its.R;
import com.squareup.picasso.Picasso;

/**
 * Bottom sheet showing one reward: its header label, image, title and HTML details.
 */
public class RewardBottomSheetFragment extends BottomSheetDialogFragment {
    TaskListItemAdapter.Reward reward;


    public RewardBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * The reward is held only in a field, not in the arguments bundle.
     */
    public static RewardBottomSheetFragment newInstance(TaskListItemAdapter.Reward reward) {
        RewardBottomSheetFragment fragment = new RewardBottomSheetFragment();
        fragment.reward = reward;
        return fragment;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustLayoutForLandscape();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustLayoutForPortrait();
        }

        // Re-check max width after configuration change (since screen size may change)
        try {
            View sheet = getDialog() == null ? null : getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                ViewGroup.LayoutParams layoutParams = sheet.getLayoutParams();
                DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
                int screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
                int maxWidthDp = 400;
                int finalWidthDp = Math.min(maxWidthDp, screenWidthDp);
                int finalWidthPx = (int) (finalWidthDp * displayMetrics.density);

                layoutParams.width = finalWidthPx;  // Update width in px
                sheet.setLayoutParams(layoutParams);  // Apply new layout params
            } else {
                // Without a sheet there is nothing to resize, so the sheet closes. Any error while
                // resizing also closes it.
                dismiss();
            }
        } catch (Exception e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a BottomSheetDialog with the custom theme
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reward_popup, null);
        dialog.setContentView(view);

        // Manually max the contentView based on screen width, convert max width to dp
        View contentView = (View) view.getParent(); // Get the parent contentView
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int maxWidthDp = 400;
        int finalWidthDp = Math.min(maxWidthDp, screenWidthDp);
        int finalWidthPx = (int) (finalWidthDp * displayMetrics.density);

        layoutParams.width = finalWidthPx;
        contentView.setLayoutParams(layoutParams);  // Apply the new layout params

        // When view is loaded, update max height
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Get the bottom sheet behavior and set the content height
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

            // Set the peek height to cover whole screen, adjust the layout parameters for the bottom sheet
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            // Set the background dynamically
            bottomSheet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_sheet_background));
        }

        // Update text header label
        TextView tvPopupHeaderLabel = view.findViewById(R.id.tvRewardPopupHeaderLabel);
        ImageView imageView = view.findViewById(R.id.imageReward);
        TextView titleTextView = view.findViewById(R.id.tvRewardTitle);
        TextView descriptionLabel = view.findViewById(R.id.tvRewardDescriptionLabel);
        TextView descriptionTextView = view.findViewById(R.id.tvRewardDescription);
        LinearLayout detailsContainer = view.findViewById(R.id.detailsContainer);

        titleTextView.setText(reward.getTitle());
        String description = reward.getDetails();

        // When the image is null, nothing is loaded and the view keeps its layout default.
        if (reward.getImageResource() != null)
            Picasso.get().load(reward.getImageResource()).placeholder(R.drawable.gss_ic_fl_gift).into(imageView);

        // Null details render as empty text. The label is passed to fromHtml unchecked.
        Spanned details = Html.fromHtml(description != null ? description : "", Html.FROM_HTML_MODE_LEGACY);
        Spanned label = Html.fromHtml("<b><u>Detail:</u></b>", Html.FROM_HTML_MODE_LEGACY);
        Spanned popupHeaderLabel = Html.fromHtml(reward.getLabel(), Html.FROM_HTML_MODE_LEGACY);

        descriptionTextView.setText(details);
        descriptionLabel.setText(label);
        tvPopupHeaderLabel.setText(popupHeaderLabel);

        // -- Update UI
        if (reward.getDetails() == null || reward.getDetails().isEmpty()) {
            descriptionLabel.setVisibility(View.GONE);
        }

        return dialog;
    }

    // Function to adjust layouts for landscape
    private void adjustLayoutForLandscape() {
    }

    // Function to adjust layout for portrait
    private void adjustLayoutForPortrait() {
    }
}
