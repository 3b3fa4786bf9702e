package com.jalrimex.activity.libs.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

/**
 * A list of choices shown at the bottom of the screen. The chosen index goes to the callback;
 * the caller closes the sheet with hide().
 */
public class ActionSheet {
    private final Context context;
    private AlertDialog dialog;

    public ActionSheet(Context context) {
        this.context = context;
    }

    public void show(String title, String[] items, final Method.Action1<Integer> callback) {
        hide();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, (d, which) -> callback.invoke(which))
                .setNegativeButton("取消", null)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
