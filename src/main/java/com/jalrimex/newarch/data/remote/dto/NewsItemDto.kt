/*
 * Holds one news entry as seven text fields, a list of sub-items and other primitive fields kept
 * as text, all read and written by NewsItemDtoSerializer.
 */
package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable(with = NewsItemDtoSerializer::class)
data class NewsItemDto(
    val id: String,
    val template: String,
    val type: String,
    val title: String,
    val url: String,
    val img: String,
    val page_title: String,
    val data: List<NewsSubItemDto>,
    /** 未在 NewsItemDto 中定义的字段，原样透传 */
    val extras: Map<String, String>,
)
