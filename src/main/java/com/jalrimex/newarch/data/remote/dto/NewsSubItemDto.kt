package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * An entry of NewsItemDto.data (slide pictures, table cells, ...).
 */
@Serializable
data class NewsSubItemDto(
    val id: String = "",
    val type: String = "",
    val url: String = "",
    val img: String = "",
    val title: String = "",
)
