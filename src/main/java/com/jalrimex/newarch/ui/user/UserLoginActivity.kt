/*
 * Runs a phone-number sign-in screen in which a picture captcha gates the request for an SMS code,
 * and the phone number plus that SMS code are passed to UserInfo.doLogin. onCreate loads the
 * agreement and privacy URLs, fetches the first captcha and sets the Compose content. LoginScreen
 * reads the mutableStateOf fields, so writes from the HTTP callbacks and from the countdown redraw
 * it. sendVerifyCode needs the captcha id kept by the latest getCaptcha reply, and it starts a
 * 60-second VerifyCountDown that disables the send box. submit hands the phone and code to
 * UserInfo, and loginCallBack closes the activity when sign-in succeeds.
 */
package com.jalrimex.newarch.ui.user

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.Toast

import androidx.activity.compose.setContent
import androidx.collection.ArrayMap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

import com.shuwen.analytics.SHWAnalytics
import com.tencent.smtt.sdk.CookieManager
import com.umeng.analytics.MobclickAgent
import com.jalrimex.activity.bean.CaptchaBean
import com.jalrimex.activity.bean.VerifyBean
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.activity.user.base.UserLoginCallBack
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.PopupTip
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.data.remote.LegacyJson
import com.jalrimex.newarch.ui.common.AppTopBar
import com.jalrimex.newarch.ui.webview.CommonWebViewActivity

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.serialization.json.JsonObject

@AndroidEntryPoint
class UserLoginActivity : Hilt_UserLoginActivity() {

    /**
     * Used by getCaptcha and sendVerifyCode; both dismiss popupTip in the Callback's onFinished.
     */
    @Inject lateinit var legacyHttp: LegacyHttp

    // ── 状态 ─────────────────────────────────────────────────

    private var privaceStr = ""
    /**
     * Both URLs are filled in onCreate from the stored agreement and privacy JSON, and the two
     * link texts in LoginScreen pass them as given to CommonWebViewActivity.
     */
    private var userAgreementStr = ""

    /**
     * LoginInputField writes each keystroke into these holders, and sendVerifyCode and submit read
     * .value at click time, so no separate form model exists.
     */
    private val telInput     = mutableStateOf("")
    private val captchaInput = mutableStateOf("")
    private val smsInput     = mutableStateOf("")
    /**
     * sendVerifyCode and submit both refuse to go on while this is false.
     */
    private val agreeChecked = mutableStateOf(false)

    /**
     * Sent as "id" together with the typed captcha text; sendVerifyCode rejects the request while
     * it is null or empty.
     */
    private var mCaptchaID: String? = null
    /**
     * Copy of the "intent_name" extra; only the value "view" changes what loginCallBack does on
     * success.
     */
    private var mType: String? = null

    /**
     * Null until the first captcha decodes; LoginScreen draws no image in the captcha box while it
     * is null.
     */
    private val captchaBitmap: MutableState<Bitmap?> = mutableStateOf(null)

    // 验证码倒计时
    private val isCounting        = mutableStateOf(false)
    /**
     * isCounting gates the send box's clickable. This label starts as the prompt, onTick rewrites
     * it each second, and onFinish sets the resend text.
     */
    private val countdownText     = mutableStateOf("随机验证码")
    /**
     * Kept so that onDestroy and the SMS error path can stop the running timer; each send replaces
     * it, but the send box is disabled while a timer runs.
     */
    private var verifyCountDown: VerifyCountDown? = null

    // ── 弹窗与数据 ─────────────────────────────────────────
    private lateinit var popupTip: PopupTip
    /**
     * Created in onCreate; submit calls doLogin on it with loginCallBack.
     */
    private lateinit var userInfo: UserInfo

    // ── 数据上报 ─────────────────────────────────────────────
    private val trackUrl    = "com.jalrimex.activity.user.UserLoginActivity"
    /**
     * Analytics page ids: trackUrl is recorded with "comeIn" in onCreate, and trackLeaveUrl with
     * "leave" in onDestroy.
     */
    private val trackLeaveUrl = "com.jalrimex.activity.user.QrcodeMainActivity"

