/*
 * Wraps a NestedScrollWebView in a FrameLayout so Compose can host it through AndroidView. The
 * factory configures settings and cookies, exposes a bridge to page scripts, installs image
 * long-press handling and the web and chrome clients, then loads url with extra headers once the
 * view has a layout. The bridge's callback object forwards each event to the caller's lambdas.
 * executeJs and the chrome client both reach the page through webViewRef, which the factory fills
 * in when it builds the view. The update block is empty, so nothing is reapplied to the view after
 * creation.
 */
package com.jalrimex.newarch.ui.webview

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import java.util.concurrent.FutureTask

/**
 * Compose 版本的 WebView 容器（通过 AndroidView 桥接传统 WebView）。
 *
 * JS 桥事件在 UI 线程上回调给调用方。
 */
@Composable
fun ComposeWebView(
    url: String,
    activity: Activity,
    modifier: Modifier = Modifier,
    onSettingUpdated: (NewsWebViewSettingBean) -> Unit = {},
    onOpenComment: (channelNo: String, newsId: String) -> Unit = { _, _ -> },
    onSwitchChannel: (channelNo: String) -> Unit = {},
    onHideControlGroup: (reason: String?) -> Unit = {},
    onTitleReceived: (title: String) -> Unit = {},
    onShowPopupTip: (code: Int, message: String) -> Unit = { _, _ -> },
    container: ViewGroup? = null,
    onWebViewCreated: (WebView) -> Unit = {},
    fileChooserCallbackState: MutableState<ValueCallback<Array<Uri>>?> = remember { mutableStateOf(null) },
    onRegisterExitFullScreen: ((() -> Boolean)?) -> Unit = {}
) {
    // Holds the most recently built web view and stays null until the factory runs. A script sent
    // through executeJs before then is silently dropped.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // This is remembered without keys, so it keeps the activity and handler lambdas from the first
    // composition. Lambdas passed on later recompositions are not seen here.
    val jsCallback = remember {
        object : ZzjjJsBridge.Callback {
            override fun executeJs(script: String) {
                activity.runOnUiThread {
                    // The null result callback discards whatever value the script returns.
                    webViewRef.value?.evaluateJavascript(script, null)
                }
            }

            override fun onSettingUpdated(bean: NewsWebViewSettingBean) {
                activity.runOnUiThread {
                    onSettingUpdated(bean)
                }
            }

            override fun openComment(channelNo: String, newsId: String) {
                activity.runOnUiThread {
                    onOpenComment(channelNo, newsId)
                }
            }

            override fun switchChannel(channelNo: String) {
                activity.runOnUiThread {
                    onSwitchChannel(channelNo)
                }
            }

            // The bridge calls this on its own thread; the web view answers only on the UI thread.
            override fun getCurrentUrl(): String = FutureTask { webViewRef.value?.url ?: url }
                .also { activity.runOnUiThread(it) }.get()

            override fun showPopupTip(code: Int, message: String) {
                activity.runOnUiThread {
                    onShowPopupTip(code, message)
                }
            }
        }
    }

    // The bridge is created once and bound to the first activity and jsCallback. The same instance
    // is injected into every web view this factory builds.
    val bridge = remember { ZzjjJsBridge(activity, jsCallback) }

    // 传给 WebViewClient 的共享 Map
    val handledUrls = remember { mutableMapOf<String, Boolean>() }

    // Each remember key, url included, is one the factory lambda captures, so a change to any of
    // them yields a new factory value.
    val factory: (Context) -> FrameLayout = remember(
        onWebViewCreated, bridge, activity, handledUrls, onHideControlGroup,
        container, fileChooserCallbackState, onTitleReceived, onRegisterExitFullScreen, url
    ) {
        { ctx ->
            val wrapper = FrameLayout(ctx).apply {
                // Enabling nested scrolling on both the wrapper and the web view lets scroll
                // deltas travel up through the wrapper to the parent.
                isNestedScrollingEnabled = true
            }
            NestedScrollWebView(ctx).apply {
                // This is set before anything else so bridge callbacks and the chrome client's
                // webViewRef lambda resolve to this instance.
                webViewRef.value = this
                onWebViewCreated(this)
                isNestedScrollingEnabled = true
                settings.javaScriptEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.allowFileAccess = true
                settings.domStorageEnabled = true
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = false
                // While this flag stays true, images fetched over the network are not loaded;
                // local and cached images are unaffected.
                settings.blockNetworkImage = true
                // Appends a suffix to the stock agent, for example "... zzjj.app/2.3.0" when
                // versionName is "2.3.0", so pages can detect the app.
                settings.userAgentString = settings.userAgentString +
                        " zzjj.app/" + MyApplication.PI.versionName
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                settings.setSupportZoom(true)
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
                settings.setSupportMultipleWindows(true)
                settings.setGeolocationEnabled(true)
                settings.mediaPlaybackRequiresUserGesture = false
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                CookieManager.getInstance().also {
                    it.setAcceptCookie(true)
                    // Third-party cookie acceptance is a per-WebView setting, so it has to be set
                    // on this instance rather than globally.
                    it.setAcceptThirdPartyCookies(this, true)
                }

                // Page scripts see the bridge as window.api. On API 17 and above, only methods
                // annotated with @JavascriptInterface are callable.
                addJavascriptInterface(bridge, "api")
                // The press is consumed only for image hits that carry a non-empty URL. Otherwise
                // the listener returns false so default handling, such as text selection,
                // proceeds.
                setOnLongClickListener { v ->
                    val hit = (v as WebView).hitTestResult
                    if (hit.type == WebView.HitTestResult.IMAGE_TYPE ||
                        hit.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                    ) {
                        if (!hit.extra.isNullOrEmpty()) {
                            handleImageLongPress(ctx, activity, hit.extra!!)
                            return@setOnLongClickListener true
                        }
                    }
                    false
                }

                webViewClient = createComposeWebViewClient(
                    ctx, activity, handledUrls,
                    onHideControlGroup = onHideControlGroup
                )
                webChromeClient = createComposeWebChromeClient(
                    activity = activity,
                    group = container,
                    webViewRef = { webViewRef.value },
                    fileChooserCallback = fileChooserCallbackState,
                    onTitleReceived = onTitleReceived,
                    onRegisterExitFullScreen = onRegisterExitFullScreen
                )

                // A null selected channel falls back to "0", producing the header argument
                // "NewsChannel=0".
                val channelNo = MyApplication.SltChannlNo ?: "0"
                val headers = CommonUtils.GetExtraHttpRequestHeader(
                    url, "NewsChannel=$channelNo"
                )
                // The cookie is written here, before loadUrl is posted, so it is in place for the
                // first request.
                CommonUtils.flushCookie(
                    url,
                    "zzjj-header",
                    CommonUtils.GetExtraHttpRequestHeaderStr(""),
                    ctx
                )
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // 布局完成后再加载 URL
                if (this.isLaidOut && !this.isLayoutRequested) {
                    // The view is already laid out, so posting only defers the load until after
                    // the current message.
                    this.post {
                        this.loadUrl(url, headers)
                    }
                } else {
                    // The view has no settled layout yet, so the load waits for the first layout
                    // change.
                    this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View?, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            // Removing itself on the first call makes this a one-shot listener, so
                            // later resizes do not reload the page.
                            v?.removeOnLayoutChangeListener(this)
                            this@apply.post { this@apply.loadUrl(url, headers) }
                        }
                    })
                }
                // The web view fills the wrapper, and the wrapper becomes the root view that
                // AndroidView hosts.
                wrapper.addView(this)
            }
            wrapper
        }
    }

    // The factory runs when AndroidView creates its view, and the empty update block means a
    // recomposition alone pushes nothing new into it.
    AndroidView(
        factory = factory,
        modifier = modifier
            .fillMaxSize(),
        update = { }
    )
}
