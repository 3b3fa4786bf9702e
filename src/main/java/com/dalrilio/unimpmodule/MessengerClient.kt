package com.dalrilio.unimpmodule

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log

/**
 * Mini program side of the host app's UniMpMessengerService: sends it requests (2001 register,
 * 2002 app info, 2003 user info, 2004 share info) and hands its replies (2101 app info, 2102 user
 * info, 2103 WeChat pay result) to the callbacks. Requests made before the service is connected
 * are sent once it is.
 */
class MessengerClient(private val context: Context) {

    interface StringCallback {
        fun onMessage(info: String?)
    }

    interface MessageCallback {
        fun onMessage(msg: Message?)
    }

    private val TAG = "xwxMessengerClient"
    private var service: Messenger? = null
    private var bound = false
    private val pending = ArrayList<Message>()
    private var onAppInfo: StringCallback? = null
    private var onUserInfo: StringCallback? = null
    private var onWCPay: MessageCallback? = null

    private val replies = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val data = msg.data
            when (msg.what) {
                2101 -> onAppInfo?.onMessage(data.getString("app_info"))
                2102 -> onUserInfo?.onMessage(data.getString("user_info"))
                2103 -> {
                    // Same form as the host's M_WCPAY event: what 0 or -1, obj a Bundle with
                    // errorCode and errorStr.
                    val result = Message.obtain()
                    result.what = data.getInt("wcpay_what")
                    result.obj = Bundle().apply {
                        putInt("errorCode", data.getInt("wcpay_error_code"))
                        putString("errorStr", data.getString("wcpay_error_str", ""))
                    }
                    onWCPay?.onMessage(result)
                }
                else -> super.handleMessage(msg)
            }
        }
    })

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            Log.i(TAG, "connected")
            synchronized(this@MessengerClient) {
                service = Messenger(binder)
                send(Message.obtain(null, 2001))
                pending.forEach { send(it) }
                pending.clear()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            Log.i(TAG, "disconnected")
        }
    }

    fun bindService() {
        val intent = Intent().setClassName(context.packageName, "com.jalrimex.messenger.UniMpMessengerService")
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun unbindService() {
        if (!bound) return
        bound = false
        context.unbindService(connection)
        synchronized(this) { service = null }
    }

    fun setOnAppInfo(callback: StringCallback) {
        onAppInfo = callback
    }

    fun setOnUserInfo(callback: StringCallback) {
        onUserInfo = callback
    }

    fun setOnWCPay(callback: MessageCallback) {
        onWCPay = callback
    }

    fun sendGetAppInfo() {
        send(Message.obtain(null, 2002))
    }

    fun sendGetUserInfo(clientId: String?) {
        send(Message.obtain(null, 2003).apply { data = Bundle().apply { putString("client_id", clientId ?: "") } })
    }

    fun sendSetShareInfo(shareInfo: String) {
        send(Message.obtain(null, 2004).apply { data = Bundle().apply { putString("share_info", shareInfo) } })
    }

    @Synchronized
    private fun send(msg: Message) {
        val target = service
        if (target == null) {
            pending.add(msg)
            return
        }
        msg.replyTo = replies
        try {
            target.send(msg)
        } catch (e: RemoteException) {
            Log.e(TAG, "send ${msg.what} failed: ${e.message}")
        }
    }
}