    private val loginCallBack = object : UserLoginCallBack {
        // UserInfo reports a sign-in through the UserInfoDataBean overload only.
        override fun success(str: String) {}

        // Shows the message in popupTip, which submit switched to a progress state before calling
        // doLogin.
        override fun failed(code: Int, message: String) {
            popupTip.showError(message)
        }

        // dismiss closes the progress popup that submit opened, before the toast and finish.
        override fun success(userInfoDataBean: UserInfoDataBean) {
            popupTip.dismiss()
            Toast.makeText(this@UserLoginActivity, "登录成功", Toast.LENGTH_LONG).show()

            // Started with "view": every cookie in the SDK CookieManager is removed, flush
            // persists the removal, and RESULT_OK is set. With any other type the activity result
            // stays at the platform default.
            if (mType != null && mType == "view") {
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.flush()
                setResult(Activity.RESULT_OK)
            }
            // Binds the analytics profile to the signed-in user id, then posts "key_login" with
            // "success" on AppEventBus before finish closes this screen.
            MobclickAgent.onProfileSignIn(userInfoDataBean.id.toString())
            AppEventBus.post("key_login", "success")
            finish()
        }
    }

    // ─────────────────────────────────────────────────────────
    //  Compose UI
    // ─────────────────────────────────────────────────────────

