/*
 * Tab list plus shared title colors, combined into a ColorStateList for the tab labels.
 */
package com.jalrimex.activity.bean;

import android.content.res.ColorStateList;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class TabsInfo {
    public List<TabEntity> list = new ArrayList<>();
    public TabUniversal universal;

    public ColorStateList getFontColorState() {
        // The selected state must come first: a ColorStateList uses the first matching row, and
        // the empty row matches every state.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int selected = Color.RED;
        int normal = Color.BLACK;
        // With no universal settings, the labels stay red when selected and black otherwise.
        if (universal != null) {
            selected = universal.getColorSelected();
            normal = universal.getColorNormal();
        }
        int[] colors = new int[]{selected, normal};
        return new ColorStateList(state, colors);
    }
}
