/*
 * Shows the password-recovery page of the SDK's OAuth server in an in-app WebView, inside a
 * dialog-sized window with a close button. onCreate binds the views, sizes the window for the
 * current orientation, sets the header title and then loads the page. onConfigurationChanged only
 * resizes the window, so the loaded page and its state survive rotation.
 */
package myg.myg.gamesdk.features.forgot_password;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.common.BaseActivity;
import myg.myg.gamesdk.common.viewscustom.AppWebViewClient;
import myg.myg.utils.SDKDebug;

public class ForgotPasswordActivity extends BaseActivity {

    ImageView imageViewClose;
    TextView textViewTitleHeader;
    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so whatever BaseActivity sets up during creation already
        // sees the close behaviour disabled.
        disableCloseDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vn_myg_activity_forgot_password);

        initView();
        setupConfiguration();

        textViewTitleHeader.setText(getResources().getString(R.string.myg_item_change_password));
        setupWebView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupConfiguration();
    }

    private void initView() {
        textViewTitleHeader = findViewById(R.id.text_view_title_header_regular);
        mWebView = findViewById(R.id.webview_fotgot_password);
        imageViewClose = findViewById(R.id.image_view_close);

        imageViewClose.setOnClickListener(imageViewCloseClick);
    }

    View.OnClickListener imageViewCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ForgotPasswordActivity.this.finish();
        }
    };

    //region WebView
    private void setupWebView() {
        mWebView.setWebViewClient(new AppWebViewClient(this));

        // The URL is built from the configured endpoint and client id plus a fixed redirect URI,
        // and action=forgetpassword selects the recovery flow. The values are concatenated without
        // URL encoding, so they must already be in URL-safe form.
        String urlForgotPass = MYGMobileSdk.getInstance().getMobileSdkConfig().getEndPoint()
                + "/oauth/authorize"
                + "?client_id=" + MYGMobileSdk.getInstance().getMobileSdkConfig().getClientId()
                + "&redirect_uri=https://cms.mobile.gamesdk.example/Login/Authorization"
                + "&action=forgetpassword";

        SDKDebug.w("url mk: " + urlForgotPass);
        mWebView.loadUrl(urlForgotPass);
        mWebView.setPadding(0, 0, 0, 0);
        // An initial scale of 1 combined with overview mode and a wide viewport makes the page
        // zoom out to fit the WebView width. JavaScript is enabled because the page is loaded as
        // an interactive form.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.requestFocus();
    }
    //endregion WebView

    //region SetupScreen
    /**
     * Setup giao diện theo hướng ngang dọc
     */
    private void setupConfiguration() {
        // Both orientations use fixed window dimensions from resources, unlike the register
        // dialog, which sizes its landscape window from the measured screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setLayout((int) getResources().getDimension(R.dimen.myg_screen_width_landscape), (int) getResources().getDimension(R.dimen.myg_screen_height_landscape));
        } else {
            getWindow().setLayout((int) getResources().getDimension(R.dimen.myg_screen_width_portrait), (int) getResources().getDimension(R.dimen.myg_screen_height_portrait));
        }
    }
    //endregion SetupScreen
}
