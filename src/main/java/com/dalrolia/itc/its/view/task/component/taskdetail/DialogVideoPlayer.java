/*
 * Plays a video task's page full screen in a WebView and times how long it is watched, using a
 * CountDown built from the content's duration. Timing starts when the page finishes loading, and
 * the page starts or stops it again through the bridge calls onPlayVideo and onPauseVideo on
 * ItsJavaScriptInterface. Each tick records the seconds watched on the content and updates the
 * remaining-time label. The close icon appears after 5 watched seconds, and on success the task is
 * marked complete and then done. Closing stops the timer before dismiss destroys the WebView.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.model.objects.VideoTaskContent;

public class DialogVideoPlayer extends AbstractTaskDialog implements TaskDetailViewInterface {
    protected String taskTag="detail_dialog_video";
    private WebView webView;
    TextView textView;
    ImageView imageViewBtnClose ;
    LinearLayout wrapViewBtnClose ;
    LinearLayout wrapViewMoreInfo;
    LinearLayout wrapViewContentMoreInfo;
    LinearLayout wrapViewMoreClose;
    int second = 10;

    @Override
    public void dismiss() {
        if(webView != null) webView.destroy();
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater dialogInflater = LayoutInflater.from(requireActivity());
        TaskDetail taskDetail = mTaskViewModel.getTaskDetail();
        View view = dialogInflater.inflate(R.layout.html_dialog, null);

        textView = view.findViewById(R.id.htmldialog_textview);
        imageViewBtnClose = view.findViewById(R.id.htmldialog_closebutton);
        wrapViewBtnClose = view.findViewById(R.id.dialog_html_wrapcontent_close);
        // The countdown row and the close icon start hidden; the first tick reveals the row.
        wrapViewBtnClose.setVisibility(View.GONE);
        wrapViewMoreInfo = view.findViewById(R.id.dialog_html_wrap_close);

        VideoTaskContent taskContent = (VideoTaskContent) taskDetail.getTaskContent();
        if(taskContent.getDuration() > 0) second = taskContent.getDuration();

        webView = view.findViewById(R.id.htmldialog_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false); // allow to playback media without user gesture
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setBackgroundColor(Color.BLACK);

        imageViewBtnClose.setVisibility(View.GONE);

        int duration = taskContent.getDuration();
        // A task that is already done is timed with 0 seconds instead of its full duration.
        if(taskDetail.isDone()) duration = 0;
        CountDown countDown = new CountDown(duration, new CountDownListener() {
            @Override
            public void onProccess(int secondsLeft, int secondsWatched, int percentWatched) {
                wrapViewBtnClose.setVisibility(View.VISIBLE);
                taskContent.setTimeViews(secondsWatched);
                textView.setText(String.format("%ds remaining", secondsLeft));

                if (secondsWatched >= 5 && imageViewBtnClose.getVisibility() == View.GONE) imageViewBtnClose.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSucceed() {
                textView.setText("Completed");
                imageViewBtnClose.setVisibility(View.VISIBLE);
                taskDetail.setTaskContent(taskContent);
                taskMarkComplete("");
                taskMarkDone("");
            }
        });

        imageViewBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the timer before dismiss destroys the WebView.
                countDown.stopCountDown();
                dismiss();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Timing begins only once a page has finished loading, and startCountDown is
                // called again on every later finished load.
                countDown.startCountDown();

                taskMarkProcessing();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors on subresources are ignored; only a failure of the page itself closes the
                // dialog.
                if (request.isForMainFrame()) dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView follow links itself instead of handing them to
                // another app.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

        });

        // The page drives the timer: play starts it and pause stops it, so pausing the video halts
        // the countdown.
        VideoJavaScriptInterface jsInterface = new VideoJavaScriptInterface(requireContext(), new EventControlPlayVideo() {
            @Override
            public void onPlayVideo() {
                countDown.startCountDown();
            }

            @Override
            public void onPauseVideo() {
                countDown.stopCountDown();
            }
        });

        String videoUrl = taskContent.getVideoUrl();

        webView.addJavascriptInterface(jsInterface, "ItsJavaScriptInterface");
        webView.loadUrl(videoUrl);

        // add more info
        wrapViewMoreInfo = view.findViewById(R.id.dialog_html_wrap_more_info);
        wrapViewContentMoreInfo  = view.findViewById(R.id.dialog_html_wrapcontent_more_info);


        // A null or empty read-more URL leaves the more-info area as the layout set it. Otherwise,
        // tapping the area opens the URL in an external viewer through an ACTION_VIEW intent.
        if(taskContent.getReadMoreUrl() != null && !taskContent.getReadMoreUrl().isEmpty()){
            wrapViewMoreInfo.setVisibility(View.VISIBLE);
            // Set up the OnClickListener for the more-info wrapper
            wrapViewContentMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create an Intent to open the URL in the browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(taskContent.getReadMoreUrl()));
                    startActivity(browserIntent);
                }
            });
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
                // The window fills the screen so the WebView can show the video at full size.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void showErr() {
        ShowErrAlert(R.string.err_update_failed);
    }
}
