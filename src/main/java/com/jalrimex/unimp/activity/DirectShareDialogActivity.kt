/*
 * Parses a JSON share description from the launching intent into an MpShareBean and shares it
 * straight to one platform chosen by the bean's type, with no share board. The cancel button is
 * hidden but still wired to finish. Analytics events carrying the bean's url are recorded through
 * recordEvent: "comeIn" on entry, "forward" once the share is queued, and "leave" in onStop. A
 * parse that yields no bean, each share outcome and onStop all end the activity.
 */
package com.jalrimex.unimp.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.collection.ArrayMap

import com.alibaba.fastjson.JSON
import com.shuwen.analytics.SHWAnalytics
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jalrimex.activity.R
import com.jalrimex.base.UmShare
import com.jalrimex.unimp.beans.MpShareBean

//默认分享界面
class DirectShareDialogActivity : Activity() {

    /**
     * Stays null until onCreate parses the intent; onStop checks it, so no "leave" event is sent
     * when parsing produced nothing.
     */
    var mpShareBean: MpShareBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialoglayout)
        val cancel: View = findViewById<View>(R.id.cancel_button)!!
        cancel.visibility = View.GONE
        val intent = intent

       val  mMpStringShare = intent.getStringExtra("DShareDialogActivity_SHARE_INFO")

        // When the extra is absent or parses to null, the else branch below logs and finishes at
        // once.
        mpShareBean = JSON.parseObject(mMpStringShare, MpShareBean::class.java)
        if (mpShareBean != null) {
            Log.i("xwx_Mpevent","MpShareBean:title:${mpShareBean!!.title}|url:${mpShareBean!!.url}|currentPage:${mpShareBean!!.currentPage}|desc${mpShareBean!!.desc}|img:${mpShareBean!!.img}|callback:${mpShareBean!!.share_callback}|show:${mpShareBean!!.show}|s:${mpShareBean!!.type}")

            recordEvent("comeIn",mpShareBean!!.url,true)
            cancel.setOnClickListener {
                finish()
            }
            // post queues the share on the view's message queue, so it starts only after onCreate
            // returns; the "forward" event below is therefore recorded before the share begins.
            cancel.post {
                var share: UmShare

                // An empty or null img falls back to the app launcher drawable; otherwise the
                // image string is passed on as given.
                if (TextUtils.isEmpty(mpShareBean!!.img)) {
                    share = UmShare(this, mpShareBean!!.title, mpShareBean!!.desc, mpShareBean!!.url,R.drawable.ic_launcher)
                }else{
                    share = UmShare(this, mpShareBean!!.title, mpShareBean!!.desc, mpShareBean!!.url,mpShareBean!!.img)
                }

                // Maps the type string to a platform: "wechat" gives WEIXIN, "wechattime"
                // WEIXIN_CIRCLE, "qq" QQ and "sina" SINA; any other value, including null, gives
                // null.
                val well:  SHARE_MEDIA?

                when (mpShareBean!!.type) {
                    //微信
                    "wechat" -> {
                        well = SHARE_MEDIA.WEIXIN
                    }
                    //朋友圈
                    "wechattime" -> {
                        well = SHARE_MEDIA.WEIXIN_CIRCLE
                    }
                    //QQ
                    "qq" -> {
                        well = SHARE_MEDIA.QQ
                    }
                    //微博
                    "sina" -> {
                        well = SHARE_MEDIA.SINA
                    }
                    else -> {
                        well = null
                    }
                }

                // With an unmatched type nothing is shared and no callback runs, and with the
                // cancel button hidden the activity ends only through back or onStop.
                if (well != null) {

                    share.Share(
                        well,
                        object : UmShare.UmShareShareInterface {
                            // Success, failure and cancel each finish the activity; failure also
                            // shows the result code in a long toast.
                            override fun shareCallback() {
                                Log.i("xwxSHARE", "分享成功.")

                                Toast.makeText(
                                    this@DirectShareDialogActivity,
                                    "分享成功",
                                    Toast.LENGTH_LONG
                                ).show()

                                finish()
                            }

                            override fun onShareStart() {
                                Log.i("xwxSHARE", "开始分享.")
                            }

                            override fun onShareFailed(resultCode: String) {
                                Log.i("xwxSHARE", "分享失败.")
                                Toast.makeText(
                                    this@DirectShareDialogActivity,
                                    "分享失败:$resultCode",
                                    Toast.LENGTH_LONG
                                ).show()
                                finish()
                            }

                            override fun onShareCancle() {
                                Log.i("xwxSHARE", "分享取消.")
                                finish()
                            }
                        })
                }

            }

            // Recorded as soon as the share is queued, not when it completes, so it does not mean
            // the share succeeded.
            recordEvent("forward",mpShareBean!!.url,true)
        }else{
            Log.i("xwxSHARE", "分享失败.mpShareBean出错")
           finish()
        }
    }

    override fun onStop() {
        super.onStop()
        Log.i("xwxSHARE", "onStop.")

        // Every stop finishes the activity, so once it leaves the screen it is not shown again.
        if(mpShareBean != null){
            recordEvent("leave",mpShareBean!!.url,true)
        }

        finish()
    }


    /**
     * Sends one analytics event named by type with a two-entry map holding the url and a fixed
     * siteId; isImmediateReport is passed through to SHWAnalytics unchanged.
     */
    fun recordEvent(
        type: String,
        url: String,
        isImmediateReport: Boolean
    ) {
        val map =  ArrayMap<String, String>()
        map["url"] = url
        map["siteId"] = "666"
        SHWAnalytics.recordEvent(type, map, isImmediateReport)
    }



}
