/*
 * Thin forwarders from Java to Compose. Each function passes its arguments straight to one Compose
 * call or returns one Color constant, so none of them adds behaviour. @file:JvmName makes them
 * static methods of the class ComposeJava, called from Java as ComposeJava.size_3ABfNKs(modifier,
 * dp). There is no @JvmOverloads, so Java sees each function with its full parameter list, and the
 * defaults written here apply only to Kotlin callers.
 */
@file:JvmName("ComposeJava")

package com.jalrimex.newarch.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/*
 * The Compose calls of the Java forms of compiled Compose code (ComposableSingletons$*Kt.java,
 * VideoNewsListScreenSingletons.java) under the names those forms use: the JVM names of functions
 * with value-class parameters (Icon-ww6aTOc, size-3ABfNKs, Color.getWhite-0d7_KjU, ...) hold a '-',
 * which Java cannot name. Same parameters and defaults as the Compose functions.
 */

@Composable
@JvmName("Icon_ww6aTOc")
fun javaIcon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    Icon(imageVector, contentDescription, modifier, tint)

/**
 * The Painter form of Icon, named Icon_ww6aTOc_2 for Java callers so it stays apart from the
 * ImageVector form above.
 */
@Composable
@JvmName("Icon_ww6aTOc_2")
fun javaIcon(painter: Painter, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    Icon(painter, contentDescription, modifier, tint)

/**
 * Forwards all seventeen parameters by position to material3 Text. The order must match Text's own
 * order: fontSize, letterSpacing and lineHeight are all TextUnit, so swapping them would still
 * compile.
 */
@Composable
@JvmName("Text__4IGK_g")
fun javaText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
) = Text(text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration, textAlign,
    lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style)

/**
 * Not composable: it only extends the modifier chain, so it can be called outside composition.
 */
@JvmName("size_3ABfNKs")
fun javaSize(modifier: Modifier, size: Dp) = modifier.size(size)

/**
 * Wraps a float as Dp, so javaDp(100f) equals 100.dp.
 */
@JvmName("constructor_impl")
fun javaDp(value: Float) = Dp(value)

/**
 * Each of these three getters returns one fixed Color constant.
 */
@JvmName("getWhite_0d7_KjU")
fun javaWhite() = Color.White

@JvmName("getGray_0d7_KjU")
fun javaGray() = Color.Gray

@JvmName("getUnspecified_0d7_KjU")
fun javaUnspecified() = Color.Unspecified
