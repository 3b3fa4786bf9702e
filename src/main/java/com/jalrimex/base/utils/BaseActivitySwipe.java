/*
 * Every touch goes to a GestureDetector before normal dispatch. The detector is built on the first
 * touch while swiping is enabled. A qualifying fling finishes the activity. The detector's result
 * is ignored, so children still receive the same events. setMIUIStatusBarDarkMode is separate: it
 * reaches the MIUI window flag through reflection and changes nothing on other ROMs.
 */
package com.jalrimex.base.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalrimex.base.BaseActivity;
import com.jalrimex.base.push.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base screen that closes on a swipe to the right starting at its left edge.
 */
public class BaseActivitySwipe extends BaseActivity {
    /**
     * Converted to pixels at each fling: at density 3 the edge strip is 90 px wide.
     */
    private static final int EDGE_DP = 30;
    private boolean mSwipeEnabled = true;
    private GestureDetector mSwipeDetector;

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeEnabled) {
            if (mSwipeDetector == null) {
                mSwipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // The framework may pass no start event; without a start point there is no
                        // edge to test.
                        if (e1 == null) return false;
                        float edge = EDGE_DP * getResources().getDisplayMetrics().density;
                        float dx = e2.getX() - e1.getX();
                        float dy = e2.getY() - e1.getY();
                        // A mostly horizontal fling from the left edge across a third of the screen.
                        if (e1.getX() < edge && dx > getWindow().getDecorView().getWidth() / 3f
                                && Math.abs(dx) > 2 * Math.abs(dy)) {
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
            }
            mSwipeDetector.onTouchEvent(ev);
        }
        // Always dispatched, even after a fling has called finish().
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Dark status bar text on MIUI, through its window extra flag; other ROMs are left unchanged.
     */
    public void setMIUIStatusBarDarkMode(boolean darkmode, Activity activity) {
        if (!RomUtils.isMiuiRom()) {
            return;
        }
        Class<? extends android.view.Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is not used.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as the second argument both times but as the first only in dark
            // mode. Passing false therefore gives 0 for the same flag, which turns dark text back
            // off.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any reflection failure is only printed, and the status bar stays as it was.
            e.printStackTrace();
        }
    }
}
