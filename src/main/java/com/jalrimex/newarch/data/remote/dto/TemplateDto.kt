package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One template from base-info: type "view" keeps its tree in view, other types in setting.
 */
@Serializable
data class TemplateDto(
    val name: String? = null,
    val type: String? = null,
    val view: JsonObject? = null,
    val setting: JsonObject? = null,
)
