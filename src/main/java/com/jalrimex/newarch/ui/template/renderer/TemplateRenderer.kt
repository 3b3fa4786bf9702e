/*
 * Renders a tree of template nodes as Jetpack Compose UI, filling text and image content from
 * TemplateData through each node's bind key. TemplateRenderer dispatches on the node's type;
 * containers lay out their children in a Column or Row and send each child back through
 * TemplateRenderer, so the tree is walked recursively. Layout specs become Modifier chains through
 * the margin, width and height helpers. The noHorizontalMargin and noVerticalMargin flags let a
 * weighted parent take over one axis of a child's margin, so that margin is not applied twice.
 */
package com.jalrimex.newarch.ui.template.renderer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jalrimex.newarch.ui.template.model.ContainerNode
import com.jalrimex.newarch.ui.template.model.Dimension
import com.jalrimex.newarch.ui.template.model.ImageNode
import com.jalrimex.newarch.ui.template.model.LayoutSpec
import com.jalrimex.newarch.ui.template.model.MicroSlideNode
import com.jalrimex.newarch.ui.template.model.SlideNode
import com.jalrimex.newarch.ui.template.model.TableNode
import com.jalrimex.newarch.ui.template.model.TemplateData
import com.jalrimex.newarch.ui.template.model.TemplateNode
import com.jalrimex.newarch.ui.template.model.TextNode
import com.jalrimex.newarch.ui.template.model.TextSlideNode
import com.jalrimex.newarch.ui.template.model.VideoNode

/**
 * Grey used for a title label's text once the item is marked as read.
 */
val READ_COLOR = Color(0xFF999999)

@Composable
fun TemplateRenderer(
    node: TemplateNode,
    data: TemplateData,
    isRead: Boolean = false,
    onClick: (TemplateClickInfo) -> Unit = {},
    noHorizontalMargin: Boolean = false,
    noVerticalMargin: Boolean = false
) {
    // Only container and text nodes receive isRead, because they are the only renderers that use
    // the read state.
    when (node) {
        is ContainerNode -> ContainerContent(node, data, isRead, onClick, noHorizontalMargin, noVerticalMargin)
        is TextNode -> TextContent(node, data, isRead, onClick, noHorizontalMargin, noVerticalMargin)
        is ImageNode -> ImageContent(node, data, onClick, noHorizontalMargin, noVerticalMargin)
        is SlideNode -> SlideContent(node, data, onClick, noHorizontalMargin, noVerticalMargin)
        is TextSlideNode -> TextSlideContent(node, data, onClick, noHorizontalMargin, noVerticalMargin)
        is TableNode -> TableContent(node, data, onClick, noHorizontalMargin, noVerticalMargin)
        is VideoNode -> VideoContent(node, data, onClick, noHorizontalMargin, noVerticalMargin)
        is MicroSlideNode -> MicroSlideContent(node, data, onClick, noHorizontalMargin, noVerticalMargin)
    }
}

@Composable
fun ContainerContent(
    node: ContainerNode,
    data: TemplateData,
    isRead: Boolean,
    onClick: (TemplateClickInfo) -> Unit,
    noHorizontalMargin: Boolean = false,
    noVerticalMargin: Boolean = false
) {
    // An unparsable background string gives null, and the container then draws no background
    // instead of failing.
    val bgColor = node.backgroundColor?.let { parseColorOrNull(it) }
    // The margin padding comes first in the chain, so it acts as an outer margin, and the width,
    // height and background apply only to the area inside it.
    val modifier = Modifier
        .then(marginModifier(node.layout, noHorizontalMargin = noHorizontalMargin, noVerticalMargin = noVerticalMargin))
        .then(toWidthModifier(node.layout))
        .then(toHeightModifier(node.layout))
        .then(if (bgColor != null) Modifier.background(bgColor) else Modifier)

    Box(modifier = modifier) {
        // Any direction other than Vertical falls through to a Row.
        if (node.layout.direction == LayoutSpec.Direction.Vertical) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                node.children.forEach { child ->
                    ColumnChild(child, data, isRead, onClick)
                }
            }
        } else {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                node.children.forEach { child ->
                    RowChild(child, data, isRead, onClick)
                }
            }
        }
    }
}

