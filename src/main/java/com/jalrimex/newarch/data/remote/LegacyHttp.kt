/*
 * Wraps OkHttp for legacy callers, offering asynchronous and blocking requests plus resumable file
 * downloads. Asynchronous calls build a Request through buildRequest, enqueue it on client, and
 * post the result back to the main thread through mainHandler, with onFinished following each
 * success or error. Blocking variants run on the calling thread and throw instead of calling back.
 * Downloads use the separate downloadClient, send a Range header when resuming, and append only
 * when the server answers 206. Instances come from the companion, which resolves one through a
 * Hilt entry point and caches it.
 */
package com.jalrimex.newarch.data.remote

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.jalrimex.base.MyApplication
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 旧版 OkHttp 请求封装；异步回调统一投递到主线程。
 */
class LegacyHttp(
    private val client: OkHttpClient,
    private val downloadClient: OkHttpClient
) {
    // OkHttp 回调在后台线程触发，这里统一切回主线程投递。
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The headers map is not sent as HTTP headers; withQuery appends each entry to the URL as a
     * query parameter. An unparseable url ends in onError then onFinished on the main thread.
     */
    fun get(url: String, headers: Map<String, String>? = null, callback: Callback) {
        execute(buildRequest(url, headers) { it.get() }, callback)
    }

    fun postForm(
        url: String,
        form: Map<String, String> = emptyMap(),
        headers: Map<String, String>? = null,
        callback: Callback
    ) {
        // Fields are added in map iteration order; an empty map still produces a form body with no
        // fields.
        val body = FormBody.Builder().apply {
            form.forEach { (k, v) -> add(k, v) }
        }.build()
        execute(buildRequest(url, headers) { it.post(body) }, callback)
    }

    fun postJson(url: String, json: String, callback: Callback) {
        // The body uses the UTF-8 JSON media type and no query parameters are added.
        execute(buildRequest(url, null) { it.post(json.toRequestBody(JSON_MEDIA_TYPE)) }, callback)
    }

    /**
     * Blocks the calling thread. A non-2xx status throws HttpStatusException, while an unparseable
     * url throws IllegalArgumentException, which is not an IOException.
     */
    @Throws(IOException::class)
    fun postJsonSync(url: String, json: String): String {
        val request = buildRequest(url, null) { it.post(json.toRequestBody(JSON_MEDIA_TYPE)) }
            ?: throw IllegalArgumentException("invalid url")
        return client.newCall(request).execute().use { res ->
            if (!res.isSuccessful) throw HttpStatusException(res.code, res.message)
            // A response without a body yields an empty string rather than null.
            res.body?.string().orEmpty()
        }
    }

    fun delete(url: String, form: Map<String, String>, headers: Map<String, String>?, callback: Callback) {
        // DELETE here carries a form-encoded body built the same way as postForm.
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        execute(buildRequest(url, headers) { it.delete(body) }, callback)
    }

    @Throws(IOException::class)
    fun getSync(params: LegacyParams): String {
        // params.query becomes the query string; params.body is not used for GET.
        val request = buildRequest(params.url, params.query) { it.get() }
            ?: throw IllegalArgumentException("invalid url")
        return client.newCall(request).execute().use { res ->
            if (!res.isSuccessful) throw HttpStatusException(res.code, res.message)
            res.body?.string().orEmpty()
        }
    }

    /**
     * Blocking counterpart of download with the same resume rules but no progress reporting.
     */
    @Throws(IOException::class)
    fun downloadSync(url: String, file: File, `continue`: Boolean): File {
        val parsed = url.toHttpUrlOrNull() ?: throw IllegalArgumentException("invalid url")
        // Example: with continue set and a 1000-byte partial file, the request carries Range:
        // bytes=1000-; a missing file or continue=false sends no Range header.
        val offset = if (`continue` && file.exists()) file.length() else 0L
        val req = Request.Builder().url(parsed).apply {
            if (offset > 0) header("Range", "bytes=$offset-")
        }.get().build()
        downloadClient.newCall(req).execute().use { res ->
            if (!res.isSuccessful) throw HttpStatusException(res.code, res.message)
            val body = res.body ?: throw IOException("empty body")
            // Appending requires both a Range request and a 206 reply; a 200 reply is the full
            // body, so opening the stream with append=false truncates the partial file first.
            val append = offset > 0 && res.code == 206
            // The result of mkdirs is not checked; if the directory cannot be made, opening the
            // stream throws.
            file.parentFile?.mkdirs()
            body.byteStream().use { input ->
                FileOutputStream(file, append).use { out ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = input.read(buf)
                        if (n == -1) break
                        out.write(buf, 0, n)
                    }
                }
            }
        }
        return file
    }

    /**
     * XCallback variants report errors with a retry flag, which executeX sets to false on every
     * path.
     */
    fun get(params: LegacyParams, callback: XCallback) {
        executeX(buildRequest(params.url, params.query) { it.get() }, callback)
    }

    fun post(params: LegacyParams, callback: XCallback) {
        executeX(buildRequest(params.url, params.query) { it.post(buildBody(params)) }, callback)
    }

    /**
     * Multipart bodies add all text fields first, then one part per file under f.name, using the
     * file's own name and f.mime, or octet-stream when mime is blank.
     */
    private fun buildBody(params: LegacyParams): RequestBody = if (params.isMultipart) {
        MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            params.body.forEach { (k, v) -> addFormDataPart(k, v) }
            params.files.forEach { f ->
                val ct = (f.mime.takeIf { it.isNotBlank() }?.toMediaType()
                    ?: OCTET_STREAM_MEDIA_TYPE)
                addFormDataPart(f.name, f.file.name, f.file.asRequestBody(ct))
            }
        }.build()
    } else {
        // When not multipart, bodyContent, if non-null, is sent as JSON and params.body is
        // ignored; otherwise params.body is sent as a form.
        params.bodyContent?.toRequestBody(JSON_MEDIA_TYPE)
            ?: FormBody.Builder().apply { params.body.forEach { (k, v) -> add(k, v) } }.build()
    }

    private fun executeX(request: Request?, callback: XCallback) {
        if (request == null) {
            deliverX(callback) { it.onError(IllegalArgumentException("invalid url"), false) }
            return
        }
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliverX(callback) { it.onError(e, false) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every exit, including the early returns inside the
                // block.
                response.use { res ->
                    if (!res.isSuccessful) {
                        deliverX(callback) { it.onError(HttpStatusException(res.code, res.message), false) }
                        return
                    }
                    // Reading the body can still fail mid-stream after a successful status, so it
                    // is caught and reported as an error instead of escaping on OkHttp's thread.
                    val body = try {
                        res.body?.string().orEmpty()
                    } catch (e: IOException) {
                        deliverX(callback) { it.onError(e, false) }
                        return
                    }
                    deliverX(callback) { it.onSuccess(body) }
                }
            }
        })
    }

    /**
     * onFinished runs in the same main-thread message right after onSuccess or onError, so it
     * follows the outcome and never runs before it.
     */
    private inline fun deliverX(callback: XCallback, crossinline fn: (XCallback) -> Unit) {
        mainHandler.post { fn(callback); callback.onFinished() }
    }

    interface XCallback {
        fun onSuccess(body: String)
        fun onError(e: Throwable, retry: Boolean)
        fun onFinished()
    }

    /**
     * 断点续传 + 流式落盘下载，带进度回调。文件直接写入目标 file。
     *
     * - resume=true 且本地已有部分文件时发 `Range: bytes=<offset>-`；
     *   服务器返回 206 → append，返回 200（忽略 Range）→ truncate 重下。
     * - 回调均回主线程（与 execute/deliver 一致）。
     */
    fun download(url: String, target: File, resume: Boolean, callback: DownloadCallback) {
        // An unparseable url reports onError and onFinished but never onStarted.
        val parsed = url.toHttpUrlOrNull() ?: run {
            deliverDownload(callback) { it.onError(IllegalArgumentException("invalid url")) }
            return
        }
        val offset = if (resume && target.exists()) target.length() else 0L
        val request = Request.Builder().url(parsed).apply {
            if (offset > 0) header("Range", "bytes=$offset-")
        }.get().build()

        // Posted before the call is enqueued, so it reaches the main queue ahead of any progress
        // or result message.
        mainHandler.post { callback.onStarted() }
        downloadClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliverDownload(callback) { it.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { res ->
                    if (!res.isSuccessful) {
                        deliverDownload(callback) { it.onError(HttpStatusException(res.code, res.message)) }
                        return
                    }
                    val body = res.body ?: run {
                        deliverDownload(callback) { it.onError(IOException("empty body")) }
                        return
                    }
                    // Same rule as downloadSync: only a 206 reply to a Range request continues the
                    // file; a 200 restarts from zero.
                    val append = offset > 0 && res.code == 206
                    val startOffset = if (append) offset else 0L
                    val contentLength = body.contentLength()
                    // Example: offset 1000, reply 206 with contentLength 500 gives total 1500. An
                    // unknown length (-1) gives total -1, and percent then stays -1.
                    val total = if (contentLength > 0) startOffset + contentLength else -1L
                    try {
                        target.parentFile?.mkdirs()
                        body.byteStream().use { input ->
                            var current = startOffset
                            FileOutputStream(target, append).use { out ->
                                val buf = ByteArray(8192)
                                var lastDelivered = 0L
                                var lastPercent = -1L
                                while (true) {
                                    val n = input.read(buf)
                                    if (n == -1) break
                                    out.write(buf, 0, n)
                                    current += n
                                    // 节流：百分比变化或距上次 ≥200ms 才投递进度回调
                                    val percent = if (total > 0) current * 100L / total else -1L
                                    val now = SystemClock.uptimeMillis()
                                    // Example: with total 1500, current 1015 gives percent 67,
                                    // which is delivered as soon as it changes. Otherwise the
                                    // update is skipped until 200 ms have passed, which is the
                                    // only gate when total is unknown.
                                    if (percent == lastPercent && now - lastDelivered < 200) continue
                                    // Copies current into a val so the posted lambda reports this
                                    // chunk's count rather than a later value of the changing var.
                                    val delivered = current
                                    // Progress messages do not call onFinished; only the final
                                    // outcome does.
                                    mainHandler.post { callback.onProgress(total, delivered) }
                                    lastDelivered = now; lastPercent = percent
                                }
                            }
                        }
                        // Runs after both streams are closed, so the file is complete when
                        // onSuccess sees it.
                        deliverDownload(callback) { it.onSuccess(target) }
                    } catch (e: IOException) {
                        deliverDownload(callback) { it.onError(e) }
                    }
                }
            }
        })
    }

    /**
     * Returns null for an unparseable url; each caller turns null into an
     * IllegalArgumentException, either thrown or delivered.
     */
    private fun buildRequest(
        url: String,
        headers: Map<String, String>?,
        build: (Request.Builder) -> Request.Builder
    ): Request? {
        val parsed = url.toHttpUrlOrNull() ?: return null
        return build(Request.Builder().url(withQuery(parsed, headers))).build()
    }

    /**
     * Entries are appended and encoded by HttpUrl.Builder, and existing parameters with the same
     * key are kept. A null or empty map returns the url unchanged.
     */
    private fun withQuery(url: HttpUrl, headers: Map<String, String>?): HttpUrl {
        if (headers.isNullOrEmpty()) return url
        return url.newBuilder().apply {
            headers.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()
    }

    private fun execute(request: Request?, callback: Callback) {
        if (request == null) {
            deliver(callback) { it.onError(IllegalArgumentException("invalid url")) }
            return
        }
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver(callback) { it.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed after the body has been read or the error has been
                // posted.
                response.use { res ->
                    if (res.isSuccessful) {
                        val body = try {
                            res.body?.string().orEmpty()
                        } catch (e: IOException) {
                            deliver(callback) { it.onError(e) }
                            return
                        }
                        deliver(callback) { it.onSuccess(body) }
                    } else {
                        deliver(callback) { it.onError(HttpStatusException(res.code, res.message)) }
                    }
                }
            }
        })
    }

    /**
     * Same ordering as deliverX: the outcome callback runs first, then onFinished, in one
     * main-thread message.
     */
    private inline fun deliver(callback: Callback, crossinline fn: (Callback) -> Unit) {
        mainHandler.post {
            fn(callback)
            callback.onFinished()
        }
    }

    private inline fun deliverDownload(callback: DownloadCallback, crossinline fn: (DownloadCallback) -> Unit) {
        mainHandler.post {
            fn(callback)
            callback.onFinished()
        }
    }

    /** 下载回调（均在主线程触发）。 */
    interface DownloadCallback {
        /**
         * onStarted and onProgress default to no-ops, so implementers only need the outcome and
         * onFinished.
         */
        fun onStarted() {}
        fun onProgress(total: Long, current: Long) {}
        fun onSuccess(file: File)
        fun onError(e: Throwable)
        fun onFinished()
    }

    interface Callback {
        fun onSuccess(body: String)
        /**
         * Error and finish handlers are optional; with the defaults, failures are silently
         * dropped.
         */
        fun onError(e: Throwable) {}
        fun onFinished() {}
    }

    /**
     * Example: code 404 with message Not Found gives HTTP 404 Not Found; a null or empty message
     * gives HTTP 404 after trim.
     */
    class HttpStatusException(val code: Int, statusMessage: String?) :
        IOException("HTTP $code ${statusMessage.orEmpty()}".trim())

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        private val OCTET_STREAM_MEDIA_TYPE = "application/octet-stream".toMediaType()

        /**
         * 遗留静态工具获取实例的入口。
         * 已有上下文时直接传；无上下文站点用无参 http()。
         */
        @Volatile
        private var appInstance: LegacyHttp? = null

        @JvmStatic
        fun of(context: Context): LegacyHttp {
            // The first call resolves the instance through the Hilt entry point using the
            // application context and stores it in appInstance; later calls reuse the stored
            // instance.
            if (appInstance == null) {
                appInstance = EntryPointAccessors.fromApplication(
                    context.applicationContext,
                    LegacyHttpEntryPoint::class.java
                ).legacyHttp()
            }
            return appInstance!!
        }

        /** 无上下文站点用，上下文取自 MyApplication.getInstance()。 */
        @JvmStatic
        fun http(): LegacyHttp = of(MyApplication.getInstance())
    }
}
