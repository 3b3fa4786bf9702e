/*
 * Makes a ViewPager with a switch for swipe paging: when mIsCanScroll is false, intercept and
 * touch events return false without reaching ViewPager, so swipes pass on to other views, and
 * setmIsCanScroll flips this at runtime.
 */
package com.jalrimex.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrolledViewPager extends ViewPager {
    public boolean mIsCanScroll = true;//是否可以滑动

    public ScrolledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 设置是否可以滑动
     *
     * @param mIsCanScroll
     */
    public void setmIsCanScroll(boolean mIsCanScroll) {
        this.mIsCanScroll = mIsCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsCanScroll ? super.onInterceptTouchEvent(ev) : false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsCanScroll ? super.onTouchEvent(ev) : false;

    }

}
