package com.jalrimex.newarch.data.repository

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.jalrimex.newarch.data.remote.api.NewsApi
import com.jalrimex.newarch.data.remote.dto.NewsListResponse

/**
 * 新闻数据仓库类，负责从网络层获取新闻数据。
 * 该类封装了对远程新闻 API 的调用，并处理异常情况。
 * 主要功能包括：
 * - 根据频道 ID 获取新闻列表。
 * - 根据关键词搜索新闻。
 * - 根据地址获取新闻列表。
 */
class NewsRepository(private val newsApi: NewsApi) {

    private companion object {
        private const val TAG = "NewsRepository"
    }

    /**
     * 根据指定频道 ID 获取新闻列表。
     *
     * @param channelId 新闻频道的唯一标识符。
     * @param page 分页加载的页码。
     * @return 返回一个 [Result] 对象，包含成功的新闻列表响应或失败的异常信息。
     */
    suspend fun getNewsByChannel(channelId: String, page: Int): Result<NewsListResponse> {
        // Any exception from the API call other than cancellation is logged and returned as a
        // failure, so callers must check the Result; cancellation is rethrown.
        return try {
            Result.success(newsApi.getNewsByChannel(channelId, page))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "getNewsByChannel failed, channelId=$channelId, page=$page", e)
            Result.failure(e)
        }
    }

    /**
     * 根据关键词搜索新闻。
     *
     * @param keyword 用户输入的搜索关键词。
     * @param page 分页加载的页码。
     * @return 返回一个 [Result] 对象，包含成功的新闻列表响应或失败的异常信息。
     */
    suspend fun searchNews(keyword: String, page: Int): Result<NewsListResponse> {
        // Same contract as getNewsByChannel. The keyword and page are passed through unchecked.
        return try {
            Result.success(newsApi.searchNews(keyword, page))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "searchNews failed, keyword=$keyword, page=$page", e)
            Result.failure(e)
        }
    }

    /**
     * 根据指定地址获取新闻列表。
     *
     * @param url 新闻列表的请求地址。
     * @param page 分页加载的页码。
     * @return 返回一个 [Result] 对象，包含成功的新闻列表响应或失败的异常信息。
     */
    suspend fun getNewsByUrl(url: String, page: Int): Result<NewsListResponse> {
        // Same contract as above. The url goes to the API as given.
        return try {
            Result.success(newsApi.getNewsByUrl(url, page))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "getNewsByUrl failed, url=$url, page=$page", e)
            Result.failure(e)
        }
    }


}
