/*
 * Shows either one image or a paged image album in a Compose screen built by AlbumPagerScreen,
 * which reads this activity's observable state fields and calls its action methods. A missing
 * album_id extra selects single-image mode, where album_url is the image itself. Otherwise
 * album_url is a JSON endpoint that loadAlbum fetches to fill pagers and settingBean. Download,
 * share callback and comment requests run on the IO dispatcher through the injected OkHttpClient,
 * and their results are posted back on the main thread. Analytics events are recorded on creation
 * and on destroy.
 */
package com.jalrimex.newarch.ui.album

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.collection.ArrayMap
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.shuwen.analytics.SHWAnalytics
import com.umeng.socialize.UMShareAPI
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.LoginBean
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.UmShare
import com.jalrimex.newarch.data.remote.LegacyJson
import com.jalrimex.newarch.data.remote.dto.AlbumDataDto
import com.jalrimex.newarch.data.remote.dto.AlbumDto
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** 图集浏览 Activity。 */
@AndroidEntryPoint
class AlbumPagerActivity : Hilt_AlbumPagerActivity() {
    /**
     * The one client used by all four network paths: album load, image download, share callback
     * and comment post.
     */
    @Inject lateinit var okHttpClient: OkHttpClient

    /**
     * Assigned only by a successful loadAlbum, so it stays null in single-image mode and after a
     * failed load. submitComment and showControls depend on it.
     */
    var settingBean: NewsWebViewSettingBean? = null
        private set
    /**
     * In single-image mode this holds exactly one item built from albumUrl.
     */
    val pagers = mutableStateOf<List<AlbumDto>>(emptyList())
    val loading = mutableStateOf(false)
    val loadError = mutableStateOf("")
    /**
     * Read by imageDown and doShare to choose the image they act on.
     */
    val currentIndex = mutableIntStateOf(0)
    val descVisible = mutableStateOf(true)
    val descTextVisible = mutableStateOf(true)
    /**
     * Stops a second download from starting while one is running; it is set on the main thread
     * before the coroutine launches.
     */
    val downloading = mutableStateOf(false)
    /**
     * Increases by one on each successful comment, so every success produces a new value that
     * observers can detect.
     */
    val commentCleared = mutableIntStateOf(0)

