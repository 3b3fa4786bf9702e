/*
 * Shows the user-center screen in Compose: a weather header with a round avatar, the user's name
 * and level, and a menu of actions. It also drives phone-number one-key login through
 * UMVerifyHelper. onCreate starts the weather request and creates the verify helper. In JUST_LOGIN
 * mode with no signed-in user, the helper gets a token listener and the authorization page opens
 * at once. In every other case it gets an environment-check listener that sets sdkAvailable. A
 * token from either path reaches getResultWithToken, which posts it to the server, stores the
 * returned user in UserInfo and copies it into the mutableStateOf fields that the composables
 * read. When one-key login fails, UserLoginActivity opens under request 1002, and onActivityResult
 * ends the JUST_LOGIN flow.
 */
package com.jalrimex.newarch.ui.user

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.collection.ArrayMap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import coil.compose.AsyncImage
import com.shuwen.analytics.SHWAnalytics
import com.umeng.analytics.MobclickAgent
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMPreLoginResultListener
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.jalrimex.activity.R
import com.jalrimex.activity.apply.qrcode.QrcodeMainActivity
import com.jalrimex.activity.bean.LoginBean
import com.jalrimex.activity.user.base.UserCallInterface
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.config.AuthPageConfig
import com.jalrimex.activity.user.base.config.BaseUIConfig
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.ShortcutHelper
import com.jalrimex.base.Update
import com.jalrimex.base.utils.Constants.UI_TYPE
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.data.remote.LegacyJson
import com.jalrimex.newarch.ui.baoliao.BaoliaoActivity
import com.jalrimex.newarch.ui.common.AppTopBar
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity
import com.jalrimex.newarch.ui.webview.CommonWebViewActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * 用户中心：展示天气、用户信息与功能菜单，并处理一键登录。
 */
@AndroidEntryPoint
class UserCenterActivity : Hilt_UserCenterActivity() {
    /**
     * One menu row: title is the shown text and is passed on as the page title, and tag is the key
     * onMenuClick switches on; a tag with no branch there does nothing.
     */
    data class MenuItem(val title: String, val tag: String)

    /**
     * error defaults to 1, so the empty WeatherBean() that getWeather builds after a failed decode
     * never passes its error == 0 check.
     */
    @Serializable
    class WeatherBean(
        var error: Int = 1,
        var data: List<WeatherData>? = null,
    )

    /**
     * background is matched as a whole string in getWeatherBg; pic is a path whose last segment,
     * cut at '@', picks an icon in getWeatherIcon.
     */
    @Serializable
    class WeatherData(
        var pm2d5: String? = null,
        var week: String? = null,
        var temperature: String? = null,
        var climate: String? = null,
        var wind: String? = null,
        var background: String? = null,
        var pic: String? = null,
    )

    /**
     * Injected during super.onCreate, so getWeather and every other use of it must come after that
     * call.
     */
    @Inject
    lateinit var legacyHttp: LegacyHttp

    private var token: String? = null
    /**
     * Taken from the "intent_type" extra; "JUST_LOGIN" turns the screen into a login step that
     * sets RESULT_OK and finishes once login succeeds.
     */
    private var mType: String? = null
    /**
     * Assigned in onCreate only after the helper exists, because BaseUIConfig.init receives that
     * helper.
     */
    private lateinit var mUIConfig: AuthPageConfig
    private lateinit var info: UserInfo
    private lateinit var mUpdateUtil: Update
    /**
     * A new receiver is created in each onResume and unregistered in the matching onPause, so at
     * most one is registered at a time.
     */
    private var updateReceiver: BroadcastReceiver? = null
    /**
     * Filled from the stored agreement JSON in onCreate; if it stays null or empty, the menu entry
     * does nothing.
     */
    private var userAgreementStr: String? = null
    private var privaceStr: String? = null
    private val trackUrl = "com.jalrimex.activity.user.UserFragmentActivity"
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Set only by mCheckListener; justLogin reads it to choose between the authorization page and
     * UserLoginActivity. On the sdkInitJustLogin path it is never set and stays false.
     */
    private var sdkAvailable = false
    private var mTokenResultListener: UMTokenResultListener? = null
    /**
     * Receives checkEnvAvailable results, while mTokenResultListener receives login-token results.
     */
    private var mCheckListener: UMTokenResultListener? = null
    /**
     * Replaced by getInstance in sdkInit, sdkInitJustLogin and oneKeyLogin; getLoginToken keeps
     * the instance and only swaps its listener.
     */
    private var mPhoneNumberAuthHelper: UMVerifyHelper? = null

