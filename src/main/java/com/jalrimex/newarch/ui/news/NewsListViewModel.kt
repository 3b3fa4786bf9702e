/*
 * Holds the paged news list for one channel as a single StateFlow of UiState that the screen
 * observes. loadNews clears the list and fetches page 1, refreshNews fetches page 1 again but
 * keeps the shown list, and loadMore appends the next page. Each successful fetch parses template
 * nodes for the fetched items and advances currentPage. All three share currentPage, and loadMore
 * reads currentChannelId, so paging continues whichever channel was last loaded or refreshed. Read
 * ids are read from storage once at construction and then grown in memory by markAsRead.
 */
package com.jalrimex.newarch.ui.news

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrimex.newarch.data.remote.dto.NewsItemDto
import com.jalrimex.newarch.data.repository.NewsRepository
import com.jalrimex.newarch.data.repository.ReadStateRepository
import com.jalrimex.newarch.domain.usecase.TemplateParseUseCase
import com.jalrimex.newarch.ui.template.model.TemplateData
import com.jalrimex.newarch.ui.template.model.TemplateNode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 新闻列表 ViewModel
 * 使用 StateFlow 管理 UI 状态，内置分页支持
 */
class NewsListViewModel(
    private val newsRepository: NewsRepository,
    private val readStateRepository: ReadStateRepository,
    private val templateParseUseCase: TemplateParseUseCase
) : ViewModel() {

    companion object {
        private const val TAG = "NewsListViewModel"
    }

    /**
     * On a page-1 load or refresh, news and templateNodes are replaced together; loadMore appends
     * to both instead. isError is set only by a failed loadNews and is cleared by loadNews
     * starting or by a successful refresh.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val isLoadingMore: Boolean = false,
        val isRefreshing: Boolean = false,
        val isError: Boolean = false,
        val errorMessage: String? = null,
        val news: List<NewsItemDto> = emptyList(),
        val hasMore: Boolean = true,
        val templateNodes: Map<String, TemplateNode?> = emptyMap(),
        val readIds: Set<String> = emptySet()
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * This is the next page to request, not the last one loaded. It is reset to 1 before a
     * first-page fetch and raised only on success, so after page 1 loads it is 2 and loadMore asks
     * for page 2. A failed fetch leaves it unchanged, so the next loadMore retries the same page.
     */
    private var currentPage = 1
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null
    /**
     * loadMore takes its channel from here, since it has no channelId parameter.
     */
    private var currentChannelId: String = "0"

    init {
        // 加载已读状态（启动即可用，后续只增量追加，不全量回读）
        _uiState.update { it.copy(readIds = readStateRepository.loadReadIds()) }
    }

    /**
     * 加载指定频道的新闻
     */
    fun loadNews(channelId: String) {
        Log.e("xwx_compose", "loadNews called for channelId: $channelId")
        currentChannelId = channelId
        currentPage = 1
        // Cancelling both jobs keeps a request for the previous channel from writing its results
        // over the new list.
        loadJob?.cancel()
        loadMoreJob?.cancel()
        // isLoadingMore is reset here because the cancelled loadMore job may never clear it, and a
        // stuck flag would block every later loadMore.
        _uiState.update { it.copy(isLoading = true, isLoadingMore = false, isError = false, news = emptyList()) }

        loadJob = viewModelScope.launch {
            newsRepository.getNewsByChannel(channelId, currentPage).fold(
                onSuccess = { response ->
                    val parsedTemplates = templateParseUseCase.parse(response.data)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            news = response.data,
                            hasMore = response.canloadmore == 1,
                            templateNodes = parsedTemplates
                        )
                    }
                    currentPage++
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isError = true,
                            errorMessage = e.message
                        )
                    }
                }
            )
        }
    }

    /**
     * 下拉刷新：silent refresh，不清空列表；失败保留旧数据
     */
    fun refreshNews(channelId: String) {
        currentChannelId = channelId
        currentPage = 1
        // 不清空 news，保留旧列表，避免刷新失败时整屏消失
        loadMoreJob?.cancel()
        // While isRefreshing is true, loadMore returns early, so no next page is appended to a
        // list that is about to be replaced.
        _uiState.update { it.copy(isRefreshing = true, isLoadingMore = false) }

        viewModelScope.launch {
            newsRepository.getNewsByChannel(channelId, currentPage).fold(
                onSuccess = { response ->
                    val parsedTemplates = templateParseUseCase.parse(response.data)
                    _uiState.update {
                        it.copy(
                            isRefreshing = false,
                            isError = false,
                            news = response.data,
                            hasMore = response.canloadmore == 1,
                            templateNodes = parsedTemplates
                        )
                    }
                    currentPage++
                },
                onFailure = { e ->
                    Log.w(TAG, "refreshNews failed, keep old list", e)
                    _uiState.update {
                        // On failure the old news, hasMore and templateNodes stay as they were,
                        // and errorMessage is not touched.
                        it.copy(
                            isRefreshing = false
                        )
                    }
                }
            )
        }
    }

    /**
     * 加载更多（下一页）
     */
    fun loadMore() {
        // These flags guard against two page requests running at once. Once canloadmore stops
        // being 1, hasMore stays false until a first-page load or refresh succeeds.
        if (_uiState.value.isLoadingMore || _uiState.value.isRefreshing || !_uiState.value.hasMore) return

        // The flag is set before the launch, so a second call that arrives before the request
        // finishes hits the guard above and returns.
        _uiState.update { it.copy(isLoadingMore = true) }

        loadMoreJob = viewModelScope.launch {
            newsRepository.getNewsByChannel(currentChannelId, currentPage).fold(
                onSuccess = { response ->
                    val parsedTemplates = templateParseUseCase.parse(response.data)
                    _uiState.update {
                        it.copy(
                            isLoadingMore = false,
                            news = it.news + response.data,
                            hasMore = response.canloadmore == 1,
                            templateNodes = (it.templateNodes + parsedTemplates)
                        )
                    }
                    currentPage++
                },
                onFailure = { e ->
                    // 加载更多失败不影响已加载的数据
                    _uiState.update { it.copy(isLoadingMore = false) }
                }
            )
        }
    }

    /**
     * 标记为已读（持久化）
     */
    fun markAsRead(newsId: String) {
        // The id is persisted first and then added to the in-memory set, so the UI and storage
        // stay in step without reading everything back.
        readStateRepository.markAsRead(newsId)
        // 仅更新内存中的 readIds；有边变化时才触发 StateFlow 刷新
        _uiState.update { it.copy(readIds = it.readIds + newsId) }
    }

    // 将 NewsItemDto 转换为 TemplateData
    fun toTemplateData(item: NewsItemDto): TemplateData {
        // In mapOf a later pair wins over an earlier one with the same key, so an extras entry
        // named like "title" overrides the item's own field. Sub-items carry only their five fixed
        // fields and no extras.
        return TemplateData(
            values = (mapOf(
                "id" to item.id,
                "template" to item.template,
                "type" to item.type,
                "title" to item.title,
                "url" to item.url,
                "img" to item.img,
                "page_title" to item.page_title,
                * item.extras.toList().toTypedArray()
            )),
            subItems = item.data.map { subItem ->
                TemplateData(values = mapOf(
                    "id" to subItem.id,
                    "type" to subItem.type,
                    "url" to subItem.url,
                    "img" to subItem.img,
                    "title" to subItem.title
                ))
            }
        )
    }
}
