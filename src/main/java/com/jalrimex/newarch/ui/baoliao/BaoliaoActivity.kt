/*
 * Collects a tip-off form and sends it through BaoliaoRepository. The activity owns the form as
 * Compose state, and BaoliaoScreen reads and writes those fields directly, so each edit recomposes
 * the screen. The top bar's submit icon calls submit, which validates the fields, compresses each
 * picture on the IO dispatcher through compress, and then posts. The submitting flag stays up for
 * the whole round trip: it shows the overlay and blocks a second submit.
 */
package com.jalrimex.newarch.ui.baoliao

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import com.jalrimex.activity.R
import com.jalrimex.newarch.data.repository.BaoliaoRepository
import com.jalrimex.newarch.ui.common.AppTopBar
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * News tip-off: name, contact, text of at least 15 characters and up to 9 pictures, sent as one
 * multipart post. The screen closes when the server accepts it.
 */
@AndroidEntryPoint
class BaoliaoActivity : Hilt_BaoliaoActivity() {
    /**
     * Set by Hilt field injection; submit is the only user, and it runs only after the activity is
     * created.
     */
    @Inject lateinit var repository: BaoliaoRepository

    /**
     * These fields live on this activity instance, not in a ViewModel or saved state, so they last
     * only as long as the instance.
     */
    val name = mutableStateOf("")
    val tel = mutableStateOf("")
    val content = mutableStateOf("")
    /**
     * Picked URIs in pick order. The picker caps the list at 9, and a URI's position here becomes
     * the index in its compressed file's name.
     */
    val images = mutableStateListOf<Uri>()
    /**
     * True from a valid submit until the post returns or compression fails.
     */
    val submitting = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BaoliaoScreen(this) }
    }

    /**
     * Checks run in order: name, contact, then content of at least 15 UTF-16 units.
     */
    fun submit() {
        // A tap while a post or compression is in flight is ignored without a message.
        if (submitting.value) return
        when {
            // Nothing is trimmed, so a name of a single space passes. Only the first failing check
            // shows its message.
            name.value.isEmpty() -> toast("姓名不能为空")
            tel.value.isEmpty() -> toast("请填写联系方式")
            // Example: a 14-character text is rejected even with trailing spaces, because spaces
            // count.
            content.value.length < 15 -> toast("爆料内容不得少于15字")
            else -> {
                // Raised before the coroutine starts, so a tap during compression is already
                // blocked.
                submitting.value = true
                lifecycleScope.launch {
                    // toList snapshots the URIs, so removing a picture during compression does not
                    // change this pass. mapIndexed passes each position as compress's index, so
                    // the third picture becomes img[2].jpg.
                    val files = withContext(Dispatchers.IO) { images.toList().mapIndexed(::compress) }
                    // A single failed picture aborts the submit: nothing is posted, and the user
                    // must pick again.
                    if (files.any { it == null }) {
                        toast("图片处理失败，请重新选择图片")
                        submitting.value = false
                        return@launch
                    }
                    // The nulls were rejected above, so filterNotNull only narrows the type. The
                    // server's message is shown either way; only resp.isSuccess closes the screen,
                    // and a transport failure shows the exception text.
                    repository.submit(tel.value, name.value, content.value, files.filterNotNull())
                        .onSuccess { resp ->
                            toast(resp.displayMessage)
                            if (resp.isSuccess) finish()
                        }
                        .onFailure { toast("网络错误$it") }
                    // Reached after either outcome, and this re-enables submit.
                    submitting.value = false
                }
            }
        }
    }

    /**
     * Re-encodes picture [index] as JPEG under the disk cache as img[index].jpg (overwritten on
     * each submit), scaled down so its longer side stays within 1600 px.
     */
    private fun compress(index: Int, uri: Uri): File? = try {
        // The first pass fills only outWidth and outHeight; no pixels are decoded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // If the stream cannot be opened, the bounds stay unset and the loop below stops at once.
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Doubles the sample until the longer side fits. A 4000×3000 picture gives 4000 at 1, 2000
        // at 2 and 1000 at 4, so it decodes at 1000×750. A 3201-wide picture stops at 2, because
        // 3201/2 is 1600.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1600) sample *= 2
        // A fresh stream is needed because the first one was consumed and closed.
        val bitmap = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        val dir = File(cacheDir, "zzjj/baoliao_upload").apply { mkdirs() }
        // A null bitmap gives null. takeIf keeps the file only when Bitmap.compress reports
        // success, so a failed write also yields null.
        bitmap?.let { bmp -> File(dir, "img[$index].jpg").takeIf { f -> FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) } } }
    } catch (e: Exception) {
        // Only Exceptions are caught here; Errors such as OutOfMemoryError still propagate.
        null
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

@Composable
fun BaoliaoScreen(activity: BaoliaoActivity) {
    // take caps the addition at the free slots: with 7 pictures picked and 5 chosen, only the
    // first 2 are added. A cancelled pick returns an empty list and adds nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        activity.images.addAll(uris.take(9 - activity.images.size))
    }
    Scaffold(
        topBar = {
            AppTopBar(title = "爆料", onBack = { activity.finish() }, actions = {
                IconButton(onClick = { activity.submit() }) {
                    Icon(painterResource(R.drawable.comment_submit), "\u63d0\u4ea4", tint = Color(0xFF2E2E2E))
                }
            })
        },
        containerColor = Color.White,
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(
                    value = activity.name.value,
                    onValueChange = { activity.name.value = it },
                    label = { Text("姓名") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = activity.tel.value,
                    onValueChange = { activity.tel.value = it },
                    label = { Text("联系方式") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = activity.content.value,
                    onValueChange = { activity.content.value = it },
                    label = { Text("爆料内容（不少于15字）") },
                    minLines = 5,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Three pictures a row; the trailing add cell shows while fewer than 9 are picked.
                val cells = activity.images.toList() + if (activity.images.size < 9) listOf(null) else emptyList()
                // chunked(3) makes the rows. Four pictures plus the add cell give rows of 3 and 2,
                // and nine pictures give three full rows with no add cell.
                cells.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { uri ->
                            if (uri == null) {
                                Box(
                                    Modifier.size(100.dp).background(Color(0xFFF2F2F2)).clickable { picker.launch("image/*") },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(Icons.Filled.Add, contentDescription = null, tint = Color.Gray)
                                }
                            } else {
                                Box(Modifier.size(100.dp)) {
                                    AsyncImage(model = uri, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                                    // remove drops the first equal URI, so a picture added twice
                                    // needs two taps to remove.
                                    IconButton(
                                        onClick = { activity.images.remove(uri) },
                                        modifier = Modifier.align(Alignment.TopEnd).size(28.dp).background(Color(0x80000000)),
                                    ) {
                                        Icon(Icons.Filled.Delete, "\u5220\u9664", tint = Color.White)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (activity.submitting.value) {
                Column(
                    Modifier.align(Alignment.Center).background(Color(0xB3000000)).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = Color.White)
                    Text("正在提交，请稍候...", color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(top = 12.dp))
                }
            }
        }
    }
}
