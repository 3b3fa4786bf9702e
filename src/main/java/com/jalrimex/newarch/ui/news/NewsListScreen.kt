/*
 * Shows one channel's news as a pull-to-refresh list. Each row is drawn from a render node chosen
 * by the item's template name, or as a plain title row when no node matches. All state comes from
 * one view model, and the first load starts whenever the channel changes. More items are requested
 * as the user nears the end of the list. Every tap marks the item read and then opens a page built
 * from the tap details, falling back to the item's own fields. A loading or error state replaces
 * the whole list, so the list state only matters while items are shown.
 */
package com.jalrimex.newarch.ui.news

import android.content.Context
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.base.CommonUtils
import com.jalrimex.newarch.data.remote.dto.NewsItemDto
import com.jalrimex.newarch.ui.template.renderer.TemplateClickInfo
import com.jalrimex.newarch.ui.template.renderer.TemplateRenderer

/**
 * The default view model key includes the channel id, so each channel gets its own view model
 * instance and state rather than sharing one.
 */
@Composable
fun NewsListScreen(
    channelId: String,
    modifier: Modifier = Modifier,
    onRefresh: () -> Unit = {},
    viewModel: NewsListViewModel = hiltViewModel(key = "news_list_$channelId")
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    Log.e("xwx_compose", "NewsListScreen composed for channelId: $channelId")

    // 加载数据
    LaunchedEffect(channelId) {
        // Runs again only when channelId changes. A recomposition with the same id does not
        // reload, while a new id cancels the old effect and loads that channel.
        viewModel.loadNews(channelId)
    }

    // 触发器：监听滚动到底部
    val listState = rememberLazyListState()
    // derivedStateOf makes readers react only when the boolean flips, not on every scroll frame.
    // With 20 items it becomes true once the last visible index reaches 17. With no items it stays
    // false. With 2 items it is true at once, because index 1 >= -1.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            val lastIndex = lastVisibleItem?.index ?: 0
            val totalItemsCount = listState.layoutInfo.totalItemsCount
            totalItemsCount > 0 && lastIndex >= (totalItemsCount - 3)
        }
    }

    // 使用 LaunchedEffect 触发加载更多
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            viewModel.loadMore()
        }
    }

    PullToRefreshBox(
        isRefreshing = uiState.isRefreshing,
        onRefresh = {
            onRefresh()
            viewModel.refreshNews(channelId)
        },
        modifier = modifier.fillMaxSize()
    ) {
        // Branch order matters: loading wins over error, and the list appears only when neither
        // flag is set.
        when {
            uiState.isLoading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
            uiState.isError -> {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "加载失败", color = Color.Gray, fontSize = 16.sp)
                    Button(
                        onClick = { viewModel.loadNews(channelId) },
                        modifier = Modifier.padding(top = 12.dp),
                        content = { Text(text = "重试") }
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    itemsIndexed(
                        items = uiState.news,
                        key = { index, dto -> "${dto.id}_${dto.template}_$index" }
                    ) { index, dto ->
                        val node = uiState.templateNodes[dto.template]
                        // The item is converted into template data on every composition of this
                        // row.
                        val data = viewModel.toTemplateData(dto)
                        val isRead = dto.id in uiState.readIds

                        // The whole-row click passes a newly built TemplateClickInfo rather than
                        // null. Its fields decide the page before any fallback to the item's own
                        // values.
                        Column(
                            modifier = Modifier.clickable {
                                viewModel.markAsRead(dto.id)
                                bridgeOpenActivity(context, TemplateClickInfo(), dto)
                            }
                        ) {
                            // The node is null when templateNodes has no entry for this item's
                            // template name.
                            if (node != null) {
                                TemplateRenderer(
                                    node = node,
                                    data = data,
                                    isRead = isRead,
                                    onClick = { clickInfo ->
                                        viewModel.markAsRead(dto.id)
                                        bridgeOpenActivity(context, clickInfo, dto)
                                    }
                                )
                            } else {
                                FallbackNewsItem(dto.title, onClick = {
                                    viewModel.markAsRead(dto.id)
                                    bridgeOpenActivity(context, null, dto)
                                })
                            }

                            // The divider sits inside the row's Column, so it scrolls and is keyed
                            // together with its item.
                            HorizontalDivider(
                                modifier = Modifier.padding(horizontal = 15.dp),
                                thickness = 1.dp,
                                color = DividerColor
                            )
                        }
                    }

                    // 加载状态
                    if (uiState.isLoadingMore) {
                        // A fixed key keeps the spinner row distinct from the news rows, whose
                        // keys all contain an id and an index.
                        item(key = "loading_more") {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                CircularProgressIndicator(
                                    color = Color(0xFF0096FF),
                                    strokeWidth = 2.dp
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FallbackNewsItem(title: String, onClick: () -> Unit) {
    // Surface takes the onClick itself, so the fallback row passes null tap info and opens the
    // page purely from the item's fields.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        content = {
            Text(
                text = title,
                modifier = Modifier.padding(16.dp),
                color = Color.Black,
                fontSize = 16.sp
            )
        }
    )
}

/**
 * Declared once at top level and shared by every row's divider.
 */
@Stable
private val DividerColor = Color(0xEBE2E2E2)

/**
 * 精确桥接旧版 openActivity 逻辑
 */
private fun bridgeOpenActivity(context: android.content.Context, info: com.jalrimex.newarch.ui.template.renderer.TemplateClickInfo?, dto: com.jalrimex.newarch.data.remote.dto.NewsItemDto) {
    // For url, type and page title, a non-null value from the tap info wins, and otherwise the
    // item's field is used. With null info, all three come from the item before
    // CommonUtils.openActivity is called with the context.
    val entity = OpenAcitivtyEntity()
    entity.url = info?.url ?: dto.url
    entity.type = info?.type ?: dto.type
    entity.page_title = info?.pageTitle ?: dto.page_title
    CommonUtils.openActivity(entity, context)
}
