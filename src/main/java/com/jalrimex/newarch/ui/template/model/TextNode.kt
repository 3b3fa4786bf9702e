package com.jalrimex.newarch.ui.template.model

/**
 * bindKey names an entry in TemplateData.values; a null maxLines means unlimited lines.
 */
data class TextNode(
    override val layout: LayoutSpec,
    val bindKey: String?,
    val fontSize: Float,
    val deviation: Float,
    val maxLines: Int?,
    val color: String,
    val textAlign: TextAlign,
    val isTitleLabel: Boolean,
) : TemplateNode {
    enum class TextAlign { LEFT, CENTER, RIGHT }
}
