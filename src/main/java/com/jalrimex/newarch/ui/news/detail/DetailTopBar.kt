/*
 * Draws a white top bar that shrinks as content scrolls, driven by a Material3
 * TopAppBarScrollBehavior. It pins the behavior's collapse limit to 48dp and reads its current
 * heightOffset on each recomposition. The surface height is set to 48dp plus that negative offset.
 * The 48dp inner row, holding the back button, a one-line title and the caller's actions, is
 * shifted up by the same offset, so it slides out past the top edge instead of being squashed.
 */
package com.jalrimex.newarch.ui.news.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

@Composable
fun CustomTopAppBar(
    title: String,
    onBackClick: () -> Unit,
    behavior: TopAppBarScrollBehavior,
    actions: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // For example, at density 3 this is 144px.
    val maxHeightPx = with(density) { 48.dp.toPx() } // 自定义顶栏固定高度

    // 强制设置 behavior 的 heightOffsetLimit，让它始终认为 TopBar 只有 48dp
    SideEffect {
        // Setting the limit makes the behavior clamp heightOffset to the range from -maxHeightPx
        // to 0, which keeps the height computed below between 0 and 48dp. The check skips the
        // write when the value already matches.
        if (behavior.state.heightOffsetLimit != -maxHeightPx) {
            behavior.state.heightOffsetLimit = -maxHeightPx
        }
    }

    val heightOffset = behavior.state.heightOffset

    // 计算动态高度：48dp + 负的 offset = 缩小的高度
    // 这样能确保自定义 TopBar 的高度随滚动收缩
    val heightDp = with(LocalDensity.current) {
        // At density 3 with an offset of -60px, this gives 84px, which is 28dp. At full collapse
        // it gives 0, and the coerce step guards against a negative height.
        val currentHeight = maxHeightPx + heightOffset
        currentHeight.toDp()
    }.coerceAtLeast(0.dp)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(heightDp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp) // 内容框固定高度
                // 关键：向上偏移动量，让内容在折叠时往上消失，没有缝隙
                .offset { IntOffset(x = 0, y = heightOffset.roundToInt()) },
            contentAlignment = Alignment.TopStart // 内容在折叠时靠近顶部
        ) {
            Row(
                modifier = Modifier.fillMaxSize().padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.Default.KeyboardArrowLeft, null)
                }
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = 16.sp
                )
                actions()
            }
        }
    }
}
