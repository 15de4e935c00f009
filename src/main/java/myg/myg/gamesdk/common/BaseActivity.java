/*
 * Shared base for SDK activities. It removes the window title, builds one progress dialog per
 * activity, and reports each created screen to the SDK's screen tracking by class. Its show and
 * hide helpers do nothing while the activity is finishing.
 */
package myg.myg.gamesdk.common;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.common.viewscustom.SDKProgressDialog;

/**
 * BaseActivity
 */
public class BaseActivity extends FragmentActivity {
    //region Variables
    protected SDKProgressDialog mProgressDialog;
    protected DisplayMetrics metrics;
    //endregion

    //region Activity Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this runs ahead of
        // super.onCreate and any setContentView in subclasses.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (mProgressDialog == null) {
            mProgressDialog = new SDKProgressDialog(this);
        }

        // Skipped when finish() was already called, so a screen that closes at once is not
        // tracked.
        if (!isFinishing()) {
            MYGMobileSdk.getInstance().trackScreen(this.getClass());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismiss, not hide, so the dialog's window goes away together with the activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }
    //endregion

    //region Public Methods
    protected void disableCloseDialog() {
        // Stops a touch outside the window from finishing the activity; OpenWebviewActivity calls
        // this before super.onCreate.
        this.setFinishOnTouchOutside(false);
    }
    //endregion

    //region ProgressDialog
    public void showProgress() {
        if (!this.isFinishing() && (mProgressDialog != null) && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (!this.isFinishing() && (mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }
    //endregion
}
