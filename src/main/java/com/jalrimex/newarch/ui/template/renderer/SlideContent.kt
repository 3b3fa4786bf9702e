/*
 * Renders two kinds of carousel from template nodes. SlideContent pages through full-size images
 * taken from the data's sub-items. TextSlideContent pages through the sub-items' titles next to
 * one static image bound on the data itself, which StaticImage draws. Both functions read their
 * items from data.subItems, draw nothing when that list is empty, and share one pager state
 * between the visible pager and a coroutine loop that advances it when auto-scroll applies.
 * Tapping a page turns that item's "url", "type" and "page_title" bindings into a
 * TemplateClickInfo passed to onClick. Text-mode sizing combines the screen width with
 * Dimension.Ratio values, so the row height and the image's aspect ratio have to agree.
 */
package com.jalrimex.newarch.ui.template.renderer

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalrimex.newarch.ui.template.model.Dimension
import com.jalrimex.newarch.ui.template.model.SlideNode
import com.jalrimex.newarch.ui.template.model.TemplateData
import com.jalrimex.newarch.ui.template.model.TextNode
import com.jalrimex.newarch.ui.template.model.TextSlideNode
import kotlinx.coroutines.delay

/**
 * 轮播 - 分页器模式
 * 图片分页展示，可叠加标题和指示器
 */
@Composable
fun SlideContent(
    node: SlideNode,
    data: TemplateData,
    onClick: (TemplateClickInfo) -> Unit,
    isFirst: Boolean = false,
    isLast: Boolean = false
) {
    // Items come from the data's sub-items rather than from the node; with no items the composable
    // emits nothing, not even its margins.
    val images = data.subItems
    if (images.isEmpty()) return

    // pageCount is a lambda, so the pager reads the current size of images each time it asks.
    val pagerState = rememberPagerState(pageCount = { images.size })

    // 自动轮播
    if (images.size > 1 && node.autoScroll) {
        // Keyed on pagerState, the item count and the node, so the loop restarts when they change
        // and is cancelled when this branch leaves composition, for example when autoScroll turns
        // off or only one image is left.
        LaunchedEffect(pagerState, images.size, node) {
            // Loops until the effect is cancelled; each pass waits autoScrollTime seconds, then
            // animates over transformDuration seconds, both converted to milliseconds.
            while (true) {
                delay(node.autoScrollTime * 1000L)
                // Wraps to the first page after the last: with 3 items, page 2 gives (2 + 1) % 3 =
                // 0.
                val next = (pagerState.currentPage + 1) % images.size
                pagerState.animateScrollToPage(
                    next,
                    animationSpec = tween(node.transformDuration * 1000)
                )
            }
        }
    }

    // Margin, width and height are all derived from node.layout, with isFirst and isLast forwarded
    // to the margin modifier.
    Box(
        modifier = Modifier
            .then(marginModifier(node.layout, isFirst, isLast))
            .then(toWidthModifier(node.layout))
            .then(toHeightModifier(node.layout)),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(state = pagerState) { page ->
            val item = images[page]
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableNoRipple {
                        // The whole page is the tap target, and the click info is built from the
                        // tapped item's own bindings at the time of the tap.
                        onClick(
                            TemplateClickInfo(
                                item.bind("url"),
                                item.bind("type"),
                                item.bind("page_title")
                            )
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // A missing "img" binding becomes an empty model string; Crop fills the page and
                // trims whichever dimension overflows.
                AsyncImage(
                    model = item.bind("img") ?: "",
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // 叠加标题
                if (node.showTitle) {
                    // The overlay sits at the bottom of each page, and its gradient darkens toward
                    // the bottom edge so the white title stays readable; the 24dp top padding
                    // gives the fade room above the text.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(Color.Transparent, Color(0x99000000))
                                )
                            )
                            .padding(start = 8.dp, end = 8.dp, top = 24.dp, bottom = 6.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = item.bind("title") ?: "",
                            color = Color.White,
                            fontSize = 14.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.padding(end = 40.dp) // 给右下角指示器留空间
                        )
                    }
                }
            }
        }

        // 指示器（叠在图片右下角）
        if (node.showIndicator && images.size > 1) {
            // Placed in the outer Box after the pager, so the dots overlay the bottom-right corner
            // and stay fixed while pages swipe beneath them.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // One dot per item; reading currentPage here recomposes the dots as the page
                // changes, drawing the current page opaque and the rest dimmer.
                repeat(images.size) { index ->
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(
                                if (pagerState.currentPage == index)
                                    Color(0xFFFFFFFF)
                                else
                                    Color(0x80FFFFFF)
                            )
                    )
                }
            }
        }
    }
}

/**
 * 轮播 - 文本模式
 * 左右（或上下）排列：图片 + 标题文本
 * - 图片宽度按屏幕宽度占比计算，默认占 25%
 * - 标题文本通过 bind("title") 绑定
 * - 支持自动轮播
 */
