/*
 * Shows one web page in a resized, dialog-like window. The caller passes a header title and a URL
 * as intent extras, and the page loads in a WebView with JavaScript and wide-viewport settings.
 * The window size is recomputed whenever the configuration changes. The close icon hides progress,
 * calls onClose on the SDK's payment listener if one is set, and finishes the activity.
 */
package myg.myg.gamesdk.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.common.viewscustom.AppWebViewClient;

public class OpenWebviewActivity extends BaseActivity {
    public static final String BUNDLE_HEADER_NAME = "bundle_header_view_name";
    public static final String BUNDLE_URL_WEB     = "bundle_url_web";

    //region Variables
    String mHeaderName   = "";
    String mUrlWebview   = "";

    TextView textViewTitleHeader;
    WebView mWebView;
    ImageView imageViewClose;
    //endregion

    //region Activity Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate; after it, touches outside the window no longer finish the
        // activity, so closing goes through the close icon.
        this.disableCloseDialog();
        super.onCreate(savedInstanceState);

        // This layout must contain the title, web view and close-icon ids that initView looks up.
        setContentView(R.layout.vn_myg_activity_forgot_password);

        initView();
        setupConfiguration();

        // The starting intent must carry extras; getExtras() returns null for an intent that has
        // none.
        mHeaderName = getIntent().getExtras().getString(BUNDLE_HEADER_NAME);
        mUrlWebview = getIntent().getExtras().getString(BUNDLE_URL_WEB);

        textViewTitleHeader.setText(mHeaderName);

        setupWebView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only when the activity handles configuration changes itself instead of being
        // recreated; width and height swap after a rotation, so the window size is recomputed.
        setupConfiguration();
    }
    //endregion

    //region Init Methods
    private void initView() {
        textViewTitleHeader = findViewById(R.id.text_view_title_header_regular);
        mWebView            = findViewById(R.id.webview_fotgot_password);

        imageViewClose      = findViewById(R.id.image_view_close);
        imageViewClose.setOnClickListener(imageViewCloseClick);
    }
    //endregion

    //region WebView Methods
    private void setupWebView() {
        mWebView.setWebViewClient(new AppWebViewClient(OpenWebviewActivity.this));
        mWebView.loadUrl(mUrlWebview);
        mWebView.setPadding(0, 0, 0, 0);
        // Initial scale 1 together with overview mode and a wide viewport zooms the page out to
        // fit the window width.
        mWebView.setInitialScale(1);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.requestFocus();
    }
    //endregion

    //region Private Methods
    private void setupConfiguration() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // In landscape the window takes 65% by 82% of the display, e.g. 1920x1080 gives 1248x885;
        // portrait uses fixed dimension resources instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setLayout((int) (width * 0.65f), (int) (height * 0.82f));
        } else {
            this.getWindow().setLayout((int) getResources().getDimension(R.dimen.myg_screen_width_portrait),
                    (int) getResources().getDimension(R.dimen.myg_screen_height_portrait));
        }
    }
    //endregion

    //region OnClick Methods
    View.OnClickListener imageViewCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideProgress();
            // The local payment form is shown here (GameServices.doShowPaymentForm); closing it is its outcome.
            if (MYGMobileSdk.getInstance().getPaymentFinished() != null) {
                MYGMobileSdk.getInstance().getPaymentFinished().onClose();
            }
            finish();
        }
    };
    //endregion
}