@Composable
fun ImageContent(
    node: ImageNode,
    data: TemplateData,
    onClick: (TemplateClickInfo) -> Unit,
    noHorizontalMargin: Boolean = false,
    noVerticalMargin: Boolean = false
) {
    // A missing bind key and a missing bound value both become an empty string.
    val url = node.bindKey?.let { data.bind(it) }.orEmpty()
    // A blank URL composes nothing, so the image takes no space and its margins are not applied
    // either.
    if (url.isBlank()) return

    // Ratio and percent heights are sized from the image's own width, not from the parent. For
    // example, a height of Percent 0.5 gives aspectRatio(1 / 0.5 = 2), so the height is half the
    // width.
    val sizeModifier = when (val h = node.layout.height) {
        is Dimension.Ratio -> toWidthModifier(node.layout).aspectRatio(h.den / h.num)
        is Dimension.Percent -> toWidthModifier(node.layout).aspectRatio(1f / h.ratio)
        else -> toWidthModifier(node.layout).then(toHeightModifier(node.layout))
    }
    val modifier = Modifier
        .then(marginModifier(node.layout, noHorizontalMargin = noHorizontalMargin, noVerticalMargin = noVerticalMargin))
        .then(sizeModifier)

    Box(modifier = modifier) {
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (node.radius > 0f) Modifier.clip(RoundedCornerShape(node.radius.dp))
                    else Modifier
                ),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun TextContent(
    node: TextNode,
    data: TemplateData,
    isRead: Boolean,
    onClick: (TemplateClickInfo) -> Unit,
    noHorizontalMargin: Boolean = false,
    noVerticalMargin: Boolean = false
) {
    val rawText = node.bindKey?.let { data.bind(it) }.orEmpty()
    val text = rawText
    val textColor = when {
        // The read colour replaces the node colour only on title labels. Other text keeps its own
        // colour, falling back to black if that colour cannot be parsed.
        node.isTitleLabel && isRead -> READ_COLOR
        else -> parseColorOrNull(node.color) ?: Color.Black
    }
    // Font size is given in dp and converted to sp, so it ignores the system font scale
    val fontSize = with(LocalDensity.current) { (node.fontSize - node.deviation).dp.toSp() }
    // With no maxLines set, the text is not limited to any number of lines.
    val maxLines = node.maxLines ?: Int.MAX_VALUE
    val textAlign = when (node.textAlign) {
        TextNode.TextAlign.LEFT -> androidx.compose.ui.text.style.TextAlign.Left
        TextNode.TextAlign.CENTER -> androidx.compose.ui.text.style.TextAlign.Center
        TextNode.TextAlign.RIGHT -> androidx.compose.ui.text.style.TextAlign.Right
    }

    // minLines equals maxLines whenever maxLines is set, so the text always reserves that many
    // lines. For example, maxLines 2 keeps a two-line height even for a one-word text. With no
    // maxLines, minLines is 1.
    val minLines = if (node.maxLines == null) 1 else (node.maxLines ?: 1)
    val effectiveText = text

    Box(
        modifier = Modifier
            .then(marginModifier(node.layout, noHorizontalMargin = noHorizontalMargin, noVerticalMargin = noVerticalMargin))
    ) {
        Text(
            text = effectiveText,
            color = textColor,
            fontSize = fontSize,
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            minLines = minLines
        )
    }
}

// -- Column 子元素 --

@Composable
fun ColumnScope.ColumnChild(
    node: TemplateNode,
    data: TemplateData,
    isRead: Boolean,
    onClick: (TemplateClickInfo) -> Unit
) {
    // A weighted child shares the column's leftover height. Its top and bottom margins become
    // Spacers outside the weighted Box, so the weight divides only the space that remains after
    // them.
    if (node.layout.weight > 0f) {
        val containerModifier = Modifier
            .weight(node.layout.weight)

        // Setting only alignRight centres the child vertically, and setting only alignBottom
        // centres it horizontally. Setting neither places it at the top start.
        val contentAlignment = when {
            node.layout.alignRight && node.layout.alignBottom -> Alignment.BottomEnd
            node.layout.alignRight -> Alignment.CenterEnd
            node.layout.alignBottom -> Alignment.BottomCenter
            else -> Alignment.TopStart
        }

        if (node.layout.margin.top > 0f) {
            Spacer(Modifier.height(node.layout.margin.top.dp))
        }

        Box(
            modifier = containerModifier,
            contentAlignment = contentAlignment
        ) {
            // noVerticalMargin stops the child from padding its top and bottom again, since the
            // Spacers already supply them. Its left and right margins still apply as padding.
            TemplateRenderer(node, data, isRead, onClick, noVerticalMargin = true)
        }

        if (node.layout.margin.bottom > 0f) {
            Spacer(Modifier.height(node.layout.margin.bottom.dp))
        }
    } else {
        // An unweighted child applies all four of its margins itself as padding.
        TemplateRenderer(node, data, isRead, onClick)
    }
}

// -- Row 子元素 --

@Composable
fun RowScope.RowChild(
    node: TemplateNode,
    data: TemplateData,
    isRead: Boolean,
    onClick: (TemplateClickInfo) -> Unit
) {
    // This mirrors ColumnChild on the horizontal axis: the left and right margins become Spacers
    // around the weighted Box.
    if (node.layout.weight > 0f) {
        val containerModifier = Modifier
            .weight(node.layout.weight)

        val contentAlignment = when {
            node.layout.alignRight && node.layout.alignBottom -> Alignment.BottomEnd
            node.layout.alignRight -> Alignment.CenterEnd
            node.layout.alignBottom -> Alignment.BottomCenter
            else -> Alignment.TopStart
        }

        if (node.layout.margin.left > 0f) {
            Spacer(Modifier.width(node.layout.margin.left.dp))
        }

        Box(
            modifier = containerModifier,
            contentAlignment = contentAlignment
        ) {
            // noHorizontalMargin prevents the left and right margins from being applied twice,
            // while the top and bottom margins stay as the child's own padding.
            TemplateRenderer(node, data, isRead, onClick, noHorizontalMargin = true)
        }

        if (node.layout.margin.right > 0f) {
            Spacer(Modifier.width(node.layout.margin.right.dp))
        }
    } else {
        TemplateRenderer(node, data, isRead, onClick)
    }
}

// -- Modifier 辅助函数 --

fun marginModifier(layout: com.jalrimex.newarch.ui.template.model.LayoutSpec, noHorizontalMargin: Boolean = false, noVerticalMargin: Boolean = false): Modifier {
    // Each suppressed axis has its two sides set to zero, so the other axis keeps its values
    // unchanged.
    val startDp = if (noHorizontalMargin) 0.dp else layout.margin.left.dp
    val endDp = if (noHorizontalMargin) 0.dp else layout.margin.right.dp
    val topDp = if (noVerticalMargin) 0.dp else layout.margin.top.dp
    val bottomDp = if (noVerticalMargin) 0.dp else layout.margin.bottom.dp
    return Modifier.padding(start = startDp, end = endDp, top = topDp, bottom = bottomDp)
}

/**
 * Maps a height spec to a single modifier. Wrap returns the bare Modifier, which leaves the
 * content to decide its own height.
 */
fun toHeightModifier(layout: com.jalrimex.newarch.ui.template.model.LayoutSpec): Modifier {
    return when (val h = layout.height) {
        is Dimension.Dp -> Modifier.height(h.value.dp)
        is Dimension.Ratio -> Modifier.aspectRatio(h.den / h.num)
        is Dimension.Percent -> Modifier.fillMaxHeight(h.ratio)
        is Dimension.Match -> Modifier.fillMaxHeight()
        is Dimension.Wrap -> Modifier
    }
}

/**
 * Maps a width spec to a single modifier. Unlike height, a Ratio width is a fraction of the
 * parent's width: num 1 and den 2 fill half of it.
 */
fun toWidthModifier(layout: com.jalrimex.newarch.ui.template.model.LayoutSpec): Modifier {
    return when (val w = layout.width) {
        is Dimension.Dp -> Modifier.width(w.value.dp)
        is Dimension.Ratio -> Modifier.fillMaxWidth(w.num / w.den)
        is Dimension.Percent -> Modifier.fillMaxWidth(w.ratio)
        is Dimension.Match -> Modifier.fillMaxWidth()
        is Dimension.Wrap -> Modifier
    }
}

/**
 * The JVM name keeps this extension from clashing with the top-level function of the same name,
 * which has the same JVM signature.
 */
@JvmName("parseColorOrNullOf")
fun String.parseColorOrNull(): Color? = parseColorOrNull(this)

/**
 * android.graphics.Color.parseColor accepts "#RRGGBB" and "#AARRGGBB" strings. Anything it rejects
 * is caught here and returns null, so callers choose their own fallback.
 */
fun parseColorOrNull(hex: String): Color? {
    return try {
        Color(android.graphics.Color.parseColor(hex))
    } catch (_: Throwable) {
        null
    }
}

@Composable
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier {
    // The interaction source is remembered so that the same instance is kept across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // A null indication removes the visual press feedback while the element still receives clicks.
    return this.clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = onClick
    )
}
