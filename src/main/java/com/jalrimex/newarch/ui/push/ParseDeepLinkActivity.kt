package com.jalrimex.newarch.ui.push

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.jalrimex.base.CommonUtils
import java.net.URI

/**
 * Opens a zzjj://<type>/<url>?<query> link through CommonUtils.openActivity, then closes. It shows
 * nothing of its own.
 */
class ParseDeepLinkActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.dataString ?: intent.getStringExtra("referer")
        if (link != null) {
            val url = inferUrl(link)
            if (url.isNotEmpty()) CommonUtils.openActivity(inferType(link), url, this)
        }
        finish()
    }

    companion object {
        /** The open type of a link: the host of a zzjj link, "normal" for a web page, else "". */
        @JvmStatic
        fun inferType(link: String): String {
            val uri = parse(link) ?: return ""
            return when {
                uri.scheme == "zzjj" -> uri.host.orEmpty()
                uri.scheme?.startsWith("http") == true -> "normal"
                else -> ""
            }
        }

        /** The address a link opens: path (without its leading slash) plus query for zzjj links. */
        @JvmStatic
        fun inferUrl(link: String): String {
            val uri = parse(link) ?: return ""
            if (uri.scheme != "zzjj") return link
            val path = uri.rawPath.orEmpty().removePrefix("/")
            if (path.isEmpty()) return ""
            return if (uri.rawQuery.isNullOrEmpty()) path else path + "?" + uri.rawQuery
        }

        // java.net.URI rejects literal spaces, so they are percent-encoded first.
        private fun parse(link: String): URI? =
            try { URI(link.replace(" ", "%20")) } catch (e: Exception) { null }
    }
}
