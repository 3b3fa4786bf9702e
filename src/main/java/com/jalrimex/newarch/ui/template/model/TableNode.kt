/*
 * Table settings: column count, border, and title, icon and news-title styling with their margins.
 */
package com.jalrimex.newarch.ui.template.model

data class TableNode(
    override val layout: LayoutSpec,
    val column: Int,
    val showTitle: Boolean,
    val titleFont: Int,
    val borderWidth: Int,
    val borderColor: String?,
    val titleMargin: EdgeInsets,
    val iconMargin: EdgeInsets,
    val showNewsTitle: Boolean,
    val newsTitleFont: Float?,
    val newsTitleMargin: EdgeInsets,
    val newsTitleColor: String,
) : TemplateNode
