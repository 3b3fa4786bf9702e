/*
 * Handles the server's reply to a favourite or unfavourite request from the news detail menu. A
 * reply that decodes shows its message as a long toast on the UI thread. Only code 200 flips the
 * bean's is_collection and publishes a copy into the shared Compose state. A reply that does not
 * decode is dropped without any toast.
 */
package com.jalrimex.newarch.ui.news.detail

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.jalrimex.activity.bean.NewApiBaseBean
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.data.remote.LegacyJson

class FavouriteCallback(
    private val activity: Activity,
    private val bean: NewsWebViewSettingBean,
    private val isFavorite: Boolean,
    private val context: Context,
    private val settingBeanState: MutableState<NewsWebViewSettingBean?>,
) : LegacyHttp.Callback {
    override fun onSuccess(s: String) {
        val baseBean = LegacyJson.decode(s, NewApiBaseBean.serializer())
            ?: return
        activity.runOnUiThread {
            Toast.makeText(context, baseBean.message, Toast.LENGTH_LONG).show()
        }
        if (baseBean.code == 200) {
            // The flip is relative to the state at click time: isFavorite true (is_collection was
            // 1) gives 0, and false gives 1.
            val newFav = if (isFavorite) 0 else 1
            bean.is_collection = newFav
            // 以新对象写回 Compose 状态，使更多菜单中的收藏文字更新
            val updatedBean = LegacyJson.decode(
                LegacyJson.json.encodeToString(NewsWebViewSettingBean.serializer(), bean),
                NewsWebViewSettingBean.serializer(),
            )
            // decode returns a nullable value, so a failed round trip would store null here and
            // hide both the favourite item and the bottom bar.
            settingBeanState.value = updatedBean
        }
    }

    override fun onError(e: Throwable) {
        activity.runOnUiThread {
            Toast.makeText(context, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFinished() {
        super.onFinished()
    }
}
