/*
 * Shows a promotion notification as a dialog with a title, a formatted send date, an optional
 * image and HTML content rendered in a WebView with JavaScript off, all taken from
 * mNotificationViewModel's detail. onCreateView builds everything: the image loads through Picasso
 * into target and is sized by adjustSizeImage when it arrives, the HTML is wrapped by
 * adjustContent, and the side margins and read-more area depend on orientation and on the
 * read-more URL. onStart sizes the window to full screen, then calls notificationMarkRead and
 * mNotificationViewModel.onViewShown, so both run on every start, including a return from another
 * screen.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import androidx.fragment.app.DialogFragment;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.model.objects.PromotionNotificationContent;
import com.dalrolia.itc.its.utils.ItsDate;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class DialogPromotionDetail extends AbstractNotificationDialog implements NotificationViewInterface {
    protected String notificationTag="dialog_promotion_detail";
    private LinearLayout notificationContentView;
    private Target target;
    /**
     * Put into the head of every page so blockquotes get a grey left bar and an indent.
     */
    private String HTML_STYLE="<style>blockquote { border-left: 4px solid #ccc; margin-bottom: 5px; margin-top: 5px; padding-left: 16px; }</style>";

    /**
     * Wraps the body in a head that carries HTML_STYLE, then rewrites every word="value" pair to
     * use single quotes; for example <img src="a.png" alt="x"> becomes <img src='a.png' alt='x'>.
     * The match is lazy, so two attributes on one tag are converted separately, and the same
     * rewrite also hits such a pattern in plain body text.
     */
    public String adjustContent(String content){
        String page ="<head>" + HTML_STYLE + "</head>\n"+"<body>" + content + "</body>";

        return page.replaceAll("(\\w+)=\"(.*?)\"", "$1='$2'");
    }

    /**
     * Fits the bitmap to the parent's width while keeping its aspect ratio, then caps the height
     * at half the screen height in landscape or a third of it in portrait. Example in portrait on
     * a 2400 pixel tall screen (cap 800): a 1200 by 800 bitmap (ratio 1.5) in a 900 pixel wide
     * parent gets a height of 600, which is under the cap. An 800 by 1200 bitmap gets 1350, so the
     * height becomes 800 and the width 800 × 0.667 = 533. A parent width of 0 yields a 0 by 0
     * image.
     */
    public void adjustSizeImage(Bitmap bitmap, ImageView imageView){

        imageView.setImageBitmap(bitmap);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        // Get the maximum width and height that the ImageView can take from its parent
        int maxHeight = ((View) imageView.getParent()).getHeight();
        int maxWidth = ((View) imageView.getParent()).getWidth();

        WindowManager windowManager = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            maxHeight = screenHeight/2;
        }else{
            maxHeight = screenHeight/3;
        }

        // Adjust width and height based on the max constraints and aspect ratio
        int adjustedWidth = maxWidth;
        int adjustedHeight = (int) (adjustedWidth / aspectRatio);

        if (adjustedHeight >= maxHeight ) {
            adjustedHeight = maxHeight;
            adjustedWidth = (int) (adjustedHeight * aspectRatio);
        }


        params.width = adjustedWidth;
        params.height = adjustedHeight;
        imageView.setLayoutParams(params);
    }

    @Override
    public void dismiss() {
        // Drops the only reference the dialog keeps to the Picasso target.
        target = null;
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.NotificationDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NotificationDetail notificationDetail = mNotificationViewModel.getDetail();
        LayoutInflater dialogInflater = LayoutInflater.from(requireActivity());
        View view = dialogInflater.inflate(R.layout.news_dialog, null);

        PromotionNotificationContent notificationContent = notificationDetail.getNotificationContent();
        String imageUrl = notificationContent.getImageUrl();

        notificationContentView = view.findViewById(R.id.news_content);
        ImageView ivPromotionImage = view.findViewById(R.id.news_image);
        TextView newsTitle = view.findViewById(R.id.news_title);
        TextView newsDate = view.findViewById(R.id.news_date);
        WebView newsDetail = view.findViewById(R.id.news_detail);
        newsDetail.setBackgroundColor(Color.TRANSPARENT);
        newsDetail.getSettings().setBuiltInZoomControls(false);
        newsDetail.getSettings().setDisplayZoomControls(false);


        View newBackButton = view.findViewById(R.id.news_back_button);
        newBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // update image

        target = new Target() {

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                ivPromotionImage.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Sizes the image and sets the bitmap on the hosting activity's UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adjustSizeImage(bitmap, ivPromotionImage);
                        ivPromotionImage.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        ViewGroup.LayoutParams params = ivPromotionImage.getLayoutParams();
        // The cached entry is invalidated first, so Picasso fetches the image again instead of
        // reusing a cached copy for the same URL. An empty URL instead hides the image and sets
        // its height to 0 so it takes no space.
        if(!imageUrl.isEmpty()){
            Picasso.get().invalidate(imageUrl);
            Picasso.get().load(imageUrl).into(target);
        }
        else{
            ivPromotionImage.setVisibility(View.GONE);
            params.height = 0; // Height set to 0
            ivPromotionImage.setLayoutParams(params);
        }

        newsTitle.setText(notificationContent.getTitle());
        newsDate.setText(ItsDate.format(ItsDate.parse(notificationDetail.getSendtDate())));

        // Load content
        newsDetail.loadDataWithBaseURL(null, adjustContent(notificationContent.getContent()), "text/html", "UTF-8", null);
        newsDetail.getSettings().setJavaScriptEnabled(false);
        newsDetail.getSettings().setBuiltInZoomControls(false);
        newsDetail.getSettings().setDisplayZoomControls(false);


        // The cast requires the content view's layout params to support margins. Only the left and
        // right margins change, and they are in pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) notificationContentView.getLayoutParams();
        // Check the current orientation of the device
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            // Landscape uses 150 pixel side margins, which narrows the text column on the wide
            // screen; portrait uses 5.
            layoutParams.setMargins(150, layoutParams.topMargin, 150, layoutParams.bottomMargin); // left, top, right, bottom

        }else{
            layoutParams.setMargins(5, layoutParams.topMargin, 5, layoutParams.bottomMargin); // giữ nguyên top và bottom
        }
        // Re-set the updated margins to the LinearLayout
        notificationContentView.setLayoutParams(layoutParams);

        // The read-more bar is shown only for a non-empty URL, and its button opens that URL
        // through openWebPage; otherwise the bar is hidden.
        if((!notificationContent.getReadMoreUrl().isEmpty())){
            View bottomArea = view.findViewById(R.id.news_bottom);
            bottomArea.setVisibility(View.VISIBLE);
            View viewMoreButton = view.findViewById(R.id.news_view_more_button);
            viewMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebPage(notificationContent.getReadMoreUrl());
                }
            });
        }
        else{
            View bottomArea = view.findViewById(R.id.news_bottom);
            bottomArea.setVisibility(View.GONE);
        }

        return view;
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
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        notificationMarkRead();
        mNotificationViewModel.onViewShown();
    }
}
