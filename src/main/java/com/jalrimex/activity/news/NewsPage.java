/*
 * Contract for a news page that exposes its View, runs its own initialisation and reacts to
 * visibility changes.
 */
package com.jalrimex.activity.news;

import android.view.View;

public interface NewsPage {
    /**
     * 获取该页面的视图
     */
    View getView();

    /**
     * 自动化的initData
     */
    void AutoInit();

    /**
     * 页面可见性变化回调
     */
    void onVisibilityChanged(boolean isVisible);

}
