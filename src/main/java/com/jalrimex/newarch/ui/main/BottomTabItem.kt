/*
 * Holds one tab's title, two icon keys, fallback resource and a flag.
 */
package com.jalrimex.newarch.ui.main

data class BottomTabItem(
    val title: String,
    val iconNormal: String,
    val iconLight: String,
    val fallbackRes: Int,
    val isMiniProgram: Boolean
)
