/*
 * Supplies full-screen photo pages to a ViewPager from a list of AlbumDto image URLs. Each page is
 * an AlbumPagerPage holding a zoomable PhotoView with a hidden retry icon centered over it. The
 * image is loaded with Coil once the view has a size. A failed load swaps the photo for the icon,
 * and tapping the icon starts the load again. Because getItemPosition returns POSITION_NONE, every
 * notified data change makes the pager rebuild all live pages.
 */
package com.jalrimex.newarch.ui.album

import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter
import coil.Coil
import coil.request.ImageRequest
import com.jalrimex.activity.R
import com.jalrimex.activity.libs.photoview.PhotoView
import com.jalrimex.newarch.data.remote.dto.AlbumDto

/**
 * AlbumPagerAdapter —— 全屏图片查看器的 PagerAdapter。
 *
 * 整体工作流程：
 *   instantiateItem(position) 被调用
 *     → 创建 AlbumPagerPage（自定义 FrameLayout）
 *     → 把 PhotoView 和重试用的 ImageView 加入同一个容器
 *     → Coil 加载图片到 PhotoView
 *     → 返回 View 给 ViewPager 显示
 *
 *   图片加载失败 → 隐藏 PhotoView，显示 waiting 图标 → 点击重试
 */
class AlbumPagerAdapter(
  private val onTap: () -> Unit,
) : PagerAdapter() {
  private val items = mutableListOf<AlbumDto>()

  /**
   * Compares only img, position by position: [a,b] after [a,b] returns early even if other fields
   * differ, while [b,a] replaces the list and notifies the pager.
   */
  fun submit(list: List<AlbumDto>) {
    if (items.size == list.size && items.indices.all { items[it].img == list[it].img }) return
    items.clear()
    items.addAll(list)
    notifyDataSetChanged()
  }

  override fun getCount(): Int = items.size

  /**
   * The page view itself is the key object returned by instantiateItem, so an identity check is
   * enough.
   */
  override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

  override fun getItemPosition(obj: Any): Int = POSITION_NONE

  /**
   * 创建页面 —— ViewPager 左右滑动时 Adapter 负责"按需创建/销毁"。
   *
   * 返回的是一个 AlbumPagerPage（自定义 FrameLayout），内含：
   *   - PhotoView（图片，支持放大缩小）
   *   - ImageView（加载失败时显示的 waiting 图标，点击重试）
   */
  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val context = container.context
    val page = AlbumPagerPage(context).apply {
      layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
      )
      setBackgroundColor(Color.BLACK)
    }

    val photoView = PhotoView(context).apply {
      layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
      )
      // Starting with the waiting drawable means something is shown before Coil delivers the
      // image.
      setImageResource(R.drawable.waiting)
      scaleType = ImageView.ScaleType.FIT_CENTER
      setOnPhotoTapListener { _, _, _ ->
        onTap()
      }
    }
    // Must be set before the page sees any touch, since its dispatchTouchEvent reads the zoom
    // scale from this lateinit field.
    page.photoView = photoView

    val error = ImageView(context).apply {
      layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER,
      )
      setImageResource(R.drawable.waiting)
      isVisible = false
    }

    page.addView(photoView)
    page.addView(error)
    container.addView(page)

    // A position beyond the list yields an empty URL, which loadPhoto skips, leaving the waiting
    // image in place.
    val imageUrl = items.getOrNull(position)?.img.orEmpty()
    // Retry restores the photo view before reloading, because onError hid it.
    error.setOnClickListener {
      error.isVisible = false
      photoView.isVisible = true
      loadPhoto(photoView, error, imageUrl)
    }
    loadPhoto(photoView, error, imageUrl)
    return page
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }

  /**
   * An empty URL returns without changing any visibility. A view not yet laid out reports width or
   * height 0, so the load is posted to the view's queue to run after layout instead of starting at
   * zero size.
   */
  fun loadPhoto(photoView: PhotoView, errorView: ImageView, imageUrl: String) {
    Log.d("xwxAlbum", "loadPhoto start: url=[$imageUrl], view=" +
      "${photoView.width}x${photoView.height}")

    if (imageUrl.isEmpty()) {
      Log.w("xwxAlbum", "imageUrl isEmpty, skip")
      return
    }
    photoView.isVisible = true

    // 尚未完成布局时等布局后再加载
    if (photoView.width == 0 || photoView.height == 0) {
      photoView.post {
        Log.d("xwxAlbum", "retry load after layout: ${photoView.width}x${photoView.height}")
        startLoad(photoView, errorView, imageUrl)
      }
      return
    }
    startLoad(photoView, errorView, imageUrl)
  }

  fun startLoad(photoView: PhotoView, errorView: ImageView, imageUrl: String) {
    Log.d("xwxAlbum", "startLoad: view=${photoView.width}x${photoView.height}")

    // Uses the shared Coil loader with the waiting drawable as both placeholder and error image.
    // On success the drawable is set directly; if the view still has no size, it is set once more
    // after the next layout change. On error the photo is hidden and the retry icon shown.
    val loader = Coil.imageLoader(photoView.context)
    loader.enqueue(
      ImageRequest.Builder(photoView.context)
        .data(imageUrl)
        .target(photoView)
        .placeholder(R.drawable.waiting)
        .error(R.drawable.waiting)
        .listener(
          onSuccess = { _, result ->
            val drawable = result.drawable
            Log.d("xwxAlbum", "onSuccess: drawable=${drawable.javaClass.simpleName} " +
              "intrinsic=${drawable.intrinsicWidth}x${drawable.intrinsicHeight} " +
              "view=${photoView.width}x${photoView.height}")

            photoView.setImageDrawable(drawable)

            // 视图尚无尺寸时，等布局完成后重新设置一次图片
            if (photoView.width == 0 || photoView.height == 0) {
              photoView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                  v: View, left: Int, top: Int, right: Int, bottom: Int,
                  oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
                ) {
                  // Removing the listener first makes it fire only once, so later layouts don't
                  // keep resetting the drawable.
                  v.removeOnLayoutChangeListener(this)
                  photoView.setImageDrawable(drawable)
                  Log.d("xwxAlbum", "relayout photoView ${v.width}x${v.height}, re-apply drawable")
                }
              })
            }
            errorView.isVisible = false
          },
          onError = { _, result ->
            Log.w("xwxAlbum", "onError: ${result.throwable.message}")
            photoView.isVisible = false
            errorView.isVisible = true
          },
        )
        .build(),
    )
  }
}
