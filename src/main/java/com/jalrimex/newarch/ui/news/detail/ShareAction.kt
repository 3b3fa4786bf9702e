/*
 * Reacts to share results from UmShare, and only a completed share does anything. It records a
 * "forward" event with the bean's news_id, or 0 when there is no bean. Then, if the user has an id
 * above 0 and the share info carries a share_callback URL, it posts to that URL and lets
 * ShareCallback show the reply. Otherwise it shows a local success toast that mentions logging in.
 */
package com.jalrimex.newarch.ui.news.detail

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.UmShare
import com.jalrimex.newarch.data.remote.LegacyHttp

/**
 * 分享成功打点 + 回执回调。
 */
class ShareAction(
    private val bean: NewsWebViewSettingBean?,
    private val url: String,
    private val activity: Activity,
    private val shareInfo: NewsWebViewSettingBean.ShareInfo?,
    private val http: LegacyHttp,
    private val context: Context,
) : UmShare.UmShareShareInterface {
    override fun onShareStart() {}
    override fun onShareFailed(msg: String) {}
    override fun onShareCancle() {}

    override fun shareCallback() {
        CommonUtils.recordEvent("forward", bean?.news_id ?: 0, url, false, "", "")
        val userInfo = UserInfo(activity)
        // The share built from the page title sets share_callback to the page url, so for a
        // logged-in user that share posts to the page url.
        val callbackUrl = shareInfo?.share_callback
        if (userInfo.getInfo().id > 0 && !callbackUrl.isNullOrEmpty()) {
            http.postForm(callbackUrl, callback = ShareCallback(activity, context))
        } else {
            activity.runOnUiThread {
                Toast.makeText(context, "分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show()
            }
        }
    }
}
