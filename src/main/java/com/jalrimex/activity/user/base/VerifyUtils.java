/*
 * Static helpers that convert between dp and px using the display density of the given Context's
 * resources. They also read the screen's pixel width and height through the window service.
 * BaseUIConfig uses them to measure the screen in dp and to size views.
 */
package com.jalrimex.activity.user.base;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 像素等工具类
 */

public abstract class VerifyUtils {
    /**
     * dp 转 px，获取屏幕密度失败时原样返回
     */
    public static int dp2px(Context context, float dpValue) {
        float densityDpi;
        // Any exception while reading resources or metrics, such as a null context, is swallowed,
        // and the input is truncated to int without scaling.
        try {
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            densityDpi = metric.density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 50 dp at density 2.75 gives 137.5 + 0.5 = 138 px.
        return (int) (dpValue * densityDpi + 0.5f);
    }

    /**
     * px 转 dp，获取屏幕密度失败时原样返回
     */
    public static int px2dp(Context context, float px) {
        float densityDpi;
        try {
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            densityDpi = metric.density;
        } catch (Exception e) {
            return (int) px;
        }

        // Same rounding in the other direction. For example, 1080 px at density 2.75 gives 392.7 +
        // 0.5, which truncates to 393 dp.
        return (int) (px / densityDpi + 0.5f);
    }

    /**
     * 手机屏幕的宽度像素 px
     *
     */
    public static int getPhoneWidthPixels(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dpm = new DisplayMetrics();
        // Without a window service, the metrics are never filled in, so the method returns 0.
        if (wm != null) {
            Display defaultDisplay = wm.getDefaultDisplay();
            defaultDisplay.getMetrics(dpm);   //获取屏幕显示信息
        }
        return dpm.widthPixels;
    }


    /**
     * 手机屏幕的高度像素 px
     *
     */
    public static int getPhoneHeightPixels(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dpm = new DisplayMetrics();
        if (wm != null) {
            Display defaultDisplay = wm.getDefaultDisplay();
            defaultDisplay.getMetrics(dpm);   //获取屏幕显示信息
        }

        return dpm.heightPixels;
    }
}
