package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * 远端返回的单个分类频道条目。
 */
@Serializable
data class ChannelDto(
    val id: String = "",
    val name: String = "",
    val pid: String = "0",
    val sort: Int = 0,
    val link: String = "",
    val fixed: Int = 0,
)
