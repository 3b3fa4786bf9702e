package com.jalrimex.newarch.ui.template.model

/**
 * 渲染期数据源。
 * 节点用 bindKey 指向 values。
 */
class TemplateData(
    /** bindKey -> 值 */
    val values: Map<String, String>,
    val subItems: List<TemplateData> = emptyList(),
) {
    /**
     * Returns null for an unknown key and never looks in subItems.
     */
    fun bind(bindKey: String): String? = values[bindKey]

    companion object {
        val EMPTY = TemplateData(emptyMap())
    }
}
