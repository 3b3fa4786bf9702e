package com.jalrimex.activity.news.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the channels not subscribed; it shows all its rows inside the scrolling page.
 */
public class OtherGrid extends GridView {

    public OtherGrid(Context context) {
        super(context);
    }

    public OtherGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
