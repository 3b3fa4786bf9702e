/*
 * Serializable holder for a template list, empty when the field is missing.
 */
package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TemplateWrapperDto(val template: List<TemplateDto> = emptyList())
