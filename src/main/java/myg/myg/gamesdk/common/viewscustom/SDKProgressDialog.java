/*
 * A modal dialog whose only content is a bare ProgressBar, styled by MygTheme_ProgressDialog.
 */
package myg.myg.gamesdk.common.viewscustom;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import myg.myg.R;

/**
 * A spinner over the screen while a request runs; the user can't dismiss it.
 */
public class SDKProgressDialog extends Dialog {

    public SDKProgressDialog(Context context) {
        super(context, R.style.MygTheme_ProgressDialog);
        setContentView(new ProgressBar(context));
        // Neither back nor an outside tap closes it, so whoever shows it must also dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
