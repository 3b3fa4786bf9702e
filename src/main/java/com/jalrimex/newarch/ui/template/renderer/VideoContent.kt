/*
 * Draws one video item from template data, reading every field through data.bind by key and
 * letting the node's layout and style settings decide what appears. Tapping the column sends the
 * bound url and type to the caller as a TemplateClickInfo, with pageTitle left unset. The cover is
 * a box that stacks the image, an optional centred play button and an optional duration badge. The
 * badge colour comes from buildDurationBackground, which combines the node's background colour
 * with its alpha percentage. A bottom row with time and comment is built only when at least one of
 * them has text.
 */
package com.jalrimex.newarch.ui.template.renderer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalrimex.newarch.ui.template.model.TemplateData
import com.jalrimex.newarch.ui.template.model.VideoNode

/**
 * 视频节点渲染
 *
 * 根据 showTitle 控制是否显示标题，根据 showPlayButton 控制是否显示播放按钮。
 */
@Composable
fun VideoContent(
    node: VideoNode,
    data: TemplateData,
    onClick: (TemplateClickInfo) -> Unit,
    isFirst: Boolean = false,
    isLast: Boolean = false
) {
    // A missing image binds to an empty string, and the isNotBlank check below then skips the
    // whole cover box, including the play button and duration badge.
    val img = data.bind("img") ?: ""
    val title = data.bind("title")
    val duration = data.bind("duration")
    val time = data.bind("time")
    val comment = data.bind("comment")

    // isFirst and isLast reach only marginModifier, so they change spacing and nothing else about
    // the item.
    Column(
        modifier = Modifier
            .then(marginModifier(node.layout, isFirst, isLast))
            .then(toWidthModifier(node.layout))
            .clickableNoRipple {
                // The payload is bound again at tap time, so it reflects the current data; a
                // missing url or type binding is passed on as null.
                onClick(
                    TemplateClickInfo(
                        url = data.bind("url"),
                        type = data.bind("type")
                    )
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题（showTitle=true 时显示）
        if (node.showTitle) {
            // An unbound title becomes empty text, so with showTitle on, the title slot still
            // takes its margins even when there is no title.
            val titleText = data.bind("title") ?: ""
            Text(
                text = titleText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = node.titleMargin.left.dp,
                        top = node.titleMargin.top.dp,
                        end = node.titleMargin.right.dp,
                        bottom = node.titleMargin.bottom.dp
                    ),
                color = (node.titleColor.parseColorOrNull() ?: Color.Black),
                fontSize = node.titleFontSize.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // 封面 + 播放按钮 + 时长（使用 Box 叠放，默认 TopStart 对齐）
        if (img.isNotBlank()) {
            // The height follows the full width at a 16:9 ratio, so a 320 dp wide column gives a
            // 180 dp tall cover; Crop fills that frame whatever the image's own shape.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
                contentAlignment = Alignment.TopStart
            ) {
                AsyncImage(
                    model = img,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // 播放按钮（showPlayButton=true 时显示，居中）
                if (node.showPlayButton) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(Color(0x80000000)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(
                                android.R.drawable.ic_media_play
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = Color.White
                        )
                    }
                }

                // 时长标签（showDuration + DurationPosition 控制）
                if (node.showDuration) {
                    // The badge needs both showDuration and a non-blank bound duration; otherwise
                    // nothing is drawn in that corner.
                    val durationText = data.bind("duration")
                    if (!durationText.isNullOrBlank()) {
                        val bgColor = buildDurationBackground(node)
                        // This when is used as an expression with no else branch, so it must cover
                        // every DurationPosition case, and a new case will not compile until it is
                        // mapped here.
                        val alignment = when (node.durationPosition) {
                            VideoNode.DurationPosition.TOP_START -> Alignment.TopStart
                            VideoNode.DurationPosition.TOP_END -> Alignment.TopEnd
                            VideoNode.DurationPosition.BOTTOM_START -> Alignment.BottomStart
                            VideoNode.DurationPosition.BOTTOM_END -> Alignment.BottomEnd
                        }
                        val durationTextColor = node.durationColor.parseColorOrNull() ?: Color.White
                        // Modifier order matters here. The outer padding is the offset plus 4 dp
                        // on both sides of each axis, so durationOffsetX 2 gives 6 dp from the
                        // left and right edges. The background fills the area inside that padding.
                        // The inner padding spaces the text within the background, and any
                        // durationMargin side that is zero or negative falls back to 6 dp
                        // horizontally or 2 dp vertically.
                        Text(
                            text = durationText,
                            modifier = Modifier
                                .align(alignment)
                                .padding(
                                    horizontal = (node.durationOffsetX + 4).dp,
                                    vertical = (node.durationOffsetY + 4).dp
                                )
                                .background(bgColor, RoundedCornerShape(node.durationBackgroundRadius.dp))
                                .padding(
                                    start = if (node.durationMargin.left > 0f) node.durationMargin.left.dp else 6.dp,
                                    end = if (node.durationMargin.right > 0f) node.durationMargin.right.dp else 6.dp,
                                    top = if (node.durationMargin.top > 0f) node.durationMargin.top.dp else 2.dp,
                                    bottom = if (node.durationMargin.bottom > 0f) node.durationMargin.bottom.dp else 2.dp
                                ),
                            color = durationTextColor,
                            fontSize = node.durationFontSize.sp
                        )
                    }
                }
            }
        }

        // 底部：时间 + 评论
        val timeText = data.bind("time")
        val commentText = data.bind("comment")
        // The row is built when either string has text, so a blank time and a blank comment
        // together leave no gap at the bottom.
        if (!timeText.isNullOrBlank() || !commentText.isNullOrBlank()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                if (!timeText.isNullOrBlank()) {
                    Text(
                        text = timeText,
                        color = node.timeColor.parseColorOrNull() ?: Color.Gray,
                        fontSize = node.timeFontSize.sp
                    )
                } else {
                    // With only one child, SpaceBetween would place the comment at the start; the
                    // weighted Spacer takes the free width and pushes the comment to the end edge.
                    Spacer(Modifier.weight(1f))
                }

                // A blank comment is simply left out, so the time stays at the start edge.
                if (!commentText.isNullOrBlank()) {
                    Text(
                        text = commentText,
                        color = node.commentColor.parseColorOrNull() ?: Color.Gray,
                        fontSize = node.commentFontSize.sp
                    )
                }
            }
        }
    }
}

/** 构建时长标签背景色（含透明度处理） */
fun buildDurationBackground(node: VideoNode): Color {
    // A null background colour, or one that parseColorOrNull returns null for, falls back to the
    // same default colour the play button uses.
    val baseColor = node.durationBackgroundColor?.parseColorOrNull() ?: Color(0x80000000)
    val alpha = node.durationBackgroundAlpha
    return if (alpha != null) {
        // The alpha is a percentage clamped to the valid range: 40 becomes 0.4, 150 becomes fully
        // opaque and -10 fully transparent. It replaces the base colour's own alpha rather than
        // multiplying it.
        baseColor.copy(alpha = (alpha / 100f).coerceIn(0f, 1f))
    } else {
        // With no alpha set, the parsed colour keeps whatever alpha it already had.
        baseColor
    }
}
