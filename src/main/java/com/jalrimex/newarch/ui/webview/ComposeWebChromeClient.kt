/*
 * Builds the WebChromeClient for a Compose-hosted WebView. It shows HTML5 fullscreen video inside
 * `group`, picks a screen orientation from the video's size, and gives the caller a hook for
 * leaving fullscreen. The three private fields are filled by onShowCustomView and cleared only by
 * onHideCustomView. File picks open an image chooser while the WebView's callback waits in the
 * shared `fileChooserCallback` state. New-window requests are redirected into the main WebView
 * obtained from `webViewRef`.
 */
package com.jalrimex.newarch.ui.webview

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.compose.runtime.MutableState

fun createComposeWebChromeClient(
    activity: Activity,
    group: ViewGroup?,
    webViewRef: () -> WebView?,
    fileChooserCallback: MutableState<ValueCallback<Array<Uri>>?>,
    onTitleReceived: (String) -> Unit,
    onRegisterExitFullScreen: (((() -> Boolean)?) -> Unit)
): WebChromeClient {
    return object : WebChromeClient() {

        /**
         * Non-null from onShowCustomView until onHideCustomView, and both methods check it to
         * decide whether there is anything to do.
         */
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        private var originalOrientation: Int = -1

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Only one fullscreen view is kept. A second request is declined by reporting it
            // hidden at once, which leaves the first view, its callback and the saved orientation
            // untouched.
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }

            customView = view
            customViewCallback = callback
            // Saved before the JavaScript callback below can change requestedOrientation, so
            // hiding restores the value from before fullscreen.
            originalOrientation = activity.requestedOrientation

            group?.addView(view, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            group?.visibility = View.VISIBLE
            @Suppress("DEPRECATION")
            view.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LOW_PROFILE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
            // 根据视频宽高比决定横屏方式
            webViewRef()?.evaluateJavascript(
                "(function(){var vs=document.querySelectorAll('video');" +
                "for(var i=0;i<vs.length;i++){if(vs[i].videoWidth>0)return vs[i].videoWidth+'/'+vs[i].videoHeight;}" +
                "return '';})()"
            ) { result ->
                val ratio = result?.removeSurrounding("\"")?.split("/")
                    ?.mapNotNull { it.toDoubleOrNull() }
                // The script returns the first sized video as "width/height", wrapped in JSON
                // quotes. For "1920/1080" the ratio is 1.78, so sensor landscape is requested. For
                // "720/1280" the ratio is 0.56 and the orientation stays as it is. An empty result
                // yields no numbers, so the else branch forces landscape.
                if (ratio != null && ratio.size == 2 && ratio[0] > 0 && ratio[1] > 0) {
                    if (ratio[0] / ratio[1] > 1) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                } else {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
            // Gives the caller a hook that hides the view and returns true, or returns false when
            // nothing is showing. onHideCustomView unregisters the hook by passing null.
            onRegisterExitFullScreen {
                if (customView != null) {
                    onHideCustomView()
                    true
                } else {
                    false
                }
            }
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            if (customView == null) return

            group?.removeView(customView)
            group?.visibility = View.GONE
            customView = null
            activity.requestedOrientation = originalOrientation

            // The view is removed and the orientation restored before the WebView's callback hears
            // that the view is gone. The reference is then dropped so the guard above makes any
            // later call do nothing.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            onRegisterExitFullScreen(null)
        }

        // 处理文件选择
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Any chooser still waiting is answered with null first, so no earlier WebView
            // callback is left without a reply. The new callback then replaces it in the shared
            // state.
            fileChooserCallback.value?.onReceiveValue(null)
            fileChooserCallback.value = filePathCallback

            try {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // Only images are offered, whatever fileChooserParams asks for.
                intent.type = "image/*"
                activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 999)
                return true
            } catch (e: Exception) {
                // If no chooser can start, the stored callback is cleared and false tells WebView
                // the request was not handled.
                fileChooserCallback.value = null
                return false
            }
        }

        // 处理标题更新
        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            if (title != null) {
                onTitleReceived(title)
            }
        }

        // 处理新窗口（target="_blank"）
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // A never-attached WebView is handed back as the new window. Its client takes the
            // first navigation, loads that URL in the main WebView instead, and then destroys
            // itself. The destroy call is posted so it runs after shouldOverrideUrlLoading has
            // returned.
            val newWebView = WebView(view.context).apply {
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        webViewRef()?.loadUrl(url)
                        view.post {
                            view.destroy()
                        }
                        return true
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        val url = request.url.toString()
                        webViewRef()?.loadUrl(url)
                        view.post {
                            view.destroy()
                        }
                        return true
                    }
                }
            }
            // The transport delivers the new WebView to the page that asked for a window, and
            // returning true tells WebView the window was created.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.setWebView(newWebView)
            resultMsg.sendToTarget()
            return true
        }
    }
}
