/*
 * Adds an on/off switch for taps by vetoing performClick. The button's look, enabled state and
 * registered listener are left untouched.
 */
package com.dalrolia.itc.its.view.task.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that can be switched off for taps while it keeps its look and its listener (setting a
 * listener makes a view clickable again, so clickable alone can't do this).
 */
public class ItsButton extends AppCompatButton {
    /**
     * Starts as true, so the button behaves normally until it is switched off.
     */
    private boolean canClick = true;

    public ItsButton(Context context) {
        super(context);
    }

    public ItsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }


    @Override
    public boolean performClick() {
        // When off, this returns false without running the listener. When on, it returns whatever
        // the framework's performClick returns.
        return canClick && super.performClick();
    }
}
