/*
 * Hosts ComposeWebView for a url and title read from the intent that start() builds.
 * ComposeWebView reports back through callbacks: the created WebView, a function that leaves
 * full-screen video, and a shared file-chooser callback state. The back handler, onActivityResult
 * and onDestroy work through these. Page tips flow into popupTip, which drives a centered overlay
 * with a two-second timer, a channel switch returns a result and finishes, and a successful login
 * event reloads the page.
 */
package com.jalrimex.newarch.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.ui.common.AppTopBar
import com.jalrimex.newarch.ui.news.detail.PopupTipWidget
import kotlinx.coroutines.delay

/**
 * A plain web page (agreements, about, mall, ...) under a title bar. Type 3 shows no title bar,
 * type 2 an empty title; other types show the given title.
 */
class CommonWebViewActivity : ComponentActivity() {
    /**
     * Set by ComposeWebView's callback once the view exists; null before that, so each use here
     * goes through a null check.
     */
    private var webView: WebView? = null
    /**
     * Registered by ComposeWebView; a true result means the back press was used to leave full
     * screen.
     */
    private var exitFullScreen: (() -> Boolean)? = null
    /**
     * Passed to ComposeWebView as state; onActivityResult answers whatever callback it holds for
     * request 999 and clears it.
     */
    private val fileChooserCallbackState = mutableStateOf<ValueCallback<Array<Uri>>?>(null)
    /**
     * Tip code and text for the overlay; null hides it, and each change restarts the
     * LaunchedEffect keyed on it.
     */
    private val popupTip = mutableStateOf<Pair<Int, String>?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras give type 0 and an empty url; for example, start(ctx, 2, url, "About")
        // still shows the title bar, but with an empty title.
        val type = intent.getIntExtra(EXTRA_WEB_TYPE, 0)
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        val title = if (type == 2) "" else intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // Full-screen video is shown in this layer above the page.
        val fullScreenGroup = FrameLayout(this).apply { visibility = View.GONE }
        setContent {
            Scaffold(
                topBar = { if (type != 3) AppTopBar(title = title, onBack = { finish() }) },
                containerColor = Color.White,
            ) { padding ->
                ComposeWebView(
                    url = url,
                    activity = this,
                    modifier = Modifier.fillMaxSize().padding(padding),
                    container = fullScreenGroup,
                    onWebViewCreated = { webView = it },
                    fileChooserCallbackState = fileChooserCallbackState,
                    onRegisterExitFullScreen = { exitFullScreen = it },
                    // The page's messages show as in the news detail (99 closes one); a channel it
                    // switches to goes to the caller with 9002, as from WebViewActivity.
                    onShowPopupTip = { code, msg -> popupTip.value = if (code == 99) null else code to msg },
                    onSwitchChannel = { setResult(9002, Intent().putExtra("channel_id", it)); finish() },
                )
                // Because the timer effect is keyed on the tip, a new tip within two seconds
                // cancels the old delay and starts its own; a null tip also passes the != 2 check
                // and just writes null again after the delay.
                popupTip.value?.let { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { PopupTipWidget(it.first, it.second) } }
                // All but a progress tip (2) close after two seconds.
                LaunchedEffect(popupTip.value) { if (popupTip.value?.first != 2) { delay(2000); popupTip.value = null } }
            }
        }
        // Added after setContent, so the full-screen layer lies above the Compose content; it
        // starts GONE, so it takes no touches until made visible.
        addContentView(fullScreenGroup, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Owned by this activity and enabled from the start; the order is leave full screen, then
        // step back in the page history, and finish only when neither applies.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (exitFullScreen?.invoke() == true) return
                val wv = webView
                if (wv != null && wv.canGoBack()) wv.goBack() else finish()
            }
        })
        // A sign-in (the page's openLogin among others) reloads the page as the signed-in user.
        AppEventBus.observe("key_login", String::class.java, this) { if (it == "success") webView?.reload() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 answers the page's file chooser; a cancel answers null.
        if (requestCode == 999) {
            // A picked uri with RESULT_OK gives a one-element array; clearing afterwards keeps a
            // later 999 result from reaching a callback that has already been answered.
            fileChooserCallbackState.value?.onReceiveValue(data?.data?.takeIf { resultCode == RESULT_OK }?.let { arrayOf(it) })
            fileChooserCallbackState.value = null
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_WEB_TYPE = "web_type"
        const val EXTRA_URL = "web_url"
        const val EXTRA_TITLE = "web_title"

        @JvmStatic
        fun start(ctx: Context, type: Int, url: String?, title: String?) {
            val intent = Intent(ctx, CommonWebViewActivity::class.java)
                .putExtra(EXTRA_WEB_TYPE, type)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }
}
