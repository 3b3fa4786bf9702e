package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 基础信息返回的字段集合，缺失的字段为 null。
 */
@Serializable
data class BaseInfoDto(
    val channel: List<ChannelDto>? = null,
    val template: TemplateWrapperDto? = null,
    val host: JsonElement? = null,
    val ad: JsonElement? = null,
    val setting: JsonElement? = null,
    val agreement: JsonElement? = null,
    val update: JsonElement? = null,
    val userinfo: JsonElement? = null,
    val service: JsonElement? = null,
)
