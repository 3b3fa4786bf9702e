/*
 * Image node with a layout, an optional bindKey for TemplateData lookup, and a corner radius.
 */
package com.jalrimex.newarch.ui.template.model

data class ImageNode(
    override val layout: LayoutSpec,
    val bindKey: String?,
    val radius: Float,
) : TemplateNode
