/*
 * Settings holder for a micro slide: outer padding, title colour, font, position and backdrop
 * styling, and card size, spacing, padding and radius.
 */
package com.jalrimex.newarch.ui.template.model

data class MicroSlideNode(
    override val layout: LayoutSpec,
    val padding: EdgeInsets,
    val titleColor: String?,
    val titleFont: Int,
    val titleX: Float,
    val titleY: Float,
    val titleBackgroundColor: String?,
    val titleBackgroundAlpha: Int,
    val titlePadding: EdgeInsets,
    val titleBackgroundRadius: Float,
    val cardPadding: EdgeInsets,
    val cardRadius: Float,
    val cardHeight: Float,
    val cardWidth: Float,
    val cardSpace: Float,
) : TemplateNode
