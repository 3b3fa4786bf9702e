/*
 * Renders a horizontally scrolling strip of image cards from a template's sub-items, with an
 * optional trailing "load more" tile and an optional single-line title laid over the top-left
 * corner. Card size comes from the screen width scaled by the node's ratios, and the row snaps
 * each fling so an item lines up with its start edge. Cards and the more tile both report taps
 * through onClick with the url, type and page_title bound from their sub-item. Outer margins and
 * width come from marginModifier and toWidthModifier applied to node.layout, before the node's own
 * padding.
 */
package com.jalrimex.newarch.ui.template.renderer

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalrimex.newarch.ui.template.model.MicroSlideNode
import com.jalrimex.newarch.ui.template.model.TemplateData

/**
 * MicroSlide 渲染器
 * 内部 LazyRow 支持滑动, 最后一个 item 可为 "加载更多"
 */
@Composable
fun MicroSlideContent(
    node: MicroSlideNode,
    data: TemplateData,
    onClick: (TemplateClickInfo) -> Unit,
    trailingMargin: Boolean = false,
    leadingMargin: Boolean = false,
) {
    // Each sub-item can yield one card; when the list is empty no row is built, but the title can
    // still appear.
    val cardDataList = data.subItems
    // A missing title becomes an empty string, which hides the title block below.
    val title = data.bind("title") ?: ""

    // 卡片尺寸
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Card width is a fraction of screen width: a 360dp screen with cardWidth 0.4 gives 144dp.
    val cardWidthVal = screenWidthDp * node.cardWidth
    // Height is a ratio of the card width, not the screen: 144dp times 1.5 gives 216dp.
    val cardHeightVal = cardWidthVal * node.cardHeight
    val cardWidth = cardWidthVal.dp
    val cardHeight = cardHeightVal.dp

    // LazyRow 状态
    val listState = rememberLazyListState()
    // The fling behavior shares listState with the row, so a fling comes to rest with an item
    // aligned at the row's start.
    val snapBehavior = rememberSnapFlingBehavior(listState, SnapPosition.Start)

    // A Box is used so the title can be aligned on top of the row.
    Box(
        modifier = Modifier
            .then(marginModifier(node.layout, trailingMargin, leadingMargin))
            .then(toWidthModifier(node.layout))
            .padding(
                start = node.padding.left.dp,
                top = node.padding.top.dp,
                end = node.padding.right.dp,
                bottom = node.padding.bottom.dp
            )
    ) {
        // MicroSlide 内部 LazyRow
        if (cardDataList.isNotEmpty()) {
            // 检查是否有加载更多标记
            val hasMoreItem = cardDataList.last().bind("type").equals("subject", ignoreCase = true)

            // The vertical content padding reuses cardSpace, so the row is 2 * cardSpace taller
            // than a card.
            LazyRow(
                state = listState,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(vertical = node.cardSpace.dp),
                flingBehavior = snapBehavior
            ) {
                // The last sub-item also passes through here, so it shows as a card when it has an
                // image, whether or not it also triggers the more tile.
                items(cardDataList.size) { index ->
                    val sub = cardDataList[index]
                    // A sub-item with a blank img emits nothing, leaving an empty slot with no
                    // size.
                    val imgUrl = sub.bind("img") ?: ""

                    // 渲染滑动卡片
                    if (imgUrl.isNotBlank()) {
                        // Horizontal padding comes before clip and background, so the gap sits
                        // outside the rounded white card, and the visible card is cardWidth minus
                        // 2 * cardSpace; the padding after the click handler insets the image
                        // inside the card.
                        Box(
                            modifier = Modifier
                                .width(cardWidth)
                                .height(cardHeight)
                                .padding(horizontal = node.cardSpace.dp)
                                .clip(RoundedCornerShape(node.cardRadius.dp))
                                .background(Color.White)
                                .clickableNoRipple {
                                    // Bound values may be null and are passed through unchanged.
                                    onClick(
                                        TemplateClickInfo(
                                            url = sub.bind("url"),
                                            type = sub.bind("type"),
                                            pageTitle = sub.bind("page_title")
                                        )
                                    )
                                }
                                .padding(
                                    start = node.cardPadding.left.dp,
                                    top = node.cardPadding.top.dp,
                                    end = node.cardPadding.right.dp,
                                    bottom = node.cardPadding.bottom.dp
                                )
                        ) {
                            AsyncImage(
                                model = imgUrl,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }

                // "加载更多" item
                if (hasMoreItem) {
                    // This item is added after all indexed items, so it is the row's final entry.
                    item {
                        // The tile takes its click data from the same last sub-item whose type
                        // switched it on.
                        val moreSub = cardDataList.last()
                        // No width is set, so the tile wraps its two text columns; only its height
                        // matches the cards.
                        Row(
                            modifier = Modifier
                                .height(cardHeight)
                                .padding(horizontal = node.cardSpace.dp)
                                .clip(RoundedCornerShape(node.cardRadius.dp))
                                .background(Color.White)
                                .clickableNoRipple {
                                    onClick(
                                        TemplateClickInfo(
                                            url = moreSub.bind("url"),
                                            type = moreSub.bind("type"),
                                            pageTitle = moreSub.bind("page_title")
                                        )
                                    )
                                }
                                .padding(horizontal = 12.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The newlines stack the characters vertically, making a narrow
                            // column.
                            Text(
                                text = "  点\n  击",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.DarkGray,
                                modifier = Modifier.padding(end = 4.dp)
                            )
                            Text(
                                text = "加\n载\n更\n多",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.DarkGray
                            )
                        }
                    }
                }
            }
        }

        // 标题 (MicroSlide 可有浮动标题)
        if (title.isNotBlank()) {
            // An absent or unparsable background color gives null, which drops both the background
            // and the title padding.
            val backgroundColor = node.titleBackgroundColor?.parseColorOrNull()
            // The text color falls back to red when it is missing or fails to parse.
            val textColor = node.titleColor?.parseColorOrNull() ?: Color.Red
            // titleFont is taken as dp minus one and converted to sp through the current density,
            // so the rendered size ignores the system font scale; a titleFont of 15 gives 14dp.
            val titleFontSize = with(LocalDensity.current) {
                (node.titleFont - 1f).dp.toSp()
            }

            // 浮动标题
            Text(
                text = title,
                color = textColor,
                fontSize = titleFontSize,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = node.titleX.dp, top = node.titleY.dp)
                    .then(
                        if (backgroundColor != null) {
                            // titleBackgroundAlpha works as a transparency percentage: 30 gives
                            // alpha 0.7, and values outside 0 to 100 are clamped.
                            val bgAlpha = ((100 - node.titleBackgroundAlpha) / 100f).coerceIn(0f, 1f)
                            // The padding follows the background, so it insets the text within the
                            // colored box, while the titleX/titleY padding applied earlier shifts
                            // the whole box.
                            Modifier
                                .background(
                                    backgroundColor.copy(alpha = bgAlpha),
                                    RoundedCornerShape(node.titleBackgroundRadius.dp)
                                )
                                .padding(
                                    start = node.titlePadding.left.dp,
                                    top = node.titlePadding.top.dp,
                                    end = node.titlePadding.right.dp,
                                    bottom = node.titlePadding.bottom.dp
                                )
                        } else Modifier
                    )
            )
        }
    }
}
