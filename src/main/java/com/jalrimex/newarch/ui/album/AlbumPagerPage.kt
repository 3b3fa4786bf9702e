/*
 * The fields hold one gesture's state: down position, last x, the page the gesture started on, and
 * flags for dragging, fake drag and multi-touch, most of them reset on ACTION_DOWN. Horizontal
 * distance is measured with rawX, in screen coordinates, so the page sliding under the finger
 * during a fake drag does not skew dx. Vertical distance uses the view-local y.
 */
package com.jalrimex.newarch.ui.album

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.jalrimex.activity.libs.photoview.PhotoView
import kotlin.math.abs

/**
 * AlbumPagerPage —— 相册页面容器的自定义 FrameLayout。
 *
 * PhotoView 会消费触摸事件，外层 ViewPager 拿不到左右滑动，
 * 这里通过 ViewPager 的 FakeDrag 自行驱动翻页。
 *
 *   阶段 1：ACTION_DOWN（手指按下）
 *     → 记录按下坐标
 *     → 记录当前页面的编号
 *     → 传递给 PhotoView
 *
 *   阶段 2：ACTION_MOVE（手指滑动）
 *     → 单指、未放大且水平移动超过 touchSlop → 给 PhotoView 发送 CANCEL，
 *       开始 FakeDrag 拖动 ViewPager
 *     → 其他情况 → 传递给 PhotoView
 *
 *   阶段 3：拖动中
 *     → fakeDragBy(dx) 按手指移动的 x 距离拖动 ViewPager
 *
 *   阶段 4：ACTION_UP / ACTION_CANCEL（手指抬起）
 *     → endFakeDrag() 结束拖动
 *     → 若页面仍停在原页且移动距离超过两倍 touchSlop → 平滑切换到相邻页
 */
class AlbumPagerPage(context: Context) : FrameLayout(context) {
  /**
   * Minimum finger travel in pixels before a move counts as a drag; the page-flip check on release
   * doubles it.
   */
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  lateinit var photoView: PhotoView
  private var startItem = 0

  private var downX = 0f
  private var downY = 0f
  private var lastX = 0f
  private var dragging = false
  private var fakeDragActive = false
  private var multiTouch = false

  override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    // 多指触摸时始终禁止父容器拦截，避免缩放手势被 ViewPager 接管
    super.requestDisallowInterceptTouchEvent(if (multiTouch) true else disallowIntercept)
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    val pager = parent as? ViewPager
    // 每个事件都更新多指状态
    multiTouch = ev.pointerCount > 1
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        downX = ev.rawX
        downY = ev.y
        lastX = ev.rawX
        dragging = false
        fakeDragActive = false
        startItem = pager?.currentItem ?: 0
        return super.dispatchTouchEvent(ev)
      }
      MotionEvent.ACTION_MOVE -> {
        // A scale up to 1.01 still counts as unzoomed; a zoomed photo keeps single-finger moves
        // for panning.
        if (!dragging && ev.pointerCount == 1 && photoView.scale <= 1.01f) {
          val dx = ev.rawX - downX
          val dy = ev.y - downY
          // With touchSlop 8, dx 20 and dy 5 start a drag, but dx 20 and dy 25 do not.
          val isHorizontal = abs(dx) > touchSlop && abs(dx) > abs(dy)
          if (isHorizontal) {
            dragging = true
            // The cancel makes the PhotoView drop its own gesture before the pager takes over the
            // moves.
            val cancelEvent = MotionEvent.obtain(
              ev.downTime,
              ev.eventTime,
              MotionEvent.ACTION_CANCEL,
              ev.x,
              ev.y,
              ev.metaState,
            )
            super.dispatchTouchEvent(cancelEvent)
            cancelEvent.recycle()
            // If beginFakeDrag returns false, moves are still consumed while dragging, but the
            // pager is not moved.
            fakeDragActive = pager?.beginFakeDrag() ?: false
            if (fakeDragActive) {
              // The first step covers the full distance since the finger went down, so the pager
              // catches up with the finger.
              pager?.fakeDragBy(dx)
            }
            lastX = ev.rawX
            return true
          }
        }
        if (dragging) {
          if (fakeDragActive) {
            // Later steps move only by the change since the previous event.
            pager?.fakeDragBy(ev.rawX - lastX)
          }
          lastX = ev.rawX
          return true
        }
        return super.dispatchTouchEvent(ev)
      }
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL,
      -> {
        if (dragging) {
          if (fakeDragActive) {
            pager?.endFakeDrag()
          }
          val dx = ev.rawX - downX
          // With touchSlop 8 the limit is 16: dx -30 while still on page 2 targets page 3, and it
          // is used only if page 3 exists in the adapter.
          if (pager != null && pager.currentItem == startItem && abs(dx) > touchSlop shl 1) {
            val target = if (dx < 0) startItem + 1 else startItem - 1
            if (target in 0 until (pager.adapter?.count ?: 0)) {
              pager.setCurrentItem(target, true)
            }
          }
          dragging = false
          fakeDragActive = false
        }
        return super.dispatchTouchEvent(ev)
      }
    }
    return super.dispatchTouchEvent(ev)
  }
}
