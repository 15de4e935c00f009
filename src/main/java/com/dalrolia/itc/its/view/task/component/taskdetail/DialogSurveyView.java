/*
 * Shows a survey task's web page full screen in a WebView with JavaScript enabled, and lets that
 * page report completion through a bridge object registered as ItsJavaScriptInterface. The
 * WebViewClient records each page URL as it starts loading, calls taskMarkProcessing when a page
 * finishes, and dismisses on a main-frame load error. A call to onSurveyTaskComplete is accepted
 * only if isSurveyPage confirms that the current page shares the survey URL's origin. On the main
 * thread the content is then flagged as submitted, taskMarkComplete runs and the dialog closes.
 * The close icon takes the dismissAndCancel path instead.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.inteface.IItsJavaScriptInterface;
import com.dalrolia.itc.its.model.objects.SurveyTaskContent;
import com.dalrolia.itc.its.model.objects.TaskDetail;

public class DialogSurveyView extends AbstractTaskDialog implements TaskDetailViewInterface {
    protected String taskTag = "detail_dialog_survel";
    private WebView webView;
    private String surveyUrl;
    /**
     * Written on the UI thread in onPageStarted and read by the JavaScript bridge on a different
     * thread, hence volatile.
     */
    private volatile String loadedPageUrl;

    private boolean isSurveyPage() {
        String pageUrl = loadedPageUrl;
        if (pageUrl == null || surveyUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri survey = Uri.parse(surveyUrl);
        return survey.getScheme() != null && survey.getScheme().equalsIgnoreCase(page.getScheme())
                && survey.getHost() != null && survey.getHost().equalsIgnoreCase(page.getHost())
                && survey.getPort() == page.getPort();
    }

    @Override
    public void dismiss() {
        if (webView != null) webView.destroy();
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
        View view = dialogInflater.inflate(R.layout.survey_dialog, null);

        ImageView closeButton = view.findViewById(R.id.survey_closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAndCancel();
            }
        });

        SurveyTaskContent surveyTaskContent = (SurveyTaskContent) taskDetail.getTaskContent();
        webView = view.findViewById(R.id.survey_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setBackgroundColor(Color.BLACK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadedPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs for every finished page, including later navigations, not only the first
                // survey page.
                taskMarkProcessing();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) dismiss();
            }

            // Loads every link inside this WebView, so onPageStarted keeps loadedPageUrl current
            // for the origin check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // Stored before loading so that isSurveyPage has a reference origin for every later page.
        surveyUrl = surveyTaskContent.getSurveyUrl();
        webView.loadUrl(surveyUrl);

        SurveyJavaScriptInterface jsInterface = new SurveyJavaScriptInterface(requireContext(), () -> {
            surveyTaskContent.setSubmitForm(true);
            taskMarkComplete("");
        });
        // The page calls ItsJavaScriptInterface.onSurveyTaskComplete(data); the data argument is
        // not read.
        webView.addJavascriptInterface(jsInterface, "ItsJavaScriptInterface");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get the Dialog associated with this Fragment
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Set the height and width of the dialog
            Window window = dialog.getWindow();

            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void showErr() {
        ShowErrAlert(R.string.err_update_failed);
    }

    public class SurveyJavaScriptInterface implements IItsJavaScriptInterface {
        private Context context;
        private EventSubmitFormListenner onListenner;

        public SurveyJavaScriptInterface(Context context, EventSubmitFormListenner onListenner) {
            this.context = context;
            this.onListenner = onListenner;
        }

        /**
         * The WebView calls this off the main thread, so only the origin check runs here. The
         * toast, the submit listener and dismiss are posted to the main looper, in that order, and
         * dismiss then destroys the WebView.
         */
        @JavascriptInterface
        public void onSurveyTaskComplete(String data) {
            if (!isSurveyPage()) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(context, "Ho\u00e0n th\u00e0nh kh\u1ea3o s\u00e1t", Toast.LENGTH_SHORT).show();
                if (this.onListenner != null) this.onListenner.onSubmitForm();
                dismiss();
            });
        }

        @Override
        public void onPlayVideo() {

        }

        @Override
        public void onPauseVideo() {

        }

    }

    /**
     * The callback through which the bridge reports a submitted survey back to the dialog; it is
     * supplied in onCreateView.
     */
    public interface EventSubmitFormListenner {
        void onSubmitForm();
    }
}
