/*
 * Four edge offsets, parsed from a string of numbers separated by whitespace.
 */
package com.jalrimex.newarch.ui.template.model

/**
 * padding/margin 各边。多数字语义：1 四边相同；2 上下、左右；4 及以上取前 4 个为上右下左。
 */
data class EdgeInsets(
    val top: Float = 0f,
    val right: Float = 0f,
    val bottom: Float = 0f,
    val left: Float = 0f,
) {
    companion object {
        val ZERO = EdgeInsets()

        fun parse(s: String?): EdgeInsets {
            if (s.isNullOrBlank()) return ZERO
            // Tokens that are not numbers are dropped before counting, so "4 px 8" gives top and
            // bottom 4, right and left 8.
            val p = s.trim().split(Regex("\\s+")).mapNotNull { it.toFloatOrNull() }
            // Three numbers, or none that parse, fall through to ZERO.
            return when (p.size) {
                1 -> EdgeInsets(p[0], p[0], p[0], p[0])
                2 -> EdgeInsets(p[0], p[1], p[0], p[1])
                4 -> EdgeInsets(p[0], p[1], p[2], p[3])
                else -> if (p.size >= 4) EdgeInsets(p[0], p[1], p[2], p[3]) else ZERO
            }
        }
    }
}