    /**
     * A missing extra gives -1, which every mode check in this class treats as single-image mode.
     */
    val albumId: Int get() = intent?.getIntExtra("album_id", -1) ?: -1
    val albumUrl: String get() = intent?.getStringExtra("album_url") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 沉浸式透明状态栏：图片延伸到状态栏下，状态栏图标为浅色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
        // The loading indicator starts only when an album id is present; single-image mode never
        // shows it.
        loading.value = albumId >= 0
        // Recorded before the intent is validated, so opens that finish immediately are counted
        // too.
        recordEventCompat("comeIn", albumId, albumUrl, false)
        if (albumId == -1) {
            if (albumUrl.isEmpty()) {
                Toast.makeText(this, "打开图片错误，错误代码：1", Toast.LENGTH_LONG).show()
                finish(); return
            }
            // The URL is wrapped as the only pager item, and the description text is hidden
            // because no album data exists.
            pagers.value = listOf(AlbumDto().apply { img = albumUrl })
            loading.value = false
            descTextVisible.value = false
        } else {
            if (albumUrl.isEmpty()) {
                Toast.makeText(this, "图集数据错误，错误代码：1", Toast.LENGTH_LONG).show()
                finish(); return
            }
            loadAlbum()
        }
        // Every early return above comes before this call, so no UI is built for an intent that
        // fails validation.
        setContent { AlbumPagerScreen(this) }
    }

    fun loadAlbum() {
        // Launched in lifecycleScope, so the request is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(albumUrl).get().build()
                okHttpClient.newCall(request).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    val bean = LegacyJson.decode(body, AlbumDataDto.serializer())
                    // State changes fully only when the body decodes to a bean; an undecodable body
                    // only clears loading.
                    if (bean != null) {
                        withContext(Dispatchers.Main) {
                            loading.value = false
                            // Only status 0 with non-empty info counts as an error. Status 0 with
                            // empty info falls through to the success branch and shows bean.data.
                            if (bean.status == 0 && !TextUtils.isEmpty(bean.info)) {
                                loadError.value = bean.info.orEmpty()
                                Toast.makeText(this@AlbumPagerActivity, "出现问题：${bean.info}", Toast.LENGTH_LONG).show()
                            } else {
                                settingBean = bean.setting
                                pagers.value = bean.data
                                descVisible.value = true
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) { loading.value = false }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwxAlbumPager", "loadAlbum", e)
                // A network or parse exception only clears loading. pagers keeps its empty list
                // and loadError is not set.
                withContext(Dispatchers.Main) { loading.value = false }
            }
        }
    }

    /** 单张图片时单击关闭页面，图集时切换描述的显示/隐藏 */
    fun imageClick() {
        // In single-image mode a tap closes the page; in album mode it toggles the description.
        if (albumId == -1) { finish(); return }
        descVisible.value = !descVisible.value
    }

    fun imageDown() {
        // An empty list or an out-of-range index gives null, which leads to the "please wait"
        // toast below.
        val listModel = pagers.value.getOrNull(currentIndex.intValue)
        val imgUrl = listModel?.img.orEmpty()
        if (imgUrl.isEmpty()) {
            Toast.makeText(this, "请稍等片刻...", Toast.LENGTH_LONG).show(); return
        }
        if (downloading.value) {
            Toast.makeText(this, "正在下载，请稍等片刻...", Toast.LENGTH_LONG).show(); return
        }
        // Extension is taken after the last dot of the URL's last path segment, e.g. ".../a.JPG" gives "jpg"; no
        // dot or a trailing dot aborts the download.
        val seg = Uri.parse(imgUrl).lastPathSegment.orEmpty()
        val last = seg.lastIndexOf(".")
        val extName = if (!seg.endsWith(".") && last != -1) seg.substring(last + 1).lowercase() else ""
        if (extName.isEmpty()) { Toast.makeText(this, "出现错误，无法下载", Toast.LENGTH_LONG).show(); return }
        // The file name is the current time to the second plus the extension, for example
        // "20250102030405.jpg".
        val dir = CommonUtils.getDiskCacheDir(this) + "/zzjj/pic_download/"
        val name = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val path = dir + name + "." + extName
        // Reset in the finally block below, whether the download succeeds, fails or is cancelled.
        downloading.value = true
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The result of mkdirs is not checked; if the directory cannot be created,
                // FileOutputStream throws and the catch block shows the failure toast.
                File(dir).mkdirs()
                val request = Request.Builder().url(imgUrl).get().build()
                okHttpClient.newCall(request).execute().use { resp ->
                    resp.body?.byteStream()?.use { input ->
                        FileOutputStream(path).use { out -> input.copyTo(out) }
                    } ?: throw IllegalStateException("empty body")
                }
                // Runs only after both streams have closed, so the picture is opened from a fully
                // written file.
                withContext(Dispatchers.Main) { CommonUtils.showPicture(this@AlbumPagerActivity, File(path)) }
            } catch (e: Exception) {
                Log.e("xwx_image_download", e.toString())
                withContext(Dispatchers.Main) { Toast.makeText(this@AlbumPagerActivity, "图片下载失败", Toast.LENGTH_LONG).show() }
            } finally {
                withContext(Dispatchers.Main) { downloading.value = false }
            }
        }
    }

    fun doShare() {
        // 优先使用后台 setting.share；若缺失或无效，用当前原图信息兜底。
        val share = settingBean?.share
        val listIndex = currentIndex.intValue
        // An out-of-range index falls back to the first image; an empty list leaves the model null
        // and the image URL empty.
        val currentModel = pagers.value.getOrNull(listIndex) ?: pagers.value.firstOrNull()

        var sdir = currentModel?.img.orEmpty()
        val shareImg: String
        var sdesc = currentModel?.desc.orEmpty()
        val title: String
        val desc: String
        val shareUrl: String
        val shareCallback: String

        // The server share config is used only when its url is non-empty; a config with only a
        // title or image still falls back.
        if (share != null && !TextUtils.isEmpty(share.url)) {
            title = share.title.orEmpty()
            desc = share.desc.orEmpty()
            shareUrl = share.url.orEmpty()
            shareImg = share.img.orEmpty()
            shareCallback = share.share_callback.orEmpty()
        } else {
            // 未下发 setting.share 时退化为当前看图页信息：标题固定，描述优先用图片描述，链接与分享图均用原图地址。
            Log.w(
                "xwx_shared_warning",
                "share config empty, use current image; setting=${settingBean != null}, index=$listIndex, img=$sdir"
            )
            desc = if (TextUtils.isEmpty(sdesc)) "图集" else sdesc
            title = "掌中九江"
            shareUrl = sdir
            shareImg = sdir
            shareCallback = ""
        }

        // In the fallback this is empty when no image has loaded yet, so sharing is refused.
        if (TextUtils.isEmpty(shareUrl)) {
            Toast.makeText(this, "请稍等片刻...", Toast.LENGTH_LONG).show()
            return
        }
        // With no share image, the app launcher icon is passed as the thumbnail.
        val um = if (!TextUtils.isEmpty(shareImg)) {
            UmShare(this@AlbumPagerActivity, title, desc, shareUrl, shareImg)
        } else {
            UmShare(this@AlbumPagerActivity, title, desc, shareUrl, R.drawable.ic_launcher)
        }
        val callbackUrl = shareCallback
        um.Share(object : UmShare.UmShareShareInterface {
            override fun shareCallback() {
                val userInfo = UserInfo(this@AlbumPagerActivity).info
                // The reward callback is posted only for a logged-in user with a positive id and a
                // non-empty callback URL. The fallback branch always leaves the callback URL
                // empty, so it always shows the toast.
                if (userInfo.id > 0 && !TextUtils.isEmpty(callbackUrl)) {
                    submitSimplePost(callbackUrl)
                } else {
                    Toast.makeText(this@AlbumPagerActivity, "分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show()
                }
            }
            override fun onShareCancle() {}
            override fun onShareFailed(s: String) { Toast.makeText(this@AlbumPagerActivity, "分享失败.", Toast.LENGTH_LONG).show() }
            override fun onShareStart() {}
        })
    }

    /**
     * Posts an empty form to the share callback URL and shows the decoded message. Failures are
     * only logged, and an undecodable body shows nothing.
     */
    fun submitSimplePost(url: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(url).post(FormBody.Builder().build()).build()
                okHttpClient.newCall(request).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    LegacyJson.decode(body, LoginBean.serializer())?.let {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@AlbumPagerActivity, it.message.toString(), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (e: Exception) { Log.e("xwx_share_failure", e.toString()) }
        }
    }

    /** 提交图集评论：需已登录，且 setting 中配置了 comment_api */
    fun submitComment(content: String) {
        // The login check runs before the content check, so a logged-out user goes to login even
        // when the content is empty.
        if (!UserInfo(this).isLogin) { CommonUtils.OpenUserLoginActivityForResult(this); return }
        if (TextUtils.isEmpty(content)) { Toast.makeText(this, "请填写评论内容。", Toast.LENGTH_LONG).show(); return }
        // Without album settings or a comment_api, as in single-image mode, the method returns
        // without any message.
        val s = settingBean ?: return
        val commentApi = s.comment_api
        if (TextUtils.isEmpty(commentApi)) return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val form = FormBody.Builder().add("content", content).build()
                val request = Request.Builder().url(commentApi.orEmpty()).post(form).build()
                okHttpClient.newCall(request).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    LegacyJson.decode(body, LoginBean.serializer())?.let { bean ->
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@AlbumPagerActivity, bean.info.toString(), Toast.LENGTH_LONG).show()
                            // Only status 1 counts as success; other statuses still show info but
                            // leave the counter unchanged.
                            if (bean.status == 1) commentCleared.intValue++
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwx_share_failure", e.toString())
                withContext(Dispatchers.Main) { Toast.makeText(this@AlbumPagerActivity, "系统繁忙，请稍后再试。错误编码9001", Toast.LENGTH_LONG).show() }
            }
        }
    }


    /**
     * False until loadAlbum stores a setting with a non-empty comments_url, and always false in
     * single-image mode.
     */
    val showControls: Boolean
        get() = !TextUtils.isEmpty(settingBean?.comments_url)

    fun recordEventCompat(eventType: String, newsID: Int, url: String, isImmediateReport: Boolean) {
        // Does nothing unless the analytics SDK has been initialised.
        if (!MyApplication.SWInit) return
        val data = ArrayMap<String, String>()
        val userInfo = UserInfo(this)
        if (userInfo.isLogin) data["userId"] = "" + userInfo.info.id
        // Ids of -1 and 0 leave out targetId, so single-image events carry only the url and site
        // fields.
        if (newsID > 0) data["targetId"] = "" + newsID
        data["url"] = url
        data["siteId"] = "666"
        SHWAnalytics.recordEvent(eventType, data, isImmediateReport)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the share SDK so it can finish share flows that returned
        // through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Sends the leave event before the activity is torn down by super.onDestroy.
        recordEventCompat("leave", albumId, albumUrl, false)
        super.onDestroy()
    }

    companion object
}
