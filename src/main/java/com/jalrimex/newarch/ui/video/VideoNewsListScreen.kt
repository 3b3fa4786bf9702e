/*
 * Renders a pull-to-refresh list of video news for a VideoNewsListActivity, reading its state
 * holders (videos, refreshing, footerStatus, canLoadMore) and sending every user action back as a
 * call on the activity. Each row embeds a JCVideoPlayerStandard through AndroidView, loads its
 * thumbnail with Coil and shows time, comment count, favorite and share controls. Paging is driven
 * by a derived flag that turns true when the list's last row is visible; that asks the activity
 * for more data, and the footer row shows the load status. The favorite icon keeps local state
 * that the activity changes through a callback.
 */
package com.jalrimex.newarch.ui.video

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.VideoSummary
import fm.jiecao.jcvideoplayer_lib.JCUtils
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoNewsListScreen(activity: VideoNewsListActivity) {
    // These holders are read through value or intValue inside composition, so the screen
    // recomposes whenever the activity changes them.
    val videos = activity.videos
    val refreshing = activity.refreshing
    val footerStatus = activity.footerStatus
    val canLoadMore = activity.canLoadMore

    val listState = rememberLazyListState()

    // True only when the last visible index plus one equals the total row count, which includes
    // the footer. With 10 videos there are 11 rows, so it turns true once index 10 is on screen.
    // With no videos the footer alone gives 1 row and index 0, so it is also true, which the
    // emptiness check below filters out.
    val shouldLoadMore by derivedStateOf {
        val layoutInfo = listState.layoutInfo
        val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        val totalItems = layoutInfo.totalItemsCount
        totalItems > 0 && lastVisibleItem + 1 == totalItems
    }
    // Keyed on the flag, so it reruns only when the flag changes. Staying at the bottom does not
    // repeat the request, because new rows must first turn it false and a later scroll must turn
    // it true again.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && canLoadMore.value && videos.value.isNotEmpty()) {
            activity.onLoadMore()
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.White)) {

        // Finishes the activity directly; no state is saved first.
        IconButton(
            onClick = { activity.finish() },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(4.dp)
        ) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "关闭",
                tint = Color.Black,
                modifier = Modifier.size(22.dp)
            )
        }

        PullToRefreshBox(
            isRefreshing = refreshing.value,
            onRefresh = { activity.onRefresh() },
            modifier = Modifier.fillMaxSize()
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState
            ) {
                // Row keys are positions, not video identities, so a row at the same index may
                // receive a different summary; VideoItem resets its remembered state by video URL
                // for that case.
                items(count = videos.value.size, key = { it }) { index ->
                    val item = videos.value[index]
                    VideoItem(
                        summary = item,
                        isFirst = index == 0,
                        onComment = { activity.openComments(item) },
                        onShare = { activity.doShare(item.setting?.share) },
                        onFavorite = { callback -> activity.doFavorite(item, callback) },
                    )
                }

                // The footer is always the last row, even when the list is empty, and it counts in
                // totalItemsCount above.
                item {
                    VideoFooter(footerStatus.intValue, videos.value.size)
                }
            }
        }
    }
}

@Composable
fun VideoFooter(footerStatus: Int, itemCount: Int) {
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(40.dp),
        contentAlignment = Alignment.Center) {
        // Status 0 shows a spinner and text, and status 2 shows the end text only when there are
        // items. Any other value leaves an empty 40dp box.
        when (footerStatus) {
            0 -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text("正在加载...", color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(start = 8.dp))
            }
            2 -> if (itemCount != 0) {
                Text("已无更多加载", color = Color.Gray, fontSize = 12.sp)
            }
        }
    }
}

@Composable
fun VideoItem(
    summary: VideoSummary,
    isFirst: Boolean,
    onComment: () -> Unit,
    onShare: () -> Unit,
    onFavorite: ((Int) -> Unit) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on the video URL, so a row that gets a new video starts again from that summary's
    // is_collection value, where 1 means favorited.
    var isFav by remember(summary.video) {
        mutableStateOf(summary.setting?.is_collection == 1)
    }
    // Stops autoplay from repeating, because update runs again on later recompositions of the same
    // row.
    var hasPlayed by remember(summary.video) { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth()) {
        // The factory builds the player once per row; update runs after that and again when state
        // it reads changes.
        AndroidView(
            factory = { ctx ->
                JCVideoPlayerStandard(ctx)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp),
            update = { view ->
                val ready = try {
                    // The Boolean from setUp becomes ready. Null fields become empty strings, and
                    // an exception counts as not ready, so neither the thumbnail nor autoplay
                    // happens.
                    view.setUp(
                        summary.video ?: "",
                        JCVideoPlayer.SCREEN_LAYOUT_LIST,
                        summary.title ?: "",
                        summary.length ?: ""
                    )
                } catch (e: Exception) {
                    Log.e("xwxVideoList", "setUp failed: $e")
                    false
                }
                if (ready) {
                    // Loads the thumbnail with the disk cache off, a fallback drawable on error
                    // and a 2000 ms crossfade.
                    view.thumbImageView.let { iv ->
                        val request = ImageRequest.Builder(iv.context)
                            .data(summary.img ?: "")
                            .target(iv)
                            .scale(Scale.FILL)
                            .error(R.drawable.default_loading_big_pic)
                            .diskCachePolicy(CachePolicy.DISABLED)
                            .crossfade(2000)
                            .build()
                        Coil.imageLoader(iv.context).enqueue(request)
                    }
                    // Autoplay only happens in the first row, once per video URL, and only on
                    // Wi-Fi.
                    if (isFirst && !hasPlayed && JCUtils.isWifiConnected(context)) {
                        // Set before playback starts, because this state write triggers another
                        // update pass and the flag must already block a second start.
                        hasPlayed = true
                        view.startPlayLogic()
                    }
                }
            }
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                summary.time ?: "",
                color = Color.Gray,
                fontSize = 12.sp,
                modifier = Modifier.weight(1f)
            )
            // A missing count is shown as "0".
            Text(
                text = "评论 " + (summary.comment ?: "0"),
                color = Color.Gray,
                fontSize = 12.sp,
                modifier = Modifier
                    .padding(end = 12.dp)
                    .clickable { onComment() }
            )
            IconButton(
                onClick = { onFavorite { status -> isFav = (status == 1) } },
                modifier = Modifier.size(28.dp)
            ) {
                Icon(
                    if (isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "收藏",
                    tint = if (isFav) Color.Red else Color.Gray,
                    modifier = Modifier.size(20.dp)
                )
            }
            IconButton(
                onClick = onShare,
                modifier = Modifier.size(28.dp)
            ) {
                Icon(
                    Icons.Filled.Share,
                    contentDescription = "分享",
                    tint = Color.Gray,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}
