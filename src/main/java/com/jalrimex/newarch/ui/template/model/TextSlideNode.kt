/*
 * Plain data with no logic. The title's horizontal alignment reuses TextNode.TextAlign, while the
 * image side and the title's vertical alignment have their own enums. direction stays a free
 * string, and titleColor may be null.
 */
package com.jalrimex.newarch.ui.template.model

/**
 * A static image beside a pager of titles; direction "v" pages vertically.
 */
data class TextSlideNode(
    override val layout: LayoutSpec,
    val showImage: Boolean,
    val imageMargin: EdgeInsets,
    val imageRadius: Float,
    val imageAlign: ImageAlign,
    val imageWidth: Dimension,
    val imageHeight: Dimension,
    val titleFont: Int,
    val titleColor: String?,
    val titleTextAlign: TextNode.TextAlign,
    val titleTextYAlign: VerticalAlign,
    val titleLine: Int,
    val titleMargin: Int,
    val autoScrollTime: Int,
    val transformDuration: Int,
    val direction: String,
) : TemplateNode {
    enum class ImageAlign { LEFT, RIGHT }
    enum class VerticalAlign { TOP, CENTER, BOTTOM }
}
