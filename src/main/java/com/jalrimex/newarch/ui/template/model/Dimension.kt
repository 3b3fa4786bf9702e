/*
 * Closed set of size kinds, where only Dp, Percent and Ratio carry numbers.
 */
package com.jalrimex.newarch.ui.template.model

sealed class Dimension {
    object Match : Dimension()
    object Wrap : Dimension()
    data class Dp(val value: Float) : Dimension()
    data class Percent(val ratio: Float) : Dimension()
    data class Ratio(val num: Float, val den: Float) : Dimension()
}
