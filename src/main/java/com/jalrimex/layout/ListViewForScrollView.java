/*
 * A ListView that measures to the full height of its items so it can sit inside a scrolling
 * parent. It also offers a static helper that fixes any ListView's height to the sum of its item
 * heights plus dividers.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewForScrollView extends ListView {
    public ListViewForScrollView(Context paramContext) {
        super(paramContext);
    }

    public ListViewForScrollView(Context paramContext,
                                 AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public ListViewForScrollView(Context paramContext,
                                 AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // Replaces the parent's height spec with an AT_MOST bound, so the list measures every item
        // and reports their total height.
        int i = View.MeasureSpec.makeMeasureSpec(536870911,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(paramInt1, i);
    }

    /**
     * Sets an explicit pixel height, which must be recomputed whenever the adapter's data changes.
     */
    public static void setListViewHeightBasedOnChildren(
            ListView paramListView) {
        ListAdapter localListAdapter = paramListView.getAdapter();
        if (localListAdapter == null) {
            return;
        }
        int j = 0;
        for (int i = 0; i < localListAdapter.getCount(); i++) {
            View localView = localListAdapter.getView(i, null,
                    paramListView);
            // measure(0, 0) passes UNSPECIFIED for both axes, so each row reports its natural size
            // without regard to the list's width.
            localView.measure(0, 0);
            j += localView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams localLayoutParams = paramListView
                .getLayoutParams();
        // Adds one divider between each pair of items: 3 rows of 40 px with a 2 px divider give
        // 120 + 2*2 = 124. With an empty adapter, max keeps the divider term at 0, so the height
        // is 0.
        localLayoutParams.height = (j + paramListView
                .getDividerHeight() * Math.max(0, -1 + localListAdapter.getCount()));
        // Setting the params again requests a new layout pass with the computed height.
        paramListView.setLayoutParams(localLayoutParams);
    }
}
