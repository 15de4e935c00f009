/*
 * WidgetManager calls it through the widget's click listener and passes the widget view.
 */
package vn.mozaa.widget;

import android.view.View;

/**
 * Told when the floating widget is tapped (not dragged).
 */
public interface OnWidgetClickListener {
    void onWidgetClickListener(View view);
}
