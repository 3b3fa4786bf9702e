/*
 * Slide flags for title, indicator and auto-scroll, plus the scroll interval and transform
 * duration.
 */
package com.jalrimex.newarch.ui.template.model

data class SlideNode(
    override val layout: LayoutSpec,
    val showTitle: Boolean,
    val showIndicator: Boolean,
    val autoScroll: Boolean,
    val autoScrollTime: Int,
    val transformDuration: Int,
) : TemplateNode
