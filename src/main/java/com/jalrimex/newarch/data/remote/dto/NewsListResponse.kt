/*
 * Models one page of news items; fields missing from the JSON take the declared defaults.
 */
package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NewsListResponse(
    val status: Int = 1,
    val data: List<NewsItemDto> = emptyList(),
    val canloadmore: Int = 0,
)
