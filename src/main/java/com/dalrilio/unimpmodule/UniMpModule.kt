/*
 * Bridges uni-app JavaScript calls to the host Android app. Some calls start host activities by
 * class name or show DialogX tips, and others start Alipay or WeChat payment or open a WeChat
 * mini-program. Requests that need the host's reply (app info, user info, share info and WeChat
 * pay results) go through a MessengerClient. bindEvent creates that client lazily the first time
 * getAppInfo, setShare, wechatpay or getUserInfo runs. Replies arrive asynchronously on listeners
 * registered in bindEvent, and each listener forwards its reply to the UniJSCallback stored in the
 * matching field, so a newer request replaces an older request's callback.
 */
package com.dalrilio.unimpmodule

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

import java.util.Locale

class UniMpModule : UniModule() {
    private val TAG = "xwxUniMpJSMoule"
    private var mMessengerClient: MessengerClient? = null
    /**
     * Each callback field holds only the latest JS callback for its request type, and the
     * listeners read it when a reply arrives, so an earlier caller whose reply comes late gets
     * nothing.
     */
    private var mGetAppInfoCallback: UniJSCallback? = null
    private var mGetUserInfoCallback: UniJSCallback? = null
    private var mGetWCPayResponseCallback: UniJSCallback? = null
    /**
     * Guards bindEvent so the messenger is created and bound once per module instance; it is set
     * before binding, so a bind that throws is not attempted again.
     */
    private var isBind: Boolean = false

    init {
        // Logs whether the uni SDK instance is already null while the module is being constructed.
        Log.i(TAG, "init:" + (mUniSDKInstance == null))
    }

    /**
     * Synchronized because getAppInfo, setShare and getUserInfo run off the UI thread while
     * wechatpay runs on it, so two first calls could otherwise both pass the isBind check.
     */
    @Synchronized
    fun bindEvent() {
        if (isBind) return
        isBind = true
        // The context is force-unwrapped, so binding throws if the SDK instance has no context.
        val mContext = mUniSDKInstance.context
        mMessengerClient = MessengerClient(mContext!!)
        mMessengerClient!!.bindService()
        mMessengerClient!!.setOnAppInfo(object : MessengerClient.StringCallback {
            override fun onMessage(info: String?) {
                // Null or empty replies are dropped; any other reply is parsed as a JSON object
                // before it reaches JavaScript, and text that is not a JSON object makes
                // parseObject throw inside the listener.
                if (mGetAppInfoCallback != null && !TextUtils.isEmpty(info)) {
                    val appInfo: JSONObject = JSON.parseObject(info)
                    mGetAppInfoCallback?.invoke(appInfo)
                }
            }
        })
        mMessengerClient!!.setOnUserInfo(object : MessengerClient.StringCallback {
            override fun onMessage(info: String?) {
                Log.i(TAG, "M_USER_INFO||" + info)
                if (mGetUserInfoCallback != null && !TextUtils.isEmpty(info)) {
                    val userInfo: JSONObject = JSON.parseObject(info)
                    mGetUserInfoCallback?.invoke(userInfo)
                }
            }
        })
        // WeChat pay results arrive as a raw Message and are passed to the callback unparsed; a
        // null message is ignored.
        mMessengerClient!!.setOnWCPay(object : MessengerClient.MessageCallback {
            override fun onMessage(msg: Message?) {
                if (msg != null) {
                    Log.i(TAG, "M_WCPAY||" + msg.what + "||" + msg.obj)
                    if (mGetWCPayResponseCallback != null) mGetWCPayResponseCallback?.invoke(
                        msg
                    )
                }
            }
        })
    }

    /**
     * 获取移动端配置的参数
     *
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    fun getAppInfo(uniJSCallback: UniJSCallback?) {
        if (mUniSDKInstance != null)
            Log.e(TAG, "getAppInfo--" + isBind)
        if (!isBind && mUniSDKInstance != null) {
            bindEvent()
        }
        // With no callback, no request is sent; otherwise the callback is stored before sending so
        // the asynchronous reply can find it.
        if (uniJSCallback != null) {
            mGetAppInfoCallback = uniJSCallback
            mMessengerClient!!.sendGetAppInfo()
        }
    }

    /**
     * 打开登录页
     */
    @UniJSMethod
    fun openLogin() {
        Log.i(TAG, "openLogin")
        if (mUniSDKInstance != null) {
            val intent = Intent()
            intent.setClassName(
                mUniSDKInstance.context,
                "com.jalrimex.newarch.ui.user.UserCenterActivity"
            )
            intent.putExtra("intent_type", "JUST_LOGIN")
            mUniSDKInstance.context.startActivity(intent)
        }
    }

