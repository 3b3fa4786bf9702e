/*
 * Shows a Compose list of subject news whose source URL comes from the launch extras, and runs the
 * share, favourite and comment actions for it over the network. onCreate resolves the URL and
 * title, records an entry event, asks the view model to load the list (for one open type only once
 * logged in), and fetches page settings separately. Those settings land in Compose state that
 * gates the share and comment controls. Each network action runs a blocking OkHttp call on the IO
 * dispatcher inside lifecycleScope, then switches to the main thread to update state or show
 * toasts. Analytics go through recordEventCompat, and the entry event is paired with a leave event
 * in onDestroy.
 */
package com.jalrimex.newarch.ui.subject

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.collection.ArrayMap
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.shuwen.analytics.SHWAnalytics
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.LoginBean
import com.jalrimex.activity.bean.NewApiBaseBean
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.UmShare
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.data.remote.LegacyJson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

@AndroidEntryPoint
class OtherNewsListActivity : Hilt_OtherNewsListActivity() {

    @Inject
    lateinit var okHttpClient: OkHttpClient

    val viewModel: SubjectNewsViewModel by viewModels()

    /**
     * Set once in onCreate. It stays empty only when the launch data had no URL, and that also
     * suppresses the leave event in onDestroy.
     */
    var baseUrl = ""
        private set
    var pageTitle = ""
        private set

    /**
     * Null until loadBaseSetting parses a setting block, and doShare, doFavorite and submitComment
     * all return early while it is null.
     */
    val settingBean = mutableStateOf<NewsWebViewSettingBean?>(null)
    /**
     * True only when the loaded settings report allow_comment equal to 1.
     */
    val controlsVisible = mutableStateOf(false)
    val shareVisible = mutableStateOf(false)
    /**
     * A counter that is bumped after a successful favourite toggle. The toggle mutates the bean
     * held in settingBean without replacing it, so settingBean itself does not signal a change.
     */
    val favChanged = mutableStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A parcelable entity under extra_data takes priority. Only when it is absent are the
        // plain URL and type extras read, and in that case pageTitle stays empty and takes the
        // default below.
        val params = intent.getParcelableExtra<OpenAcitivtyEntity>("extra_data")
        val openType: String?
        if (params == null) {
            baseUrl = intent.getStringExtra("extra_url") ?: ""
            openType = intent.getStringExtra("extra_type")
        } else {
            baseUrl = params.url ?: ""
            openType = params.type
            pageTitle = params.page_title ?: ""
        }

