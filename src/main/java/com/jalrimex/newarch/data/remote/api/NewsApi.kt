/*
 * Three Retrofit GET calls, each returning a NewsListResponse page chosen by the p query: by
 * channel path, by search keyword, or by a caller-supplied URL.
 */
package com.jalrimex.newarch.data.remote.api

import com.jalrimex.newarch.data.remote.dto.NewsListResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface NewsApi {
    /**
     * A null keyword leaves out that query parameter.
     */
    @GET("v2/channel/{channelId}")
    suspend fun getNewsByChannel(
        @Path("channelId") channelId: String,
        @Query("p") page: Int,
        @Query("keyword") keyword: String? = null
    ): NewsListResponse

    @GET("v2/search")
    suspend fun searchNews(
        @Query("keyword") keyword: String,
        @Query("p") page: Int
    ): NewsListResponse

    @GET
    suspend fun getNewsByUrl(@Url url: String, @Query("p") page: Int): NewsListResponse
}
