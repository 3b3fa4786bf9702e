/*
 * Base activity that puts each subclass layout inside a shared toolbar frame. onCreate installs
 * the frame, asks for a translucent status bar on KitKat and later, and makes the toolbar the
 * action bar with a black back arrow that finishes the activity. Subclasses call setContentView
 * after super.onCreate; their view is added to the frame's main_content container instead of
 * replacing the frame.
 */
package com.jalrimex.base.utils;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalrimex.activity.R;

public class BaseActivityWithToolBar extends BaseActivitySwipe {
    private LinearLayout rootLayout;
    protected Toolbar toolbar;
    protected static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls the parent's setContentView directly, because the overrides below only add
        // views into main_content, which exists only once this frame is set.
        super.setContentView(R.layout.activity_base_with_toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // OR-ing the flag in keeps all other window flags already set.
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        }

        initToolbar();
        setMIUIStatusBarDarkMode(true, this);
    }

    private void initToolbar() {
        //Init Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar view in the frame, no action bar or back handling is set up.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back)
                    .color(Color.BLACK).sizeDp(Constants.TOOLBAR_NAVIGATION_BUTTON_DP));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void setContentView(int resId) {
        // The view is inflated without a parent, so its root gets the match_parent params applied
        // by the View overload.
        setContentView(View.inflate(this, resId, null));
    }

    @Override
    public void setContentView(View view) {
        rootLayout = ((LinearLayout) findViewById(R.id.main_content));
        // If main_content is not found, for example when this is called before onCreate has set
        // the frame, the view is silently dropped.
        if (rootLayout == null) return;
        rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