        if (TextUtils.isEmpty(pageTitle)) pageTitle = "专题"
        if (baseUrl.isEmpty()) {
            Toast.makeText(this, "新闻数据错误，错误代码 ：2", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // The fixed id 999 is greater than zero, so recordEventCompat sends it as targetId along
        // with the URL.
        recordEventCompat("comeIn", 999, baseUrl, false)

        // For the reco type a logged-out user is sent to login and the list is not loaded here.
        // The key_login observer below loads it once login reports success.
        if (!TextUtils.isEmpty(openType) && openType == "reco") {
            if (!UserInfo(this).isLogin) {
                CommonUtils.OpenUserLoginActivityForResult(this)
            } else {
                viewModel.loadNews(baseUrl)
            }
        } else {
            viewModel.loadNews(baseUrl)
        }

        loadBaseSetting()

        // This observer reloads on any successful login, whatever the open type. A user who logs
        // in later from the favourite or comment actions also triggers a reload.
        AppEventBus.observe("key_login", String::class.java, this, object : AppEventBus.EventCallback<String> {
            override fun onEvent(data: String) {
                if (!TextUtils.isEmpty(data) && data == "success") {
                    Log.i("xwxSubject", data)
                    viewModel.loadNews(baseUrl)
                }
            }
        })

        // auto-open subject news
        params?.subject_auto_open_news?.let { autoNews ->
            if (!TextUtils.isEmpty(autoNews.url) && !TextUtils.isEmpty(autoNews.type)) {
                // When the entity names a URL and a type, a second screen is opened on top right
                // away. Only the extra_data path can supply this.
                val autoEntity = OpenAcitivtyEntity()
                autoEntity.type = autoNews.type
                autoEntity.url = autoNews.url
                CommonUtils.openActivity(autoEntity, this)
            }
        }

        // White status bar with dark icons. The light-appearance flag is needed so the icons stay
        // visible on the white background.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.WHITE
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true

        initComposeView()
    }

    fun initComposeView() {
        setContent {
            SubjectListScreen(activity = this, model = viewModel)
        }
    }

    fun loadBaseSetting() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(baseUrl).get().build()
                okHttpClient.newCall(request).execute().use { response ->
                    val responseStr = response.body?.string() ?: ""
                    val dataJson = LegacyJson.parseObject(responseStr)
                    // A response that has status equal to 0 is treated as unusable and leaves all
                    // state untouched. A response without a status field goes on to the setting
                    // block.
                    if (LegacyJson.has(dataJson, "status") && LegacyJson.int(dataJson, "status") == 0) return@launch
                    val settingJson = LegacyJson.obj(dataJson, "setting")
                    val bean = LegacyJson.decode(settingJson?.toString(), NewsWebViewSettingBean.serializer())
                    if (bean != null) {
                        // Compose state is written only on the main thread. A missing or
                        // undecodable setting block leaves every control hidden.
                        withContext(Dispatchers.Main) {
                            settingBean.value = bean
                            shareVisible.value = true
                            controlsVisible.value = bean.allow_comment == 1
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwxSubject", "loadBaseSetting", e)
            }
        }
    }

    fun doShare() {
        val share = settingBean.value?.share
        if (share == null) {
            Log.w("xwx_shared_warning", "shared info is null!")
            return
        }
        // An empty share URL falls back to the page's own URL, and a missing image falls back to
        // the launcher icon.
        val url = if (TextUtils.isEmpty(share.url)) baseUrl else share.url
        val umShare: UmShare = if (!TextUtils.isEmpty(share.img)) {
            UmShare(this, share.title, share.desc, url, share.img)
        } else {
            UmShare(this, share.title, share.desc, url, R.drawable.ic_launcher)
        }
        umShare.Share(object : UmShare.UmShareShareInterface {
            override fun onShareFailed(msg: String) {
                Toast.makeText(this@OtherNewsListActivity, "分享失败.", Toast.LENGTH_LONG).show()
            }
            override fun onShareCancle() {}
            override fun shareCallback() {
                // The callback URL is posted only for a user with a positive id. Otherwise only a
                // toast is shown, and nothing is sent.
                if (UserInfo(this@OtherNewsListActivity).info.id > 0 && !TextUtils.isEmpty(share.share_callback)) {
                    submitSimplePost(share.share_callback!!)
                } else {
                    Toast.makeText(this@OtherNewsListActivity, "分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show()
                }
            }
            override fun onShareStart() {}
        })
        // Forward is recorded as soon as the share is started, not when the share callback reports
        // success.
        settingBean.value?.let { recordEventCompat("forward", it.news_id, it.url, false) }
    }

    fun doFavorite() {
        val setting = settingBean.value
        if (setting == null) {
            Log.w("xwx_shared_warning", "shared info is null!")
            return
        }
        if (!UserInfo(this).isLogin) {
            CommonUtils.OpenUserLoginActivityForResult(this)
            return
        }
        // The HTTP method follows the current flag. With is_collection equal to 1 a DELETE removes
        // the favourite, and any other value sends a POST to add it.
        val submitMethod = if (setting.is_collection == 1) "DELETE" else "POST"
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val requestBody = FormBody.Builder().add("news_id", "" + setting.news_id).build()
                val request = Request.Builder().url(BaseUrl.FAVOURITE_SUBMIT_URL).method(submitMethod, requestBody).build()
                okHttpClient.newCall(request).execute().use { response ->
                    val responseStr = response.body?.string() ?: ""
                    val baseBean = LegacyJson.decode(responseStr, NewApiBaseBean.serializer())
                    if (baseBean != null) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@OtherNewsListActivity, baseBean.message, Toast.LENGTH_LONG).show()
                            if (baseBean.code == 200) {
                                // On code 200 the flag flips in place, for example 1 to 0 after a
                                // DELETE. The event is recorded only on this success path, and
                                // other codes only show the server message.
                                setting.is_collection = if (setting.is_collection == 1) 0 else 1
                                favChanged.value++
                                recordEventCompat("praise", setting.news_id, setting.url, false)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwx_share_failure", e.toString())
            }
        }
    }

    fun submitComment(content: String) {
        if (!UserInfo(this).isLogin) {
            CommonUtils.OpenUserLoginActivityForResult(this)
            return
        }
        // Login is checked before content, so a logged-out user with empty text is sent to login
        // rather than shown the empty-content toast.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写评论内容。", Toast.LENGTH_LONG).show()
            return
        }
        val setting = settingBean.value ?: return
        // Without settings or a comment endpoint the call returns silently, with no toast.
        if (TextUtils.isEmpty(setting.comment_api)) return

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val body = FormBody.Builder().add("content", content).build()
                val request = Request.Builder().url(setting.comment_api!!).post(body).build()
                okHttpClient.newCall(request).execute().use { response ->
                    val responseStr = response.body?.string() ?: ""
                    val postResult = LegacyJson.decode(responseStr, LoginBean.serializer())
                    if (postResult != null) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@OtherNewsListActivity, postResult.info.toString(), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwx_share_failure", e.toString())
                // Only an exception shows the busy toast. A response that fails to decode shows
                // nothing.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@OtherNewsListActivity, "系统繁忙，请稍后再试。错误编码9001", Toast.LENGTH_LONG).show()
                }
            }
        }
        // Recorded right after the request is launched, without waiting for its result, so a
        // failed post is still counted.
        settingBean.value?.let { recordEventCompat("comment", it.news_id, it.url, false) }
    }

    /**
     * Sends an empty-form POST to the share callback URL and shows the decoded message. Failures
     * are only logged.
     */
    private fun submitSimplePost(url: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(url).post(FormBody.Builder().build()).build()
                okHttpClient.newCall(request).execute().use { response ->
                    val responseStr = response.body?.string() ?: ""
                    val shareResult = LegacyJson.decode(responseStr, LoginBean.serializer())
                    if (shareResult != null) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@OtherNewsListActivity, shareResult.message.toString(), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("xwx_share_failure", e.toString())
            }
        }
    }

    /**
     * Does nothing until the analytics SDK is initialised. For a logged-in user 12 and news 34 the
     * map holds userId 12, targetId 34, the URL (which may be null) and the fixed siteId. A news
     * id of 0 or less leaves targetId out.
     */
    internal fun recordEventCompat(type: String, newsID: Int, url: String?, isImmediateReport: Boolean) {
        if (!MyApplication.SWInit) return
        val map = ArrayMap<String, String?>()
        val info = UserInfo(this)
        if (info.isLogin) map["userId"] = "" + info.info.id
        if (newsID > 0) map["targetId"] = "" + newsID
        map["url"] = url
        map["siteId"] = "666"
        SHWAnalytics.recordEvent(type, map, isImmediateReport)
    }

    override fun onDestroy() {
        // Mirrors the guard in onCreate: an empty URL means the entry event was never recorded, so
        // no leave event is sent.
        if (baseUrl.isNotEmpty()) recordEventCompat("leave", 999, baseUrl, false)
        super.onDestroy()
    }

    companion object
}
