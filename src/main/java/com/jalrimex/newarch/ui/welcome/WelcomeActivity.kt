/*
 * Runs the app's launch screen: it shows a consent dialog when needed, sends deep-link launches
 * straight on, or shows a timed ad before opening MainActivity. onCreate passes the launch URI to
 * MobclickLink, then calls go(), which either sets dialogMode or calls goAhead(). onDialogAgree()
 * also leads to goAhead(). goAhead() either forwards a "zzjj" link at once or loads the ad list
 * from MyApplication.AdStr or the network, then schedules mAdRunnable through flashAD(). The ad,
 * skip, loading and dialog views are drawn from mutableStateOf fields, so changing those fields
 * changes the Compose UI.
 */
package com.jalrimex.newarch.ui.welcome

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit
import coil.compose.AsyncImage
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.utils.SpHelpUtils
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.data.remote.LegacyJson
import com.jalrimex.newarch.ui.push.ParseDeepLinkActivity
import com.jalrimex.newarch.ui.webview.CommonWebViewActivity
import dagger.hilt.android.AndroidEntryPoint
import java.util.HashMap
import javax.inject.Inject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Hilt injects legacyHttp during super.onCreate, which runs before go(), so goAhead() can use it
 * on the first pass.
 */
@AndroidEntryPoint
class WelcomeActivity : Hilt_WelcomeActivity() {

    @Inject
    lateinit var legacyHttp: LegacyHttp
    /**
     * Query parameters from a matched link or a "zzjj" URI; goMain() attaches them to the
     * MainActivity intent under the "open" extra.
     */
    private var mQueryParamsBundle: android.os.Bundle? = null
    /**
     * Set only when onInstall receives a non-empty parameter map.
     */
    private var mInstall_params: java.util.HashMap<String, String>? = null
    /**
     * Created only in goAhead() after the deep-link check, so until then removeCallbacks in
     * onAdClick and onDestroy do nothing.
     */
    private var mAdHandler: Handler? = null
    /**
     * Runs when the ad timer ends. A push or scheme launch only closes this screen; otherwise
     * MainActivity is opened first.
     */
    private val mAdRunnable = Runnable {
        if (!ispush && !isScheme) {
            goMain()
        }
        finish()
    }

    /**
     * Compose state read by WelcomeScreen; writing any of these fields recomposes the screen.
     */
    private val adImageUrl = mutableStateOf("")
    private val adLink = mutableStateOf("")
    private val adVisible = mutableStateOf(false)
    private val skipVisible = mutableStateOf(false)
    private val loadingVisible = mutableStateOf(false)
    /**
     * go() sets 1 or 2, and onDialogAgree() resets it to 0 so the dialog is removed from the
     * composition.
     */
    private val dialogMode = mutableStateOf(0) // 0 none, 1 first launch, 2 terms updated

    /**
     * Passed to MobclickLink.handleUMLinkURI in onCreate and again from onInstall; it turns link
     * and install data into the fields read by goMain().
     */
    private val umlinkAdapter = object : UMLinkListener {
        override fun onLink(s: String, data: java.util.HashMap<String, String>) {
            Log.i("xwxmob_w", "-----onLink-----$s")
            // An empty map leaves any earlier bundle in place; otherwise every key is copied as a
            // string extra.
            if (data.isNotEmpty()) {
                val bundle = android.os.Bundle()
                for (key in data.keys) {
                    bundle.putString(key, data[key])
                }
                mQueryParamsBundle = bundle
            }
        }

        override fun onInstall(paramsMap: java.util.HashMap<String, String>, uri: Uri) {
            // A dialog is shown only when both the parameter map and the URI are empty.
            if (paramsMap.isEmpty() && uri.toString().isEmpty()) {
                AlertDialog.Builder(this@WelcomeActivity).setMessage("没有匹配到安装参数").setNegativeButton("OK") { _, _ -> }.show()
            } else {
                if (paramsMap.isNotEmpty()) {
                    mInstall_params = paramsMap
                }
                if (uri.toString().isNotEmpty()) {
                    // Passes this same listener back in, so a resolved link arrives through onLink
                    // and fills mQueryParamsBundle.
                    MobclickLink.handleUMLinkURI(this@WelcomeActivity, uri, this)
                }
            }
            // Written synchronously with commit on every onInstall call, whether or not parameters
            // matched.
            getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE).edit(commit = true) {
                putBoolean("key_Has_Get_InstallParams", true)
            }
        }

