/*
 * Builds the WebViewClient for the same Compose WebView. It decides which navigations stay inside,
 * which open other apps, and which are reloaded with extra headers. It also asks once per host
 * about certificate errors, keeps app cookies in place at page start, signals the page when
 * loading ends, and swaps failed main-frame loads for a local error page. Its own state is
 * mainFrameReq, written on main-frame requests and read when building a Referer. Certificate
 * choices live in the caller-owned sslHostDecision map, so they outlast this client for as long as
 * that map does.
 */
package com.jalrimex.newarch.ui.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.Scheme

import java.net.URI

fun createComposeWebViewClient(
    context: Context,
    activity: Activity,
    sslHostDecision: MutableMap<String, Boolean>,
    onHideControlGroup: (String?) -> Unit,
): WebViewClient = object : WebViewClient() {
    // Headers of the latest main-frame request, or null until the first one is seen.
    var mainFrameReq: Map<String, String>? = null
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        if (request.isForMainFrame) {
            mainFrameReq = request.requestHeaders
        }
        return super.shouldInterceptRequest(view, request)
    }


    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        val url = request.url.toString()
        val urlTemp = url.replace(" ", "%20")
        try {
            val scheme = URI(urlTemp)
            val u = Scheme(scheme, activity)
            // When isZZJJ holds, the navigation is swallowed and nothing is loaded here.
            if (u.isZZJJ()) {
                return true
            }
            if (!u.isHttp()) {
                try {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(urlTemp))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // With component and selector cleared, the intent resolves only through
                    // matching intent filters. A failure to start is logged, and the navigation is
                    // consumed either way.
                    intent.component = null
                    intent.selector = null
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("ComposeWebView", "Activity not found for scheme: ${urlTemp}", e)
                }
                return true
            }
        } catch (e: Exception) {
            // If parsing fails, the URL still reaches the http check below.
            Log.w("ComposeWebView", "Parse URI scheme failed for ${urlTemp}", e)
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val uri = Uri.parse(urlTemp)
            // Navigations without a user gesture are left to WebView, so they get none of the
            // extra headers.
            if (!request.hasGesture()) {
                return false
            }
            val extra = CommonUtils.GetExtraHttpRequestHeader(urlTemp)

            // 微信支付页沿用主框架请求的 Referer，其余页面使用自身的 scheme://host
            if (uri.host == "payapp.weixin.qq.com") {
                val referer = mainFrameReq?.get("Referer")
                if (referer != null) {
                    extra["Referer"] = referer
                }
            } else {
                val ref = uri.scheme + "://" + uri.host
                extra["Referer"] = ref
            }
            // The load is restarted with the extra headers, so returning true stops WebView from
            // also loading the original request.
            view.loadUrl(urlTemp, extra)
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        e: SslError?,
    ) {
        Log.i("ComposeWebView", "onReceivedSslError: ${e?.url}")
        if (handler == null) {
            return
        }
        val errorUrl = e?.url ?: ""
        val host = Uri.parse(errorUrl).host ?: ""
        // One answer is cached per host, so only the first error for a host shows a dialog. URLs
        // without a host all share a single entry.
        when (sslHostDecision[host]) {
            true -> {
                handler.proceed()
                return
            }
            false -> {
                handler.cancel()
                return
            }
            null -> {
                // A finishing activity cannot show the dialog, so the error is cancelled and no
                // answer is cached.
                if (activity.isFinishing || activity.isDestroyed) {
                    handler.cancel()
                    return
                }
                AlertDialog.Builder(activity)
                    .setTitle("安全证书异常")
                    .setMessage("「${host.ifEmpty { "该网站" }}」的安全证书存在问题，继续访问可能导致信息泄露或被篡改，建议取消。")
                    .setPositiveButton("继续访问") { _, _ ->
                        sslHostDecision[host] = true
                        handler.proceed()
                    }
                    .setNegativeButton("取消") { _, _ ->
                        sslHostDecision[host] = false
                        handler.cancel()
                    }
                    .setCancelable(false)
                    .show()
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onHideControlGroup(url ?: "")
        if (CommonUtils.urlInDomain(url ?: "")) {
            CommonUtils.flushCookie(
                url,
                "zzjj-header",
                CommonUtils.GetExtraHttpRequestHeaderStr(""),
                context
            )
            CommonUtils.flushCookie(
                url,
                "path",
                "/",
                context
            )
            // 已有 cookie 但未带上请求头 cookie 时重新加载
            val cookie = CookieManager.getInstance().getCookie(url)
            // A reload happens only when cookies exist for the URL but none contain zzjj-header.
            // With no cookies at all, the page is not reloaded.
            if (cookie.isNullOrEmpty().not() && cookie!!.contains("zzjj-header").not()) {
                view?.reload()
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // Image loading is unblocked at the end of every page.
        view.settings.blockNetworkImage = false
        // The ready event carries isAndroid and the app's versionName, and it is dispatched before
        // zzjjAppOnLogin.
        view.evaluateJavascript(
            """javascript:(function(){const detail={detail:{isAndroid: true,appVersion: '${MyApplication.PI.versionName}'}};var e = document.createEvent('Event');e.initEvent('zzjjAppJSBridgeReady',true,true);e.detail = detail.detail;document.dispatchEvent(e);})()""",
            null
        )
        view.evaluateJavascript(
            """javascript:(function(){var e = document.createEvent('Event');e.initEvent('zzjjAppOnLogin',true,true);document.dispatchEvent(e);})()""",
            null
        )
    }

    fun showFriendlyError(view: WebView, url: String, message: String) {
        // Quotes are escaped so the URL cannot end the href value early; for example, a'b becomes
        // a&#39;b.
        val safeUrl = url.replace("\"", "&quot;").replace("'", "&#39;")
        val html = """
<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1,maximum-scale=1">
<style>
  *{box-sizing:border-box}
  body{margin:0;display:flex;align-items:center;justify-content:center;min-height:100vh;
       font-family:-apple-system,BlinkMacSystemFont,"PingFang SC","Microsoft YaHei",sans-serif;
       background:#f7f8fa;color:#333;-webkit-tap-highlight-color:transparent}
  .box{text-align:center;padding:0 32px;max-width:420px;width:100%}
  .icon{font-size:56px;line-height:1;margin-bottom:20px}
  h1{font-size:19px;font-weight:600;margin:0 0 12px;color:#222}
  p{font-size:14px;color:#888;line-height:1.6;margin:0 0 22px}
  .url{font-size:12px;color:#c0c0c0;margin:0 0 28px;word-break:break-all;line-height:1.5}
  .btn{display:inline-block;padding:11px 32px;background:#d8352a;color:#fff;
       border-radius:24px;text-decoration:none;font-size:15px;font-weight:500}
  .btn:active{opacity:.8}
</style></head>
<body><div class="box">
  <div class="icon">😕</div>
  <h1>该页面暂时无法访问</h1>
  <p>$message</p>
  <div class="url">$safeUrl</div>
  <a class="btn" href="$safeUrl">重新加载</a>
</div></body></html>
            """.trimIndent()
        // With a null base URL, the reload button just links back to the failed URL.
        view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        e: WebResourceError?,
    ) {
        super.onReceivedError(view, request, e)
        if (view == null || request == null || e == null) return
        // Subresource failures are ignored, so only a failed main-frame load replaces the page.
        if (!request.isForMainFrame) return
        Log.w(
            "xwx_webview",
            "onReceivedError code=${e.errorCode} desc=${e.description} url=${request.url}"
        )
        // Known codes, which are constants inherited from WebViewClient, get fixed messages. Any
        // other code shows WebView's own description.
        val msg = when (e.errorCode) {
            ERROR_HOST_LOOKUP -> "无法连接服务器，请检查网络后重试"
            ERROR_CONNECT -> "连接服务器失败，请检查网络"
            ERROR_TIMEOUT -> "连接超时，请稍后重试"
            ERROR_FAILED_SSL_HANDSHAKE -> "安全连接失败，请稍后重试"
            ERROR_UNSUPPORTED_SCHEME -> "暂不支持该链接类型"
            else -> "网络异常：${e.description}"
        }
        showFriendlyError(view, request.url?.toString() ?: "", msg)
    }
}
