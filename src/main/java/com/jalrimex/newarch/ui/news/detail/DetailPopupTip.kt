/*
 * Draws a fixed 120dp translucent black square tip with a white status graphic above optional
 * centered white text. The integer status picks the graphic: 0 shows a warning icon, 1 a
 * check-circle icon and 2 a spinning progress indicator. Any other value draws no graphic, so only
 * the text shows.
 */
package com.jalrimex.newarch.ui.news.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PopupTipWidget(
    status: Int,
    text: String
) {
    // The box size never changes with the content, so long text wraps within the 120dp width, less
    // the 8dp of padding on each side.
    Surface(
        modifier = Modifier.size(120.dp),
        shape = MaterialTheme.shapes.medium,
        color = Color.Black.copy(alpha = 0.7f)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            when (status) {
                0 -> Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = "失败",
                    modifier = Modifier.size(36.dp),
                    tint = Color.White
                )
                1 -> Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "成功",
                    modifier = Modifier.size(36.dp),
                    tint = Color.White
                )
                // Status 2 shows an indeterminate spinner at the same 36dp size as the icons, so
                // the text sits at the same height for all three statuses.
                2 -> CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = Color.White,
                    strokeWidth = 3.dp
                )
            }

            // 文字内容
            if (text.isNotEmpty()) {
                // The 12dp gap is added only together with the text. An empty text leaves just the
                // graphic centered. With an unknown status and non-empty text, the gap still
                // appears above the text, so the text sits slightly below center.
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = text,
                    fontSize = 14.sp,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
        }
    }
}
