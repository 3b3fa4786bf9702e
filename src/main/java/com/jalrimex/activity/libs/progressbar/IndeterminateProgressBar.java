/*
 * A ProgressBar that every constructor puts into indeterminate mode; start and stop2 only switch
 * its visibility.
 */
package com.jalrimex.activity.libs.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A spinning progress indicator: start() shows it, stop2() stops and hides it.
 */
public class IndeterminateProgressBar extends ProgressBar {

    public IndeterminateProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public IndeterminateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public IndeterminateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void stop2() {
        // GONE also removes the bar from layout, unlike INVISIBLE, so the space around it
        // collapses.
        setVisibility(View.GONE);
    }
}
