package com.jalrimex.newarch.ui.template.model

/**
 * A node of a parsed template tree; every node carries its own layout.
 */
sealed interface TemplateNode {
    val layout: LayoutSpec
}
