/*
 * Runs a news search screen. The activity takes a first query from the "filter" launch extra,
 * keeps the current query in Compose state and passes every search to SearchNewsViewModel.
 * SearchScreen draws from the model's uiState and the activity's queryState. A keyboard search or
 * a pull to refresh goes through reload, which logs an analytics event, updates queryState and
 * calls model.search. The list asks the model for more results as its end comes into view, and
 * tapping a row marks the item read and opens it through CommonUtils.openActivity.
 */
package com.jalrimex.newarch.ui.search

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.base.CommonUtils
import com.jalrimex.newarch.ui.template.renderer.TemplateRenderer
import com.umeng.analytics.MobclickAgent
import dagger.hilt.android.AndroidEntryPoint

/**
 * News search. The "filter" extra gives the first query; the search box runs later ones here.
 */
@AndroidEntryPoint
class SearchActivity : Hilt_SearchActivity() {
    /**
     * The viewModels() delegate scopes the model to this activity, and onCreate hands the same
     * instance to SearchScreen, so the screen and reload work on one shared state.
     */
    private val model: SearchNewsViewModel by viewModels()

    /** The query last searched; SearchScreen copies it into its input field. */
    var queryState by mutableStateOf("")
        /**
         * Only onCreate and reload write this. Because it is Compose state, each write reaches the
         * LaunchedEffect in SearchScreen that is keyed on it.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes "", so queryState is never null. It is set before setContent, so
        // the text field's first value already holds the launch query.
        queryState = intent.getStringExtra(FILTER).orEmpty()
        // A blank query, including whitespace-only text such as "  ", starts no search at launch.
        if (queryState.isNotBlank()) model.search(queryState)
        setContent { SearchScreen(this, model) }
    }

    /**
     * Does not check for blank input. The keyboard path passes the trimmed field even when it is
     * empty, while pull to refresh checks for blank text first. The analytics event is sent before
     * the search starts.
     */
    fun reload(key: String) {
        MobclickAgent.onEventObject(this, "zzjj_android_search", mapOf<String, Any>(FILTER to key))
        // Writing the trimmed key here lets SearchScreen replace its field text with it. For
        // example, typing "cat " and searching leaves "cat" in the field.
        queryState = key
        model.search(key)
    }