    /**
     * Compose state written from network and SDK callbacks; each write recomposes the composables
     * that read it. It stays null until a weather response with error 0 and a non-empty list
     * arrives, and the header shows blank text until then.
     */
    private val weatherData = mutableStateOf<WeatherData?>(null)
    private val userName = mutableStateOf("")
    private val userLevel = mutableStateOf("")
    private val userHead = mutableStateOf("")
    private val isLogin = mutableStateOf(false)
    /**
     * True while the logout confirmation dialog is shown; set by onAvatarClick and cleared by the
     * dialog buttons or by doLogout.
     */
    private val showExitDialog = mutableStateOf(false)
    /**
     * Defaults to true and is read from Update in onCreate; false adds a star after the update
     * menu entry.
     */
    private val isLatest = mutableStateOf(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 白色状态栏，深色状态栏图标
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = android.graphics.Color.WHITE
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
        // Asynchronous; the result reaches weatherData later, after setContent has already drawn
        // an empty header.
        getWeather()
        info = UserInfo(this@UserCenterActivity)
        mUpdateUtil = Update(this, false)
        isLatest.value = mUpdateUtil.isLatest()
        mType = intent.getStringExtra("intent_type")
        val uiType = UI_TYPE.FULL_PORT_PRIVACY
        // Only a signed-out JUST_LOGIN start gets the login listener up front; every other start
        // runs the environment check, so sdkAvailable is known before the avatar is tapped.
        if (mType == "JUST_LOGIN") {
            if (!info.isLogin) {
                sdkInitJustLogin()
            } else {
                sdkInit()  // 后台预热免密登录 SDK，为后续拉起授权页做准备
            }
        } else {
            sdkInit()
        }
        // Uses the mPhoneNumberAuthHelper just created by sdkInit or sdkInitJustLogin, so this
        // line has to stay after the branch above.
        mUIConfig = BaseUIConfig.init(uiType, this, mPhoneNumberAuthHelper)

        val baseDataConfig = BaseDataConfig.getInstance(this)
        // Either stored value may fail to parse to an object; the matching URL then stays null and
        // its menu item does nothing.
        val userObj = LegacyJson.parseObject(baseDataConfig.getInfo("key_user_agreement"))
        val privaceObj = LegacyJson.parseObject(baseDataConfig.getInfo("key_privacy"))
        if (privaceObj != null) privaceStr = LegacyJson.str(privaceObj, "url")
        if (userObj != null) userAgreementStr = LegacyJson.str(userObj, "url")
        // Uses the same condition as the sdkInitJustLogin branch, so mTokenResultListener is
        // already set when oneKeyLogin reads it.
        if (mType == "JUST_LOGIN" && !info.isLogin) oneKeyLogin()
        recordEvent("comeIn")
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxWidth(), color = Color.White) {
                    UserCenterScreen()
                }
            }
        }
    }

    /**
     * Fetches the helper again with the login listener, configures the authorization page and
     * requests a token with a 5000 timeout; the result arrives in the listener built by
     * sdkInitJustLogin.
     */
    fun oneKeyLogin() {
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(
            applicationContext,
            mTokenResultListener
        )
        mUIConfig.configAuthPage()
        getLoginTokenJustLogin(5000)
    }

    /** 唤起授权页，此处不调用 quitLoginPage */
    private fun getLoginTokenJustLogin(timeOut: Int) {
        // The loading dialog is dismissed by hideLoadingDialog in both the success and the failure
        // handler.
        showLoadingDialog("正在唤起授权页")
        mPhoneNumberAuthHelper?.getLoginToken(this, timeOut)
    }

    private fun sdkInitJustLogin() {
        // Success also arrives for code 600001, which is only logged; only code 600000 carries a
        // token, which goes to the server check.
        mTokenResultListener = object : UMTokenResultListener {
            override fun onTokenSuccess(s: String) {
                hideLoadingDialog()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    if ("600001" == tokenRet.code) {
                        Log.i(TAG, "唤起授权页成功：$s")
                    }
                    if ("600000" == tokenRet.code) {
                        Log.i(TAG, "获取token成功")
                        getResultWithToken(tokenRet.token)
                        // The page config is released right after the request is sent, without
                        // waiting for the server's reply.
                        mUIConfig.release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String) {
                Log.e(TAG, "获取token失败：$s")
                hideLoadingDialog()
                // The page is closed first, before the code decides between finishing and falling
                // back to the login screen.
                mPhoneNumberAuthHelper?.quitLoginPage()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    // Code 700000 finishes the activity with no result set; any other code shows a
                    // toast and opens UserLoginActivity under 1002, which onActivityResult
                    // handles.
                    if ("700000" == tokenRet.code) {
                        finish()
                    } else {
                        Toast.makeText(applicationContext, "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this@UserCenterActivity, UserLoginActivity::class.java)
                        startActivityForResult(intent, 1002)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Sits outside the try, so the config is released even when the failure JSON
                // cannot be parsed.
                mUIConfig.release()
            }
        }
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mTokenResultListener)
    }

    private fun sdkInit() {
        // sdkAvailable becomes true after any success callback that parses, not only after 600024;
        // 600024 additionally starts pre-fetching through accelerateLoginPage. A parse exception
        // leaves sdkAvailable unchanged.
        mCheckListener = object : UMTokenResultListener {
            override fun onTokenSuccess(s: String) {
                try {
                    Log.i(TAG, "checkEnvAvailable：$s")
                    if ("600024" == UMTokenRet.fromJson(s).code) {
                        accelerateLoginPage(5000)
                    }
                    sdkAvailable = true
                } catch (e: Exception) {
                    Log.e(TAG, "sdkInitException：" + e.message)
                }
            }

            override fun onTokenFailed(s: String) {
                sdkAvailable = false
                Log.e(TAG, "checkEnvAvailable：$s")
            }
        }
        Log.i(TAG, "sdkInit")
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mCheckListener)
        // The outcome is reported only through mCheckListener.
        mPhoneNumberAuthHelper?.checkEnvAvailable(2)
    }

    private fun accelerateLoginPage(timeOut: Int) {
        // Both outcomes only log and release the pre-login listener; nothing else reads the
        // result.
        mPhoneNumberAuthHelper?.accelerateLoginPage(timeOut, object : UMPreLoginResultListener {
            override fun onTokenSuccess(s: String) {
                Log.e(TAG, "预取号成功: $s")
                mPhoneNumberAuthHelper?.releasePreLoginResultListener()
            }

            override fun onTokenFailed(s: String, s1: String) {
                Log.e(TAG, "预取号失败：, $s1")
                mPhoneNumberAuthHelper?.releasePreLoginResultListener()
            }
        })
    }

    /**
     * Called from justLogin when sdkAvailable is true. Unlike oneKeyLogin it keeps the existing
     * helper and attaches a fresh listener with setAuthListener, then requests the token and shows
     * the loading dialog.
     */
    private fun getLoginToken(timeOut: Int) {
        mUIConfig.configAuthPage()
        mTokenResultListener = object : UMTokenResultListener {
            override fun onTokenSuccess(s: String) {
                hideLoadingDialog()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    if ("600001" == tokenRet.code) {
                        Log.i(TAG, "唤起授权页成功：$s")
                    }
                    if ("600000" == tokenRet.code) {
                        Log.i(TAG, "获取token成功")
                        // Kept in the field in addition to being passed straight to the server
                        // check.
                        token = tokenRet.token
                        getResultWithToken(tokenRet.token)
                        mUIConfig.release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String) {
                Log.e(TAG, "获取token失败：$s")
                hideLoadingDialog()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    // Here code 700000 only closes the page and keeps the user center open; any
                    // other code falls back to UserLoginActivity under 1002.
                    if ("700000" != tokenRet.code) {
                        Toast.makeText(
                            applicationContext,
                            "切换到其他其他手机号登录",
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent = Intent(this@UserCenterActivity, UserLoginActivity::class.java)
                        startActivityForResult(intent, 1002)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after the try for every failure code, closing the page and releasing the
                // config even when parsing failed.
                mPhoneNumberAuthHelper?.quitLoginPage()
                mUIConfig.release()
            }
        }
        mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
        mPhoneNumberAuthHelper?.getLoginToken(this, timeOut)
        showLoadingDialog("正在唤起授权页")
    }

    /**
     * Builds {"type":1,"token":...} with org.json and posts it. With a null token, put drops the
     * key and the body becomes {"type":1}. On success the user data is stored and the UI state
     * refreshed.
     */
    private fun getResultWithToken(token: String?) {
        val json: String = try {
            val jsonObject = JSONObject()
            jsonObject.put("type", 1)
            jsonObject.put("token", token)
            jsonObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        legacyHttp.postJson(BaseUrl.V2URL_CHECK_LOGIN_BY_TOKEN, json, object : LegacyHttp.Callback {
            override fun onSuccess(result: String) {
                Log.i("xwx_login", result)
                try {
                    // An empty or undecodable reply throws into the catch below, which only logs,
                    // so the user sees no toast and stays signed out.
                    val loginBean = LegacyJson.decode(result, LoginBean.serializer()) ?: throw Exception("blank result")
                    // Any code other than 200 shows the server message in a toast and returns
                    // before any user data is stored.
                    if (loginBean.code != 200) {
                        Toast.makeText(
                            this@UserCenterActivity,
                            "登录失败" + loginBean.message,
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }
                    // Saving into UserInfo must happen before setUserLayout, which reads the data
                    // back from info.
                    info.info = loginBean.data
                    setUserLayout()
                    Toast.makeText(this@UserCenterActivity, "登录成功", Toast.LENGTH_LONG).show()
                    // Only the login-only mode closes itself; in normal mode the screen stays open
                    // with the refreshed header.
                    if (mType == "JUST_LOGIN") {
                        setResult(Activity.RESULT_OK)
                        // 通过事件总线通知登录成功
                        com.jalrimex.bus.AppEventBus.post("key_login", "success")
                        Log.i(TAG, "finish2")
                        finish()
                    }
                } catch (e: Exception) {
                    Log.e("xwx_login_success", e.message ?: "")
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e("xwx_login_failure", throwable.toString())
                Toast.makeText(this@UserCenterActivity, "登录失败", Toast.LENGTH_LONG).show()
            }

            override fun onFinished() {
                // The authorization page is closed from onFinished, not from onSuccess or onError.
                mPhoneNumberAuthHelper?.quitLoginPage()
            }
        })
    }

    /**
     * 一键登录
     */
    private fun justLogin() {
        // With the check passed, the authorization page is used; otherwise the password login
        // screen opens under 1002 and the page config is released.
        if (sdkAvailable) {
            getLoginToken(5000)
        } else {
            val intent = Intent(this, UserLoginActivity::class.java)
            startActivityForResult(intent, 1002)
            mUIConfig.release()
        }
    }

    /**
     * Uses request code 1, which onActivityResult ignores; the header catches up through
     * setUserLayout in onResume when this screen returns.
     */
    private fun openLoginActivity() {
        startActivityForResult(
            Intent().apply { setClass(this@UserCenterActivity, UserLoginActivity::class.java) },
            1
        )
    }

    private fun getWeather() {
        legacyHttp.get(BaseUrl.WEATHER_URL, callback = object : LegacyHttp.Callback {
            override fun onSuccess(result: String) {
                // A decode failure or empty body becomes a default bean whose error is 1, so
                // weatherData keeps its previous value.
                val weatherBean = try {
                    LegacyJson.decode(result, WeatherBean.serializer()) ?: throw Exception("blank result")
                } catch (e: Exception) {
                    WeatherBean()
                }
                // Only the first entry is shown; for example, error 0 with an empty list leaves
                // weatherData unchanged.
                if (weatherBean.error == 0 && weatherBean.data != null && weatherBean.data!!.isNotEmpty()) {
                    weatherData.value = weatherBean.data!![0]
                }
            }
        })
    }

    private fun getWeatherIcon(url: String?): Int {
        val weatherIcons = mapOf(
            "sun" to R.drawable.weather_sun,
            "sun_and_cloud" to R.drawable.weather_sun_and_cloud,
            "rain" to R.drawable.weather_rain,
            "rain_little" to R.drawable.weather_rain_little,
            "rain_heavy" to R.drawable.weather_rain_heavy,
            "rain_heavyx" to R.drawable.weather_rain_heavyx,
            "rain_heavyxx" to R.drawable.weather_rain_heavyxx,
            "rain_heavyxxx" to R.drawable.weather_rain_heavyxxx,
            "rain_and_snow" to R.drawable.weather_rain_and_snow,
            "snow" to R.drawable.weather_snow,
            "snow_little" to R.drawable.weather_snow_little,
            "snow_heavyx" to R.drawable.weather_snow_heavyx,
            "cloud" to R.drawable.weather_cloud,
            "thunder" to R.drawable.weather_thunder,
            "thunder_hailstone" to R.drawable.weather_thunder_hailstone,
        )
        if (url.isNullOrEmpty()) return 0
        val splits = Pattern.compile("\\/").split(url)
        val name = Pattern.compile("@").split(splits[splits.size - 1])[0]
        return weatherIcons[name] ?: 0
    }

    /**
     * Matches the whole string only, so a value such as "小雨" or null falls to the sunny
     * background.
     */
    private fun getWeatherBg(weather: String?): Int {
        return when (weather) {
            "阴" -> R.drawable.weather_cloudy_bg
            "雨" -> R.drawable.weather_rain_bg
            "雪" -> R.drawable.weather_snow_bg
            "雾" -> R.drawable.weather_fog_bg
            "风" -> R.drawable.weather_wind_bg
            else -> R.drawable.weather_sunny_bg
        }
    }

    /**
     * Network and SDK callbacks can arrive after the activity has closed; the guard skips writing
     * state then. Null fields become empty strings.
     */
    private fun setUserLayout() {
        if (isFinishing || isDestroyed) return
        val userInfo = info.info
        userName.value = userInfo.nickname.orEmpty()
        userLevel.value = userInfo.user_level_name.orEmpty()
        isLogin.value = info.isLogin
        userHead.value = userInfo.head_img.orEmpty()
    }

    /**
     * Rebuilt on each recomposition of UserCenterScreen. info.isLogin is not Compose state, so the
     * shortcut entry follows the isLogin state change that setUserLayout makes and that triggers
     * that recomposition.
     */
    private fun buildMenu(): List<MenuItem> = buildList {
        add(MenuItem("用户中心", "userCenter"))
        add(MenuItem("扫一扫", "qrscan"))
        add(MenuItem("掌九积分商城", "mall"))
        add(MenuItem("签到领金币", "sign"))
        add(MenuItem("我的收藏", "coll"))
        add(MenuItem("我要爆料", "broke"))
        add(MenuItem("关于我们", "about"))
        add(MenuItem("隐私政策", "privacy"))
        add(MenuItem("用户协议", "userAgreement"))
        add(MenuItem("检查更新：V" + CommonUtils.getVersion(this@UserCenterActivity), "update"))
        // Dynamic shortcuts need API 25 (N_MR1). The entry is also offered only to a
        // signed-in user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && info.isLogin) {
            add(MenuItem("生成快捷方式", "shortcut_pay_code"))
        }
    }

    /**
     * For userCenter, sign and coll, a signed-out user is sent to openLoginActivity instead;
     * userAgreement and privacy do nothing while their URL is empty.
     */
    private fun onMenuClick(tag: String, title: String) {
        when (tag) {
            "userCenter" -> {
                if (!info.isLogin) {
                    openLoginActivity()
                } else {
                    CommonWebViewActivity.start(this, 1, BaseUrl.HOST + "Web/User/index.html", title)
                }
            }
            "qrscan" -> startActivity(Intent().apply {
                setClass(this@UserCenterActivity, QrcodeMainActivity::class.java)
            })
            "mall" -> CommonWebViewActivity.start(this, 1, BaseUrl.ZZJJ_MALL, "掌九积分商城")
            "sign" -> if (!info.isLogin) openLoginActivity() else info.userSign()
            "coll" -> if (!info.isLogin) {
                openLoginActivity()
            } else {
                startActivity(Intent().apply {
                    setClass(this@UserCenterActivity, CollsNewsListActivity::class.java)
                    putExtra("url", BaseUrl.MY_FAVOURITE_URL)
                    putExtra("news_list_name", title)
                })
            }
            "broke" -> startActivity(Intent().apply {
                setClass(this@UserCenterActivity, BaoliaoActivity::class.java)
            })
            "about" -> CommonWebViewActivity.start(this, 1, BaseUrl.ABOUT_URL, title)
            "userAgreement" -> if (!TextUtils.isEmpty(userAgreementStr)) {
                CommonWebViewActivity.start(this, 1, userAgreementStr!!, title)
            }
            "privacy" -> if (!TextUtils.isEmpty(privaceStr)) {
                CommonWebViewActivity.start(this, 1, privaceStr!!, title)
            }
            "shortcut_pay_code" -> {
                val paymentCodeUrl =
                    "https://payment.example/statics/cloud-application-o2o-user-h5/pages/payment/paymentCode/paymentCode"
                // Registers a dynamic shortcut under the id "st_payment" that opens
                // NewsDetailActivity with the payment-code URL; the menu offers it only on API 25
                // or later and when signed in.
                ShortcutHelper.addDynamicShortcut(
                    this,
                    "st_payment",
                    "付款码",
                    "付款码",
                    paymentCodeUrl,
                    NewsDetailActivity::class.java,
                    R.drawable.ic_shortcut_payment
                )
            }
            "update" -> mUpdateUtil.startUpdate(true, "新版本已经下载完毕，立即更新。")
        }
    }

    /**
     * A signed-in tap asks to log out; a signed-out tap starts one-key login, or the password
     * screen when sdkAvailable is false.
     */
    private fun onAvatarClick() {
        if (info.isLogin) showExitDialog.value = true else {
            Log.i("xwx_login", sdkAvailable.toString() + "")
            justLogin()
        }
    }

    /**
     * The dialog closes right away, while the header is refreshed only when loginOut calls back.
     * The WebView cookie store is also cleared and flushed, so web pages no longer hold the old
     * session.
     */
    private fun doLogout() {
        info.loginOut(object : UserCallInterface {
            override fun CallBack() {
                setUserLayout()
            }
        })
        val co = com.tencent.smtt.sdk.CookieManager.getInstance()
        co.removeAllCookie()
        co.flush()
        showExitDialog.value = false
    }

    /**
     * One dialog is created lazily and reused; each call replaces its message. It can be cancelled
     * with back, which does not stop the pending token request.
     */
    private fun showLoadingDialog(hint: String) {
        if (mProgressDialog == null) {
            mProgressDialog = android.app.ProgressDialog(this).also {
                it.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER)
            }
        }
        mProgressDialog!!.setMessage(hint)
        mProgressDialog!!.setCancelable(true)
        mProgressDialog!!.show()
    }

    private fun hideLoadingDialog() {
        mProgressDialog?.dismiss()
    }

    /**
     * Does nothing until MyApplication.SWInit is set. A local UserInfo shadows the field, and
     * userId is added only for a signed-in user.
     */
    private fun recordEvent(type: String) {
        if (!MyApplication.SWInit) return
        val param: MutableMap<String, String> = ArrayMap()
        val info = UserInfo(this)
        if (info.isLogin) param["userId"] = info.info.id.toString() + ""
        param["url"] = trackUrl
        param["siteId"] = "666"
        param["newsId"] = "0"
        SHWAnalytics.recordEvent(type, param, false)
    }

    /**
     * Only request 1002 in JUST_LOGIN mode is handled: the activity finishes whatever the result
     * is, and only RESULT_OK also posts the login event and passes RESULT_OK on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("xwx__result_main", "$requestCode|$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002 && mType == "JUST_LOGIN") {
            if (resultCode == Activity.RESULT_OK) {
                AppEventBus.post("key_login", "success")
                setResult(Activity.RESULT_OK)
            }
            Log.i(TAG, "finish3$resultCode|")
            finish()
        }
    }

    /**
     * Registers the update-broadcast receiver, then refreshes the header twice: once at once from
     * stored data, and again when checkUserLogin calls back.
     */
    override fun onResume() {
        updateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mUpdateUtil.startUpdate(true, "新版本已经下载完毕，立即更新。")
            }
        }
        val filter = IntentFilter()
        filter.addAction("com.jalrimex.base.update")
        registerReceiver(updateReceiver, filter)
        setUserLayout()
        info.checkUserLogin(object : UserCallInterface {
            override fun CallBack() {
                setUserLayout()
            }
        })
        super.onResume()
        MobclickAgent.onPageStart("UserFragment")
    }

    /**
     * Unregisters the receiver registered in onResume, keeping the two calls paired.
     */
    override fun onPause() {
        updateReceiver?.let { unregisterReceiver(it) }
        super.onPause()
        MobclickAgent.onPageEnd("UserFragment")
    }

    /**
     * Releases the Update helper created in onCreate.
     */
    override fun onDestroy() {
        mUpdateUtil.release()
        super.onDestroy()
    }

    /**
     * Reads isLogin, userName and userLevel, so writes from setUserLayout recompose it. Name and
     * level are blank while signed out.
     */
    @Composable
    private fun UserCenterScreen() {
        Column(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .background(Color.White)
                .verticalScroll(rememberScrollState())
        ) {
            AppTopBar(
                title = "我的",
                onBack = { finish() },
            )
            WeatherHeader()
            Column(
                Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    if (isLogin.value) userName.value else "",
                    color = Color(0xFF5BC0DE),
                    fontSize = 16.sp,
                    lineHeight = 20.sp,
                )
                Text(
                    if (isLogin.value) userLevel.value else "",
                    color = Color(0xFF666666),
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                )
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFEBEBEB)))
            // Every row and the divider after it come from buildMenu in list order; a tap passes
            // the row's tag and title to onMenuClick.
            buildMenu().forEach { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .clickable { onMenuClick(item.tag, item.title) }
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // update 项在有新版本时于标题后显示星标
                    Text(
                        item.title,
                        color = Color.Black,
                        fontSize = 16.sp,
                    )
                    // The star appears only on the update row, and only while isLatest is false.
                    if (item.tag == "update" && !isLatest.value) {
                        Spacer(Modifier.width(6.dp))
                        Image(
                            painter = painterResource(R.drawable.star),
                            contentDescription = null,
                        )
                    }
                }
                Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFEBEBEB)))
            }
            Spacer(Modifier.height(20.dp))
        }
        // Confirm calls doLogout, which also clears showExitDialog; cancel or an outside tap only
        // clears the flag.
        if (showExitDialog.value) {
            AlertDialog(
                onDismissRequest = { showExitDialog.value = false },
                confirmButton = { TextButton(onClick = { doLogout() }) { Text("确定") } },
                dismissButton = {
                    TextButton(onClick = { showExitDialog.value = false }) { Text("取消") }
                },
                title = { Text("提示") },
                text = { Text("您已登录账号，是否退出登录！") },
            )
        }
    }

    /**
     * Overlays location, weather icon, climate, temperature and PM2.5 text on a background chosen
     * from weather.background, then places the avatar circle at the bottom center, pushed 50dp
     * down.
     */
    @Composable
    private fun WeatherHeader() {
        val weather = weatherData.value
        Column(Modifier.fillMaxWidth()) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(getWeatherBg(weather?.background)),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
                Column(Modifier.padding(start = 10.dp, top = 35.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(R.drawable.weather_location_user_layout),
                            contentDescription = null,
                            modifier = Modifier.size(25.dp),
                        )
                        Text("九江", color = Color.White, fontSize = 14.sp)
                        // getWeatherIcon returns 0 for a missing or unknown icon, so both the
                        // spacer and the image are left out.
                        getWeatherIcon(weather?.pic).takeIf { it != 0 }?.let { icon ->
                            Spacer(Modifier.width(4.dp))
                            Image(
                                painter = painterResource(icon),
                                contentDescription = null,
                                modifier = Modifier.size(25.dp),
                            )
                        }
                        Spacer(Modifier.width(5.dp))
                        Text(weather?.climate.orEmpty(), color = Color.White, fontSize = 14.sp)
                        Spacer(Modifier.width(5.dp))
                        Text(weather?.temperature.orEmpty(), color = Color.White, fontSize = 14.sp)
                    }
                    Spacer(Modifier.height(3.dp))
                    Row(Modifier.padding(start = 5.dp), verticalAlignment = Alignment.Top) {
                        Text("PM2.5", color = Color.White, fontSize = 14.sp)
                        Spacer(Modifier.width(5.dp))
                        Text(weather?.pm2d5.orEmpty(), color = Color.White, fontSize = 14.sp)
                    }
                }
                // Shifted 50dp below the box's bottom; the 50dp spacer after the box keeps room
                // for the part that sticks out. A tap goes to onAvatarClick.
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .offset(y = 50.dp)
                        .requiredSize(100.dp)
                        .clip(CircleShape)
                        .clickable { onAvatarClick() },
                ) {
                    // The remote avatar is loaded only for a signed-in user with a non-empty head
                    // image URL; otherwise the local login picture is shown.
                    if (isLogin.value && userHead.value.isNotEmpty()) {
                        AsyncImage(
                            model = userHead.value,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        Image(
                            painter = painterResource(R.drawable.activity_user_layout_login_bg),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
            // Takes up the space under the header where the offset avatar hangs, so the name text
            // below does not overlap it.
            Box(Modifier.fillMaxWidth().height(50.dp))
        }
    }

    companion object {
        private const val TAG = "xwxUserCenterActivity"
    }
}
