/*
 * Shared base for SDK fragments. On create it caches the host activity and builds one progress
 * dialog on it; onCreateView stores the inflater and container for subclasses, and the dialog is
 * dismissed on destroy. A static helper swaps a fragment into a container with custom animations.
 * updateSocialButtons re-centres button text when only one of two buttons is visible, by putting a
 * transparent spacer the size of the right icon on the left side.
 */
package myg.myg.gamesdk.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import myg.myg.gamesdk.common.viewscustom.SDKProgressDialog;

/**
 * BaseFragment
 */
public class BaseFragment extends Fragment {
    //region Variables
    protected Activity mActivity;
    protected SDKProgressDialog mProgressDialog;
    protected ViewGroup container;
    protected LayoutInflater inflater;
    //endregion

    //region Fragment Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is attached before onCreate runs, so the dialog can be built on it
        // here.
        mActivity = getActivity();
        if (mProgressDialog == null) {
            mProgressDialog = new SDKProgressDialog(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        this.inflater = inflater;
        // Returns the base Fragment's view, which is null unless a layout id was given; a subclass
        // that overrides this can call super first so the inflater and container are stored.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    //endregion

    //region ProgressDialog
    public void showProgress() {
        if ((getActivity() != null) && this.isVisible())
            mProgressDialog.show();
    }

    public void hideProgress() {
        if (this.isVisible() && mProgressDialog.isShowing())
            mProgressDialog.hide();
    }
    //endregion

    //region Protected Methods
    protected static void navigationToView(FragmentActivity fragmentActivity,
                                           Fragment targetFragment,
                                           int idRootLayout,
                                           int enterAnimation,
                                           int exitAnimation) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnimation, exitAnimation);
        // replace removes every fragment currently in idRootLayout before adding the target. The
        // transaction is not added to the back stack, so Back does not return to the previous
        // fragment.
        transaction.replace(idRootLayout, targetFragment);

        // commit runs asynchronously and throws IllegalStateException if called after the activity
        // has saved its state.
        transaction.commit();
    }
    //endregion

    //region UI Utils
    public void updateSocialButtons(Button leftButton, Button rightButton) {
        // Example: left VISIBLE and right GONE gives twoButtons false, so only the left button
        // gets a spacer; with both VISIBLE, neither gets one.
        boolean twoButtons = (leftButton.getVisibility() == View.VISIBLE) && (rightButton.getVisibility() == View.VISIBLE);
        setCenterText(leftButton, !twoButtons && (leftButton.getVisibility() == View.VISIBLE));
        setCenterText(rightButton, !twoButtons && (rightButton.getVisibility() == View.VISIBLE));
    }

    private void setCenterText(Button button, boolean addSpacer) {
        Drawable[] drawables = button.getCompoundDrawables();
        Drawable rightDrawable = drawables[2]; // Index 0 - left, Index 1 - top, Index 2 - right, Index 3 - bottom
        Drawable resultDrawable;

        // The spacer copies the right icon's bounds, so the left and right insets match and the
        // text sits centred; with no right icon, no spacer is added.
        if (addSpacer && (rightDrawable != null)) {
            ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
            Rect bounds = rightDrawable.getBounds();
            d.setBounds(0, 0, bounds.width(), bounds.height());
            resultDrawable = d;
        } else {
            resultDrawable = null;
        }

        // Only the left slot changes: a left icon the button had before is replaced by the spacer
        // or cleared.
        button.setCompoundDrawables(resultDrawable, drawables[1], rightDrawable, drawables[3]);
    }
    //endregion
}
