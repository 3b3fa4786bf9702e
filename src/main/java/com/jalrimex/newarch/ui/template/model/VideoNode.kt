/*
 * Plain data describing a video card: its own margin apart from the layout's, a title, a play
 * button, a duration badge, and time and comment text styles. Every size is an Int, and only
 * durationBackgroundColor and durationBackgroundAlpha may be null.
 */
package com.jalrimex.newarch.ui.template.model

/**
 * Colors stay nullable/unparsed strings; durationBackgroundAlpha is a percentage or null.
 */
data class VideoNode(
    override val layout: LayoutSpec,
    val margin: EdgeInsets,
    val showTitle: Boolean,
    val titleMargin: EdgeInsets,
    val titleFontSize: Int,
    val titleColor: String,
    val showPlayButton: Boolean,
    val showDuration: Boolean,
    val durationMargin: EdgeInsets,
    val durationFontSize: Int,
    val durationColor: String,
    val durationBackgroundColor: String?,
    val durationBackgroundAlpha: Int?,
    val durationBackgroundRadius: Int,
    val durationPosition: DurationPosition,
    val durationOffsetX: Int,
    val durationOffsetY: Int,
    val timeFontSize: Int,
    val timeColor: String,
    val commentFontSize: Int,
    val commentColor: String,
) : TemplateNode {
    /**
     * Which of the four corners holds the duration badge.
     */
    enum class DurationPosition { TOP_START, TOP_END, BOTTOM_START, BOTTOM_END }
}
