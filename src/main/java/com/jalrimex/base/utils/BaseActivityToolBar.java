package com.jalrimex.base.utils;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.jalrimex.activity.R;
import com.jalrimex.base.CommonUtils;

/**
 * Base of screens whose own layout holds the toolbar (id "toolbar"); they set the layout before
 * calling super.onCreate, and the toolbar becomes the action bar.
 */
public class BaseActivityToolBar extends BaseActivitySwipe {
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // An empty title keeps the activity label off the bar; screens set their own.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
    }

    protected void recordEvent(String type, int newsID, String url, boolean isImmediateReport) {
        CommonUtils.recordEvent(type, newsID, url, isImmediateReport, "", "");
    }

    protected void recordEvent(String type, int newsID, String url, boolean isImmediateReport, String message) {
        CommonUtils.recordEvent(type, newsID, url, isImmediateReport, message, "");
    }
}
