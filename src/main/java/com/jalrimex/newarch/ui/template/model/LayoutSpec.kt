package com.jalrimex.newarch.ui.template.model

/**
 * Size, weight, margin and child direction of a node. alignRight/alignBottom pin a weighted child
 * to the end/bottom of its slot.
 */
data class LayoutSpec(
    val width: Dimension,
    val height: Dimension,
    val weight: Float,
    val margin: EdgeInsets,
    val direction: Direction,
    val alignRight: Boolean,
    val alignBottom: Boolean,
) {
    enum class Direction { Vertical, Horizontal }
}
