/*
 * Shows a paged list of video news fetched from a URL passed in the intent, keeping the list state
 * in Compose state holders that VideoNewsListScreen reads and calls back into. Pages are fetched
 * on the IO dispatcher with OkHttp and decoded with LegacyJson, then handed to loadFinish on the
 * main thread, which either replaces the list or appends to it and advances the page counter.
 * Refresh resets the counter to 1 and releases any playing video; load-more marks the footer as
 * loading and fetches after a one-second delay. Favorite and share actions post to the server and
 * report back by Toast, and analytics events are recorded on entry and on destroy.
 */
package com.jalrimex.newarch.ui.video

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.collection.ArrayMap
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.shuwen.analytics.SHWAnalytics
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.NewApiBaseBean
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.activity.bean.LoginBean
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.activity.bean.VideoListBean
import com.jalrimex.activity.bean.VideoSummary
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.UmShare
import com.jalrimex.newarch.data.remote.LegacyJson
import dagger.hilt.android.AndroidEntryPoint
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 视频新闻列表（Compose 页面）。
 *
 * 数据状态保存在 Activity 中，Screen 通过 lambda 回调 Activity 处理刷新、加载更多、收藏、分享和评论。
 */
@AndroidEntryPoint
class VideoNewsListActivity : Hilt_VideoNewsListActivity() {

    @Inject lateinit var okHttpClient: OkHttpClient

    /**
     * Bean from the last non-append load; load-more appends new items into its data and
     * canloadmore rather than replacing it.
     */
    private var dataRoot: VideoListBean? = null
    /**
     * Read lazily from the "video_list_url" extra and falls back to an empty string, which
     * onCreate and loadData treat as "no list".
     */
    val listUrl: String by lazy {
        intent?.getStringExtra("video_list_url") ?: ""
    }

    /**
     * Snapshot of dataRoot's items; assigning a new list is what makes the Compose screen
     * recompose.
     */
    val videos = mutableStateOf<List<VideoSummary>>(emptyList())

    val canLoadMore = mutableStateOf(false)

    // 底部状态：0 加载中，2 上拉加载，3 已全部加载
    val footerStatus = mutableIntStateOf(2)

    /**
     * Drives the pull-to-refresh indicator; set by onRefresh and cleared by every loadFinish,
     * including the failure path.
     */
    val refreshing = mutableStateOf(false)

    /**
     * Next page to request; starts at 1 and only grows after a decoded response, so a failed page
     * is retried with the same number.
     */
    private var pageCount: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The entry event is recorded before the URL check, so it is also sent, with an empty url,
        // for an activity that finishes at once.
        recordEventCompat("comeIn", 888, listUrl, false)

