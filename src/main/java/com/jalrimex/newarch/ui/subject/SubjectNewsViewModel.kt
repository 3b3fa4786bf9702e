/*
 * Holds the paged news feed of the subject page and publishes all of it as one UiState StateFlow.
 * loadNews and refreshNews request page 1 of a URL, remember that URL and the next page number,
 * and replace the list. loadMore then requests the remembered page from the remembered URL and
 * appends it. Each successful response also runs parseTemplates, which turns the items' template
 * names into parsed TemplateNode trees kept in templateNodes. Read ids are kept in
 * SharedPreferences: init loads them once, and markAsRead adds to both the preferences and the
 * state.
 */
package com.jalrimex.newarch.ui.subject

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrimex.newarch.data.remote.dto.NewsItemDto
import com.jalrimex.newarch.data.repository.BaseConfigRepository
import com.jalrimex.newarch.data.repository.NewsRepository
import com.jalrimex.newarch.ui.template.model.TemplateData
import com.jalrimex.newarch.ui.template.model.TemplateNode
import com.jalrimex.newarch.ui.template.parser.TemplateParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 找主题二级页：负责分页新闻流。
 */
class SubjectNewsViewModel(
    private val newsRepository: NewsRepository,
    private val baseConfigRepository: BaseConfigRepository,
    private val appContext: Context
) : ViewModel() {
    /**
     * isLoading covers the first-page load, isRefreshing a refresh, and isLoadingMore an append,
     * so each can be shown on its own. hasMore starts true and afterwards follows canloadmore == 1
     * from the last response. templateNodes is keyed by template name, with a null value when base
     * config had no template of that name.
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
     * Keys are news ids, and a key's value is set to true once that item has been read.
     */
    private val readSp = appContext.getSharedPreferences("read_news_setting", Context.MODE_PRIVATE)

    companion object {}

    init {
        // 初始化时加载已阅列表
        val allRead = readSp.all
            .filter { it.value == true }
            .keys
            .toHashSet()
        // Only entries whose value equals true are counted as read, so entries holding any other
        // value or type are ignored.
        _uiState.update { it.copy(readIds = allRead) }
    }

    //当前分页号。
    private var currentPage = 1
    //当前加载的URL
    private var currentUrl = ""
    //当前的加载更多请求
    private var loadMoreJob: Job? = null


//    loadNews 所有状态集中在 UiState
    fun loadNews(baseUrl: String) {
        // loadMore reads this field, so later pages always come from the URL of the last loadNews
        // or refreshNews call.
        currentUrl = baseUrl
        currentPage = 1
        // The old list is cleared and any previous error is reset before the first page is
        // requested, and a pending load-more is cancelled. After a successful load, currentPage becomes 2.
        loadMoreJob?.cancel()
        // isLoadingMore is reset here because a cancelled load-more coroutine stops before it can
        // clear the flag itself.
        _uiState.update { it.copy(isLoading = true, isLoadingMore = false, isError = false, news = emptyList()) }
        viewModelScope.launch {
            val result = newsRepository.getNewsByUrl(baseUrl, currentPage)
            // On success, news and templateNodes are replaced rather than merged, so nodes from a
            // previous URL are dropped.
            result.fold(
                onSuccess = { response ->
                    val nodes = parseTemplates(response.data)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            news = response.data,
                            hasMore = response.canloadmore == 1,
                            templateNodes = nodes
                        )
                    }
                    currentPage++
                },
                onFailure = { e ->
                    _uiState.update {
                        // errorMessage is null when the exception carries no message, and news
                        // stays empty because it was cleared before the request.
                        it.copy(isLoading = false, isError = true, errorMessage = e.message)
                    }
                }
            )
        }
    }
