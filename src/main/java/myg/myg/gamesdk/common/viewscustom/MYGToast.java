/*
 * A long toast whose view is the vn_myg_toast layout, inflated with the message set in its text
 * view.
 */
package myg.myg.gamesdk.common.viewscustom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import myg.myg.R;

/**
 * A toast drawn with the SDK's own layout (vn_myg_toast).
 */
public class MYGToast extends Toast {

    public MYGToast(Context context, String message) {
        super(context);
        // The view is inflated with a null parent because a toast view has no container, so the
        // root's layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.vn_myg_toast, null);
        ((TextView) view.findViewById(R.id.textView_Toast_Message)).setText(message);
        setView(view);
        setDuration(Toast.LENGTH_LONG);
    }
}
