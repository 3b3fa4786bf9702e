/*
 * Handles a long press on a page image. handleImageLongPress downloads the image and runs
 * decodeQrCode on a new thread, then shows a list dialog on the UI thread. The first item calls
 * saveImage; the second, present only when a code was found, opens the decoded text as a normal
 * link through CommonUtils.openActivity. saveImage writes a JPEG named from the current time into
 * the disk cache folder and passes the file to CommonUtils.showPicture.
 */
package com.jalrimex.newarch.ui.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.Toast
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.utils.RGBLuminanceSource
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread

/**
 * Long press on a page image: fetches it off the UI thread, looks for a QR code in it, then offers
 * to save the image and, when a code was found, to open the code's link.
 */
fun handleImageLongPress(ctx: Context, activity: Activity, url: String) {
    thread {
        val bitmap = try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            // A non-200 status, a body BitmapFactory can't decode, or any exception (logged) gives
            // null, which ends the thread with no dialog.
            if (conn.responseCode == 200) conn.inputStream.use { BitmapFactory.decodeStream(it) } else null
        } catch (e: Exception) {
            Log.e("xwx_image_longpress", e.toString())
            null
        } ?: return@thread
        val qrText = decodeQrCode(bitmap)
        activity.runOnUiThread {
            // The page may have closed during the download; no dialog is built for a finishing
            // activity.
            if (activity.isFinishing) return@runOnUiThread
            val items = if (qrText != null) arrayOf("保存图片", "识别图中二维码") else arrayOf("保存图片")
            AlertDialog.Builder(activity)
                .setItems(items) { dialog, which ->
                    dialog.dismiss()
                    // which is 0 for the first item; a second item exists only when qrText is
                    // non-null, so the else branch opens a decoded link.
                    if (which == 0) saveImage(ctx, bitmap) else {
                        val entity = OpenAcitivtyEntity()
                        entity.type = "normal"
                        entity.url = qrText
                        CommonUtils.openActivity(entity, activity)
                    }
                }
                .show()
        }
    }
}

/** The text of a QR code in the bitmap, or null when it holds no readable code. */
fun decodeQrCode(bitmap: Bitmap): String? = try {
    // The bitmap's pixels become luminance values, are binarized, and are read as a QR code with a
    // UTF-8 hint; a failed read throws ReaderException.
    val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap)))
    QRCodeReader().decode(binary, mapOf(DecodeHintType.CHARACTER_SET to "utf-8")).text
} catch (e: ReaderException) {
    null
}

private fun saveImage(ctx: Context, bitmap: Bitmap) {
    val dir = File(CommonUtils.getDiskCacheDir(ctx) + "/zzjj/pic_download/")
    // mkdirs' result is ignored; a missing folder surfaces as the FileOutputStream failure caught
    // below, which shows the toast.
    dir.mkdirs()
    val file = File(dir, SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + ".jpg")
    try {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        CommonUtils.showPicture(ctx, file)
    } catch (e: Exception) {
        Toast.makeText(ctx, "图片保存失败", Toast.LENGTH_LONG).show()
    }
}
