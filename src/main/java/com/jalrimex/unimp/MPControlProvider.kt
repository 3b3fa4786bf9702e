/*
 * Keeps a process-wide map from app ID to MpModel, which pairs the IUniMP handle returned by
 * DCUniMPSDK.openUniMP with the caller's MpData. startMp opens a mini program and records it. The
 * isOwn overload first builds launch arguments from the current user's id and token, a fixed type
 * and the push device token. Lookups read the map, and closeMp closes a running entry and removes
 * it.
 */
package com.jalrimex.unimp

import android.content.Context
import android.util.Log

import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.base.push.PushTokenManager
import com.jalrimex.unimp.beans.MpData
import com.jalrimex.unimp.beans.MpModel

import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.sdk.Interface.IUniMP
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration

import java.util.HashMap

import org.json.JSONObject

object MPControlProvider {

    private var TAG = "xwxMPControlProvider"

    //用于管理小程序的黑盒
    private var mUniMPCaches: HashMap<String, MpModel> = HashMap()


    /**
     * 判断是否包含指定的小程序标识
     */
    fun hasMpImpl(appID: String): Boolean {
        return mUniMPCaches.containsKey(appID)
    }


    /**
     * 判断是否有运行的小程序
     */
    fun isMpRuning(appID: String): Boolean {
        // Returns false when the ID is unknown or its model holds no IUniMP handle.
        if (hasMpImpl(appID)) {
            val mpImpl = mUniMPCaches.get(appID)!!.mpImpl
            if (mpImpl != null) {
                return mpImpl.isRuning
            }
        }
        return false
    }

    /**
     * 清空所有的引用
     */
    fun clear() {
        mUniMPCaches.clear()
    }


    /**
     * 关闭uniMP小程序
     */
    fun closeMp(appID: String) {
        // Only a running entry is closed and dropped; a known but stopped entry stays in the map.
        if (isMpRuning(appID)) {
            val mpModel = mUniMPCaches.get(appID)!!
            val uni = mpModel.mpImpl!!
            uni.closeUniMP()
            mUniMPCaches.remove(appID)
            Log.i(TAG, "closeMp:" + appID)
        }
    }

    /**
     * 打开uniMP小程序
     */
    @Throws(Exception::class)
    fun startMp(appID: String, ctx: Context, path: String?, arguments: JSONObject?, data: MpData) {
        val configuration = UniMPOpenConfiguration()
        if (path != null) {
            configuration.path = path
        }
        if (arguments != null) {
            configuration.extraData = arguments
        }

        // If openUniMP throws, the map is left unchanged, because the put comes after it.
        val mp = DCUniMPSDK.getInstance().openUniMP(ctx, appID, configuration)
        val mpModel = MpModel().apply {
            mpImpl = mp
            mpData = data
        }
        // put replaces any earlier model for the same appID without closing that model's IUniMP.
        mUniMPCaches.put(appID, mpModel)
        Log.i(TAG, "startMp:" + appID)
    }

    /**
     * With isOwn, sends uid, utoken, type "1" and the push device token as extraData; otherwise
     * the program opens with no extra data.
     */
    @Throws(Exception::class)
    fun startMp(appID: String, ctx: Context, path: String?, isOwn: Boolean, data: MpData) {
        if (isOwn) {
            var arguments = JSONObject()
            val mUserInfo: UserInfoDataBean = UserInfo().info
            val params: HashMap<String, String?> = HashMap()
            params["uid"] = mUserInfo.id.toString()
            params["utoken"] = mUserInfo.user_token
            params["type"] = "1"

            params["token"] = PushTokenManager.getInstance().getDeviceToken(ctx)

            // Each map entry becomes a top-level key of the extra data object.
            for ((key, value) in params) {
                arguments.put(key, value)
            }

            Log.i(TAG, "startMp own:" + appID)
            startMp(appID, ctx, path, arguments, data)

        } else startMp(appID, ctx, path, null, data)
    }


    /**
     * 获取正在运行的小程序
     */
    fun getRunningMP(): IUniMP? {
        // Returns the first running entry in HashMap iteration order, so with several programs
        // running, which one comes back does not follow start order.
        for ((_, value) in mUniMPCaches) {
            val mpImpl = value.mpImpl
            if (mpImpl!!.isRuning) {
                return value.mpImpl
            }
        }
        return null
    }


    /**
     * 获取正在运行的小程序
     */
    fun getRunningMPWithModel(): MpModel? {
        // Same scan as getRunningMP, but returns the whole model so the caller also gets its
        // MpData.
        for ((_, value) in mUniMPCaches) {
            val mpImpl = value.mpImpl
            if (mpImpl!!.isRuning) {
                return value
            }
        }
        return null
    }

    /**
     * 获取指定的小程序
     */
    fun getMp(appID: String): IUniMP? {
        return mUniMPCaches.get(appID)?.mpImpl
    }

    /**
     * 获取指定的小程序
     */
    fun getMpModel(appID: String): MpModel? {
        return mUniMPCaches.get(appID)
    }

}
