/*
 * Renders a subject news page in Compose from the view model's UI state, with a top bar, an
 * optional bottom comment bar and a pull-to-refresh body. The body shows a spinner, an error with
 * a retry button, or a lazy list. Each row is drawn by TemplateRenderer when state.templateNodes
 * has a node for the row's template key, and as plain title text otherwise. Scrolling near the end
 * calls loadMore through a derived flag. Tapping a row marks it read and opens its target through
 * CommonUtils.openActivity. The title, bar visibility and favorite data are read from state held
 * on the activity.
 */
package com.jalrimex.newarch.ui.subject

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.base.CommonUtils
import com.jalrimex.newarch.ui.common.AppTopBar
import com.jalrimex.newarch.ui.template.renderer.TemplateRenderer

/**
 * 专题新闻列表页面
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubjectListScreen(
    activity: OtherNewsListActivity,
    model: SubjectNewsViewModel
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below started, so the
    // list does not update in the background.
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val listState = rememberLazyListState()

    // 滚动到倒数第3条触发加载更多
    val shouldLoadMore by remember {
        // derivedStateOf re-runs on each layout pass but notifies readers only when the boolean
        // flips. Example: with 20 items, a last visible index of 17 gives 17 >= 17, so true, and
        // 16 gives false. When nothing is visible, lastIndex falls back to 0, and the totalItems >
        // 0 guard keeps an empty list false.
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            val lastIndex = lastVisibleItem?.index ?: 0
            val totalItems = listState.layoutInfo.totalItemsCount
            totalItems > 0 && lastIndex >= totalItems - 3
        }
    }

    // The effect is keyed on the boolean, so loadMore runs once for each false-to-true change, not
    // on every frame. If a new page still leaves the end within three items, the flag stays true
    // and no further call is made until it drops and rises again.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            model.loadMore()
        }
    }

    Scaffold(
        topBar = {
            AppTopBar(
                title = activity.pageTitle,
                onBack = { activity.finish() },
                actions = {
                    if (activity.shareVisible.value) {
                        // Shown only while activity.shareVisible is true. It calls the same
                        // doShare as the bottom bar.
                        IconButton(onClick = { activity.doShare() }) {
                            Icon(
                                Icons.Default.Share,
                                contentDescription = "分享",
                                tint = Color.Black
                            )
                        }
                    }
                }
            )
        },
        bottomBar = {
            if (activity.controlsVisible.value) {
                // favChanged is passed down so the bar can re-read the favorite flag after the
                // activity changes it.
                SubjectControlBar(
                    settingBean = activity.settingBean.value,
                    favChanged = activity.favChanged.value,
                    onFavorite = { activity.doFavorite() },
                    onShare = { activity.doShare() },
                    onSubmit = { activity.submitComment(it) }
                )
            }
        },
        containerColor = Color.White
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = state.isRefreshing,
            onRefresh = {
                model.refreshNews(activity.baseUrl)
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // isLoading is checked before isError, so the spinner wins when both are set. The list
            // shows only when neither is set, which includes refreshing and loading more.
            when {
                state.isLoading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                state.isError -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("加载失败", color = Color.Gray, fontSize = 16.sp)
                        // Retry calls loadNews, while pull-to-refresh calls refreshNews. Both use
                        // activity.baseUrl.
                        Button(
                            onClick = { model.loadNews(activity.baseUrl) },
                            modifier = Modifier.padding(top = 12.dp)
                        ) { Text("重试") }
                    }
                }
                else -> {
                    // This list shares listState with shouldLoadMore, so its layout info drives
                    // paging.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState
                    ) {
                        // The index keeps keys unique when the same id and template repeat, for
                        // example "5_a_2" and "5_a_7". Compose rejects duplicate keys in one list.
                        itemsIndexed(
                            items = state.news,
                            key = { index, dto -> "${dto.id}_${dto.template}_${index}" },
                            contentType = { _, _ -> null }
                        ) { _, dto ->
                            val templateNode = state.templateNodes[dto.template]
                            // Runs on every composition of the row, not once per item.
                            val itemData = model.toTemplateData(dto)
                            // The read flag reaches only TemplateRenderer; the plain text fallback
                            // does not use it.
                            val isRead = state.readIds.contains(dto.id)

                            // A tap on the row opens the dto's own url, type and page_title. The
                            // renderer's onClick takes each field from the action and falls back
                            // to the dto field when it is null. Both paths mark the item read
                            // first.
                            Column(
                                modifier = Modifier.clickable {
                                    model.markAsRead(dto.id)
                                    val entity = com.jalrimex.activity.bean.OpenAcitivtyEntity()
                                    entity.url = dto.url
                                    entity.type = dto.type
                                    entity.page_title = dto.page_title
                                    // context is captured from LocalContext in the enclosing
                                    // composition.
                                    CommonUtils.openActivity(entity, context)
                                }
                            ) {
                                if (templateNode != null) {
                                    TemplateRenderer(
                                        node = templateNode,
                                        data = itemData,
                                        isRead = isRead,
                                        onClick = { action ->
                                            model.markAsRead(dto.id)
                                            val entity = com.jalrimex.activity.bean.OpenAcitivtyEntity()
                                            entity.url = action.url ?: dto.url
                                            entity.type = action.type ?: dto.type
                                            entity.page_title = action.pageTitle ?: dto.page_title
                                            CommonUtils.openActivity(entity, context)
                                        }
                                    )
                                } else {
                                    // Fallback for rows whose template has no node in
                                    // state.templateNodes.
                                    Text(
                                        text = dto.title,
                                        modifier = Modifier.padding(16.dp),
                                        color = Color.Black,
                                        fontSize = 16.sp
                                    )
                                }
                                // Drawn under every row, including the last.
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = 15.dp),
                                    thickness = 1.dp,
                                    color = Color(0xEBE2E2E2)
                                )
                            }
                        }

                        // While isLoadingMore is true, a footer spinner is added with a fixed key.
                        // It also adds one to totalItemsCount, which shouldLoadMore reads.
                        if (state.isLoadingMore) {
                            item(key = "loading_more") {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 底部控制栏
 */
