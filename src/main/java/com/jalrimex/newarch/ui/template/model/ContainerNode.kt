/*
 * Template node holding a layout, optional background color and child nodes.
 */
package com.jalrimex.newarch.ui.template.model

data class ContainerNode(
    override val layout: LayoutSpec,
    val backgroundColor: String?,
    val children: List<TemplateNode>,
) : TemplateNode
