package com.jalrimex.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Files are opened with MODE_PRIVATE, so only this app can read them. Each SharedEdit call returns
 * a new Editor, and its changes persist only after commit or apply.
 */
public class Shared {

    /**
     * 获取SharedPreferences对象
     *
     * @param context     the context
     * @param SharedFiles the shared files
     * @return the shared preferences
     */
    public static SharedPreferences Shared(Context context, String SharedFiles) {
        return context.getSharedPreferences(
                SharedFiles,
                Context.MODE_PRIVATE);
    }


    /**
     * 获取SharedPreferences的编辑器
     *
     * @param context     the context
     * @param SharedFiles the shared files
     * @return shared edit
     */
    public static SharedPreferences.Editor SharedEdit(Context context, String SharedFiles) {
        return Shared(context, SharedFiles).edit();
    }

}
