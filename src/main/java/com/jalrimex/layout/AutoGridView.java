/*
 * A GridView that measures its height under an AT_MOST bound instead of the spec its parent
 * offers, so it reports the full height of its rows and can be stacked inside a scrolling parent.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class AutoGridView extends GridView {
    public AutoGridView(Context paramContext,
                        AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public AutoGridView(Context paramContext){
        super(paramContext);
    }

    public AutoGridView(Context paramContext,
                        AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public void onMeasure(int paramInt1, int paramInt2) {
        // The parent's height spec is dropped and replaced by this AT_MOST bound, while the width
        // spec passes through unchanged.
        int i = View.MeasureSpec.makeMeasureSpec(536870911,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(paramInt1, i);
    }
}
