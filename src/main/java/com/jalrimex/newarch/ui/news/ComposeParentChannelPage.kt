/*
 * Shows one child channel chosen from a list, either as a web page or as a news list, with a
 * tappable bar across the top that names the current channel. The bar fades out 8 seconds after
 * each trigger. It reappears whenever the content is refreshed or another child is picked, because
 * both actions bump a shared counter that restarts the timer. Tapping the bar opens a dialog
 * listing every child with a radio marker, and picking a different entry switches the shown
 * content and notifies the caller.
 */
package com.jalrimex.newarch.ui.news

import android.app.Activity
import android.webkit.WebView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrimex.activity.news.channel.NewsCartCls
import com.jalrimex.base.CommonUtils
import com.jalrimex.newarch.ui.webview.ComposeWebView
import kotlinx.coroutines.delay

val ChildBarBg = Color(0xAA4872FC)

@Composable
fun ParentChannelScreen(
    activity: Activity,
    list: List<NewsCartCls>,
    initialIndex: Int,
    onChildSelected: (NewsCartCls) -> Unit
) {
    // If initialIndex is outside the list, for example when the list is empty, a gray placeholder
    // is drawn and the function returns before any state is created.
    val channel = list.getOrNull(initialIndex) ?: run {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无子频道", color = Color.Gray, fontSize = 16.sp)
        }
        return
    }
    // The value is remembered once, so a later change to initialIndex does not move the selection;
    // only the dialog changes it.
    var selectedIndex by remember { mutableStateOf(initialIndex) }
    var showDialog by remember { mutableStateOf(false) }
    var barVisible by remember { mutableStateOf(true) }
    // This counter carries no meaning of its own. Each increment changes the effect key below,
    // which cancels any pending hide and starts a fresh 8000 ms timer.
    var barFlash by remember { mutableStateOf(0) }

    LaunchedEffect(barFlash) {
        barVisible = true
        delay(8000)
        barVisible = false
    }

    // Falls back to the initial channel if selectedIndex no longer fits the list, for example when
    // the list shrinks between compositions.
    val shown = list.getOrNull(selectedIndex) ?: channel
    // The bar is drawn only while this alpha is above zero, so it can still be tapped while it
    // fades and disappears once the fade ends.
    val barAlpha by animateFloatAsState(if (barVisible) 1f else 0f, label = "child_channel_bar")

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val link = shown.link
        if (!link.isNullOrEmpty()) {
            // A non-empty link selects web content. A null or empty link shows the news list for
            // the channel id instead.
            WebChildContent(
                link = link,
                activity = activity,
                onReload = { barFlash++ }
            )
        } else {
            NewsListScreen(shown.id, onRefresh = { barFlash++ }, )
        }
        // 自隐藏提示条
        if (barAlpha > 0f) Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(25.dp)
                .alpha(barAlpha)
                .background(ChildBarBg)
                .clickable { showDialog = true },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "您现在处于“${shown.name}”子频道，点击切换。隐藏后刷新重现！",
                color = Color.White,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 10.dp)
            )
        }
    }

    // The row click handler closes the dialog in every case. Tapping the already selected row
    // changes nothing else.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { Text("选择子频道") },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    itemsIndexed(list) { idx, c ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    showDialog = false
                                    if (idx != selectedIndex) {
                                        selectedIndex = idx
                                        onChildSelected(c)
                                        barFlash++
                                    }
                                }
                                .padding(vertical = 10.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick is null so the tap is handled only by the row's clickable.
                            RadioButton(selected = idx == selectedIndex, onClick = null)
                            Text(c.name ?: "", fontSize = 15.sp)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showDialog = false }) { Text("关闭") }
            }
        )
    }
}

/**
 * 子频道的 Web 内容。
 */
@Composable
fun WebChildContent(
    link: String,
    activity: Activity,
    onReload: () -> Unit
) {
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Keyed on link, so this runs on first composition and whenever the link changes. When the
    // first run happens before onWebViewCreated has stored the view, webView is still null and
    // nothing is loaded here. When a view exists, flushCookie is called before loadUrl, and the
    // link is loaded with the extra headers.
    LaunchedEffect(link) {
        webView?.let { wv ->
            CommonUtils.flushCookie(
                link,
                "zzjj-header",
                CommonUtils.GetExtraHttpRequestHeaderStr(""),
                activity
            )
            wv.loadUrl(link, CommonUtils.GetExtraHttpRequestHeader(link))
        }
    }
    // isRefreshing is always false, so no refresh spinner is held. A pull re-shows the bar through
    // onReload and then reloads the current page if the WebView exists.
    PullToRefreshBox(
        isRefreshing = false,
        onRefresh = {
            onReload()
            webView?.reload()
        },
        modifier = Modifier.fillMaxSize()
    ) {
        ComposeWebView(
            url = link,
            activity = activity,
            modifier = Modifier.fillMaxSize(),
            onWebViewCreated = { webView = it },
        )
    }
}