@Composable
fun TextSlideContent(
    node: TextSlideNode,
    data: TemplateData,
    onClick: (TemplateClickInfo) -> Unit,
    isFirst: Boolean = false,
    isLast: Boolean = false
) {
    // Same early return on an empty list as the image carousel.
    val images = data.subItems
    if (images.isEmpty()) return

    val pagerState = rememberPagerState(pageCount = { images.size })

    // 自动轮播
    if (images.size > 1) {
        // Unlike SlideContent, this loop starts whenever there is more than one item, and no
        // autoScroll flag is checked; the timing and wrap-around are the same.
        LaunchedEffect(pagerState, images.size, node) {
            while (true) {
                delay(node.autoScrollTime * 1000L)
                val next = (pagerState.currentPage + 1) % images.size
                pagerState.animateScrollToPage(
                    next,
                    animationSpec = tween(node.transformDuration * 1000)
                )
            }
        }
    }

    // 使用模板数据图片（data.bind("img")）
    val imageUrl = data.bind("img") ?: ""

    // 计算图片尺寸
    val imgWidthRatio = when (val w = node.imageWidth) {
        is Dimension.Ratio -> w.num / w.den  // 占比
        else -> 0.25f
    }
    // Height is a fraction of the image width; a non-positive denominator or a non-Ratio dimension
    // falls back to 1, which gives a square image.
    val imgHeightRatio = when (val h = node.imageHeight) {
        is Dimension.Ratio -> if (h.den > 0f) h.num / h.den else 1f  // 占比 → 高宽比
        else -> 1f
    }

    // 计算实际图片尺寸
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp
    // The horizontal margins are subtracted because StaticImage pads outside its width, so the
    // image plus its margins spans exactly screen width times the ratio. Example: a 360dp screen,
    // ratio 1/4 and margins 5 + 5 give 90 - 10 = 80dp of image, and a height ratio of 3/4 then
    // makes the row 60dp tall.
    val totalMargin = (node.imageMargin.left + node.imageMargin.right).dp
    val imgWidth = screenWidthDp * imgWidthRatio - totalMargin
    // 行高 = 图片宽 * 高宽比
    val rowHeight = imgWidth * imgHeightRatio

    // The row's height is computed from the image size rather than measured from the titles.
    Row(
        modifier = Modifier
            .then(marginModifier(node.layout, isFirst, isLast))
            .then(toWidthModifier(node.layout))
            .height(rowHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 图片左侧
        if (node.showImage && imageUrl.isNotBlank() && node.imageAlign == TextSlideNode.ImageAlign.LEFT) {
            // Only one of the two image slots can appear, chosen by imageAlign, and the weighted
            // title box takes the remaining width. The image is the same on every page because it
            // is bound on data, not on the items.
            StaticImage(node, imageUrl, imgWidth)
        }

        // 标题轮播区域
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            // 单条标题
            val titleItem: @Composable (Int) -> Unit = { page ->
                val item = images[page]
                val textColor = node.titleColor?.parseColorOrNull() ?: Color.Black
                val contentAlignment = when (node.titleTextYAlign) {
                    // Maps the vertical alignment setting to where the title sits inside its page
                    // box.
                    TextSlideNode.VerticalAlign.TOP -> Alignment.TopStart
                    TextSlideNode.VerticalAlign.CENTER -> Alignment.CenterStart
                    TextSlideNode.VerticalAlign.BOTTOM -> Alignment.BottomStart
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(node.titleMargin.dp)
                        .clickableNoRipple {
                            onClick(
                                TemplateClickInfo(
                                    item.bind("url"),
                                    item.bind("type"),
                                    item.bind("page_title")
                                )
                            )
                        },
                    contentAlignment = contentAlignment
                ) {
                    // The colour falls back to black when titleColor is null or does not parse.
                    // The font is one step below titleFont, so titleFont 15 gives 14sp, and
                    // titleLine caps the line count before the ellipsis.
                    Text(
                        text = item.bind("title") ?: "",
                        color = textColor,
                        fontSize = (node.titleFont - 1).sp,
                        textAlign = when (node.titleTextAlign) {
                            TextNode.TextAlign.LEFT -> androidx.compose.ui.text.style.TextAlign.Left
                            TextNode.TextAlign.RIGHT -> androidx.compose.ui.text.style.TextAlign.Right
                            TextNode.TextAlign.CENTER -> androidx.compose.ui.text.style.TextAlign.Center
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = node.titleLine,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            // Only the exact string "v" selects vertical paging, and any other value pages
            // horizontally. Both pagers use the same pagerState, so the auto-scroll loop drives
            // whichever one is shown.
            if (node.direction == "v") {
                VerticalPager(state = pagerState) { page ->
                    titleItem(page)
                }
            } else {
                HorizontalPager(state = pagerState) { page ->
                    titleItem(page)
                }
            }
        }

        // 图片右侧
        if (node.showImage && imageUrl.isNotBlank() && node.imageAlign == TextSlideNode.ImageAlign.RIGHT) {
            StaticImage(node, imageUrl, imgWidth)
        }
    }
}

/**
 * 文本轮播 - 静态图片
 */
@Composable
fun StaticImage(node: TextSlideNode, imageUrl: String, width: Dp) {
    // Despite its name, this value goes to aspectRatio, which takes width divided by height. So
    // den/num yields a height of width * num / den, which matches rowHeight in TextSlideContent:
    // for 3/4, an aspect of 4/3 gives 80dp wide by 60dp tall. A non-positive numerator falls back
    // to 1.
    val heightRatio = when (val h = node.imageHeight) {
        is Dimension.Ratio -> if (h.num > 0f) h.den / h.num else 1f  // den/num
        else -> 1f
    }

    // Padding comes before width, so the margins are added around the given width instead of being
    // taken out of it.
    Box(
        modifier = Modifier
            .padding(
                start = node.imageMargin.left.dp,
                top = node.imageMargin.top.dp,
                end = node.imageMargin.right.dp,
                bottom = node.imageMargin.bottom.dp
            )
            .width(width)
            .aspectRatio(heightRatio),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (node.imageRadius > 0) {
                        // Corners are clipped only for a positive radius; zero leaves the image
                        // with square corners.
                        Modifier.clip(RoundedCornerShape(node.imageRadius.dp))
                    } else Modifier
                ),
            contentScale = ContentScale.Crop
        )
    }
}
