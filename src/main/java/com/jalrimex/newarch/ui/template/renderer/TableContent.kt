/*
 * Renders a table node as a grid of tappable image cells built from the template data's sub-items,
 * optionally under a one-line header title and a thin divider. TableContent splits the children
 * into rows of node.column cells, pads the last row with empty slots and lays each cell out as an
 * equal-weight box. GridCell draws one child's image and optional caption and reports the bound
 * url, type and page_title through onClick. Grid lines are not drawn directly: gaps between white
 * cells let the border-coloured background of the rows column show through.
 */
package com.jalrimex.newarch.ui.template.renderer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalrimex.newarch.ui.template.model.TableNode
import com.jalrimex.newarch.ui.template.model.TemplateData

@Composable
fun TableContent(
    node: TableNode,
    data: TemplateData,
    onClick: (TemplateClickInfo) -> Unit,
    isNeedLeftMargin: Boolean = false,
    isNeedTopMargin: Boolean = false,
) {
    // With no sub-items nothing is emitted at all, not even the header title or its divider.
    val children = data.subItems
    if (children.isEmpty()) return
    // Null when the node has no border colour, otherwise whatever parseColorOrNull returns; it
    // colours both the header divider and the grid lines.
    val borderColor = node.borderColor?.let { parseColorOrNull(it) }

    Column(
        modifier = Modifier
            .then(marginModifier(node.layout, isNeedLeftMargin, isNeedTopMargin))
            .then(toWidthModifier(node.layout))
            .then(toHeightModifier(node.layout)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (node.showNewsTitle) {
            // The header text comes from the parent data's "title" binding, while cell captions
            // read the same key from each child.
            val title = data.bind("title").orEmpty()
            Text(
                title,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(
                        start = node.newsTitleMargin.left.dp,
                        top = node.newsTitleMargin.top.dp,
                        end = node.newsTitleMargin.right.dp,
                        bottom = node.newsTitleMargin.bottom.dp
                    ),
                color = parseColorOrNull(node.newsTitleColor) ?: Color.Black,
                fontSize = (node.newsTitleFont ?: 14f).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // A 0.5dp divider under the header uses the border colour, falling back to light grey
            // when that colour is null.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(borderColor ?: Color(0xFFCCCCCC))
            )
        }

        val column = node.column
        // Every row gets exactly node.column slots so all cells share the same weight and width.
        // Example: 7 children with column 3 give chunks of 3, 3 and 1, and the last becomes [c7,
        // null, null]. chunked throws if column is zero or negative.
        val rows = children.chunked(column).map { row ->
            if (row.size < column) row + List(column - row.size) { null } else row
        }

        // borderWidth is treated as pixels and converted to dp for the spacing between rows and
        // between cells.
        val gapDp = with(LocalDensity.current) { node.borderWidth.toDp() }
        // The background is painted only with a colour and a positive width; otherwise any gaps
        // stay transparent. Because there is no padding, lines appear only between cells, never
        // around the outer edge.
        val rowsColumnModifier = Modifier.then(
            if (borderColor != null && node.borderWidth > 0) Modifier.background(borderColor) else Modifier
        )

        Column(
            modifier = rowsColumnModifier,
            verticalArrangement = Arrangement.spacedBy(gapDp),
            horizontalAlignment = Alignment.Start,
        ) {
            // IntrinsicSize.Max makes each row as tall as its tallest cell, and fillMaxHeight
            // stretches every cell box to that height. The white cell backgrounds then cover the
            // row fully, so border colour shows only in the gaps.
            rows.forEach { rowChildren ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(gapDp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowChildren.forEach { childData ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(Color.White),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // null（最后一行补位格）：不渲染内容，仅留空白占位
                            if (childData != null) {
                                GridCell(node, childData, onClick)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun GridCell(node: TableNode, data: TemplateData, onClick: (TemplateClickInfo) -> Unit) {
    // A child with a blank or missing "img" renders nothing, neither image nor caption, and is not
    // clickable, leaving a plain white cell.
    val img = data.bind("img").orEmpty()
    if (img.isBlank()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoRipple {
                // Bindings are passed as returned and may be null; only a tap on a drawn cell
                // sends them.
                onClick(
                    TemplateClickInfo(
                        url = data.bind("url"),
                        type = data.bind("type"),
                        pageTitle = data.bind("page_title"),
                    )
                )
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The image fills the cell width inside iconMargin and is cropped to a square.
        AsyncImage(
            model = img,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = node.iconMargin.left.dp,
                    top = node.iconMargin.top.dp,
                    end = node.iconMargin.right.dp,
                    bottom = node.iconMargin.bottom.dp
                )
                .aspectRatio(1f),
            contentScale = ContentScale.Crop,
        )
        // Unlike the header, the caption is always black, centred, and sized by titleFont without
        // a fallback.
        if (node.showTitle) {
            val title = data.bind("title").orEmpty()
            Text(
                title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = node.titleMargin.left.dp,
                        top = node.titleMargin.top.dp,
                        end = node.titleMargin.right.dp,
                        bottom = node.titleMargin.bottom.dp
                    ),
                color = Color.Black,
                fontSize = node.titleFont.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.Center,
            )
        }
    }
}
