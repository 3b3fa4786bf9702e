/*
 * Sends a report as one multipart upload and wraps the outcome in a Result. submit turns the
 * phone, name and content into text/plain parts and each image file into a JPEG part, then calls
 * submitBaoliao once. Errors other than cancellation are logged and returned as a failure instead
 * of being thrown.
 */
package com.jalrimex.newarch.data.repository

import android.util.Log
import com.jalrimex.newarch.data.remote.api.BaoliaoApi
import com.jalrimex.newarch.data.remote.dto.BaoliaoResp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

/** 爆料 multipart */
class BaoliaoRepository(private val baoliaoApi: BaoliaoApi) {

    suspend fun submit(
        phone: String,
        name: String,
        content: String,
        images: List<File>
    ): Result<BaoliaoResp> = try {
        val mediaType = "text/plain".toMediaType()
        val imgType = "image/jpeg".toMediaType()

        val phoneBody = phone.toRequestBody(mediaType)
        val nameBody = name.toRequestBody(mediaType)
        val contentBody = content.toRequestBody(mediaType)
        // With three files the parts are img[0], img[1] and img[2], named img[0].jpg and so on; an
        // empty list sends no image parts.
        val parts = images.mapIndexed { index, file ->
            MultipartBody.Part.createFormData(
                name = "img[$index]",
                filename = "img[$index].jpg",
                body = file.asRequestBody(imgType)
            )
        }
        Result.success(baoliaoApi.submitBaoliao(phoneBody, nameBody, contentBody, parts))
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of turning into a failed Result.
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "submit failed", e)
        Result.failure(e)
    }

    companion object { private const val TAG = "BaoliaoRepository" }
}
