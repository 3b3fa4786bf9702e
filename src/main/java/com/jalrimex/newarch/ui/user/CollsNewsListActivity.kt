/*
 * Shows a paged list of collected news from a url passed in the launching intent, and closes at
 * once with a toast when that url is missing. onCreate reads the url, records an entry event, asks
 * SubjectNewsViewModel to load the first page and then sets the Compose content. CollsScreen
 * observes the view model's uiState and sends refresh, retry, paging and read-marking back to it.
 * Each row is drawn by TemplateRenderer when a template node matches the item's template,
 * otherwise as a plain title, and a tap opens its target through CommonUtils.openActivity.
 */
package com.jalrimex.newarch.ui.user

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.collection.ArrayMap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.shuwen.analytics.SHWAnalytics
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.newarch.ui.common.AppTopBar
import com.jalrimex.newarch.ui.subject.SubjectNewsViewModel
import com.jalrimex.newarch.ui.template.renderer.TemplateRenderer
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CollsNewsListActivity : Hilt_CollsNewsListActivity() {

    companion object

    /**
     * Obtained through viewModels(), so it is scoped to this activity and kept across
     * configuration changes while onCreate runs again.
     */
    private val viewModel: SubjectNewsViewModel by viewModels()
    /**
     * Assigned right after super.onCreate and before the early return, so onDestroy and the
     * refresh and retry lambdas can always read it; an empty value marks the missing-url path.
     */
    lateinit var collsUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string, so a null extra and an empty one both take the
        // error path below.
        collsUrl = intent.getStringExtra("url") ?: ""
        if (collsUrl == "") {
            Toast.makeText(this, "数据错误，错误代码 ：1", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Recorded before the first load starts, so the entry event is sent even when that load
        // later fails.
        recordEventCompat("comeIn")
        viewModel.loadNews(collsUrl)

        // Letting the window draw the system bar background is what makes the white status bar
        // color apply; a light appearance switches the status bar icons to dark so they stay
        // visible on white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = android.graphics.Color.WHITE
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true

        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
                    CollsScreen()
                }
            }
        }
    }

    /**
     * After the early finish() for a missing url no "comeIn" was recorded, so no "leave" is either.
     */
    override fun onDestroy() {
        if (collsUrl.isNotEmpty()) recordEventCompat("leave")
        super.onDestroy()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CollsScreen() {
        // Collected with the lifecycle, so updates stop arriving while the activity is below the
        // started state.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        val listState = rememberLazyListState()
        val context = LocalContext.current

        // Load the next page once the last visible item reaches the second-to-last news item
        val shouldLoadMore by remember {
            // Example: with 20 news items, a last visible index of 18 gives 18 >= 18, so paging
            // starts; once 20 more items arrive, the same index gives 18 >= 38, which is false. An
            // empty list never triggers paging.
            derivedStateOf {
                val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
                val lastIndex = lastVisibleItem?.index ?: -1
                lastIndex >= uiState.news.size - 2 && uiState.news.isNotEmpty()
            }
        }

        // Keyed on the boolean, so loadMore runs only when shouldLoadMore turns true, not on every
        // recomposition; while it stays true, no second call is made.
        LaunchedEffect(shouldLoadMore) {
            if (shouldLoadMore) viewModel.loadMore()
        }

        Scaffold(
            topBar = { AppTopBar(title = "我的收藏", onBack = { finish() }) },
            containerColor = Color.White
        ) { innerPadding ->
            PullToRefreshBox(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.refreshNews(collsUrl) },
                modifier = Modifier.fillMaxSize().padding(innerPadding)
            ) {
                // Branch order matters: the loading state hides errors and an empty list, and an
                // error hides the empty message.
                when {
                    uiState.isLoading -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    }
                    uiState.isError -> {
                        Column(modifier = Modifier.fillMaxSize().align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("加载失败", color = Color.Gray, fontSize = 16.sp)
                            // Retry calls loadNews with the same url, as onCreate did on the first
                            // load.
                            Button(onClick = { viewModel.loadNews(collsUrl) }, modifier = Modifier.padding(top = 12.dp)) { Text("重试") }
                        }
                    }
                    uiState.news.isEmpty() -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("还没有收藏任何新闻", color = Color.Gray, fontSize = 14.sp)
                        }
                    }
                    else -> {
                        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                            itemsIndexed(
                                items = uiState.news,
                                key = { _, dto -> "${dto.id}_${dto.template}" }
                            ) { _, dto ->
                                val currentTemplate = uiState.templateNodes[dto.template]
                                val data = viewModel.toTemplateData(dto)
                                // readIds feeds the renderer's read styling, and both tap handlers
                                // call markAsRead before opening so the row can update.
                                val isRead = uiState.readIds.contains(dto.id)

                                // Taps on the row itself open the item's own url, type and title,
                                // while the renderer's onClick can supply its own target.
                                Column(
                                    modifier = Modifier.clickable {
                                        viewModel.markAsRead(dto.id)
                                        val entity = OpenAcitivtyEntity().apply {
                                            url = dto.url
                                            type = dto.type
                                            page_title = dto.page_title
                                        }
                                        CommonUtils.openActivity(entity, context)
                                    },
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    if (currentTemplate != null) {
                                        TemplateRenderer(
                                            node = currentTemplate, data = data, isRead = isRead,
                                            onClick = { info ->
                                                viewModel.markAsRead(dto.id)
                                                val entity = OpenAcitivtyEntity().apply {
                                                    // Each field from the renderer's click info wins
                                                    // when it is non-null; otherwise the item's own
                                                    // value is used.
                                                    url = info.url ?: dto.url
                                                    type = info.type ?: dto.type
                                                    page_title = info.pageTitle ?: dto.page_title
                                                }
                                                CommonUtils.openActivity(entity, context)
                                            }
                                        )
                                    } else {
                                        Text(dto.title, modifier = Modifier.padding(16.dp), color = Color.Black, fontSize = 16.sp)
                                    }
                                    HorizontalDivider(
                                        modifier = Modifier.padding(horizontal = 15.dp),
                                        thickness = 1.dp, color = Color(0xEBE2E2E2)
                                    )
                                }
                            }
                            // Appended after the news rows, so its index equals news.size, which
                            // still satisfies the load-more threshold while the next page is
                            // loading.
                            if (uiState.isLoadingMore) {
                                item(key = "loading_more") {
                                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                        CircularProgressIndicator(strokeWidth = 2.dp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun recordEventCompat(type: String) {
        // When the analytics SDK is not initialised, no event is sent at all, including the leave
        // event.
        if (!MyApplication.SWInit) return
        val mMap = ArrayMap<String, String?>()
        val userInfo = UserInfo(this@CollsNewsListActivity)
        // The user id is sent only for logged-in users and is turned into a string by
        // concatenating it with "".
        if (userInfo.isLogin) mMap["userId"] = "" + userInfo.getInfo().id
        mMap["url"] = collsUrl
        mMap["siteId"] = "666"
        // Both entry and leave events pass the same map keys, so they differ only in the type
        // string.
        SHWAnalytics.recordEvent(type, mMap, false)
    }
}
