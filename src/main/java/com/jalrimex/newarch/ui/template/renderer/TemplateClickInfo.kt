package com.jalrimex.newarch.ui.template.renderer

/**
 * Template 点击事件信息
 *
 * @param url     点击跳转 URL
 * @param type    内容类型
 * @param pageTitle 页面标题
 */
data class TemplateClickInfo(
    val url: String? = null,
    val type: String? = null,
    val pageTitle: String? = null
)
