/*
 * Makes a RecyclerView whose touch handling can be switched off. While mCanScoll is false, both
 * the intercept and touch callbacks report the event as unhandled, so the list neither scrolls nor
 * takes gestures and its parents receive them instead.
 */
package com.jalrimex.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class HRecyclerView extends RecyclerView {
    public boolean mCanScoll = true;//是否可以滑动

    public HRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 设置是否可以滑动
     *
     * @param mCanScoll
     */
    public void setCanScoll(boolean mCanScoll) {
        this.mCanScoll = mCanScoll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false skips super entirely, so no drag is detected while scrolling is
        // disabled.
        if (!mCanScoll) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mCanScoll) {
            return false;
        }
        return super.onTouchEvent(e);
    }

}