        // Errors are both logged and shown to the user in a dialog.
        override fun onError(s: String) {
            Log.i("mob", s)
            AlertDialog.Builder(this@WelcomeActivity).setMessage(s).setNegativeButton("OK") { _, _ -> }.show()
        }
    }

    /**
     * The upper area fills the height left above the fixed 77dp bottom banner. Ad image and
     * spinner share that box, and the skip button floats over the bottom-right corner.
     */
    @Composable
    fun WelcomeScreen() {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            Column(modifier = Modifier.fillMaxSize()) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)) {
                    // adVisible becomes true only in flashZJAD, so the image is drawn only when at
                    // least one ad entry exists.
                    if (adVisible.value) {
                        AsyncImage(
                            model = adImageUrl.value,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable { onAdClick() },
                            contentScale = ContentScale.Crop
                        )
                    }
                    // Spinner visible only while the network fetch in goAhead() is running.
                    if (loadingVisible.value) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .size(34.dp)
                        )
                    }
                }
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(77.dp), contentAlignment = Alignment.Center) {
                    Image(
                        painter = painterResource(id = R.mipmap.awl_bottom),
                        contentDescription = null,
                        modifier = Modifier.height(55.dp)
                    )
                }
            }
            // Shown together with the ad; onSkipClick opens MainActivity at once.
            if (skipVisible.value) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 20.dp, bottom = 70.dp)
                        .width(50.dp)
                        .height(30.dp)
                        .background(Color.White, RoundedCornerShape(15.dp))
                        .border(1.dp, Color(0xFF1078F7), RoundedCornerShape(15.dp))
                        .clickable { onSkipClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "跳 过", color = Color(0xFF1078F7), fontSize = 13.sp)
                }
            }
        }
        // Placed outside the Box so the dialog overlays the whole screen; mode 2 picks the
        // updated-terms text.
        if (dialogMode.value != 0) {
            PrivacyDialog(dialogMode.value == 2)
        }
    }

    /**
     * Does not finish this activity; each caller calls finish() itself.
     */
    fun goMain() {
        val intent = Intent()
        mQueryParamsBundle?.let { intent.putExtra("open", it) }
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
    }

    /**
     * The first-launch check comes before the terms-update check, so a first launch always gets
     * mode 1 even if both flags are set.
     */
    fun go() {
        if (MyApplication.isFirstEnterApp) {
            Log.i("xwx_privacy", "4")
            dialogMode.value = 1
        } else if (MyApplication.userAggrementModity) {
            Log.i("xwx_privacy", "5")
            dialogMode.value = 2
        } else {
            Log.i("xwx_privacy", "6")
            goAhead()
        }
    }

    /**
     * Reads the push flag from the intent and resets isScheme. Both are companion fields, so their
     * values outlive this instance.
     */
    private fun goAhead() {
        ispush = intent.getBooleanExtra("is_push_key", false)
        isScheme = false
        // Lays content under transparent status and navigation bars.
        window.apply {
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = android.graphics.Color.TRANSPARENT
            navigationBarColor = android.graphics.Color.TRANSPARENT
        }

        // Only "zzjj" URIs whose host is not "umeng.com" skip the ad. They are forwarded to
        // MainActivity with a type and referer, and no handler or timer is created.
        intent.data?.let { uri ->
            if (uri.scheme == "zzjj") {
                if (uri.host != "umeng.com") {
                    isScheme = true
                    val bundle = android.os.Bundle()
                    bundle.putString("type", ParseDeepLinkActivity.inferType(uri.toString()))
                    bundle.putString("referer", uri.toString())
                    mQueryParamsBundle = bundle
                    goMain()
                    finish()
                    return
                }
            }
        }

        mAdHandler = Handler()
        val adStr = MyApplication.AdStr
        // With no cached ad string, the list is fetched from BaseUrl.NEW_API_URL, and the spinner
        // stays up until onFinished.
        if (TextUtils.isEmpty(adStr)) {
            loadingVisible.value = true
            legacyHttp.get(BaseUrl.NEW_API_URL, callback = object : LegacyHttp.Callback {
                override fun onSuccess(result: String) {
                    // A body that cannot be parsed is treated as an empty object, which leads to
                    // flashAD("").
                    val json = LegacyJson.parseObject(result) ?: LegacyJson.emptyObject()
                    if (json.containsKey("ad")) {
                        // The "ad" element is turned back into text so flashAD can parse it as an
                        // array.
                        val adStr = json["ad"].toString()
                        flashAD(adStr)
                    } else {
                        flashAD("")
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e("xwx_adjson2", e.toString())
                    // A failed request still calls flashAD(""), so the timer starts and the screen
                    // moves on.
                    flashAD("")
                }

                override fun onFinished() {
                    loadingVisible.value = false
                }
            })
        } else {
            Log.i("xwx_adjson2", adStr)
            flashAD(adStr)
        }
    }

    fun flashAD(adstr: String) {
        // An empty or non-array string skips the ad and leaves ADTIME unchanged, but the runnable
        // is still scheduled.
        if (!TextUtils.isEmpty(adstr)) {
            Log.i("xwx_flash", "$adstr|")
            val adsJ = LegacyJson.parseArray(adstr)
            if (adsJ != null) {
                val numAd = adsJ.size
                if (numAd > 0) {
                    flashZJAD(adsJ, numAd)
                }
                // Example: an ad with "time" 2 sets ADTIME to 2000 in flashZJAD, and this raises
                // it to 3000. Values of 3000 or more are kept.
                if (ADTIME < 3000) ADTIME = 3000
            }
        }
        // Uses the ADTIME set by flashZJAD just above, or the earlier value if no ad was shown.
        mAdHandler?.postDelayed(mAdRunnable, ADTIME.toLong())
    }

    fun flashZJAD(adInfos: JsonArray, adNum: Int) {
        adVisible.value = true
        skipVisible.value = true
        // Picks a random entry. Example: adNum 3 gives Math.random()*2 in [0,2), rounded to 0, 1
        // or 2.
        val index = Math.round(Math.random() * (adNum - 1)).toInt()
        val element = adInfos[index]
        // An entry that is not an object leaves the image URL empty but keeps the ad and skip
        // views visible.
        if (element is JsonObject) {
            val advertiseObject = element
            if (advertiseObject.containsKey("pic")) {
                adImageUrl.value = LegacyJson.str(advertiseObject, "pic")
            }
            try {
                if (advertiseObject.containsKey("link")) {
                    adLink.value = LegacyJson.str(advertiseObject, "link")
                } else {
                    adLink.value = ""
                }
            } catch (e: Exception) {
                Log.i("xwx", e.message ?: "")
            }
            // Converts seconds to milliseconds; flashAD then applies the 3000 ms minimum.
            ADTIME = LegacyJson.int(advertiseObject, "time") * 1000
        }
    }

    fun onAdClick() {
        // Cancels the timer first so mAdRunnable cannot also open MainActivity.
        mAdHandler?.removeCallbacks(mAdRunnable)
        goMain()
        val url = adLink.value
        if (!TextUtils.isEmpty(url)) {
            // MainActivity is started before the ad link, so the link page opens on top of it.
            val entity = com.jalrimex.activity.bean.OpenAcitivtyEntity()
            entity.type = "normal"
            entity.url = url
            CommonUtils.openActivity(entity, this@WelcomeActivity)
        }
        finish()
    }

    /**
     * The pending runnable is removed in onDestroy after finish().
     */
    fun onSkipClick() {
        goMain()
        finish()
    }

    /**
     * Keeps the first-launch flag true so the dialog appears again next launch, then ends the
     * process.
     */
    fun onDialogCancel() {
        SpHelpUtils.put("SP_IS_FIRST_ENTER_APP", true)
        System.exit(0)
    }

    /**
     * Persists consent and clears both in-memory flags before the SDK setup below and before
     * goAhead().
     */
    fun onDialogAgree() {
        SpHelpUtils.put("SP_IS_FIRST_ENTER_APP", false)
        MyApplication.isFirstEnterApp = false
        MyApplication.userAggrementModity = false
        (application as MyApplication).apply {
            initUmengInfo()
            setUmsocial()
            initUniMp()
        }
        // Hides the dialog before goAhead() continues with the normal launch path.
        dialogMode.value = 0
        goAhead()
    }

    /**
     * When no URL is cached yet, this tap loads it into MyApplication.privaceStr and opens the
     * page once a URL is found.
     */
    fun onPrivacyLinkClick() {
        val privacyStr = MyApplication.privaceStr
        if (TextUtils.isEmpty(privacyStr)) {
            // Loads the base config before it is read from MyApplication.baseDataConfig; if the
            // stored entry has no "url", nothing opens.
            BaseDataConfig.getInstance(this, false)
            val json = LegacyJson.parseObject(MyApplication.baseDataConfig.getInfo("key_privacy"))
            if (json != null && json.containsKey("url")) {
                MyApplication.privaceStr = LegacyJson.str(json, "url")
                CommonWebViewActivity.start(applicationContext, 1, MyApplication.privaceStr, "隐私政策")
            }
        } else {
            CommonWebViewActivity.start(applicationContext, 1, MyApplication.privaceStr, "隐私政策")
        }
    }

    /**
     * Same flow as onPrivacyLinkClick, but for the "key_user_agreement" entry and
     * MyApplication.userAgreementStr.
     */
    fun onAgreementLinkClick() {
        val userAgreementStr = MyApplication.userAgreementStr
        if (TextUtils.isEmpty(userAgreementStr)) {
            BaseDataConfig.getInstance(this, false)
            val json = LegacyJson.parseObject(MyApplication.baseDataConfig.getInfo("key_user_agreement"))
            if (json != null && json.containsKey("url")) {
                MyApplication.userAgreementStr = LegacyJson.str(json, "url")
                CommonWebViewActivity.start(applicationContext, 1, MyApplication.userAgreementStr, "用户协议")
            }
        } else {
            CommonWebViewActivity.start(applicationContext, 1, MyApplication.userAgreementStr, "用户协议")
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch URI is given to MobclickLink before go(), so link callbacks may fill
        // mQueryParamsBundle before goMain() reads it.
        MobclickLink.handleUMLinkURI(this, intent.data, umlinkAdapter)
        // Called before setContent, so dialogMode and the other state fields are already set on
        // the first composition.
        go()
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
                    WelcomeScreen()
                }
            }
        }
    }

    /**
     * Back and home key events are consumed here and never passed on.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_HOME || keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Block home and back
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Stops a pending timer so a destroyed activity does not open MainActivity or call
        // finish() again.
        mAdHandler?.removeCallbacks(mAdRunnable)
        super.onDestroy()
    }

    /**
     * modityStr true selects the updated-terms text, and false selects the first-launch text.
     */
    @Composable
    fun PrivacyDialog(modityStr: Boolean) {
        val fullText = if (modityStr) {
            "    感谢您对掌中九江的支持!我们非常重视您的个人信息和隐私保护。我们的《隐私政策》和《用户协议》有更新，您可以上述对于的标题点击查看，如您对以上协议有任何疑问，可通过拨打电话0555-0100123与我们联系。您点击“同意”并继续的行为即表示您已阅读完毕并同意以上协议的全部内容。\n" +
                    "所有相关条款，您后续可在客户端“我的”栏目中点击继续查阅。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!"
        } else {
            "    感谢您对掌中九江的支持!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n" +
                    " 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n" +
                    " 2. 约定我们的限制责任、免责条款;\n" +
                    " 3.其他以颜色或加粗进行标识的重要条款。\n" +
                    "如您对以上协议有任何疑问，可通过拨打电话0555-0100123与我们联系。您点击“同意”并继续的行为即表示您已阅读完毕并同意以上协议的全部内容。\n" +
                    "所有相关条款，您后续可在客户端“我的”栏目中查阅。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!"
        }
        // p1 is the first "《" and p2 the last. Both texts contain two six-character titles, so
        // each span covers the marker through its closing "》".
        val p1 = fullText.indexOf("《")
        val p2 = fullText.lastIndexOf("《")
        val annotatedText = buildAnnotatedString {
            append(fullText)
            // Colors six characters from each marker. Example: if p1 is 40, characters 40 to 45
            // are colored, matching the click range p1..p1+5.
            addStyle(SpanStyle(color = Color(0xFFD13415)), p1, p1 + 6)
            addStyle(SpanStyle(color = Color(0xFFD13415)), p2, p2 + 6)
        }
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(4.dp), color = Color.White) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(text = "用户协议与隐私政策", modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(16.dp), fontSize = 20.sp)
                    // A tap inside the first colored span opens the privacy page, and one inside
                    // the second opens the agreement page. Taps elsewhere do nothing.
                    ClickableText(
                        text = annotatedText,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp),
                        style = androidx.compose.ui.text.TextStyle(color = Color.Black, fontSize = 16.sp),
                        onClick = { offset ->
                            val isP1 = offset in p1..(p1 + 5)
                            val isP2 = offset in p2..(p2 + 5)
                            if (isP1) {
                                onPrivacyLinkClick()
                            } else if (isP2) {
                                onAgreementLinkClick()
                            }
                        }
                    )
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color(0xFFE0E0E0)))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // Cancel button: calls onDialogCancel, which exits the process.
                        Text(text = "暂不使用", modifier = Modifier
                            .weight(1f)
                            .clickable { onDialogCancel() }
                            .padding(12.dp), color = Color(0xFF282828), fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                        Box(modifier = Modifier
                            .width(1.dp)
                            .height(48.dp)
                            .background(Color(0xFFE0E0E0)))
                        // Agree button: calls onDialogAgree, which continues the launch.
                        Text(text = "同意", modifier = Modifier
                            .weight(1f)
                            .clickable { onDialogAgree() }
                            .padding(12.dp), color = Color(0xFF282828), fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }

    /**
     * Companion fields are shared by all instances and last as long as the process, so values from
     * one launch stay in place for the next.
     */
    companion object {
        @JvmField
        var isScheme: Boolean = false
        @JvmStatic
        var ispush: Boolean = false
        /**
         * Ad display time in milliseconds. flashZJAD overwrites it from the ad's "time" value, and
         * flashAD then applies the 3000 ms minimum.
         */
        var ADTIME: Int = 4000
    }
}