    @Composable
    private fun LoginScreen() {
        // statusBarsPadding keeps the content below the status bar that onCreate paints white.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Back just finishes and sets no result, so a caller waiting for one receives the
            // default.
            AppTopBar(title = "登录", onBack = { finish() })

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 手机号
                LoginInputField(
                    value = telInput.value,
                    onValueChange = { telInput.value = it },
                    hint = "手机号：",
                    height = 40.dp
                )

                Spacer(Modifier.height(5.dp))

                // 图形验证码
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // weight(1f) gives the text field whatever width is left after the 4dp spacer
                    // and the fixed 100dp image box.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        LoginInputField(
                            value = captchaInput.value,
                            onValueChange = { captchaInput.value = it },
                            hint = "图形验证码：",
                            height = 40.dp
                        )
                    }
                    Spacer(Modifier.width(4.dp))
                    // 验证码图片
                    Box(
                        modifier = Modifier
                            .width(100.dp)
                            .height(40.dp)
                            .clip(RoundedCornerShape(0.dp))
                            .background(Color(0xFFE5E5E5))
                            .border(1.dp, Color(0xFFAAAAAA))
                            .clickable { getCaptcha() },
                        contentAlignment = Alignment.Center
                    ) {
                        // Tapping this box calls getCaptcha for a new image; until a bitmap
                        // decodes, the box is an empty grey rectangle.
                        captchaBitmap.value?.let { bmp ->
                            Image(
                                bitmap = bmp.asImageBitmap(),
                                contentDescription = "图形验证码",
                                modifier = Modifier.fillMaxSize().padding(2.dp)
                            )
                        }
                    }
                }

                // 随机验证码
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        LoginInputField(
                            value = smsInput.value,
                            onValueChange = { smsInput.value = it },
                            hint = "随机验证码：",
                            height = 40.dp
                        )
                    }
                    Spacer(Modifier.width(4.dp))
                    // 发送按钮
                    Box(
                        modifier = Modifier
                            .width(100.dp)
                            .height(40.dp)
                            .background(Color(0xFFE5E5E5))
                            .border(1.dp, Color(0xFFAAAAAA))
                            .clickable(enabled = !isCounting.value) { sendVerifyCode() },
                        contentAlignment = Alignment.Center
                    ) {
                        // Shows countdownText. While isCounting is true the box is not clickable,
                        // so taps during the 60 seconds are ignored.
                        Text(
                            text = countdownText.value,
                            color = Color(0xFF333333),
                            fontSize = 16.sp
                        )
                    }
                }

                Spacer(Modifier.height(5.dp))

                // 协议勾选
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The checkbox only records consent; sendVerifyCode and submit do the check,
                    // and the link texts open whatever its state.
                    Checkbox(
                        checked = agreeChecked.value,
                        onCheckedChange = { agreeChecked.value = it },
                        modifier = Modifier.size(22.dp).padding(0.dp)
                    )
                    Text(
                        text = "点击按钮即表示阅读并同意",
                        color = Color(0xFF333333),
                        fontSize = 12.sp,
                        softWrap = false,
                        maxLines = 1
                    )
                    Text(
                        text = "《用户协议》",
                        color = Color(0xFF1078F7),
                        fontSize = 12.sp,
                        softWrap = false,
                        maxLines = 1,
                        modifier = Modifier.clickable {
                            // Opens the agreement URL read in onCreate in the in-app web view.
                            CommonWebViewActivity.start(
                                this@UserLoginActivity, 1, userAgreementStr, "用户政策"
                            )
                        }
                    )
                    Text(
                        text = "《隐私政策》",
                        color = Color(0xFF1078F7),
                        fontSize = 12.sp,
                        softWrap = false,
                        maxLines = 1,
                        modifier = Modifier.clickable {
                            CommonWebViewActivity.start(
                                this@UserLoginActivity, 1, privaceStr, "隐私政策"
                            )
                        }
                    )
                }

                Spacer(Modifier.height(5.dp))

                // 登录按钮
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.White)
                        .border(1.dp, Color(0xFF1078F7), RoundedCornerShape(2.dp))
                        .clickable { submit() },
                    contentAlignment = Alignment.Center
                ) {
                    // The login box only calls submit; all validation lives there, so the box is
                    // never disabled.
                    Text(
                        text = "登录",
                        color = Color(0xFF1078F7),
                        fontSize = 16.sp
                    )
                }
            }
        }
    }

    // ─── 输入框封装 ─────────────────────────────────────────
    @Composable
    private fun LoginInputField(
        value: String,
        onValueChange: (String) -> Unit,
        hint: String,
        height: Dp
    ) {
        // A grey bordered box with 3dp padding stacks the hint and the BasicTextField, so the hint
        // shows under an empty field.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .background(Color(0xFFE5E5E5))
                .border(1.dp, Color(0xFFAAAAAA))
                .padding(3.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The hint is drawn only while the value is empty; typing one character removes it.
            if (value.isEmpty()) {
                Text(
                    text = hint,
                    color = Color(0xFF999999),
                    fontSize = 16.sp
                )
            }
            // singleLine keeps the field to one horizontally scrolling line.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 16.sp
                ),
                singleLine = true
            )
        }
    }

    // ─────────────────────────────────────────────────────────
    //  生命周期
    // ─────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first so that Hilt injects legacyHttp before getCaptcha uses it below.
        super.onCreate(savedInstanceState)
        // The bar-background flag lets statusBarColor take effect, and the light-appearance
        // setting then gives dark icons on the white bar.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = android.graphics.Color.WHITE
        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars = true

        popupTip = PopupTip(this)
        userInfo = UserInfo(this)

        // Null when the caller adds no such extra.
        mType = intent.getStringExtra("intent_name")
        // Both configs are stored JSON strings; the ?.let steps below skip a null parse result and
        // leave the matching URL unchanged.
        val userAgreement: JsonObject? =
            LegacyJson.parseObject(BaseDataConfig.getInstance(this).getInfo("key_user_agreement"))
        val userPriv: JsonObject? =
            LegacyJson.parseObject(BaseDataConfig.getInstance(this).getInfo("key_privacy"))
        userPriv?.let { privaceStr = LegacyJson.str(it, "url") }
        userAgreement?.let { userAgreementStr = LegacyJson.str(it, "url") }

        // The first captcha is requested before setContent; its callback only writes state, so the
        // image appears when the response arrives.
        getCaptcha()
        recordEvent("comeIn", trackUrl)

        setContent {
            MaterialTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.White
                ) {
                    LoginScreen()
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────
    //  业务方法
    // ─────────────────────────────────────────────────────────

    private fun getCaptcha() {
        // Requests a new picture captcha. It runs on start, when the image is tapped, and after an
        // SMS send error.
        legacyHttp.get(BaseUrl.V2URL_GET_CAPTCHA, callback = object : LegacyHttp.Callback {
            override fun onSuccess(result: String) {
                Log.i("xwx_captcha_code", result)
                try {
                    // A null decode is turned into an exception so that the catch logs it like any
                    // parse error.
                    val bean = LegacyJson.decode(result, CaptchaBean.serializer())
                        ?: throw Exception("blank result")
                    // A non-200 code keeps the previous image and id; the toast asks the user to
                    // tap the image to retry.
                    if (bean.code != 200) {
                        Toast.makeText(this@UserLoginActivity, "图形验证码获取失败，点击图片重新获取。", Toast.LENGTH_LONG).show()
                        Log.e("xwx_get_captcha_error", bean.message)
                        return
                    }
                    // When CommonUtils.isBase64Img accepts the string, the text after the first
                    // comma is taken as the Base64 payload: "data:image/png;base64,<payload>"
                    // splits into two pieces and [1] is <payload>.
                    if (CommonUtils.isBase64Img(bean.image)) {
                        val bitmapBytes = Base64.decode(bean.image.split(",")[1], Base64.DEFAULT)
                        captchaBitmap.value = BitmapFactory
                            .decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
                        // The id is set in the same branch as the bitmap, so a reply that fails
                        // the image check leaves the earlier id in place.
                        mCaptchaID = bean.captcha_id
                    }
                } catch (e: Exception) {
                    Log.e("xwx_captcha_code", e.message ?: "")
                }
            }

            // On a network failure a toast shows a fixed error code, and any earlier image and id
            // remain.
            override fun onError(e: Throwable) {
                Log.e("xwx_captcha_code", e.toString())
                Toast.makeText(this@UserLoginActivity, "错误代码08988", Toast.LENGTH_LONG).show()
            }

            // Runs for both outcomes and closes any popupTip state left open.
            override fun onFinished() {
                popupTip.dismiss()
            }
        })
    }

    /**
     * Checks run in order: consent, captcha text, phone presence, phone format, captcha id. The
     * first failure shows its error, and nothing is sent.
     */
    private fun sendVerifyCode() {
        if (!agreeChecked.value) {
            popupTip.showError("尚未同意《用户协议》和《隐私政策》！")
            return
        }
        if (TextUtils.isEmpty(captchaInput.value)) {
            popupTip.showError("请输入图形验证码！")
            return
        }
        val phone = telInput.value
        if (phone.isEmpty()) {
            popupTip.showError("请填写手机号！")
            return
        }
        // The whole string must be "1" followed by ten digits: "13800138000" passes, while
        // "1380013800" (ten digits) and "+8613800138000" fail.
        if (!phone.matches(Regex("(^1\\d{10})$"))) {
            popupTip.showError("手机格式不正确！")
            return
        }
        if (TextUtils.isEmpty(mCaptchaID)) {
            popupTip.showError("图片验证码出错，请点击图片重新获取！")
            return
        }

        // The lock and the 60 000 ms timer ticking every 1 000 ms start before the request, so the
        // send box stays locked until onFinish or onError releases it.
        isCounting.value = true
        popupTip.showProgress("验证码发送中，请稍候...")

        // 启动倒计时
        verifyCountDown = VerifyCountDown(60 * 1000L, 1000L).apply { start() }

        // mCaptchaID was checked non-empty above; the ?: "" only satisfies the String type.
        val map = mapOf(
            "phone" to phone,
            "code" to captchaInput.value,
            "id" to (mCaptchaID ?: "")
        )
        legacyHttp.get(BaseUrl.V2URL_SESSION_SMS, map, object : LegacyHttp.Callback {
            override fun onSuccess(result: String) {
                Log.i("xwx_verify_code", result)
                try {
                    // Any reply that decodes is shown as a toast with the server's message, and
                    // the countdown keeps running either way.
                    val bean = LegacyJson.decode(result, VerifyBean.serializer())
                        ?: throw Exception("blank result")
                    Toast.makeText(this@UserLoginActivity, bean.message, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Log.e("xwx_verify_code", e.message ?: "")
                }
            }

            override fun onError(e: Throwable) {
                Log.e("xwx_verify_Code", e.toString())
                // Calling onFinish directly restores the resend label and clears isCounting at
                // once, and cancel then stops further ticks; a fresh captcha is requested and the
                // error is shown.
                verifyCountDown?.onFinish()
                verifyCountDown?.cancel()
                runOnUiThread { getCaptcha() }
                getCaptcha()
                Toast.makeText(this@UserLoginActivity,
                    "发送失败:${e.message}", Toast.LENGTH_LONG).show()
            }

            // Closes the "sending" progress popup opened before the request.
            override fun onFinished() {
                popupTip.dismiss()
            }
        })
    }

    /**
     * Checks consent, phone presence, phone format with the same pattern, then SMS code presence.
     * It does not check the captcha and does not require an earlier send.
     */
    private fun submit() {
        if (!agreeChecked.value) {
            popupTip.showError("尚未同意《用户协议》和《隐私政策》！")
            return
        }
        val phone = telInput.value
        val smsCode = smsInput.value
        if (phone.isEmpty()) {
            popupTip.showError("请填写手机号！")
            return
        }
        if (!phone.matches(Regex("(^1\\d{10})$"))) {
            popupTip.showError("手机格式不正确！")
            return
        }
        if (smsCode.isEmpty()) {
            popupTip.showError("请填写验证码")
            return
        }
        // The progress popup stays open until loginCallBack handles the result.
        popupTip.showProgress("正在登录，请稍候...")
        userInfo.doLogin(phone, smsCode, loginCallBack)
    }

    // ─── 数据上报 ─────────────────────────────────────────────

    private fun recordEvent(type: String, url: String) {
        // Nothing is reported while MyApplication.SWInit is false.
        if (!MyApplication.SWInit) return
        val map = ArrayMap<String, String>()
        // A new UserInfo reads the sign-in state at call time, and userId is added only when
        // someone is signed in.
        val info = UserInfo(this)
        if (info.isLogin()) {
            map["userId"] = info.info.id.toString()
        }
        map["url"] = url
        // siteId and newsId are fixed values sent with every event.
        map["siteId"] = "666"
        map["newsId"] = "0"
        SHWAnalytics.recordEvent(type, map, false)
    }

    override fun onPause() {
        // Once a sign-in is stored, any pause, for example when another activity opens on top,
        // finishes this screen.
        if (UserInfo(this).isLogin()) finish()
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling stops the ticks from writing to state after the screen is gone.
        verifyCountDown?.cancel()
        super.onDestroy()
        // The leave event is recorded after super.onDestroy and uses trackLeaveUrl.
        recordEvent("leave", trackLeaveUrl)
    }

    // ─── 倒计时 ─────────────────────────────────────────────
    inner class VerifyCountDown(millis: Long, interval: Long)
        : CountDownTimer(millis, interval) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates: 59 400 ms left shows "请等待59秒...".
            countdownText.value = "请等待${millisUntilFinished / 1000}秒..."
        }

        /**
         * Called by the timer when time runs out and directly by the SMS error path; both set the
         * resend label and re-enable the send box.
         */
        override fun onFinish() {
            countdownText.value = "重新发送"
            isCounting.value = false
        }
    }
}
