/*
 * Hides the soft keyboard from the activity's window, doing nothing when the activity or input
 * method service is null; HIDE_NOT_ALWAYS leaves a force-shown keyboard open.
 */
package com.jalrimex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null)
                input.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
