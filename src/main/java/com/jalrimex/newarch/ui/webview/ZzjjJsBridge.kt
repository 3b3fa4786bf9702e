/*
 * Lets pages in a web view trigger native actions. Each @JavascriptInterface method takes a
 * string, often JSON, from page script and then starts an activity, shows some UI, or hands the
 * work to the host through Callback. These calls arrive on a background thread, so UI work is
 * posted with runOnUiThread or the main-looper handler. Results go back to the page only through
 * Callback.executeJs. That covers share events, WeChat pay results from an event-bus subscription
 * made on the first wechatpay call, and Alipay results from a worker thread. wcReturn is the
 * shared state that ties a WeChat pay request to its later success call.
 */
package com.jalrimex.newarch.ui.webview

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.MiniProgramBean
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.PayResult
import com.jalrimex.base.UmShare
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.data.remote.LegacyJson
import com.jalrimex.newarch.ui.album.AlbumPagerActivity
import com.jalrimex.newarch.ui.user.UserCenterActivity

import java.net.URI

import org.json.JSONException
import org.json.JSONObject

/**
 * JS bridge exposed to the web view.
 */
class ZzjjJsBridge(
    private val activity: Activity,
    private val callback: Callback,
    private val userInfo: UserInfo = UserInfo(activity)
) {
    /**
     * Hooks the bridge calls on the host. getCurrentUrl decides how much user data getAppInfo and
     * getUserInfo hand out, and executeJs is the only way back into page script.
     */
    interface Callback {
        fun getCurrentUrl(): String
        fun executeJs(js: String)
        fun openComment(newsTitle: String, opType: String = "")
        fun onSettingUpdated(bean: NewsWebViewSettingBean)
        fun showPopupTip(status: Int, info: String)
        fun switchChannel(channelData: String)
    }

    /**
     * Tied to the main looper so the Alipay worker thread can deliver its result, and the
     * null-input toast, on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Makes wechatpay subscribe to M_WCPAY only once for this bridge instance.
     */
    private var isBound = false
    /**
     * Holds the return_url of the latest wechatpay request and is passed to wechatSuccess. It is
     * empty until a request is sent, and each new request overwrites it.
     */
    private var wcReturn = ""

    /**
     * Shared by every share() call. Only a completed share reaches the page, as a zzjjAppOnShare
     * DOM event; a cancel does nothing and a failure shows a toast.
     */
    private val shareCallback = object : UmShare.UmShareShareInterface {
        override fun onShareStart() {}
        override fun shareCallback() {
            callback.executeJs("javascript:(function(){document.dispatchEvent(new Event('zzjjAppOnShare'));})()")
        }
        override fun onShareCancle() {}
        override fun onShareFailed(s: String) {
            Toast.makeText(activity, "分享失败。", Toast.LENGTH_LONG).show()
        }
    }

    fun bindWcPayEvent() {
        isBound = true
        // Observes for the activity's lifecycle, so the activity must be a LifecycleOwner or this
        // cast throws.
        AppEventBus.observe("M_WCPAY", Message::class.java, activity as LifecycleOwner) { msg ->
            var strRet = ""
            var errorCode = 0
            // Without a Bundle in obj, the error text stays empty and the code stays 0.
            if (msg.obj is Bundle) {
                strRet = (msg.obj as Bundle).getString("errorStr", "")
                errorCode = (msg.obj as Bundle).getInt("errorCode")
            }
            // what 0 reports success with wcReturn, and -1 joins the error text and code into
            // wechatError. Any other value is ignored.
            when (msg.what) {
                0 -> {
                    callback.executeJs("javascript:wechatSuccess('$wcReturn')")
                }
                -1 -> {
                    callback.executeJs("javascript:wechatError('$strRet" + "错误代码：$errorCode')")
                }
            }
        }
    }

    @JavascriptInterface
    fun openLogin() {
        Log.i("xwxJavascriptInterface", "openLogin")
        val i = Intent(activity, UserCenterActivity::class.java)
        i.putExtra("intent_type", "JUST_LOGIN")
        // The login result comes back to the activity under request code 4003; nothing in this
        // class reads it.
        activity.startActivityForResult(i, 4003)
    }

    @JavascriptInterface
    fun openComment() {
        Log.i("xwxJavascriptInterface", "openComment")
        // A logged-out user is sent to login, and the comment is not opened by this call.
        if (!userInfo.isLogin) {
            openLogin()
            return
        }
        callback.openComment("")
    }

    @JavascriptInterface
    fun openImg(url: String) {
        Log.i("xwxJavascriptInterface", "openImg")
        val i = Intent(activity, AlbumPagerActivity::class.java)
        i.putExtra("album_url", url)
        activity.startActivity(i)
    }

    @JavascriptInterface
    fun openNews(json: String) {
        Log.i("xwxJavascriptInterface", "openNews: $json")
        // Parsed on the calling thread; only building the entity and launching it run on the UI
        // thread. A missing type becomes normal, and a missing url or title leaves the entity's
        // own value.
        val jsonObj = LegacyJson.parseObject(json)
        activity.runOnUiThread {
            val openA = OpenAcitivtyEntity().apply {
                type = if (LegacyJson.has(jsonObj, "type")) LegacyJson.str(jsonObj, "type") else "normal"
                if (LegacyJson.has(jsonObj, "url")) {
                    this.url = LegacyJson.str(jsonObj, "url")
                }
                if (LegacyJson.has(jsonObj, "title")) {
                    title = LegacyJson.str(jsonObj, "title")
                }
            }
            CommonUtils.openActivity(openA, activity)
        }
    }

    @JavascriptInterface
    fun newOpenNews(json: String) {
        // Same flow as openNews, except title is never read and nothing is logged.
        val jsonObj = LegacyJson.parseObject(json)
        activity.runOnUiThread {
            val openA = OpenAcitivtyEntity().apply {
                type = if (LegacyJson.has(jsonObj, "type")) LegacyJson.str(jsonObj, "type") else "normal"
                if (LegacyJson.has(jsonObj, "url")) {
                    this.url = LegacyJson.str(jsonObj, "url")
                }
            }
            CommonUtils.openActivity(openA, activity)
        }
    }

    @JavascriptInterface
    fun Loginout() {
        Log.i("xwxJavascriptInterface", "loginOut")
        userInfo.loginOut()
    }

    @JavascriptInterface
    fun share(json: String) {
        Log.i("xwxJavascriptInterface", "share: $json")
        try {
            val shareJSON = JSONObject(json)
            // All three keys are required; if any is missing, a toast shows and nothing is shared.
            // desc falls back to a single space.
            if (!shareJSON.has("url") || !shareJSON.has("title") || !shareJSON.has("type")) {
                Toast.makeText(activity, "传入的shareJSON字符串必须包括url,type和title", Toast.LENGTH_LONG).show()
                return
            }
            val url = shareJSON.getString("url")
            val title = shareJSON.getString("title")
            val type = shareJSON.getString("type")
            val desc = if (shareJSON.has("desc")) shareJSON.getString("desc") else " "

            activity.runOnUiThread {
                // Without an img key, the launcher icon is the share image.
                val umShareApi = if (!shareJSON.has("img")) {
                    UmShare(activity, title, desc, url, R.drawable.ic_launcher)
                } else {
                    UmShare(activity, title, desc, url, shareJSON.getString("img"))
                }
                // A type outside these four values shares nothing and shows no message.
                when (type) {
                    "sina" -> umShareApi.Share(SHARE_MEDIA.SINA, shareCallback)
                    "qq" -> umShareApi.Share(SHARE_MEDIA.QQ, shareCallback)
                    "wechat" -> umShareApi.Share(SHARE_MEDIA.WEIXIN, shareCallback)
                    "wechattime" -> umShareApi.Share(SHARE_MEDIA.WEIXIN_CIRCLE, shareCallback)
                }
            }
        } catch (e: JSONException) {
            // Malformed JSON or missing values are only logged; the page gets no reply.
            Log.e("xwxJavascriptInterface", "share error: ${e.message}")
        }
    }

    @JavascriptInterface
    fun showMsg(json: String) {
        Log.i("xwxJavascriptInterface", "showMsg: $json")
        try {
            val jsonObj = JSONObject(json)
            // A missing status becomes -1. The toast shows only for non-empty info with status -1:
            // {"info":"x"} toasts x, while {"status":0,"info":"x"} does not. showPopupTip runs for
            // any JSON that parses.
            val status = if (jsonObj.has("status")) jsonObj.getInt("status") else -1
            val info = if (jsonObj.has("info")) jsonObj.getString("info") else ""
            if (info.isNotEmpty() && status == -1) {
                activity.runOnUiThread { Toast.makeText(activity, info, Toast.LENGTH_LONG).show() }
            }
            activity.runOnUiThread { callback.showPopupTip(status, info) }
        } catch (e: JSONException) {
            Log.e("xwxJavascriptInterface", "showMsg error: ${e.message}")
        }
    }

    @JavascriptInterface
    fun getAppInfo(): String {
        // Only the app's own sites get the user's id and token, as in BaseWebView.initwebdata.
        val userData = if (CommonUtils.urlInDomain(callback.getCurrentUrl())) userInfo.info else UserInfoDataBean()
        // Install state of QQ and WeChat is sent as 1 or 0.
        val isqq = if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) "1" else "0"
        val iswxinstall = if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) "1" else "0"
        // Built by string joining rather than JSONObject: id is written unquoted and token quoted.
        val jsonStr = """{"appversion":"${MyApplication.PI.versionName}", """ +
                """"appinstall":{"qq":$isqq, "wechat":$iswxinstall},""" +
                """"userinfo":{"id":${userData.id}, "token":"${userData.user_token}"}}"""
        Log.i("xwxJavascriptInterface", "getAppInfo")
        return jsonStr
    }

    @JavascriptInterface
    fun wechatpay(json: String) {
        // Subscribes before any request is sent, so a listener exists by the time a pay result is
        // posted.
        if (!isBound) bindWcPayEvent()
        try {
            if (json.isNotEmpty()) {
                val req = PayReq()
                val msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
                msgApi.registerApp("YOUR_WECHAT_APP_ID")
                val wxSdkVersion = msgApi.wxAppSupportAPI
                // Minimum WeChat API level that supports payment
                val isPaySupported = wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT
                // A missing or too-old WeChat stops here with a toast, before the JSON is parsed.
                if (!msgApi.isWXAppInstalled || !isPaySupported) {
                    Toast.makeText(this.activity, "您没有安装微信或者版本过低，请升级。", Toast.LENGTH_SHORT).show()
                    return
                }
                val jsonObj = JSONObject(json)
                // A retcode key marks an error reply. Otherwise all seven pay fields and
                // return_url must be present, because getString throws on a missing key and the
                // catch below turns that into the generic failure toast.
                if (!jsonObj.has("retcode")) {
                    req.appId = jsonObj.getString("appid")
                    req.partnerId = jsonObj.getString("partnerid")
                    req.prepayId = jsonObj.getString("prepayid")
                    req.nonceStr = jsonObj.getString("noncestr")
                    req.timeStamp = jsonObj.getString("timestamp")
                    req.packageValue = jsonObj.getString("package")
                    req.sign = jsonObj.getString("sign")
                    // Stored before sendReq, so the event-bus handler sees this request's URL.
                    wcReturn = jsonObj.getString("return_url")
                    msgApi.sendReq(req)
                } else {
                    Toast.makeText(this.activity, "返回错误", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity, "服务器请求错误", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("xwxJavascriptInterface", "wechatpay error: ${e.message}")
            Toast.makeText(this.activity, "异常", Toast.LENGTH_SHORT).show()
        }
    }

    @JavascriptInterface
    fun alipay(json: String?) {
        // A null json shows a toast on the main thread. Otherwise the payment is started on a new
        // thread, since the PayTask.pay call waits for the payment flow to finish.
        json?.apply {
            val payRunnable = Runnable {
                val alipay = PayTask(activity)
                val result = alipay.pay(this, true)
                // Handled back on the main thread. resultStatus "6001" calls alipayError with
                // memo, and every other status calls alipaySuccess with return_url.
                handler.post {
                    val payResult = PayResult(result)
                    if (TextUtils.equals(payResult.resultStatus, "6001")) {
                        callback.executeJs("javascript:alipayError('${payResult.memo}')")
                    } else {
                        callback.executeJs("javascript:alipaySuccess('${payResult.return_url}')")
                    }
                }
            }
            val th = Thread(payRunnable)
            th.start()
        } ?: run {
            handler.post {
                Toast.makeText(activity, "商品ID为空", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @JavascriptInterface
    fun openWxMiniProgram(url: String) {
        activity.runOnUiThread {
            // The JSON in url is decoded only after the user taps the positive button; if decoding
            // fails, the tap does nothing.
            AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("即将跳转到微信小程序继续为您提供服务，是否前往？")
                .setPositiveButton("前往", DialogInterface.OnClickListener { dialog, which ->
                    val miniProgram = LegacyJson.decode(url, MiniProgramBean.serializer()) ?: return@OnClickListener
                    val msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = miniProgram.username
                    req.path = miniProgram.path
                    // Always launches the release build of the mini program.
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    msgApi.sendReq(req)
                })
                .setNegativeButton("取消") { dialog, which ->
                    Toast.makeText(activity, "取消跳转", Toast.LENGTH_LONG).show()
                }
                .show()
        }
    }

    @JavascriptInterface
    fun setNewsSetting(data: String) {
        // Data that cannot be decoded returns without telling the host.
        val setting = LegacyJson.decode(data, NewsWebViewSettingBean.serializer()) ?: return
        callback.onSettingUpdated(setting)
    }

    @JavascriptInterface
    fun switchChannel(data: String) {
        callback.switchChannel(data)
    }

    @JavascriptInterface
    fun comment(action: String) {
        // Passes action as the news title argument, with an empty opType.
        callback.openComment(action, "")
    }

    @JavascriptInterface
    fun getUserInfo(action: String): String {
        Log.i("xwxJavascriptInterface", "getUserInfo: $action")
        // A logged-in user gets getToken's result for the current page host; otherwise the fixed
        // 404 JSON is returned. A URL that fails to parse, or one with no host such as
        // about:blank, gives an empty host.
        return if (userInfo.isLogin) {
            val url = callback.getCurrentUrl()
            var host = ""
            try {
                val uri = URI(url)
                host = uri.host ?: ""
            } catch (e: Exception) {
                // ignore
            }
            userInfo.getToken(action, host, true)
        } else {
            "{\"code\":404,\"message\":\"未登录\"}"
        }
    }

    @JavascriptInterface
    fun openCCBETrad(url: String) {
        val openA = OpenAcitivtyEntity().apply {
            type = "ccb"
            this.url = url
        }
        // Launched from the JavaScript thread, then the host activity is finished on the UI
        // thread, so the page closes after the launch.
        CommonUtils.openActivity(openA, activity)
        activity.runOnUiThread { activity.finish() }
    }
}