    /**
     * 打开新闻详情页
     *
     */
    @UniJSMethod
    fun openNews(option: JSONObject?) {
        Log.i(TAG, option.toString())
        if (mUniSDKInstance != null) {
            // The type falls back to "normal" both when the key is absent and when its value is
            // null.
            val type = if (option!!.containsKey("type")) {
                option.getString("type") ?: "normal"
            } else {
                "normal"
            }

            openActivity(type, option.getString("url"))
        }
    }

    /**
     * Maps the news type case-insensitively to a host activity and the extra key that activity
     * reads, e.g. "Video" selects VideoNewsListActivity with the URL under video_list_url; unknown
     * types return without starting anything.
     */
    private fun openActivity(newstype: String, url: String?) {

        //转发至各个模块
        val mContext = mUniSDKInstance.context
        val intent = Intent()
        when (newstype.lowercase(Locale.ROOT)) {
            "normal" -> {
                intent.setClassName(mContext, "com.jalrimex.newarch.ui.news.detail.NewsDetailActivity")
                intent.putExtra("post_data_url", url)
            }
            "album" -> {
                intent.setClassName(mContext, "com.jalrimex.newarch.ui.album.AlbumPagerActivity")
                // The album is identified only by its URL here, with the id fixed at 0.
                intent.putExtra("album_id", 0)
                intent.putExtra("album_url", url)
            }
            "video" -> {
                intent.setClassName(mContext, "com.jalrimex.newarch.ui.video.VideoNewsListActivity")
                intent.putExtra("video_list_url", url)
            }
            "politics" -> {
                intent.setClassName(mContext, "com.jalrimex.activity.politics.PoliticsDetailAct")
                // Extracts the segment after "problem/", e.g. "a/problem/123/detail?x=1" becomes
                // "123/detail?x=1", then "123"; without "problem/" substringAfter returns the
                // whole URL, which is then cut at the first slash.
                intent.putExtra("politics", url?.substringAfter("problem/")?.substringBefore('/')?.substringBefore('?'))
            }
            "subject" -> {
                intent.setClassName(mContext, "com.jalrimex.newarch.ui.subject.OtherNewsListActivity")
                intent.putExtra("extra_url", url)
                // Passes the type as the caller wrote it, not lowercased, so "Subject" arrives as
                // "Subject"; "subject" and "reco" share one activity and differ only by this
                // extra.
                intent.putExtra("extra_type", newstype)
            }
            "reco" -> {
                intent.setClassName(mContext, "com.jalrimex.newarch.ui.subject.OtherNewsListActivity")
                intent.putExtra("extra_url", url)
                intent.putExtra("extra_type", newstype)
            }
            else -> {
                return
            }
        }
        // Starts from the module's context without extra intent flags.
        mContext.startActivity(intent)
    }

    /**
     * 存储分享参数
     *
     * @param shareInfo
     */
    @UniJSMethod(uiThread = false)
    fun setShare(shareInfo: JSONObject?) {
        Log.i(TAG, "setShare:$shareInfo")
        if (!isBind && mUniSDKInstance != null) {
            bindEvent()
        }
        // The share info is sent as JSON text; a null object becomes the string "null" through
        // Kotlin's nullable toString.
        mMessengerClient!!.sendSetShareInfo(shareInfo.toString())
    }


    /**
     * 打开分享页
     *
     * @param shareInfo
     */
    @UniJSMethod
    fun share(shareInfo: JSONObject?) {
        Log.i(TAG, "share:$shareInfo")
        if (mUniSDKInstance != null) {
            val intent = Intent()
            intent.setClassName(
                mUniSDKInstance.context,
                "com.jalrimex.unimp.activity.DirectShareDialogActivity"
            )
            // The whole share object travels as one JSON string extra, which the share activity
            // reads under this key.
            intent.putExtra("DShareDialogActivity_SHARE_INFO", shareInfo.toString())
            mUniSDKInstance.context.startActivity(intent)
        }
    }

    /**
     * 显示提示框
     *
     * @param options
     */
    @UniJSMethod
    fun showMsg(options: JSONObject?) {
        Log.i(TAG, "showMsg:$options")
        val info: String
        // Missing info shows an empty message.
        info = if (options!!.containsKey("info")) {
            options.getString("info")
        } else {
            ""
        }
        // Status 1 shows a success tip and 0 an error tip, each for 3000 ms; 2 shows a WaitDialog;
        // any other value or a null status shows nothing, while a missing status key also shows a
        // WaitDialog.
        if (options.containsKey("status")) {
            val status = options.getInteger("status")
            if (status != null) {
                if (status == 1) {
                    TipDialog.show(info, WaitDialog.TYPE.SUCCESS, 3000L)
                    return
                }
                if (status == 0) {
                    TipDialog.show(info, WaitDialog.TYPE.ERROR, 3000L)
                    return
                }
            }
            if (status != null && status == 2) {
                WaitDialog.show(info, 3000f)
            }
        } else {
            WaitDialog.show(info, 3000f)
        }
    }

