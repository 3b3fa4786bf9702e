package com.jalrimex.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen sizes and dp conversion.
 */
public class DisplayUtil {

    /**
     * dp to px with the system density, e.g. 10 dp at density 3 gives 30.
     */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * The view's measured width; an unmeasured view is measured unconstrained first.
     */
    public static int getViewWidth(View view) {
        if (view.getMeasuredWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
        }
        return view.getMeasuredWidth();
    }

    /**
     * Puts an opacity in percent in front of a "#RRGGBB" colour: ("#00ff00", 70) gives "#B300ff00".
     * A colour that already has an alpha keeps only its RGB part.
     */
    public static String concatColorStr(String color, int alphaPercent) {
        int alpha = Math.round(Math.max(0, Math.min(100, alphaPercent)) * 255 / 100f);
        String rgb = color.startsWith("#") ? color.substring(1) : color;
        if (rgb.length() == 8) rgb = rgb.substring(2);
        return String.format("#%02X%s", alpha, rgb);
    }
}
