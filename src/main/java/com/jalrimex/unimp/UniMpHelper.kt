/*
 * Checks a uni mini program against a server record and, when the server version is newer,
 * downloads and releases its wgt package before launching. open runs on a two-thread pool. It
 * reads the locally installed version code and fetches the server's MpData through getUniData.
 * When version_code is higher, it downloads the wgt into a cache folder and has DCUniMPSDK release
 * it into the run path. Success posts an "Uni_Mp_Open" event carrying an MpBean, and the actual
 * opening is left to whoever handles that event. Other members list bundled or installed programs
 * and delete an installed one.
 */
package com.jalrimex.unimp

import android.content.Context
import android.content.res.AssetManager
import android.util.Log

import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.data.remote.LegacyJson
import com.jalrimex.unimp.beans.MpBean
import com.jalrimex.unimp.beans.MpData
import com.jalrimex.unimp.beans.MpInfos

import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class UniMpHelper(ctx: Context) {

    companion object {
        private const val TAG = "xwxUniMpHelper"
        private const val Dir = "UniMpHelper"
    }

    /**
     * Cache-directory folder for downloaded packages; it ends in a slash so file names can be
     * appended directly.
     */
    private val mDownloadPath: String

    /**
     * Two worker threads, so at most two open calls check and download at the same time while
     * later ones queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    init {
        mDownloadPath = CommonUtils.getDiskCacheDir(ctx) + "/$Dir/"
    }

    private val mCtx: Context = ctx

    /**
     * Downloads into a tmp_-prefixed file first and then renames it to name, so the final path
     * only appears after the download finishes; null comes back only when the download throws.
     */
    fun downloadSync(url: String, name: String): File? {
        var file: File? = null
        try {
            val tmp = LegacyHttp.of(mCtx).downloadSync(url, File(mDownloadPath + "tmp_" + name), true)
            file = File(mDownloadPath + name)
            tmp.renameTo(file)
            return file
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * Runs open with no path for every entry listed under the assets folder apps.
     */
    fun test() {
        val assets = assetsMps
        for (s in assets) {
            open(s, null)
        }
    }

    /**
     * 卸载离线小程序
     *
     * @param appID 离线应用appid
     */
    fun uninstall(appID: String) {
        val wgtPath = getMpPath(appID)
        CommonUtils.deleteDirectory(File(wgtPath))
        Log.i(TAG, "uninstall:$wgtPath")
    }

    /**
     * Installed program directory: the SDK base path with appID appended, with no separator added
     * here.
     */
    fun getMpPath(appID: String): String {
        return DCUniMPSDK.getInstance().getAppBasePath(mCtx) + appID
    }

    /**
     * An IOException or a null listing yields an empty array.
     */
    val assetsMps: Array<String>
        get() {
            val assetManager: AssetManager = mCtx.assets
            var info: Array<String>? = arrayOf<String>()
            try {
                info = assetManager.list("apps")
            } catch (e: IOException) {
                Log.i(TAG, "get asserts error$e")
            }
            return info ?: arrayOf<String>()
        }

    /**
     * Subdirectory names under the SDK base path count as installed app IDs; a missing base path
     * gives an empty list.
     */
    val basePathMps: List<String>
        get() {
            val s = DCUniMPSDK.getInstance().getAppBasePath(mCtx)
            val file = File(s)
            val mps: MutableList<String> = ArrayList()
            if (file.exists()) {
                val files = file.listFiles()
                for (f in files) {
                    if (f.isDirectory) {
                        mps.add(f.name)
                    }
                }
            }
            return mps
        }


    fun open(appID: String, path: String?) {
        executor.execute {
            WaitDialog.show("小程序加载中")
            Log.i(TAG, "open:$appID")
            val info = DCUniMPSDK.getInstance().getAppVersionInfo(appID)
            var localCode = 0

            // No version info, or a missing or non-integer code, gives 0, so any server version
            // above 0 triggers a download.
            localCode = if(info!=null) try {
                info.getInt("code")
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                0
            } else {
                0
            }

            Log.i(TAG, "open：$localCode")
            val data: MpData? = getUniData(appID)
            // A failed server lookup shows the error tip and stops without posting any event.
            if (data == null) {
                TipDialog.show("加载失败", WaitDialog.TYPE.ERROR)
                Log.w(TAG, "getUniData失败：$appID")
                return@execute
            }
            // Only an is_own of exactly 1 counts as true.
            val ishead = data.is_own == 1
            val bean = MpBean(appID, path, ishead)
            bean.model = data
            val version_code = data.version_code
            // Example: server version_code 3 with local code 3 opens directly, while local 2
            // downloads; a server code below the local one also opens the local copy, with no
            // downgrade.
            if (version_code <= localCode) {
                Log.i(TAG, appID + "没有更新，直接打开。" + version_code)
                AppEventBus.post("Uni_Mp_Open", bean)
                return@execute
            } else {
                Log.i(TAG, "$localCode:有更新，下载更新。$version_code")
                val wgtFile = downloadSync(data.download_url, data.downloadName())
                if (wgtFile != null) {
                    val releaseConfiguration = UniMPReleaseConfiguration()
                    releaseConfiguration.wgtPath = wgtFile.path

                    // Release finishes in a callback; code 1 posts the bean, and any other code
                    // posts the event with null instead.
                    DCUniMPSDK.getInstance()
                        .releaseWgtToRunPath(appID, releaseConfiguration) { code, pArgs ->
                            if (code == 1) {
                                Log.i(TAG, "释放wgt成功|$appID")
                                AppEventBus.post("Uni_Mp_Open", bean)
                            } else {
                                AppEventBus.post("Uni_Mp_Open", null)
                                Log.i(TAG, "释放wgt失败|$appID")
                            }
                        }
                } else {
                    // A failed download shows the error tip but, unlike a failed release, posts no
                    // event.
                    TipDialog.show("加载失败", WaitDialog.TYPE.ERROR)
                    Log.w(TAG, "下载wgt失败|$appID")
                }
            }


        }
    }


    /**
     * Posts a JSON array holding only appID and returns the first element of data when the reply
     * decodes with code 200 and non-empty data; a throw, any other code or empty data gives null.
     */
    private fun getUniData(appID: String): MpData? {
        val ids: MutableList<String> = ArrayList()
        ids.add(appID)

        val string =
            LegacyJson.json.encodeToString(ListSerializer(String.serializer()), ids)
        Log.i(TAG, string)
        try {
            val res = LegacyHttp.of(mCtx).postJsonSync(BaseUrl.UNIMP_INFO_URL, string)
            val mps = LegacyJson.decode(res, MpInfos.serializer())
            if (mps != null && mps.code == 200 && mps.data.isNotEmpty()) {
                return mps.data[0]
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(TAG, "getUniData:$e")
        }
        return null
    }

    /**
     * Tasks already queued still run after shutdown; only new open calls are refused by the pool.
     */
    fun destroy() {
        if (!executor.isShutdown) executor.shutdown()
    }

    fun startMMP(appID: String) {
    }
}