//refreshNews失败时候，不会闪烁，保留原来数据显示
    fun refreshNews(baseUrl: String) {
        currentUrl = baseUrl
        currentPage = 1
        // A pending load-more request is cancelled; the current list stays visible while the request runs.
        loadMoreJob?.cancel()
        // isError is left untouched here. It is cleared only on success, so a failed refresh keeps
        // both the list and any earlier error.
        _uiState.update { it.copy(isRefreshing = true, isLoadingMore = false) }
        viewModelScope.launch {
            val result = newsRepository.getNewsByUrl(baseUrl, currentPage)
            result.fold(
                onSuccess = { response ->
                    val nodes = parseTemplates(response.data)
                    _uiState.update {
                        // If page 1 returns canloadmore 0, hasMore becomes false, and loadMore
                        // then returns early until the next load or refresh.
                        it.copy(
                            isRefreshing = false,
                            news = response.data,
                            hasMore = response.canloadmore == 1,
                            templateNodes = nodes,
                            isError = false
                        )
                    }
                    currentPage++
                },
                onFailure = { e ->
                    // 刷新失败：保留旧数据，只记录错误，不闪烁
                    Log.w("SubjectNewsViewModel", "refreshNews failed, keep old list", e)
                    _uiState.update { it.copy(isRefreshing = false) }
                }
            )
        }
    }
//上滑加载更多：
//loadMore 使用 currentUrl 请求下一页，再用 copy 累加。

fun loadMore() {
    // hasMore：基于服务器的分页判断，避免无限请求
    // isLoadingMore：避免重复触发加载更多请求
    if (_uiState.value.isLoadingMore || _uiState.value.isRefreshing || !_uiState.value.hasMore) return

    // 单独的“加载更多”状态，不要占用 isLoading
    _uiState.update { it.copy(isLoadingMore = true) }
    // The job is kept so that loadNews and refreshNews can cancel it. Both of them also reset
    // isLoadingMore themselves.
    loadMoreJob = viewModelScope.launch {
        // After a successful loadNews, currentPage is 2, so the first loadMore asks for page 2 and
        // then moves to 3. A failure leaves currentPage unchanged, so a retry asks for the same
        // page again.
        val result = newsRepository.getNewsByUrl(currentUrl, currentPage)
        // With map addition, a template name that is already present is overwritten by the node
        // from the new page.
        result.fold(
            onSuccess = { response ->
                val newNodes = parseTemplates(response.data)
                // 累加新数据
                _uiState.update { state ->
                    state.copy(
                        isLoadingMore = false,
                        news = state.news + response.data,
                        hasMore = (response.canloadmore == 1),
                        templateNodes = state.templateNodes + newNodes
                    )
                }
                currentPage++
            },
            onFailure = {
                _uiState.update { it.copy(isLoadingMore = false) }
            }
        )
    }
}

    //将新闻标记为已阅
    fun markAsRead(newsId: String) {
        // apply() writes in the background, while the in-memory set is updated at once. Marking
        // the same id twice changes nothing.
        readSp.edit().putBoolean(newsId, true).apply()
        _uiState.update { it.copy(readIds = it.readIds + newsId) }
    }

    /**
     * extras are put last, so an extras key such as "title" overrides the item's own field. Each
     * sub-item carries only five fields and has no sub-items of its own.
     */
    fun toTemplateData(item: NewsItemDto): TemplateData =
        TemplateData(
            values = buildMap {
                put("id", item.id)
                put("template", item.template)
                put("type", item.type)
                put("title", item.title)
                put("url", item.url)
                put("img", item.img)
                put("page_title", item.page_title)
                putAll(item.extras)
            },
            subItems = item.data.map {
                TemplateData(
                    values = mapOf(
                        "id" to it.id,
                        "type" to it.type,
                        "url" to it.url,
                        "img" to it.img,
                        "title" to it.title
                    )
                )
            }
        )


    /**
     * 把新闻列表里的模板名替换成真正的 TemplateNode 树。
     * 原理：从 BaseConfig 按模板名取模板 → TemplateParser.parse()
     */
    private suspend fun parseTemplates(items: List<NewsItemDto>): Map<String, TemplateNode?> {
        // For items with templates "a", "a" and "", only one lookup for "a" is made, which gives
        // {a: node}. A name that getTemplate cannot find maps to null instead of being left out.
        baseConfigRepository.ensureLoaded()  // 基础配置没拉过就等一下
        return items
            .filter { it.template.isNotBlank() }
            .distinctBy { it.template }
            .associate { item ->
                item.template to baseConfigRepository.getTemplate(item.template).also {
                    if (it == null) Log.w("SubjectNewsViewModel", "template not found in base-info: ${item.template}")
                }?.let { template -> TemplateParser.parse(template) }  // 模板 → TemplateNode 树
            }
    }


}
