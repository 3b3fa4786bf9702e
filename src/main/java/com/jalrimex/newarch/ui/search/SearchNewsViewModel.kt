/*
 * Drives a search screen: search resets paging and fetches page one, loadMore appends later pages,
 * and both add the parsed templates their items name to one UiState flow. Read ids are loaded from
 * preferences once at construction and extended by markAsRead. currentPage and currentKeyword are
 * shared by both request paths, and each successful response advances currentPage so the next
 * loadMore asks for the following page. search cancels any running requests before it starts, so a
 * late response for an older keyword cannot overwrite the new list.
 */
package com.jalrimex.newarch.ui.search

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
 * 搜索页 ViewModel。
 *
 * 首屏不自动加载（空关键词时展示搜索提示），等待用户输入后再通过
 * [NewsRepository.searchNews] 分页请求。
 *
 * 使用 StateFlow 承载 UiState，ViewModel 存活期内状态不丢失。
 */
class SearchNewsViewModel(
    private val newsRepository: NewsRepository,
    private val baseConfigRepository: BaseConfigRepository,
    private val appContext: Context,
) : ViewModel() {

    companion object {
        private const val TAG = "SearchNewsViewModel"
    }

    /**
     * Holds one boolean per news id; only entries whose value is true count as read.
     */
    private val readSp = appContext.getSharedPreferences("read_news_setting", Context.MODE_PRIVATE)

    data class UiState(
        val isLoading: Boolean = false,
        val isLoadingMore: Boolean = false,
        val isRefreshing: Boolean = false,
        /** 是否显示「未搜索到相关内容」空状态 */
        val emptyTip: Boolean = false,
        /** 是否显示「请输入关键词」初始提示状态 */
        val initialHint: Boolean = true,
        val news: List<NewsItemDto> = emptyList(),
        val hasMore: Boolean = true,
        val templateNodes: Map<String, TemplateNode?> = emptyMap(),
        val readIds: Set<String> = emptySet()
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Page the next request will use: reset to 1 by search and raised only after a success, so
     * after the first page arrives it is 2 and loadMore asks for page 2.
     */
    private var currentPage = 1
    private var currentKeyword = ""
    private var searchJob: Job? = null
    private var loadMoreJob: Job? = null

    /**
     * Any entry that is false or not a Boolean is dropped by the filter, so only ids stored as
     * true reach readIds.
     */
    init {
        // 从 SP 加载已读状态，初始化时一次性读取
        val readIds = readSp.all
            .filter { it.value == true }
            .keys
            .toHashSet()
        _uiState.update { it.copy(readIds = readIds) }
    }

    /**
     * 执行搜索。关键词为空时清空列表并展示初始提示，不发起网络请求。
     *
     * @param keyword 用户输入的搜索关键词（会自动 trim）
     */
    fun search(keyword: String) {
        // Both jobs are cancelled so a response for the previous keyword or page cannot append to
        // or replace the new results.
        searchJob?.cancel()
        loadMoreJob?.cancel()
        currentKeyword = keyword.trim()
        currentPage = 1

        // Checking the untrimmed keyword with isBlank matches the trimmed value being empty;
        // hasMore and templateNodes keep their old values here, and loadMore stays blocked because
        // currentKeyword is blank.
        if (keyword.isBlank()) {
            // 空关键词：清空列表，展示初始提示，不发请求
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isRefreshing = false,
                    isLoadingMore = false,
                    emptyTip = false,
                    initialHint = true,
                    news = emptyList()
                )
            }
            return
        }

        // isLoading is set before the request starts, so loadMore's guard rejects calls until the
        // first page has arrived.
        _uiState.update { it.copy(isLoading = true, isLoadingMore = false, emptyTip = false, initialHint = false) }
        doSearch()
    }

    /**
     * 加载下一页。
     *
     * 当正在加载中、已无更多、或关键词为空时直接返回，防止重复请求。
     */
    fun loadMore() {
        val state = _uiState.value
        if (state.isLoading || state.isLoadingMore || !state.hasMore || currentKeyword.isBlank()) return
        _uiState.update { it.copy(isLoadingMore = true) }
        loadMoreJob = viewModelScope.launch {
            newsRepository.searchNews(keyword = currentKeyword, page = currentPage)
                .onSuccess { resp ->
                    val newNodes = parseTemplates(resp.data)
                    // The new page is appended to the list, and paging stops unless canloadmore is
                    // exactly 1.
                    _uiState.update {
                        it.copy(
                            isLoadingMore = false,
                            news = it.news + resp.data,
                            hasMore = resp.canloadmore == 1,
                            templateNodes = it.templateNodes + newNodes
                        )
                    }
                    // currentPage is advanced only on success, so after a failure the next
                    // loadMore asks for the same page again.
                    currentPage++
                }
                .onFailure {
                    // On failure the loaded items and hasMore stay as they were; only the spinner
                    // flag is cleared.
                    _uiState.update { it.copy(isLoadingMore = false) }
                }
        }
    }

    /**
     * 标记单条新闻为已读，写入 SP 并更新内存中的已读集合。
     *
     * @param newsId 目标新闻 ID
     */
    fun markAsRead(newsId: String) {
        // apply writes the preference asynchronously, while the in-memory set changes at once;
        // marking the same id twice leaves the set unchanged.
        readSp.edit().putBoolean(newsId, true).apply()
        _uiState.update { it.copy(readIds = it.readIds + newsId) }
    }

    /**
     * 调用仓库发起搜索请求，处理成功/失败状态。
     * 仅由 [search] 调用。
     */
    private fun doSearch() {
        searchJob = viewModelScope.launch {
            newsRepository.searchNews(keyword = currentKeyword, page = currentPage)
                .onSuccess { resp ->
                    val newNodes = parseTemplates(resp.data)
                    // The first page replaces the list instead of appending, emptyTip is shown
                    // only when page one is empty, and template nodes from earlier searches are
                    // kept in the merged map.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            emptyTip = resp.data.isEmpty() && currentPage == 1,
                            news = resp.data,
                            hasMore = resp.canloadmore == 1,
                            templateNodes = it.templateNodes + newNodes
                        )
                    }
                    currentPage++
                }
                .onFailure {
                    // A failed first page clears the list and shows no empty tip, so the screen
                    // shows neither results nor the no-results state.
                    _uiState.update {
                        it.copy(isLoading = false, isRefreshing = false, emptyTip = false, news = emptyList())
                    }
                }
        }
    }

    /**
     * 将网络 DTO 转换为模板引擎可识别的 Map 结构。
     */
    fun toTemplateData(item: NewsItemDto): TemplateData {
        // Entries are put in order, so a key in extras such as "title" replaces the value set from
        // the field above it.
        val map = buildMap<String, String> {
            put("id", item.id)
            put("template", item.template)
            put("type", item.type)
            put("title", item.title)
            put("url", item.url)
            put("img", item.img)
            put("page_title", item.page_title)
            putAll(item.extras)
        }
        // Each child item gets only these five keys and no nested list of its own.
        val dataList = item.data.map {
            TemplateData(
                mapOf(
                    "id" to it.id,
                    "type" to it.type,
                    "url" to it.url,
                    "img" to it.img,
                    "title" to it.title
                )
            )
        }
        return TemplateData(map, dataList)
    }

    /**
     * 从 base-info 中按模板 ID 解析模板树，供渲染器使用。
     * 查不到的模板给 null 占位。
     */
    private suspend fun parseTemplates(items: List<NewsItemDto>): Map<String, TemplateNode?> {
        // Configuration is loaded before any template lookup so getTemplate can see the base-info
        // templates.
        baseConfigRepository.ensureLoaded()
        // Blank template ids are skipped and each id is looked up once; an id with no template
        // still gets a key, mapped to null.
        return items.filter { it.template.isNotBlank() }
            .distinctBy { it.template }
            .associate { item ->
                val node = baseConfigRepository.getTemplate(item.template)
                if (node == null) Log.w(TAG, "template not found in base-info: ${item.template}")
                item.template to node?.let { TemplateParser.parse(it) }
            }
    }
}
