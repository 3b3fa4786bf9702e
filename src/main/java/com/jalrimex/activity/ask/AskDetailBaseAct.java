/*
 * Toolbar activity whose menu-item and click listeners do nothing: onMenuItemClick reads the item
 * id, ignores it and reports every item as handled, and onClick is empty.
 */
package com.jalrimex.activity.ask;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.jalrimex.base.utils.BaseActivityWithToolBar;

public class AskDetailBaseAct extends BaseActivityWithToolBar implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener {

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.getItemId();
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
