/*
 * Draws a bottom tab bar: a 1dp divider line above a 54dp row in which every tab gets an equal
 * share of the width and stacks an icon, a small gap and its title. The caller owns the selection.
 * The bar only reports taps through onSelect with the tab's position, and it redraws when a new
 * selectedIndex is passed in. Each icon comes from the tab's string key, loaded through Coil's
 * AsyncImage. If that key is empty, the icon comes from a drawable resource that is turned into a
 * bitmap.
 */
package com.jalrimex.newarch.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import coil.compose.AsyncImage

@Composable
@JvmName("BottomTabBar")
fun BottomTabBar(
    tabs: List<BottomTabItem>,
    selectedIndex: Int,
    activeColor: Color,
    normalColor: Color,
    onSelect: (Int) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFCDCDCD))
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = index == selectedIndex
                // Each tab keeps its own interaction source, remembered by its slot in the loop.
                // Because indication is null, a tap shows no ripple or other visual feedback.
                val interactionSource = remember { MutableInteractionSource() }
                // Keyed on onSelect and index, so the click lambda is rebuilt only when the
                // callback or the tab's position changes. For example, the third tab keeps
                // reporting 2.
                val onClick = remember(onSelect, index) {
                    {
                        onSelect(index)
                    }
                }
                val itemModifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick
                    )

                Column(
                    modifier = itemModifier,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The selected tab shows iconLight and every other tab shows iconNormal.
                    val iconKey = if (isSelected) tab.iconLight else tab.iconNormal
                    when {
                        // A non-empty icon string wins. A fallbackRes of 0 counts as no fallback.
                        // If both are missing, no icon is drawn, but the spacer and title still
                        // appear.
                        iconKey.isNotEmpty() -> {
                            AsyncImage(
                                model = iconKey,
                                contentDescription = tab.title,
                                modifier = Modifier.size(22.dp)
                            )
                        }
                        tab.fallbackRes != 0 -> {
                            val context = LocalContext.current
                            // Cached per resource and selection state, so a bitmap is built once
                            // when the selection flips instead of on every recomposition.
                            val bitmap = remember(tab.fallbackRes, isSelected) {
                                // mutate() gives this drawable its own state, so setting the
                                // selected state below leaves other users of the same resource
                                // unchanged.
                                val drawable = ContextCompat.getDrawable(context, tab.fallbackRes)
                                    ?.mutate()
                                if (drawable != null) {
                                    // A state-list drawable picks its selected variant from
                                    // state_selected. An empty array picks the default variant.
                                    drawable.state = if (isSelected) {
                                        intArrayOf(android.R.attr.state_selected)
                                    } else {
                                        intArrayOf()
                                    }
                                }
                                // Drawn into a 66 by 66 pixel bitmap, which Image then scales into
                                // the 22dp box.
                                drawable?.toBitmap(66, 66)
                            }
                            // If no drawable was obtained, the icon slot stays empty and only the
                            // title is shown.
                            if (bitmap != null) {
                                Image(
                                    bitmap = bitmap.asImageBitmap(),
                                    contentDescription = tab.title,
                                    modifier = Modifier.size(22.dp)
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = tab.title,
                        color = if (isSelected) activeColor else normalColor,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}
