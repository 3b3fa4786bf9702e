package com.jalrimex.base.utils;

import android.content.SharedPreferences;

import com.jalrimex.base.MyApplication;
import com.jalrimex.base.Shared;

/**
 * App-wide preferences (file "MY_PREFERENCE") reached without a context, through the application.
 */
public class SpHelpUtils {
    private static final String FILE = "MY_PREFERENCE";

    private static SharedPreferences sp() {
        return Shared.Shared(MyApplication.getInstance(), FILE);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String; any other value is stored as its text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }
}
