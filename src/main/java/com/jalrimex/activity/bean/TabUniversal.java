/*
 * Holds the tab title colors as strings and parses them into color ints, falling back to black for
 * normal and red for selected.
 */
package com.jalrimex.activity.bean;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

public class TabUniversal {
    public String title_color_normal;
    public String title_color_light;

    /**
     * Empty or unparsable text keeps black; for example "#00FF00" parses to green, while "green1"
     * throws inside parseColor, is logged, and black is returned.
     */
    public int getColorNormal() {
        int colorNormal = Color.BLACK;
        if (!TextUtils.isEmpty(title_color_normal)) {
            try {
                colorNormal = Color.parseColor(title_color_normal);
            } catch (IllegalArgumentException e) {
                Log.e("xwx_tab_normal_color", title_color_normal);
            }
        }
        return colorNormal;
    }


    /**
     * Same fallback rule as the normal color, but the default is red; a bad value is logged and
     * red is returned.
     */
    public int getColorSelected() {
        int colorSelected = Color.RED;
        if (!TextUtils.isEmpty(title_color_light)) {
            try {
                colorSelected = Color.parseColor(title_color_light);
            } catch (IllegalArgumentException e) {
                Log.e("xwx_tab_normal_color", title_color_light);
            }
        }
        return colorSelected;
    }
}
