/*
 * Shows a news feed loaded from one URL, drawing on the state of SubjectNewsViewModel. The screen
 * loads the list when the url first appears or changes, and again on pull-to-refresh. It asks for
 * more items when scrolling nears the end. It shows a spinner, an error with a retry button, or a
 * lazy list. Each row is drawn by TemplateRenderer when uiState.templateNodes has a node for the
 * item's template, and as a plain title otherwise. Every tap marks the item read and goes through
 * bridgeOpenActivity, which builds the entity to open from click info, falling back to the item's
 * own fields.
 */
package com.jalrimex.newarch.ui.news

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.jalrimex.newarch.ui.subject.SubjectNewsViewModel
import com.jalrimex.newarch.ui.template.renderer.TemplateClickInfo
import com.jalrimex.newarch.ui.template.renderer.TemplateRenderer

/**
 * 资讯信息流屏幕，按 url 加载列表。
 *
 * @param url 资讯列表 URL
 * @param viewModel SubjectNewsViewModel（默认通过 hiltViewModel 获取）
 */
@Composable
fun UrlNewsListScreen(
    url: String,
    viewModel: SubjectNewsViewModel = hiltViewModel(key = "url_list_$url")
) {
    // Collection pauses while the lifecycle is below STARTED, and each new uiState recomposes the
    // screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // 初始加载
    LaunchedEffect(url) {
        // Runs on first composition and again whenever url changes. The hiltViewModel key also
        // contains url, so each url gets its own view model instance.
        viewModel.loadNews(url)
    }

    val listState = rememberLazyListState()

    // 加载更多检测
    val shouldLoadMore by remember {
        derivedStateOf {
            // With no visible items the index falls back to 0, and the totalItems check below then
            // decides.
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItems = listState.layoutInfo.totalItemsCount
            // Fires within the last three items. For example, with 20 items and last visible index
            // 17, 17 >= 20 - 3 is true. totalItemsCount also counts the loading_more row while it
            // is shown.
            totalItems > 0 && lastVisibleIndex >= totalItems - 3
        }
    }
    // Keyed on the boolean, so loadMore is called when shouldLoadMore becomes true, not on every
    // scroll frame spent near the end.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            viewModel.loadMore()
        }
    }

    // The refresh lambda is remembered per viewModel and url, so a new url gives a new lambda
    // instead of refreshing the old one.
    PullToRefreshBox(
        isRefreshing = uiState.isRefreshing,
        onRefresh = remember(viewModel, url) { { viewModel.refreshNews(url) } },
        modifier = Modifier.fillMaxSize()
    ) {
        // Branch order matters: when isLoading and isError are both true, only the spinner is
        // shown.
        when {
            uiState.isLoading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            uiState.isError -> {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("加载失败", color = Color.Gray, fontSize = 16.sp)
                    // Retry repeats the initial load for the same url.
                    Button(
                        onClick = remember(viewModel, url) { { viewModel.loadNews(url) } },
                        modifier = Modifier.padding(top = 12.dp)
                    ) {
                        Text("重试")
                    }
                }
            }

            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    // Because the index is part of the key, a row's key changes whenever its
                    // position shifts, for example after an insert above it.
                    itemsIndexed(
                        items = uiState.news,
                        key = { index, dto ->
                            // 增加索引确保 key 唯一
                            "${dto.id}_${dto.template}_$index"
                        }
                    ) { index, newsDto ->
                        val templateNode = uiState.templateNodes[newsDto.template]
                        // Recomputed each time the row recomposes.
                        val templateData = viewModel.toTemplateData(newsDto)
                        // The read state reaches only TemplateRenderer; the fallback title text
                        // ignores it.
                        val isRead = uiState.readIds.contains(newsDto.id)

                        // A tap on the row passes a freshly built TemplateClickInfo, so the item's
                        // fields are used wherever that object's fields are null.
                        Column(
                            modifier = Modifier.clickable(
                                onClick = remember(viewModel, newsDto, context) { {
                                    viewModel.markAsRead(newsDto.id)
                                    bridgeOpenActivity(context, TemplateClickInfo(), newsDto)
                                }}
                            ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            if (templateNode != null) {
                                TemplateRenderer(
                                    node = templateNode,
                                    data = templateData,
                                    isRead = isRead,
                                    onClick = remember(viewModel, newsDto, context) { { clickInfo: TemplateClickInfo ->
                                        viewModel.markAsRead(newsDto.id)
                                        // Here the renderer supplies its own click info, which
                                        // overrides the item's fields where it is non-null.
                                        bridgeOpenActivity(context, clickInfo, newsDto)
                                    }}
                                )
                            } else {
                                Text(
                                    text = newsDto.title,
                                    modifier = Modifier.padding(16.dp),
                                    color = Color.Black,
                                    fontSize = 16.sp
                                )
                            }

                            // 分隔线
                            HorizontalDivider(
                                modifier = Modifier.padding(horizontal = 15.dp),
                                thickness = 1.dp,
                                color = Color(0xEBE2E2E2)
                            )
                        }
                    }

                    // 加载更多指示器
                    if (uiState.isLoadingMore) {
                        // Shown after all news rows while the next page loads.
                        item(key = "loading_more") {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }
    }
}

/** 桥接 openActivity：优先使用点击信息，缺失时回退到资讯条目的字段 */
private fun bridgeOpenActivity(
    context: Context,
    clickInfo: TemplateClickInfo?,
    newsDto: NewsItemDto
) {
    // Each field falls back on its own. For example, click info with a url but a null type gives
    // clickInfo.url with newsDto.type. With a null clickInfo, all three fields come from newsDto.
    val entity = OpenAcitivtyEntity().apply {
        url = clickInfo?.url ?: newsDto.url
        type = clickInfo?.type ?: newsDto.type
        page_title = clickInfo?.pageTitle ?: newsDto.page_title
    }
    // Hands the assembled entity and the composable's context to CommonUtils.openActivity.
    CommonUtils.openActivity(entity, context)
}
