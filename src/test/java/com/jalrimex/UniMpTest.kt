/*
 * Runs the mini-program path under Robolectric against the local server that the companion starts
 * once for the class. Each test calls start() first: it stores a user, accepts the consent dialog
 * on the welcome screen and registers the messenger service's binder. A test then asks UniMpHelper
 * to open an app id and builds the DCUniMPActivity from the intent the SDK started. The tests
 * check what lands in shared state: MPControlProvider's running list and models, the .wgt files in
 * the disk cache, values handed to Answers, and the chooser intents the share screens start. All
 * started intents queue on the application's shadow, and started() consumes that queue as it
 * searches.
 */
package com.jalrimex

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.dalrilio.unimpmodule.MessengerClient
import com.jalrimex.AppTestSupport.clickText
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.base.CommonUtils
import com.jalrimex.messenger.UniMpMessengerService
import com.jalrimex.newarch.ui.user.UserCenterActivity
import com.jalrimex.newarch.ui.video.VideoNewsListActivity
import com.jalrimex.newarch.ui.welcome.WelcomeActivity
import com.jalrimex.unimp.MPControlProvider
import com.jalrimex.unimp.UniMpHelper
import com.jalrimex.unimp.activity.DirectShareDialogActivity
import com.jalrimex.unimp.activity.ShareDialogActivity
import io.dcloud.feature.sdk.DCUniMPActivity
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Mini-programs from the start (consent given, so MyApplication.initUniMp has run): UniMpHelper fetches, keeps and
 * releases the package and the SDK opens it; the modules it calls, the messenger service and the share dialogs.
 * Nothing in the program's screens opens a mini-program (no tab, button or link type leads to UniMpHelper), so the
 * tests open them through UniMpHelper as its callers would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UniMpTest {
    companion object {
        /**
         * Two app ids. The tests expect OWN to receive the signed-in user's arguments when opened
         * and OTHER to receive an empty arguments object.
         */
        const val OWN = "__UNI__A1C0001"
        const val OTHER = "__UNI__B2D0002"

        /**
         * Runs once before any test in the class; every package fetch, version check and share
         * link below goes to this server.
         */
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    /**
     * A getter, so each test reads the application Robolectric created for that test rather than
     * one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** What a mini-program's script gets back in its callback. */
    private class Answers : UniJSCallback {
        // Both invoke and invokeAndKeepAlive append here in call order. Tests wait until the list
        // is non-empty and then read the last entry, or assert that exactly one entry arrived.
        val list = ArrayList<Any?>()
        override fun invoke(data: Any?) { list.add(data) }
        override fun invokeAndKeepAlive(data: Any?) { list.add(data) }
    }

    private fun start(signedIn: Boolean = true): WelcomeActivity {
        // A signed-in run stores id 7 and token "tok7", which the module and messenger answers
        // echo back; a signed-out run stores an empty bean.
        UserInfo(app).setInfo(if (signedIn) UserInfoDataBean().apply { id = 7; user_token = "tok7" } else UserInfoDataBean())
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() != null })
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "同意"))
        // the messenger service as the system would bind it for the mini-program's process
        val service = Robolectric.buildService(UniMpMessengerService::class.java).create().get()
        // From here on, any bindService for this component gets the real service's binder in the
        // same process. Without this, MessengerClient.bindService in the messenger test would have
        // no service to reach.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UniMpMessengerService::class.java), service.onBind(Intent()))
        return welcome
    }

    /**
     * Pulls nextStartedActivity lazily until it returns null or an intent matches. Intents before
     * the match are consumed and lost, and later ones stay queued. With no match the whole queue
     * is drained and the result is null.
     */
    private fun started(match: (Intent) -> Boolean) = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)

    private fun started(className: String) = started { it.component?.className == className }

    /** Opens through UniMpHelper and returns the mini-program's screen the SDK starts. */
    private fun open(appId: String, path: String? = null): DCUniMPActivity {
        // The helper works asynchronously, so idleUntil retries the search. A started
        // DCUniMPActivity intent whose APPID extra names another id is consumed and skipped. The
        // screen is then built from the matching intent so the SDK actually shows the page.
        UniMpHelper(app).open(appId, path)
        var intent: Intent? = null
        assertTrue("$appId opens", idleUntil {
            intent = started(DCUniMPActivity::class.java.name)?.takeIf { it.getStringExtra(DCUniMPActivity.APPID) == appId }
            intent != null
        })
        return Robolectric.buildActivity(DCUniMPActivity::class.java, intent).setup().get()
    }

    /**
     * For example, wgt(OWN, 120) points at <disk cache>/UniMpHelper/__UNI__A1C0001.120.wgt.
     * Whether that file exists tells the version test whether a download took place.
     */
    private fun wgt(appId: String, code: Int) = File(CommonUtils.getDiskCacheDir(app) + "/UniMpHelper/$appId.$code.wgt")

    private fun click(root: View, text: String): Boolean {
        // Depth-first search that clicks the first TextView whose whole text equals the label and
        // returns performClick's result. It returns false when no view matches.
        if (root is TextView && root.text.toString() == text) return root.performClick()
        if (root is ViewGroup) for (i in 0 until root.childCount) if (click(root.getChildAt(i), text)) return true
        return false
    }

    /** What the share stand-in hands to the target app. */
    private fun shared(): Intent {
        var chooser: Intent? = null
        // Waits for an ACTION_CHOOSER intent, consuming any intents queued before it, then unwraps
        // the EXTRA_INTENT it carries.
        assertTrue(idleUntil { chooser = started { it.action == Intent.ACTION_CHOOSER }; chooser != null })
        return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun opensAMiniProgramWithTheUserForTheAppsOwn() {
        start()
        val screen = open(OWN, "pages/index/index")
        assertTrue(texts(screen.window.decorView).contains("城市服务"))
        assertTrue(MPControlProvider.isMpRuning(OWN))
        assertEquals("pages/index/index", MPControlProvider.getMp(OWN)!!.currentPageUrl)
        // The installed version code read back from the SDK; 120 is the code of the package the
        // server hands out.
        assertEquals(120, DCUniMPSDK.getInstance().getAppVersionInfo(OWN)!!.getInt("code"))
        val own = org.json.JSONObject(screen.intent.getStringExtra(DCUniMPActivity.ARGUMENTS)!!)
        // The user goes in through the ARGUMENTS extra as a JSON string: uid 7, utoken tok7 and
        // type "1", plus a "token" key whose value the test does not pin.
        assertEquals(listOf("7", "tok7", "1"), listOf(own.getString("uid"), own.getString("utoken"), own.getString("type")))
        assertTrue(own.has("token"))
        // another's mini-program gets no user
        assertEquals(0, org.json.JSONObject(open(OTHER).intent.getStringExtra(DCUniMPActivity.ARGUMENTS)!!).length())
        // Tapping the close label on the mini-program's screen stops it, which MPControlProvider
        // reflects at once.
        assertTrue(click(screen.window.decorView, "✕"))
        assertFalse(MPControlProvider.isMpRuning(OWN))
    }

    @Test
    fun aNewerVersionOnTheServerIsDownloadedAgainTheSameIsNot() {
        start()
        open(OWN)
        // Removes the cached package, so a file at that path later can only come from a new
        // download.
        assertTrue(wgt(OWN, 120).delete())
        open(OWN)
        assertFalse("same version: no download", wgt(OWN, 120).exists())
        // Rewrites the installed manifest to code 100, below the server's 120. The next open must
        // treat the install as stale and download version 120 again.
        File(DCUniMPSDK.getInstance().getAppBasePath(app), "$OWN/manifest.json").writeText("""{"version":{"name":"1.0.0","code":"100"}}""")
        open(OWN)
        assertTrue("newer version: downloaded", wgt(OWN, 120).exists())
        assertEquals(120, DCUniMPSDK.getInstance().getAppVersionInfo(OWN)!!.getInt("code"))
    }

    @Test
    fun anUnknownIdGetsTheServersErrorAndNothingOpens() {
        val welcome = start()
        UniMpHelper(app).open("__UNI__NONE", null)
        // The server's error text appears on the welcome screen, no DCUniMPActivity intent is
        // queued, and the SDK holds no version info for the id.
        assertTrue(idleUntil { texts(welcome.window.decorView).contains("加载失败") })
        assertNull(started(DCUniMPActivity::class.java.name))
        assertNull(DCUniMPSDK.getInstance().getAppVersionInfo("__UNI__NONE"))
    }

    @Test
    fun modulesAnswerWithTheAppsInfoAndTheUser() {
        start()
        val mp = open(OWN).instance
        val appInfo = Answers()
        // The module answers asynchronously, so the test waits for the callback before reading the
        // nested "userinfo" object.
        mp.callModule("UniMpModule", "getAppInfo", appInfo)
        assertTrue(idleUntil { appInfo.list.isNotEmpty() })
        assertEquals(7, (appInfo.list.last() as JSONObject).getJSONObject("userinfo").getIntValue("id"))
        val user = Answers()
        mp.callModule("UniMpModule", "getUserInfo", "client-1", user)
        assertTrue(idleUntil { user.list.isNotEmpty() })
        val data = (user.list.last() as JSONObject).getJSONObject("data")
        // The string passed as the first argument comes back as "action", next to the stored user
        // id and token.
        assertEquals(listOf("7", "tok7", "client-1"), listOf(data.getString("user_id"), data.getString("token"), data.getString("action")))
        val hostInfo = Answers()
        // The module registered as "UniMpModel" answers before callModule returns, because the
        // list is read without waiting and must hold exactly one entry.
        mp.callModule("UniMpModel", "getAppInfo", null, hostInfo)
        assertEquals("tok7", (hostInfo.list.single() as JSONObject).getJSONObject("userinfo").getString("token"))

        mp.callModule("UniMpModule", "openNews", JSONObject.parseObject("""{"type":"Video","url":"http://v/list"}"""))
        // Both starts are read straight after the calls, so they are queued synchronously. A
        // "Video" type passes its URL in "video_list_url", and openLogin opens the user centre in
        // JUST_LOGIN mode.
        assertEquals("http://v/list", started(VideoNewsListActivity::class.java.name)!!.getStringExtra("video_list_url"))
        mp.callModule("UniMpModule", "openLogin")
        assertEquals("JUST_LOGIN", started(UserCenterActivity::class.java.name)!!.getStringExtra("intent_type"))
    }

    @Test
    fun paymentsAndWeChatNeedWeChat() {
        start()
        val mp = open(OWN).instance
        // No package is installed in this test, so the pay request ends in the toast and the
        // WeChat mini-program request in a confirmation dialog.
        mp.callModule("UniMpModule", "wechatpay", JSONObject.parseObject("""{"appid":"a","prepayid":"p"}"""), Answers())
        assertEquals("您没有安装微信或者版本过低，请升级。", ShadowToast.getTextOfLatestToast())
        mp.callModule("UniMpModule", "openWxMiniProgram", JSONObject.parseObject("""{"username":"gh_1","path":"p"}"""))
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("即将跳转到微信小程序继续为您提供服务，是否前往？"))
    }

    @Test
    fun messengerAnswersRequestsAndKeepsTheShareInfo() {
        // Signed out, so the app info reports user id 0 and the user-info request comes back with
        // the "未登录" text.
        start(signedIn = false)
        open(OWN, "pages/a")
        val client = MessengerClient(app)
        val answers = ArrayList<String?>()
        val pays = ArrayList<Int>()
        client.setOnAppInfo(object : MessengerClient.StringCallback { override fun onMessage(info: String?) { answers.add(info) } })
        client.setOnUserInfo(object : MessengerClient.StringCallback { override fun onMessage(info: String?) { answers.add(info) } })
        client.setOnWCPay(object : MessengerClient.MessageCallback { override fun onMessage(msg: android.os.Message?) { pays.add(msg!!.what) } })
        // Reaches the binder registered in start(); the callbacks below collect whatever the
        // service sends back.
        client.bindService()
        client.sendGetAppInfo()
        assertTrue(idleUntil { answers.isNotEmpty() })
        assertEquals(0, JSONObject.parseObject(answers.last()).getJSONObject("userinfo").getIntValue("id"))
        client.sendGetUserInfo("client-1")
        assertTrue(idleUntil { answers.any { it!!.contains("未登录") } })
        client.sendSetShareInfo("""{"title":"T","url":"pages/a","currentPage":"pages/a"}""")
        // Share info sent over the messenger is stored on OWN's model in MPControlProvider, the
        // same place the capsule menu reads it from.
        assertTrue(idleUntil { MPControlProvider.getMpModel(OWN)!!.mpShare?.title == "T" })
        // A pay result pushed from the app side reaches the bound client, and its what field
        // arrives as -1.
        UniMpMessengerService.pushWCPay(-1, -1, "fail")
        assertTrue(idleUntil { pays == listOf(-1) })
    }

    @Test
    fun theCapsuleMenuSharesTheCurrentPage() {
        start()
        // Registers a package named com.tencent.mm, so the share code finds an installed target.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val screen = open(OWN, "pages/news?id=3")
        screen.instance.callModule("UniMpModule", "setShare", JSONObject.parseObject("""{"title":"活动","desc":"报名","currentPage":"pages/news?id=3","url":"pages/news?id=3"}"""))
        assertTrue(idleUntil { MPControlProvider.getMpModel(OWN)!!.mpShare != null })
        // The capsule menu's "···" label opens ShareDialogActivity and passes the current page set
        // by setShare.
        assertTrue(click(screen.window.decorView, "···"))
        val dialog = started(ShareDialogActivity::class.java.name)!!
        assertEquals("pages/news?id=3", dialog.getStringExtra(ShareDialogActivity.CURRENT_PAGE_URL))
        Robolectric.buildActivity(ShareDialogActivity::class.java, dialog).setup()
        val text = shared().getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text starts with desc and a newline. The link carries the app id and the
        // URL-encoded page, so "pages/news?id=3" becomes "pages%2Fnews%3Fid%3D3".
        assertTrue(text, text.startsWith("报名\n") && text.contains("v2/unimp/share?appid=$OWN&path=pages%2Fnews%3Fid%3D3"))
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "分享成功" })
    }

    @Test
    fun directShareGoesToTheNamedAppOrFails() {
        start()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val mp = open(OWN).instance
        // The "wechat" type aims the send intent at com.tencent.mm, which is installed above. The
        // "qq" type below ends instead in a toast starting "分享失败:".
        mp.callModule("UniMpModule", "share", JSONObject.parseObject("""{"type":"wechat","title":"T","url":"https://x/y"}"""))
        Robolectric.buildActivity(DirectShareDialogActivity::class.java, started(DirectShareDialogActivity::class.java.name)).setup()
        val send = shared()
        assertEquals("com.tencent.mm", send.`package`)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://x/y"))
        mp.callModule("UniMpModule", "share", JSONObject.parseObject("""{"type":"qq","title":"T","url":"https://x/y"}"""))
        Robolectric.buildActivity(DirectShareDialogActivity::class.java, started(DirectShareDialogActivity::class.java.name)).setup()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("分享失败:") == true })
    }
}