        if (listUrl.isEmpty()) {
            Toast.makeText(this, "视频列表地址错误", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // The first fetch is started before setContent so the request is already in flight when
        // the screen first composes.
        loadData(false)

        setContent {
            VideoNewsListScreen(activity = this)
        }
    }

    fun loadData(isLoadMore: Boolean) {
        if (listUrl.isEmpty()) return
        // pageCount is read when the coroutine builds the URL, so a refresh that resets it before
        // calling this fetches page 1.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A list URL that already holds a query gets "&p=2" appended on page 2; one
                // without gets "?p=2".
                val sep = if (listUrl.contains("?")) "&" else "?"
                val url = "$listUrl${sep}p=$pageCount"
                val request = Request.Builder().url(url).get().build()
                okHttpClient.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    val bean = LegacyJson.decode(body, VideoListBean.serializer())
                    // A null result from LegacyJson.decode reaches loadFinish as null and takes
                    // the same path as a failure; state is only touched on the main thread.
                    withContext(Dispatchers.Main) { loadFinish(bean, isLoadMore) }
                }
            } catch (e: Exception) {
                android.util.Log.e("xwxVideoList", "loadData", e)
                // On a network or decode failure the list keeps its current content.
                withContext(Dispatchers.Main) { loadFinish(null, isLoadMore) }
            }
        }
    }

    fun loadFinish(root: VideoListBean?, isLoadMore: Boolean) {
        // The page only advances after a decoded response; a null bean leaves pageCount and the
        // list unchanged, and only ends the refresh and the load-more.
        if (root == null) {
            refreshing.value = false
            if (isLoadMore) footerStatus.intValue = 2
            return
        }
        pageCount++
        val current = dataRoot
        // Appending needs an earlier page; if no page has loaded yet, a load-more result is
        // treated as a fresh first page.
        if (isLoadMore && current != null) {
            val appended = current.data.toMutableList().apply { addAll(root.data ?: emptyList()) }
            current.data = appended
            current.canloadmore = root.canloadmore
            videos.value = appended
            canLoadMore.value = current.canloadmore == 1
            // With canloadmore 0 the footer moves to 3 (all loaded), otherwise back to 2 so the
            // next pull can load again.
            footerStatus.intValue = if (canLoadMore.value) 2 else 3
        } else {
            dataRoot = root
            videos.value = root.data ?: emptyList()
            canLoadMore.value = root.canloadmore == 1
            // A fresh load always resets the footer to 2, even when canloadmore is 0.
            footerStatus.intValue = 2
        }
        refreshing.value = false
    }

    /**
     * onRefresh / onPause 时释放播放器。
     *
     * 只有 arm/aarch 平台带 IJK native 库；其他 ABI（如 x86_64 模拟器）调用 releaseAllVideos 会出错，
     * 这里按运行时 ABI 跳过这些平台。
     */
    fun releaseAllVideosSafely() {
        // Uses any over SUPPORTED_ABIS, so a device listing an arm ABI next to x86 still releases
        // the players.
        val hasIjk = Build.SUPPORTED_ABIS.any { it.startsWith("arm") || it.startsWith("aarch") }
        if (!hasIjk) {
            android.util.Log.w(
                "xwxVideoList",
                "skip releaseAllVideos, IJK native lib not bundled for ${Build.SUPPORTED_ABIS.joinToString()}"
            )
            return
        }
        // Catching Throwable rather than Exception also covers Errors such as a failed native
        // library link.
        try {
            JCVideoPlayer.releaseAllVideos()
        } catch (e: Throwable) {
            android.util.Log.w("xwxVideoList", "releaseAllVideos failed: ${e.message}")
        }
    }

    fun onRefresh() {
        refreshing.value = true
        pageCount = 1
        releaseAllVideosSafely()
        loadData(false)
    }

    fun onLoadMore() {
        // Status 0 means a load-more is already pending, so repeated scroll callbacks during the
        // delay start no second request.
        if (footerStatus.intValue == 0) return
        footerStatus.intValue = 0
        lifecycleScope.launch {
            // Runs on the main dispatcher; the delay keeps the loading footer visible for at least
            // a second before loadData switches to IO.
            delay(1000L)
            loadData(true)
        }
    }

    fun doFavorite(summary: VideoSummary, onToggle: (Int) -> Unit) {
        val setting = summary.setting
        // Login is checked before the setting, so a logged-out user is sent to login even when the
        // item has no setting.
        if (!UserInfo(this).isLogin()) {
            CommonUtils.OpenUserLoginActivityForResult(this)
            return
        }
        if (setting == null) {
            Log.w("xwx_shared_warning", "shared info is null!")
            return
        }
        // The action is chosen from is_collection at tap time: 1 sends "cancel", anything else
        // sends "add".
        val action = if (setting.is_collection == 1) "cancel" else "add"
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val body = FormBody.Builder()
                    .add("news_id", "${setting.news_id}")
                    .add("action", action)
                    .build()
                val req = Request.Builder().url(BaseUrl.FAVOURITE_SUBMIT_URL).post(body).build()
                okHttpClient.newCall(req).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    val bean = LegacyJson.decode(text, NewApiBaseBean.serializer())
                    if (bean != null) {
                        withContext(Dispatchers.Main) {
                            // The server's info text is shown whatever the status; only status 1
                            // flips is_collection and calls onToggle with the new value, 0 or 1.
                            Toast.makeText(this@VideoNewsListActivity, bean.info, Toast.LENGTH_LONG).show()
                            if (bean.status == 1) {
                                val newState = if (setting.is_collection == 1) 0 else 1
                                setting.is_collection = newState
                                onToggle(newState)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwx_share_failure", e.toString())
            }
        }
    }

    fun doShare(shareInfo: NewsWebViewSettingBean.ShareInfo?) {
        if (shareInfo == null) {
            Log.w("xwx_shared_warning", "shared info is null!")
            return
        }
        // A non-empty image URL is shared as the picture; otherwise the launcher icon drawable is
        // used.
        val shared = if (!TextUtils.isEmpty(shareInfo.img)) {
            UmShare(this@VideoNewsListActivity, shareInfo.title, shareInfo.desc, shareInfo.url, shareInfo.img)
        } else {
            UmShare(this@VideoNewsListActivity, shareInfo.title, shareInfo.desc, shareInfo.url, R.drawable.ic_launcher)
        }
        shared.Share(object : UmShare.UmShareShareInterface {
            override fun shareCallback() {
                // The callback URL is posted only for a user with a positive id and a non-empty
                // share_callback; anyone else gets the "log in for coins" toast.
                if (UserInfo(this@VideoNewsListActivity).info.id > 0 && !TextUtils.isEmpty(shareInfo.share_callback)) {
                    submitSimplePost(shareInfo.share_callback)
                } else {
                    Toast.makeText(this@VideoNewsListActivity, "分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show()
                }
            }
            override fun onShareStart() {}
            override fun onShareFailed(s: String) {
                Toast.makeText(this@VideoNewsListActivity, "分享失败.", Toast.LENGTH_LONG).show()
            }
            override fun onShareCancle() {}
        })
    }

    private fun submitSimplePost(url: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Sends an empty form body; the reply is decoded as LoginBean and only its message
                // is shown.
                val req = Request.Builder().url(url).post(FormBody.Builder().build()).build()
                okHttpClient.newCall(req).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    val bean = LegacyJson.decode(body, LoginBean.serializer())
                    if (bean != null) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@VideoNewsListActivity, bean.message.toString(), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwx_share_failure", e.toString())
            }
        }
    }

    fun openComments(summary: VideoSummary) {
        val entity = OpenAcitivtyEntity()
        entity.type = "normal"
        // A null setting gives a null url, which is passed on to CommonUtils.openActivity
        // unchanged.
        entity.url = summary.setting?.comments_url
        CommonUtils.openActivity(entity, this)
    }

    /** 埋点上报；统计 SDK 未初始化时不上报。 */
    private fun recordEventCompat(type: String, newsID: Int, url: String, isImmediateReport: Boolean) {
        // Returns before touching UserInfo, so nothing is recorded while the analytics SDK flag is
        // off.
        if (!MyApplication.SWInit) return
        val map = ArrayMap<String, String>()
        val uf = UserInfo(this@VideoNewsListActivity)
        if (uf.isLogin()) map.put("userId", "${uf.info.id}")
        // targetId is only added for a positive id; userId only for a logged-in user.
        if (newsID > 0) map.put("targetId", "$newsID")
        map.put("url", url)
        map.put("siteId", "666")
        SHWAnalytics.recordEvent(type, map, isImmediateReport)
    }

    override fun onBackPressed() {
        // Default back handling runs only when JCVideoPlayer.backPress() returns false.
        if (!JCVideoPlayer.backPress()) super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops playback whenever the list leaves the foreground.
        releaseAllVideosSafely()
    }

    override fun onDestroy() {
        // The leave event is recorded before super.onDestroy().
        recordEventCompat("leave", 888, listUrl, false)
        super.onDestroy()
    }

    companion object
}