    companion object {
        /**
         * Names both the intent extra and the key of the analytics event map.
         */
        const val FILTER = "filter"
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    activity: SearchActivity,
    model: SearchNewsViewModel
) {
    // Collection follows the lifecycle, so the screen stops receiving state while the activity is
    // below STARTED.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val ctx = LocalContext.current

    // This is the editable text, separate from queryState. remember seeds it only once, so later
    // changes from the activity arrive through the effect below.
    var query by remember { mutableStateOf(activity.queryState) }
    val focusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()

    /* ------------ 输入框自动获焦 ------------ */
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Re-runs only when queryState changes. Searching the same text twice does not re-run it, and
    // whatever is typed in the field stays.
    LaunchedEffect(activity.queryState) {
        if (activity.queryState != query) {
            query = activity.queryState
        }
    }

    // derivedStateOf turns scroll layout changes into a single boolean, so readers only react when
    // the result flips. For example, with 20 items and row 17 as the last visible one, 17 >= 20 -
    // 3 gives true. An empty list always gives false.
    val shouldLoadMore = remember { derivedStateOf {
        val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        listState.layoutInfo.totalItemsCount.let { it > 0 && last >= it - 3 }
    } }

    // Keyed on the boolean, so loadMore fires once each time it turns true, not on every scroll
    // frame. New rows raise the item count and flip it back to false until the user nears the end
    // again.
    LaunchedEffect(shouldLoadMore.value) {
        if (shouldLoadMore.value) {
            model.loadMore()
        }
    }

    Scaffold(
        topBar = {
            Surface(
                modifier = Modifier.fillMaxWidth().statusBarsPadding(),
                color = Color.White,
                shadowElevation = 2.dp
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(48.dp)
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Back closes the activity without touching the model.
                    IconButton(onClick = { activity.finish() }, content = {
                        Icon(
                            Icons.Filled.ArrowBack,
                            contentDescription = null,
                            tint = Color(0xFF333333)
                        )
                    })

                    // The Box stacks the field row and the placeholder row in the same place, so
                    // the hint text sits over an empty field.
                    Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp)
                        .border(1.dp, Color(0xFFCCCCCC), RoundedCornerShape(4.dp))
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Filled.Search,
                            null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.Gray
                        )
                        // The 18dp icon plus this 6dp gap makes the 24dp that the placeholder
                        // spacer below uses, so both texts start at the same x position.
                        Spacer(Modifier.width(6.dp))

                        /* ---- 输入框 ---- */
                        BasicTextField(
                            value = query,
                            onValueChange = { query = it },
                            textStyle = TextStyle(
                                color = Color.Black,
                                fontSize = 14.sp
                            ),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(
                                onSearch = { activity.reload(query.trim()) }
                            ),
                            modifier = Modifier
                                .weight(1f)
                                .focusRequester(focusRequester)
                        )
                    }

                    /* ---- 占位文本 ---- */
                    if (query.isEmpty()) {
                        // The check is for empty, not blank, so typing only spaces hides the hint.
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Keep this in step with the icon size and the spacer above.
                            Spacer(Modifier.width(24.dp)) // 搜索图标宽度 + 间距
                            Text(
                                text = "请输入查询条件",
                                fontSize = 14.sp,
                                color = Color.Gray
                            )
                        }
                    }
                }
                }
            }
        },
        containerColor = Color.White
    ) { inner ->

        PullToRefreshBox(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { if (query.isNotBlank()) activity.reload(query.trim()) },
            modifier = Modifier.fillMaxSize().padding(inner)
        ) {

            // The branches are checked in order. A full-screen loading state hides every other
            // state, and the "no results" tip wins over the initial hint.
            when {
                uiState.isLoading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

                // Shows the model's "no news found" message.
                uiState.emptyTip -> {
                    Text(
                        text = "没有搜索到新闻，请重试..",
                        modifier = Modifier.align(Alignment.Center).padding(16.dp),
                        color = Color.Gray, fontSize = 14.sp
                    )
                }

                // The start hint appears only while no news is held, even if initialHint is set.
                uiState.news.isEmpty() && uiState.initialHint -> {
                    Text(
                        text = "请输入搜索条件进行搜索..",
                        modifier = Modifier.align(Alignment.Center).padding(16.dp),
                        color = Color.Gray, fontSize = 14.sp
                    )
                }

                else -> {
                    // listState only belongs to this branch. While another branch shows, its
                    // layout reports no items, so shouldLoadMore stays false.
                    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {

                        // The key joins id and template, so the same id shown with two templates
                        // still gets two separate rows.
                        itemsIndexed(uiState.news, key = { _, dto -> "${dto.id}_${dto.template}" }) { _, dto ->
                            val node = uiState.templateNodes[dto.template]
                            // Template data is rebuilt from the DTO on every composition of the
                            // row.
                            val data = model.toTemplateData(dto)
                            // The read flag comes from uiState.readIds, so markAsRead changes how
                            // the row looks once the model publishes new state.
                            val read = uiState.readIds.contains(dto.id)
                            // A tap on the row outside the renderer's own targets opens the DTO's
                            // own url, type and page title.
                            Column(modifier = Modifier.clickable {
                                // The item is marked read before navigation starts.
                                model.markAsRead(dto.id)
                                val entity = OpenAcitivtyEntity().apply {
                                    url = dto.url
                                    type = dto.type
                                    page_title = dto.page_title
                                }
                                CommonUtils.openActivity(entity, ctx)
                            }) {
                                if (node != null) {
                                    // The renderer's action can override url, type and page title,
                                    // and each field falls back to the DTO's value when the
                                    // action's value is null.
                                    TemplateRenderer(node, data, read, onClick = { action ->
                                        model.markAsRead(dto.id)
                                        val entity = OpenAcitivtyEntity().apply {
                                            url = action.url ?: dto.url
                                            type = action.type ?: dto.type
                                            page_title = action.pageTitle ?: dto.page_title
                                        }
                                        CommonUtils.openActivity(entity, ctx)
                                    })
                                } else {
                                    // With no template node for dto.template, the row falls back
                                    // to the plain title.
                                    Text(text = dto.title, modifier = Modifier.padding(16.dp), color = Color.Black, fontSize = 16.sp)
                                }
                                // The divider is inside the clickable Column, so taps on it also
                                // open the item.
                                HorizontalDivider(modifier = Modifier.padding(horizontal = 15.dp), thickness = 1.dp, color = Color(0xEBE2E2E2))
                            }
                        }

                        // This footer adds one to totalItemsCount while loading more, which also
                        // moves the shouldLoadMore threshold back by one item.
                        if (uiState.isLoadingMore) item(key = "loading_more") {
                            Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) {
                                CircularProgressIndicator()
                            }
                        }
                    }
                }
            }
        }
    }
}
