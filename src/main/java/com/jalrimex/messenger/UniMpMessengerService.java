/*
 * Bound service linking a uni-app client and the host app over Android Messenger IPC. onBind hands
 * out a Messenger backed by IncomingHandler, which records any replyTo Messenger in a static field
 * and turns request codes 2002 to 2004 into EventBean posts on AppEventBus under "MP_EVENT". The
 * static reply methods push answers back through that stored Messenger, so they only deliver after
 * the client has sent at least one message carrying replyTo; otherwise they log and drop the data.
 */
package com.jalrimex.messenger;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.jalrimex.bus.AppEventBus;
import com.dalrilio.unimpmodule.EventBean;

/**
 * uni-app 对接服务。
 *
 * <p>接收 uni-app 通过 Messenger 发送的消息，转换为 AppEventBus 事件；
 * 并可通过保存的客户端 Messenger 向 uni-app 回传数据。
 */
public class UniMpMessengerService extends Service {
    private static final String TAG = "xwxUniMpMessengerSvc";

    // 从 uni-app 端保存的 Messenger 引用，用于主动向 uni-app 推数据
    private static volatile android.os.Messenger sClientMessenger = null;

    /**
     * Created with the service instance, so its Handler is tied to the looper of the thread that
     * constructs the service, and incoming messages are handled there one at a time in arrival
     * order.
     */
    private final android.os.Messenger mMessenger = new android.os.Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Static nested class, so it holds no reference to the service and shares state only through
     * the static client Messenger.
     */
    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.replyTo != null) {
                // Any message carrying replyTo replaces the stored client, so the most recent
                // sender receives later replies.
                sClientMessenger = msg.replyTo;
                Log.i(TAG, "client messenger updated");
            }

            switch (msg.what) {
                case 2001: // REGISTERUNIMP
                    // Registration only logs; the useful effect is the replyTo capture above.
                    Log.i(TAG, "uniapp client registered");
                    break;
                case 2002: { // GETAPPINFO
                    EventBean event = new EventBean();
                    event.setEvent("M_GET_APP_INFO");
                    // This request carries no payload, so the event info is empty.
                    event.setInfo("");
                    AppEventBus.post("MP_EVENT", event);
                    Log.i(TAG, "GETAPPINFO forwarded to AppEventBus");
                    break;
                }
                case 2003: { // GETUSERINFO
                    Bundle data = msg.getData();
                    // A missing bundle or key yields an empty string, so the event is still
                    // posted, with empty info.
                    String clientId = data != null ? data.getString("client_id", "") : "";
                    EventBean eventUser = new EventBean();
                    eventUser.setEvent("M_GET_USER_INFO");
                    eventUser.setInfo(clientId);
                    AppEventBus.post("MP_EVENT", eventUser);
                    Log.i(TAG, "GETUSERINFO forwarded to AppEventBus, clientId=" + clientId);
                    break;
                }
                case 2004: { // SETSHAREINFO
                    Bundle data = msg.getData();
                    String shareInfo = data != null ? data.getString("share_info", "") : "";
                    EventBean eventShare = new EventBean();
                    eventShare.setEvent("M_SET_SHARE_INFO");
                    eventShare.setInfo(shareInfo);
                    AppEventBus.post("MP_EVENT", eventShare);
                    Log.i(TAG, "SETSHAREINFO forwarded to AppEventBus");
                    break;
                }
                default:
                    // Unknown codes go to Handler's default handleMessage, which does nothing.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // ----- 主动向 uni-app 推数据 -----

    private static void replyToUniApp(int what, String bundleKey, String value) {
        // With no client yet, the value is lost, not queued for later.
        if (sClientMessenger == null) {
            Log.w(TAG, "replyToUniApp: no client messenger, message dropped");
            return;
        }
        // Message.obtain reuses a pooled Message; no target handler is needed because
        // Messenger.send delivers it.
        Message reply = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putString(bundleKey, value);
        reply.setData(bundle);
        // A send failure, such as a RemoteException from a dead client process, is logged and
        // swallowed, so callers get no signal of it.
        try {
            sClientMessenger.send(reply);
        } catch (Exception e) {
            Log.e(TAG, "replyToUniApp failed: " + e.getMessage());
        }
    }

    /**
     * 向 uni-app 回复 APPINFO（应用信息）。
     * @param appInfoJson 应用信息 JSON 字符串
     */
    public static void replyAppInfo(String appInfoJson) {
        // Sent as code 2101 under key app_info; the client must read these same values.
        replyToUniApp(2101, "app_info", appInfoJson);
    }

    /**
     * 向 uni-app 推 USERINFO（用户信息）。
     * @param userInfoJson 用户信息 JSON 字符串
     */
    public static void replyUserInfo(String userInfoJson) {
        // Sent as code 2102 under key user_info.
        replyToUniApp(2102, "user_info", userInfoJson);
    }

    /**
     * 向 uni-app 推微信支付结果。
     * @param what 支付结果值
     * @param errorCode 错误码
     * @param errorStr 错误描述
     */
    public static void pushWCPay(int what, int errorCode, String errorStr) {
        // Repeats the null check of replyToUniApp because this payload mixes int and string
        // fields; it is sent as code 2103.
        if (sClientMessenger == null) {
            Log.w(TAG, "pushWCPay: no client messenger, message dropped");
            return;
        }
        Message reply = Message.obtain(null, 2103);
        Bundle bundle = new Bundle();
        bundle.putInt("wcpay_what", what);
        bundle.putInt("wcpay_error_code", errorCode);
        bundle.putString("wcpay_error_str", errorStr);
        reply.setData(bundle);
        try {
            sClientMessenger.send(reply);
        } catch (Exception e) {
            Log.e(TAG, "pushWCPay failed: " + e.getMessage());
        }
    }
}