    /**
     * 调起支付宝支付
     *
     * @param payInfo
     * @param uniJSCallback
     */
    @UniJSMethod
    fun alipay(payInfo: String?, uniJSCallback: UniJSCallback?) {
        Log.i(TAG, "alipay:$payInfo")
        // PayTask.pay blocks until the payment finishes, so it runs on a new thread, and the
        // callback is invoked from that thread with a Message whose what is 1 and whose obj is the
        // result.
        val payRunnable = Runnable {
            val alipay =
                PayTask(mUniSDKInstance.context as Activity)
            val result = alipay.pay(payInfo, true)
            Log.i(TAG, "alipayresult:$result")
            if (uniJSCallback != null) {
                val msg = Message()
                msg.what = 1
                msg.obj = result
                uniJSCallback.invoke(msg)
            }
        }
        val alipayThread = Thread(payRunnable)
        alipayThread.start()
    }

    /**
     * 调起微信支付
     *
     * @param payInfo
     * @param uniJSCallback
     */
    @UniJSMethod
    fun wechatpay(payInfo: JSONObject?, uniJSCallback: UniJSCallback?) {
        Log.i(TAG, "wechatpay:$payInfo")
        if (!isBind && null != mUniSDKInstance) {
            bindEvent()
        }
        // Stored before the request is sent, so the pay result relayed back through the messenger
        // reaches this caller.
        mGetWCPayResponseCallback = uniJSCallback
        val mContext = mUniSDKInstance.context
        val api: IWXAPI = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER")
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER")
        // 支付所需的最低微信 SDK 版本
        val isPaySupported: Boolean = api.wxAppSupportAPI >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT
        if (api.isWXAppInstalled && isPaySupported) {
            // A retcode key marks an error response rather than an order; its retmsg is logged and
            // a generic toast is shown.
            if (!payInfo!!.containsKey("retcode")) {
                val req: PayReq = PayReq()
                req.appId = payInfo.getString("appid")
                req.partnerId = payInfo.getString("partnerid")
                req.prepayId = payInfo.getString("prepayid")
                req.nonceStr = payInfo.getString("noncestr")
                req.timeStamp = payInfo.getString("timestamp")
                req.packageValue = payInfo.getString("package")
                req.sign = payInfo.getString("sign")
                // sendReq only reports whether the request was handed to WeChat; the payment
                // outcome comes later through the messenger listener.
                Log.i("xwx_wc_uni_result", api.sendReq(req).toString() + "")
            } else {
                Log.d("xwx_wcPAY_uni_GET", "返回错误" + payInfo.getString("retmsg"))
                Toast.makeText(mContext, "返回错误", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(mContext, "您没有安装微信或者版本过低，请升级。", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 跳转到微信小程序
     *
     * @param options
     */
    @UniJSMethod
    fun openWxMiniProgram(options: JSONObject?) {
        Log.i(TAG, "openWxMiniProgram:$options")
        val context: Context = mUniSDKInstance.context
        // WeChat opens only after the user taps the positive button; cancelling just shows a
        // toast.
        val builder = AlertDialog.Builder(context)
        builder.setMessage("即将跳转到微信小程序继续为您提供服务，是否前往？").setTitle("提示")
        builder.setPositiveButton(
            "前往"
        ) { dialog, which ->
            val api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER")
            //获取拉起小程序参数
            val miniReq = WXLaunchMiniProgram.Req()
            // The username names the target mini-program and path the page inside it, and the
            // release build type is always requested.
            miniReq.userName = options!!.getString("username") //拉起的小程序的username
            miniReq.path = options.getString("path")
            miniReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE //拉起小程序的类型
            api.sendReq(miniReq) //拉起小程序
        }
        builder.setNegativeButton(
            "取消"
        ) { dialog, which -> Toast.makeText(context, "取消跳转", Toast.LENGTH_LONG).show() }
        val dialog: Dialog = builder.create()
        dialog.show()
    }


    /**
     * 获取用户信息
     *
     * @param client_id
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    fun getUserInfo(client_id: String?, uniJSCallback: UniJSCallback?) {
        Log.i(TAG, "getUserInfo:$client_id")
        if (!isBind && null != mUniSDKInstance) {
            bindEvent()
        }
        if (uniJSCallback != null) {
            mGetUserInfoCallback = uniJSCallback
            // client_id is forwarded unchanged, and the parsed user info comes back through the
            // listener set in bindEvent.
            mMessengerClient!!.sendGetUserInfo(client_id)
        }
    }
}
