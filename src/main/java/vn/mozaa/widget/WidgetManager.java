/*
 * A WidgetManager is built through Builder, and initialize must run before any other call, because
 * it inflates both views and adds them to the activity's content FrameLayout. The widget stays
 * hidden until showWidget. DragTouchListener consumes every touch and tells a tap from a drag by
 * the system touch slop, so the OnClickListener fires only through its performClick. Positions are
 * saved as whole pixels in SharedPref only when a drag ends away from the trash, and initialize
 * reads them back.
 */
package vn.mozaa.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import myg.myg.utils.SharedPref;

/**
 * A floating button over an activity's content. A tap goes to the OnWidgetClickListener; a drag moves it,
 * showing the trash target meanwhile, and a drop on the trash hides it. Its place is kept in the SharedPref.
 */
public class WidgetManager {
    private static final String PREF_X = "myg_pref_widget_x";
    private static final String PREF_Y = "myg_pref_widget_y";

    private final Activity mActivity;
    private final int mWidgetLayout;
    private final int mTrashLayout;
    private final SharedPref mSharedPref;
    private FrameLayout mContent;
    private View mWidget;
    private View mTrash;
    private OnWidgetClickListener mListener;

    private WidgetManager(Builder builder) {
        mActivity = builder.activity;
        mWidgetLayout = builder.widgetLayout;
        mTrashLayout = builder.trashLayout;
        mSharedPref = builder.sharedPref;
    }

    /** Adds the (hidden) trash and widget to the activity's content view, the widget at its saved place. */
    public void initialize() {
        mContent = mActivity.findViewById(android.R.id.content);
        mTrash = mActivity.getLayoutInflater().inflate(mTrashLayout, mContent, false);
        FrameLayout.LayoutParams trashParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Example: on a screen 1920 pixels high, the trash sits 192 pixels above the bottom edge.
        trashParams.bottomMargin = mActivity.getResources().getDisplayMetrics().heightPixels / 10;
        // INVISIBLE, not GONE: the trash keeps its bounds for the drop test.
        mTrash.setVisibility(View.INVISIBLE);
        mContent.addView(mTrash, trashParams);

        mWidget = mActivity.getLayoutInflater().inflate(mWidgetLayout, mContent, false);
        mWidget.setVisibility(View.GONE);
        mContent.addView(mWidget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // Saved positions are long pixel values. Without a saved place, the widget starts at the
        // left edge a quarter of the way down, for example y 480 on a 1920-pixel screen.
        mWidget.setX(mSharedPref.getPref(PREF_X, 0L));
        mWidget.setY(mSharedPref.getPref(PREF_Y, (long) (mActivity.getResources().getDisplayMetrics().heightPixels / 4)));
        mWidget.setOnTouchListener(new DragTouchListener());
    }

    /**
     * This needs initialize first, since it sets the click listener on the inflated widget. The
     * listener is read at click time, so a later call replaces it.
     */
    public void setOnWidgetClickListener(OnWidgetClickListener listener) {
        mListener = listener;
        mWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onWidgetClickListener(v);
                }
            }
        });
    }

    public void showWidget() {
        mWidget.setVisibility(View.VISIBLE);
        // Above whatever the game added to its content since.
        mTrash.bringToFront();
        mWidget.bringToFront();
    }

    public void hideWidget() {
        // The trash is hidden as well, so a call made during a drag leaves nothing showing.
        mWidget.setVisibility(View.GONE);
        mTrash.setVisibility(View.INVISIBLE);
    }

    private class DragTouchListener implements View.OnTouchListener {
        /**
         * touchSlop is the system's scaled minimum distance, in pixels, before a move counts as a
         * drag.
         */
        private final int touchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        private float downRawX, downRawY, startX, startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-based, so they stay stable while the view moves
                    // under the finger. startX and startY are the view's offsets to move from.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    dragging = false;
                    // Returning true on DOWN claims the gesture, so MOVE and UP come here and the
                    // view's own click handling never runs.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Example: with a slop of 24 pixels, a move of dx 15 and dy 20 has length 25
                    // and starts a drag. Once started, dragging stays on until UP or CANCEL.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        mTrash.setVisibility(View.VISIBLE);
                    }
                    if (dragging) {
                        // The view follows the finger by the raw delta and is clamped so it stays
                        // inside the content area.
                        v.setX(clamp(startX + dx, mContent.getWidth() - v.getWidth()));
                        v.setY(clamp(startY + dy, mContent.getHeight() - v.getHeight()));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        // A touch that never passed the slop is a tap, and performClick runs the
                        // OnClickListener set by setOnWidgetClickListener.
                        v.performClick();
                        return true;
                    }
                    mTrash.setVisibility(View.INVISIBLE);
                    // Only a drop with the widget's centre inside the trash's bounds hides it. Any
                    // other drop saves the new place, truncated to whole pixels.
                    if (isOverTrash(v)) {
                        hideWidget();
                    } else {
                        mSharedPref.setPref(PREF_X, (long) v.getX());
                        mSharedPref.setPref(PREF_Y, (long) v.getY());
                    }
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture hides the trash but neither saves the place nor hides
                    // the widget, which stays where the drag left it.
                    mTrash.setVisibility(View.INVISIBLE);
                    dragging = false;
                    return true;
                default:
                    return false;
            }
        }

        private float clamp(float value, int max) {
            // Example: a content area 1080 pixels wide and a widget 120 pixels wide allow x from 0
            // to 960. The inner max keeps the limit at 0 when the widget is wider than the
            // content.
            return Math.max(0, Math.min(value, Math.max(0, max)));
        }

        private boolean isOverTrash(View v) {
            Rect trash = new Rect();
            // getHitRect gives the trash's bounds in its parent's coordinates, the same frame as
            // the widget's getX and getY, because both views sit in the content view.
            mTrash.getHitRect(trash);
            return trash.contains((int) (v.getX() + v.getWidth() / 2f), (int) (v.getY() + v.getHeight() / 2f));
        }
    }

    /**
     * Collects the constructor inputs. The layouts default to 0 and sharedPref to null when their
     * setters are skipped, and initialize needs all three.
     */
    public static class Builder {
        private final Activity activity;
        private int widgetLayout;
        private int trashLayout;
        private SharedPref sharedPref;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setWidgetLayout(int layout) {
            this.widgetLayout = layout;
            return this;
        }

        public Builder setTrashLayout(int layout) {
            this.trashLayout = layout;
            return this;
        }

        public Builder setSharedPref(SharedPref sharedPref) {
            this.sharedPref = sharedPref;
            return this;
        }

        public WidgetManager build() {
            return new WidgetManager(this);
        }
    }
}
