/*
 * Shares vertical drags between the web page and a nested-scroll parent. Each event is copied,
 * shifted by how far the parent has already moved this view, and fed to WebView's own handling. On
 * down a vertical nested scroll starts. On move the parent may pre-consume part of the drag, the
 * page scrolls with the rest, and whatever the page didn't use is offered to the parent. Up or
 * cancel ends the nested scroll. consumed and offset are reused arrays the helper writes into.
 */
package com.jalrimex.newarch.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

/**
 * A WebView that reports its vertical drags to the nested-scroll parent, so a collapsing top bar
 * around it (Compose nestedScroll) follows the page.
 */
class NestedScrollWebView(context: Context) : WebView(context) {
    private val childHelper = NestedScrollingChildHelper(this).apply { isNestedScrollingEnabled = true }
    private val consumed = IntArray(2)
    private val offset = IntArray(2)
    private var lastY = 0
    private var nestedOffsetY = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val event = MotionEvent.obtain(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) nestedOffsetY = 0
        val y = ev.y.toInt()
        // The view itself moves while the parent collapses; shift the event back by that amount.
        event.offsetLocation(0f, nestedOffsetY.toFloat())
        val handled = when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                childHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
                super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive dy means the finger moved up: lastY 500 and y 480 give dy 20, which the
                // parent is offered first.
                var dy = lastY - y
                if (childHelper.dispatchNestedPreScroll(0, dy, consumed, offset, ViewCompat.TYPE_TOUCH)) {
                    dy -= consumed[1]
                    event.offsetLocation(0f, -offset[1].toFloat())
                    nestedOffsetY += offset[1]
                }
                lastY = y - offset[1]
                val oldScrollY = scrollY
                val result = super.onTouchEvent(event)
                val scrolled = scrollY - oldScrollY
                // The unconsumed part is dy minus what the page actually scrolled; for example, dy
                // 20 at the page's end (scrolled 0) hands all 20 to the parent.
                if (childHelper.dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offset, ViewCompat.TYPE_TOUCH)) {
                    nestedOffsetY += offset[1]
                    lastY -= offset[1]
                }
                result
            }
            else -> {
                val result = super.onTouchEvent(event)
                childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH)
                result
            }
        }
        event.recycle()
        return handled
    }
}
