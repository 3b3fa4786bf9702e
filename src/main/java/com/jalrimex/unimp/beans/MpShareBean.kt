package com.jalrimex.unimp.beans

import android.net.Uri
import com.jalrimex.base.BaseUrl

/**
 * Share data a mini program sets for one of its pages (parsed with fastjson), or that the share
 * dialog fills from the mini program's own data.
 */
class MpShareBean {
    var url = ""
    var title: String? = null
    var desc: String? = null
    var img: String? = null
    /**
     * Platform for a direct share: wechat, wechattime, qq or sina.
     */
    var type: String? = null
    var show: String? = null
    /**
     * The mini program page this share data belongs to.
     */
    var currentPage: String? = null
    var callback: String? = null
    var share_callback: String? = null

    /**
     * The link to share: a web url as it is; a mini program page goes through the server's
     * landing page, which opens it in the app.
     */
    fun getShareUrl(appid: String?): String {
        if (url.startsWith("http://") || url.startsWith("https://")) return url
        return BaseUrl.HOST + "v2/unimp/share?appid=" + Uri.encode(appid ?: "") + "&path=" + Uri.encode(url)
    }
}
