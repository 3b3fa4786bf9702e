package com.jalrimex.newarch.ui.news.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.jalrimex.base.CommonUtils
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.umeng.socialize.UMShareAPI
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Article page: NewsDetailScreen around the page's WebView. Extras: post_data_url (the page) and
 * post_data_title (an optional title).
 */
@AndroidEntryPoint
class NewsDetailActivity : Hilt_NewsDetailActivity() {
    @Inject lateinit var legacyHttp: LegacyHttp

    /** The page's pending file chooser, answered from onActivityResult. */
    val fileChooserCallbackState: MutableState<ValueCallback<Array<Uri>>?> = mutableStateOf(null)

    private var webView: WebView? = null
    private var exitFullScreen: (() -> Boolean)? = null
    private var newsId = 0
    private var newsUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        newsUrl = intent.getStringExtra(EXTRA_DATA_URL).orEmpty()
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // Full-screen video is shown in this layer above the page.
        val fullScreenGroup = FrameLayout(this).apply { visibility = View.GONE }
        setContent {
            NewsDetailScreen(
                url = newsUrl,
                title = title,
                activity = this,
                http = legacyHttp,
                group = fullScreenGroup,
                onBack = { finish() },
                onOpenLink = { exitFullScreen = it },
            )
        }
        addContentView(fullScreenGroup, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (exitFullScreen?.invoke() == true) return
                val wv = webView
                if (wv != null && wv.canGoBack()) wv.goBack() else finish()
            }
        })
        // A sign-in (from the favourite, the comment or the page) reloads the page as the signed-in user.
        AppEventBus.observe("key_login", String::class.java, this) { if (it == "success") webView?.reload() }
    }

    /** The article id from the page's settings; the "leave" event reports it. */
    fun setNewsIdForTracking(id: Int) {
        newsId = id
    }

    fun setWebViewRef(webView: WebView) {
        this.webView = webView
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 answers the page's file chooser (null on cancel). Every other code goes to the share
        // SDK.
        when (requestCode) {
            999 -> {
                fileChooserCallbackState.value?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                fileChooserCallbackState.value = null
            }
            else -> UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        CommonUtils.recordEvent("leave", newsId, newsUrl, false, "", "")
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_DATA_URL = "post_data_url"
        const val EXTRA_TITLE = "post_data_title"
    }
}
