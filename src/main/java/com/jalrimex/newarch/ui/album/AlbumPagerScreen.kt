/*
 * Displays a full-screen black image album whose data and flags are held by the AlbumPagerActivity
 * passed in. While loading it shows a spinner, on a non-empty error message it shows that text,
 * and otherwise it hosts a classic ViewPager through AndroidView. Page swipes write the selected
 * position back to the activity's currentIndex, which drives the "n/total" counter and description
 * overlay. The overlay's AlbumControlBar forwards download, share and comment actions to the
 * activity. The bar keeps its own comment text and empties it whenever the activity changes its
 * commentCleared counter.
 */
package com.jalrimex.newarch.ui.album

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.viewpager.widget.ViewPager
import com.jalrimex.activity.bean.NewsWebViewSettingBean

@Composable
fun AlbumPagerScreen(activity: AlbumPagerActivity) {
    // Only the holders are taken here; their .value and .intValue are read further down, so each
    // branch depends on the current state at the point it is drawn.
    val pagers = activity.pagers
    val loading = activity.loading
    val loadError = activity.loadError
    val currentIndex = activity.currentIndex
    val descVisible = activity.descVisible
    val descTextVisible = activity.descTextVisible
    val downloading = activity.downloading
    val commentCleared = activity.commentCleared

    // Remembered so one adapter outlives recompositions and stays the one attached to the pager
    // that factory builds once; submits to a fresh adapter would never reach the visible pager.
    val adapter = remember {
        AlbumPagerAdapter { activity.imageClick() }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Branch order sets precedence: a true loading flag hides any error, and an error hides
        // the pager and all controls.
        when {
            loading.value -> CircularProgressIndicator(
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )

            loadError.value.isNotEmpty() -> Text(
                loadError.value,
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )

            else -> {
                // factory builds the ViewPager once, while update runs on first composition and
                // again whenever the pagers value it reads changes, which is how new lists reach
                // the adapter.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { ctx ->
                        ViewPager(ctx).also { pager ->
                            pager.adapter = adapter
                            // Keeps one page on each side of the current one alive, so adjacent
                            // images are ready when swiping.
                            pager.offscreenPageLimit = 1
                            // Keeps the Activity's currentIndex in sync with the ViewPager
                            pager.addOnPageChangeListener(
                                object : ViewPager.SimpleOnPageChangeListener() {
                                    override fun onPageSelected(position: Int) {
                                        activity.currentIndex.intValue = position
                                    }
                                }
                            )
                        }
                    },
                    update = { pager ->
                        val list = pagers.value
                        pager.post { adapter.submit(list) }
                    }
                )


                IconButton(
                    onClick = { activity.finish() },
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .statusBarsPadding()
                        .padding(4.dp)
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White
                    )
                }

                // Requiring a non-empty list keeps the counter from ever showing a total of zero,
                // such as "1/0".
                if (descVisible.value && pagers.value.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .background(Color.Black.copy(alpha = .6f)),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                    if (descTextVisible.value) {
                        // Converts the zero-based index for display, for example index 2 of 5
                        // pages shows "3/5".
                        Text(
                            text = "${currentIndex.intValue + 1}/${pagers.value.size}",
                            color = Color.White,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                        )
                        // getOrNull covers an index past the end, such as after a shorter list
                        // arrives, and falls back to an empty string so no description is drawn.
                        val desc = pagers.value.getOrNull(currentIndex.intValue)?.desc ?: ""
                        if (desc.isNotEmpty()) {
                            // Caps a long description at 120dp and lets it scroll inside the
                            // overlay instead of pushing the controls off screen.
                            Text(
                                text = desc,
                                color = Color.White,
                                fontSize = 14.sp,
                                modifier = Modifier.padding(horizontal = 12.dp).then(
                                    Modifier
                                        .heightIn(max = 120.dp)
                                        .verticalScroll(rememberScrollState())
                                )
                            )
                        }
                    }

                        // A default NewsWebViewSettingBean is used when the activity has none, so
                        // the bar is still shown.
                        AlbumControlBar(
                            bean = activity.settingBean ?: NewsWebViewSettingBean(),
                            showInput = activity.showControls,
                            downloading = downloading.value,
                            onImageDown = { activity.imageDown() },
                            onShare = { activity.doShare() },
                            onSubmitComment = { activity.submitComment(it) },
                            commentCleared = commentCleared.intValue,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Row of an optional comment field with its submit button, followed by download and share icons,
 * that reports actions only through the given callbacks. The comment text is local state, and the
 * activity empties it by changing commentCleared, since this composable never clears it itself
 * after a submit. Download is disabled while downloading is true.
 */
@Composable
fun AlbumControlBar(
    bean: NewsWebViewSettingBean,
    showInput: Boolean,
    downloading: Boolean,
    onImageDown: () -> Unit,
    onShare: () -> Unit,
    onSubmitComment: (String) -> Unit,
    commentCleared: Int,
) {
    var commentText by remember { mutableStateOf("") }
    // Keyed on the counter, so the field empties only when the value changes, for example 0 to 1
    // to 2; the initial 0 does nothing, and passing the same number again does not empty it a
    // second time.
    LaunchedEffect(commentCleared) {
        if (commentCleared > 0) commentText = ""
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Without the input, the weighted spacer takes the free width so the two icons still sit
        // at the right end.
        if (showInput) {
            OutlinedTextField(
                value = commentText,
                onValueChange = { commentText = it },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp),
                textStyle = TextStyle(color = Color.White, fontSize = 13.sp),
                singleLine = true,
                placeholder = { Text("Question", color = Color.White, fontSize = 12.sp) },
                shape = RoundedCornerShape(6.dp)
            )
            Button(
                onClick = { onSubmitComment(commentText) },
                modifier = Modifier.height(44.dp)
            ) {
                Text("Comment", fontSize = 12.sp)
            }
        } else {
            Spacer(modifier = Modifier.weight(1f))
        }
        // Disabled while downloading is true, so repeated taps cannot start another download
        // before the current one ends.
        IconButton(
            onClick = onImageDown,
            modifier = Modifier.size(40.dp),
            enabled = !downloading
        ) {
            Icon(
                Icons.Default.FileDownload,
                contentDescription = "Download",
                tint = Color.White
            )
        }
        IconButton(
            onClick = onShare,
            modifier = Modifier.size(35.dp)
        ) {
            Icon(Icons.Default.Share, contentDescription = "Share", tint = Color.White)
        }
    }
}