@Composable
fun SubjectControlBar(
    settingBean: NewsWebViewSettingBean?,
    favChanged: Int,
    onFavorite: () -> Unit,
    onShare: () -> Unit,
    onSubmit: (String) -> Unit
) {
    // The comment text is kept across recompositions but lost when the bar leaves the composition,
    // for example when controlsVisible turns false.
    val commentText = remember { mutableStateOf("") }
    // Keyed on news_id, so the initial flag is read again only when the news id changes.
    // is_collection == 1 means favorited, and a null bean gives false.
    val isFav = remember(settingBean?.news_id) {
        mutableStateOf(settingBean?.is_collection == 1)
    }

    // Any new favChanged value above zero re-reads is_collection from the bean passed in that
    // recomposition. This lets the caller resync the icon by changing favChanged, while zero is
    // ignored.
    LaunchedEffect(favChanged) {
        if (favChanged > 0) {
            isFav.value = settingBean?.is_collection == 1
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the field whatever width is left after the button and icons.
        OutlinedTextField(
            value = commentText.value,
            onValueChange = { commentText.value = it },
            modifier = Modifier
                .weight(1f)
                .height(52.dp),
            textStyle = TextStyle(
                fontSize = 13.sp,
                color = Color.Black
            ),
            placeholder = {
                Text(
                    "在此填写您的建议，我们真诚倾听",
                    color = Color.Gray,
                    fontSize = 13.sp
                )
            },
            singleLine = true
        )

        // The text is passed on as typed, including an empty string. The field is cleared right
        // after onSubmit returns, whatever that call did.
        Button(
            onClick = {
                onSubmit(commentText.value)
                commentText.value = ""
            },
            modifier = Modifier
                .padding(start = 6.dp)
                .height(44.dp)
        ) { Text("提交", fontSize = 13.sp) }

        // The favorite button is hidden when the bean is null or news_id is 0.
        val newsId = settingBean?.news_id ?: 0
        if (newsId != 0) {
            IconButton(
                onClick = onFavorite,
                modifier = Modifier.size(36.dp)
            ) {
                Icon(
                    imageVector = if (isFav.value) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "收藏",
                    tint = if (isFav.value) Color.Red else Color.Gray
                )
            }
        }

        // Share is always shown in the bar, whatever shareVisible is.
        IconButton(
            onClick = onShare,
            modifier = Modifier.size(36.dp)
        ) {
            Icon(Icons.Default.Share, contentDescription = "分享", tint = Color.Gray)
        }
    }
}
