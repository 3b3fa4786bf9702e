/*
 * Shows the message from the share receipt reply as a long toast on the UI thread. A reply that
 * decodes to null becomes an exception and, like any other parse failure, is swallowed without a
 * toast; network errors are ignored as well.
 */
package com.jalrimex.newarch.ui.news.detail

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.jalrimex.activity.bean.LoginBean
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.data.remote.LegacyJson

class ShareCallback(
    private val activity: Activity,
    private val context: Context,
) : LegacyHttp.Callback {
    override fun onSuccess(s: String) {
        try {
            val loginBean = LegacyJson.decode(s, LoginBean.serializer())
                ?: throw Exception("blank result")
            activity.runOnUiThread {
                Toast.makeText(context, loginBean.message.toString(), Toast.LENGTH_LONG).show()
            }
        } catch (_: Exception) {
            // 解析失败时静默处理
        }
    }

    override fun onError(e: Throwable) {}

    override fun onFinished() {
        super.onFinished()
    }
}
