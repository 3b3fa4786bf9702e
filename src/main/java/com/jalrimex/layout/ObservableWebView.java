/*
 * A WebView from the imported SDK that reports scroll changes as deltas to an optional listener.
 * It also turns long presses on images into a callback carrying the image URL. It registers itself
 * as its own long-click listener at construction, so callers only set the two callbacks.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

public class ObservableWebView extends WebView implements View.OnLongClickListener {

    public static final int SCROLL_DISTANCE = 30;
    private OnScrollChangedCallback mOnScrollChangedCallback;
    private LongClickCallBack mOnLongClickCallBack;

    public ObservableWebView(Context context) {
        super(context);
        initWebview();
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public ObservableWebView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    private void initWebview() {
        this.setOnLongClickListener(this);// 长按监听
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Passes deltas, not positions: moving from top 100 to 130 reports dy = 30, meaning
            // the content scrolled further down.
            mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(
            OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public static interface OnScrollChangedCallback {
        public void onScroll(int dx, int dy);
    }

    public static interface LongClickCallBack {
        public void onLongClickCallBack(String imgUrl);
    }

    public void setOnLongClickCallback(LongClickCallBack longClickCallback) {
        mOnLongClickCallBack = longClickCallback;
    }

    @Override
    public boolean onLongClick(View arg0) {// 监听长按
        // Without a callback the press is consumed, so no default long-press handling runs.
        if (mOnLongClickCallBack == null) {
            return true;
        }
        WebView.HitTestResult result = getHitTestResult();
        // 判断获得的点击事件内容，如果是图片类型，就回调
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            // For image hits, getExtra returns the image URL.
            mOnLongClickCallBack.onLongClickCallBack(result.getExtra());
        }
        // Returning false, whether or not an image was hit, lets the default long-press handling
        // continue.
        return false;
    }
}
