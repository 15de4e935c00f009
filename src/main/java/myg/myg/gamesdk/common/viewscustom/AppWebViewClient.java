/*
 * Sends every navigation back into the same WebView and turns the host activity's progress
 * indicator on and off around each page load. Both shouldOverrideUrlLoading overloads end in the
 * String one. The progress calls run only when the activity is a BaseActivity; any other activity
 * still loads pages, just without the indicator.
 */
package myg.myg.gamesdk.common.viewscustom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import myg.myg.gamesdk.common.BaseActivity;

/**
 * Keeps every link inside the WebView and shows the activity's progress while a page loads.
 */
public class AppWebViewClient extends WebViewClient {
    private final Activity mActivity;

    public AppWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload forwards the URL as a string, so both API levels go through
        // one path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // API 21-23 call only this one.
        view.loadUrl(url);
        // Returning true after loadUrl tells WebView the load is already handled, so it does not
        // start a second navigation of its own.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showProgress();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).hideProgress();
        }
    }
}
