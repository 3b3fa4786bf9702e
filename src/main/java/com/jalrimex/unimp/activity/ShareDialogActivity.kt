/*
 * Builds share content for a mini-program page and opens a share board through UmShare. onCreate
 * reads an appid and the current page url from the intent and looks up that appid's model in
 * MPControlProvider. It uses the model's stored share data only when that data was registered for
 * this same page, filling blank fields from the model's mpData. Otherwise title, description and
 * url come from mpData and the page url. The share runs in a posted runnable, and dismissing the
 * board, each share outcome, onPause and onStop all finish the activity.
 */
package com.jalrimex.unimp.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import com.umeng.socialize.shareboard.ShareBoardConfig
import com.jalrimex.activity.R
import com.jalrimex.base.UmShare
import com.jalrimex.unimp.MPControlProvider
import com.jalrimex.unimp.beans.MpShareBean

//默认分享界面
class ShareDialogActivity : Activity() {
    // 获取数据的 Key
    companion object {
        /**
         * Intent extra keys; callers must supply both, because onCreate asserts that the appid
         * and, on most paths, the page url are non-null.
         */
        const val CURRENT_PAGE_URL = "ShareDialogActivity_current_page_url"
        const val APPID = "ShareDialogActivity_appid"
    }

    var mpShareBean: MpShareBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialoglayout)
        val cancel: View = findViewById<View>(R.id.cancel_button)!!
        val intent = intent


        val  appid = intent.getStringExtra(APPID)

        val  currentPageUrl = intent.getStringExtra(CURRENT_PAGE_URL)

        // Throws when the appid extra is missing or MPControlProvider returns no model for it.
        val  mMpModel = MPControlProvider.getMpModel(appid!!)!!

        //判断是否有分享的数据
        mpShareBean = MpShareBean()

        val mMpShare = mMpModel.mpShare
        val mMpData = mMpModel.mpData

        if (mMpShare != null
            && currentPageUrl == mMpShare.currentPage
        ){
            // This is a reference assignment, so the defaults written below go into the same
            // object that mMpShare refers to.
            mpShareBean = mMpShare
            //有分享内容
            if (TextUtils.isEmpty(mMpShare.title)) {
                // The title falls back first to the mini-program name and then to a fixed string.
                // Example: a share title of "" with a name of "" ends up as that fixed string.
                mpShareBean!!.title = mMpData!!.name
            }
            if (TextUtils.isEmpty(mpShareBean!!.title)) {
                mpShareBean!!.title = "掌中九江"
            }
            if (TextUtils.isEmpty(mpShareBean!!.desc)) {
                mpShareBean!!.desc = mMpData!!.desc
            }
            // A blank url falls back to the page url; the match above guarantees that the share
            // data was registered for this page.
            if (TextUtils.isEmpty(mpShareBean!!.url)) {
                mpShareBean!!.url = currentPageUrl!!
            }
            if (TextUtils.isEmpty(mpShareBean!!.img)) {
                mpShareBean!!.img = mpShareBean!!.img
            }
        }else{
            //没有分享内容，使用小程序初始化的值
            mpShareBean!!.title = mMpData!!.name
            // On this path nothing checks for empty values, so an empty name gives an empty title,
            // and img is left at the new bean's default.
            mpShareBean!!.desc = mMpData.desc
            mpShareBean!!.url = currentPageUrl!!
        }



        if (mMpShare != null) {
            // Logs only the model's raw share data, before the filled-in defaults, and only when
            // it exists.
            Log.i("xwx_Mpevent","MpShareBean:title:${mMpShare.title}|url:${mMpShare.url}|currentPage:${mMpShare.currentPage}|desc${mMpShare.desc}|img:${mMpShare.img}|callback:${mMpShare.callback}|show:${mMpShare.show}|s:${mMpShare.getShareUrl(appid)}")
        }

        if (mMpData != null) {
            Log.i("xwx_Mpevent","MpData:appid:${mMpData.app_id}|name:${mMpData.name}|desc:${mMpData.desc}|version:${mMpData.version}|")
        }
        Log.i("xwx_Mpevent","MpData:pageUrl:${currentPageUrl}")


        cancel.setOnClickListener {
            finish()
        }
        // post defers the share until after onCreate returns. The link handed to UmShare comes
        // from getShareUrl(appid), not from the url field filled above.
        cancel.post {
            var share: UmShare

            if (TextUtils.isEmpty(mpShareBean!!.img)) {
                share = UmShare(this, mpShareBean!!.title, mpShareBean!!.desc, mpShareBean!!.getShareUrl(appid),R.drawable.ic_launcher)
            }else{
                share = UmShare(this, mpShareBean!!.title, mpShareBean!!.desc, mpShareBean!!.getShareUrl(appid),mpShareBean!!.img)
            }

            val bConfig =  ShareBoardConfig()

            // Closing the board without choosing a platform finishes the activity through this
            // listener.
            bConfig.setOnDismissListener {
                finish()
                Log.i("xwxSHARE", "分享面板关闭.")
            }

            // This overload takes the board config and no platform, so the user picks the target
            // on the board.
            share.Share(object : UmShare.UmShareShareInterface {
                override fun shareCallback() {
                    Log.i("xwxSHARE", "分享成功.")

                    Toast.makeText(
                        this@ShareDialogActivity,
                        "分享成功",
                        Toast.LENGTH_LONG
                    ).show()

                    finish()
                }

                override fun onShareFailed(resultCode: String) {
                    Log.i("xwxSHARE", "分享失败.")
                    Toast.makeText(
                        this@ShareDialogActivity,
                        "分享失败:$resultCode",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }

                override fun onShareCancle() {
                    Log.i("xwxSHARE", "分享取消.")
                    finish()
                }

                override fun onShareStart() {
                    Log.i("xwxSHARE", "开始分享.")
                }

            },bConfig)

        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("xwxSHARE", "onResume.")
    }

    override fun onStart() {
        super.onStart()
        Log.i("xwxSHARE", "onStart.")
    }

    override fun onRestart() {
        super.onRestart()
        Log.i("xwxSHARE", "onRestart.")
    }

    override fun onPause() {
        super.onPause()
        Log.i("xwxSHARE", "onPause.")
        // Finishing on the first pause means the activity is not resumed again once it loses the
        // foreground.
        finish()
    }
    override fun onStop() {
        super.onStop()
        Log.i("xwxSHARE", "onStop.")
        finish()
    }
    override fun onDestroy() {
        super.onDestroy()
        Log.i("xwxSHARE", "onDestroy.")
    }
}
