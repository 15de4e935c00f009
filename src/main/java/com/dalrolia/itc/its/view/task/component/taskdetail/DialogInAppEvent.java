/*
 * Shows an in-app task as a full-screen dialog card with a title, a description, an optional
 * picture and an optional "more info" link, all read in onCreateView from the task detail held by
 * mTaskViewModel. The card box wrapView is sized by scaleLayout in onResume and again on every
 * configuration change, while onStart stretches the dialog window itself to fill the screen. The
 * picture is loaded through Picasso into imageTarget, and only a successful load calls
 * taskMarkProcessing. The close icon leaves through dismissAndFinal, and dismiss destroys webView
 * when one is set.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.model.objects.InAppTaskContent;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class DialogInAppEvent extends AbstractTaskDialog implements TaskDetailViewInterface {
    protected String taskTag = "detail_dialog_inapp";
    private WebView webView;
    LinearLayout wrapView;
    /** Picasso holds its target weakly, so the dialog keeps it until the image arrives. */
    private Target imageTarget;

    /**
     * Caps the card at 700 pixels high and 800 wide, and keeps it at least 40 pixels smaller than
     * the screen on each axis. On a 1080 by 2340 screen the height is min(2300, 700) = 700 and the
     * width is min(800, 1040) = 800; on a 720 pixel tall landscape screen the height becomes
     * min(680, 700) = 680. It reads wrapView, so it must run after onCreateView.
     */
    private void scaleLayout(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        int maxHeight = 700;
        int popupHeight = Math.min(screenHeight - 40, maxHeight);

        int maxWidth = 800;
        int popupWidth = Math.min(maxWidth, screenWidth - 40);

        // Get the LinearLayout's layout parameters
        ViewGroup.LayoutParams params = wrapView.getLayoutParams();

        params.width = popupWidth;
        params.height = popupHeight;

        wrapView.setLayoutParams(params);
    }

    @Override
    public void showErr() {
        ShowErrAlert(R.string.err_update_failed);
    }

    @Override
    public void dismiss() {
        if (webView != null) webView.destroy();
        super.dismiss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape
        } else {
            // Portrait
        }

        // Recomputes the box from the new screen metrics, because width and height swap when the
        // device rotates.
        scaleLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater dialogInflater = LayoutInflater.from(requireActivity());
        // The content is cast to InAppTaskContent below, so this dialog must only be shown for
        // tasks whose content has that type.
        TaskDetail taskDetail = mTaskViewModel.getTaskDetail();
        View view = dialogInflater.inflate(R.layout.notification_dialog, null);


        InAppTaskContent taskContent = (InAppTaskContent) taskDetail.getTaskContent();
        ImageView imageView = view.findViewById(R.id.notificaion_image);
        TextView title = view.findViewById(R.id.notificaion_title);
        TextView description = view.findViewById(R.id.notificaion_detail);
        TextView moreInfo = view.findViewById(R.id.notificaion_more_info);
        ImageView closeImage = view.findViewById(R.id.notification_closeButton);
        this.wrapView = view.findViewById(R.id.notification_wrap_box);

        // A null URL and an empty URL both hide the link, so no click handler is attached for a
        // missing address.
        if (taskContent.getReadMoreUrl() == null || taskContent.getReadMoreUrl().isEmpty()) {
            moreInfo.setVisibility(View.GONE);
        } else {
            moreInfo.setClickable(true);
            moreInfo.setOnClickListener(listener -> {
                openWebPage(taskContent.getReadMoreUrl());
            });
        }

        title.setText(taskContent.getTitle());
        description.setText(taskContent.getDescription());


        // Marks the task as processing only once the bitmap is on screen; a failed load leaves the
        // task state untouched.
        imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(bitmap);
                taskMarkProcessing();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        String urlImage = taskContent.getImageUrl();

        // With no image URL no request is made, so taskMarkProcessing is never reached from this
        // dialog. The image is rounded by RoundedCornersTransformation with the arguments 30 and 0
        // before it reaches the target.
        if (urlImage != null && !urlImage.isEmpty()) {
            Picasso.get().load(urlImage)
                    .transform(new RoundedCornersTransformation(30, 0))
                    .into(imageTarget);
        }


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAndFinal("");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scaleLayout();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Get the Dialog associated with this Fragment
        Dialog dialog = getDialog();

        if(dialog != null) {
            // Set the height and width of the dialog
            Window window = dialog.getWindow();

            if(window != null) {
                // The window fills the whole screen; the visible card size comes from scaleLayout
                // instead.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
