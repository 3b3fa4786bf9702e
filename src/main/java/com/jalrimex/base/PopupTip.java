package com.jalrimex.base;

import android.app.Activity;

import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

/**
 * Progress and error tips over a screen.
 */
public class PopupTip {
    private static final long DEFAULT_TIME = 2000;
    private final Activity activity;

    public PopupTip(Activity activity) {
        this.activity = activity;
    }

    /**
     * A waiting tip that stays until dismiss or the next tip.
     */
    public void showProgress(String info) {
        WaitDialog.show(activity, info);
    }

    /**
     * An error tip that closes by itself after two seconds.
     */
    public void showError(String info) {
        TipDialog.show(activity, info, WaitDialog.TYPE.ERROR, DEFAULT_TIME);
    }

    public void dismiss() {
        WaitDialog.dismiss(activity);
    }
}
