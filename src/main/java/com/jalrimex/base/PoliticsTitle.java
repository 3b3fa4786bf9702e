package com.jalrimex.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.jalrimex.base.utils.Constants;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * A title bar put above the content of a politics picker screen; call it after setContentView.
 */
public class PoliticsTitle {

    /**
     * @param showBack 1 shows a back arrow that acts as the back key
     * @param showRight a right-hand action; the pickers have none (0)
     */
    public PoliticsTitle(final Activity activity, String title, int showBack, int showRight) {
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setTitle(title);
        toolbar.setBackgroundColor(Color.WHITE);
        if (showBack == 1) {
            toolbar.setNavigationIcon(new IconicsDrawable(activity, GoogleMaterial.Icon.gmd_arrow_back)
                    .color(Color.BLACK).sizeDp(Constants.TOOLBAR_NAVIGATION_BUTTON_DP));
            toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (page != null) {
            content.removeView(page);
            column.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
