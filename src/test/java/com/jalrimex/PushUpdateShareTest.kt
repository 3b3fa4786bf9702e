/*
 * Robolectric tests that drive the app against a local test server for push clicks, update checks,
 * sharing, the WeChat pay result, the payment-code shortcut and analytics. Before each test, the
 * update release cached in the process is cleared and the server's update record is reset, so each
 * check fetches again. Update tests register an UpdateService binder, tap the user centre's update
 * entry and then follow the dialog, the download and the install intent. The other tests build an
 * activity, act on it and read what it started, posted or recorded.
 */
package com.jalrimex

import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ShortcutManager
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.jalrimex.AppTestSupport.clickText
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.activity.R
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.activity.wxapi.WXPayEntryActivity
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.base.UmShare
import com.jalrimex.base.Update
import com.jalrimex.base.UpdateService
import com.jalrimex.base.push.UmengPushActivity
import com.jalrimex.bus.AppEventBus
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity
import com.jalrimex.newarch.ui.user.UserCenterActivity
import com.jalrimex.newarch.ui.welcome.WelcomeActivity
import com.shuwen.analytics.SHWAnalytics
import com.tencent.mm.opensdk.modelpay.PayResp
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Push clicks, app updates, sharing, the WeChat pay entry, analytics and the payment-code shortcut. */
@RunWith(RobolectricTestRunner::class)
class PushUpdateShareTest {
    /**
     * Starts the server once for the whole class, so every test shares it and its data.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    /**
     * A getter, so the context is fetched on each use rather than captured once.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The pages pushed and shared are built on this base, so they point at pages the test server
     * serves. The `!!` fails fast if the server did not start.
     */
    private val base get() = AppTestSupport.server!!.baseUrl()

    @Before
    fun freshRelease() {
        AppTestSupport.forgetFileProviderRoots()
        // Update keeps the release it fetched for the life of the process.
        Update::class.java.getDeclaredField("mData").apply { isAccessible = true }.set(null, null)
        // Resets the default release to version code 71 with no checksum. noNewerVersionSaysSo
        // relies on this default being reported as not newer, and other tests raise it.
        setRelease(71, "")
    }

    /**
     * Edits the server's in-memory update record in place. The name is derived from the code, so
     * 72 gives "5.5.72", which is the title the new-version dialog then shows.
     */
    private fun setRelease(verCode: Int, md5: String) {
        val update = AppTestSupport.server!!.data().root().getAsJsonObject("update")
        update.addProperty("verCode", verCode)
        update.addProperty("verName", "5.5.$verCode")
        update.addProperty("md5", md5)
    }

    private fun push(url: String): UmengPushActivity {
        // The push body puts the news type and its URL under "extra".
        val body = """{"extra":{"v4_type":"news","v4_url":"$url"}}"""
        val intent = Intent(app, UmengPushActivity::class.java).putExtra("body", body)
        val activity = Robolectric.buildActivity(UmengPushActivity::class.java, intent).create().get()
        // The test calls onMessage directly with the same intent the activity was created from.
        activity.onMessage(intent)
        return activity
    }

    /**
     * With the app marked as already running, the click goes straight to the news page, passes the
     * URL as post_data_url and closes the push screen.
     */
    @Test
    fun pushClickOpensItsNews() {
        (app as MyApplication).setAppRun(true)
        val activity = push(base + "news/1.html")
        val next = shadowOf(app).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        assertEquals(base + "news/1.html", next.getStringExtra("post_data_url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushOnColdStartOpensMainThenNewsThenSplash() {
        (app as MyApplication).setAppRun(false)
        push(base + "news/2.html")
        // nextStartedActivity hands out the most recent start first and returns null when none is
        // left. The drained list is therefore reversed to get start order.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList().reversed()
        // On a cold start, the main screen comes first, then the news page, and the splash screen
        // is started last.
        assertEquals(listOf(MainActivity::class.java.name, NewsDetailActivity::class.java.name, WelcomeActivity::class.java.name), started)
    }

    /** The user centre's "check update": the OS binds UpdateService for Update. */
    private fun checkUpdateFromUserCentre(): UserCenterActivity {
        // Robolectric does not bind services by itself. Registering this instance's binder for the
        // component makes the bind from Update connect to it.
        val service = Robolectric.setupService(UpdateService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UpdateService::class.java), service.onBind(null))
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        // The condition is never met, so the user centre gets the full two seconds to finish
        // loading.
        idleUntil(2000) { false }
        // The entry's label carries the installed version name; the assert fails if no view with
        // that text was found to click.
        assertTrue(clickText(centre.window.decorView, "检查更新：V5.5.5"))
        return centre
    }

    /**
     * This is where a downloaded release is expected. For example, code 72 gives `<disk
     * cache>/zzjj/update_72.apk`.
     */
    private fun apk(verCode: Int) = File(CommonUtils.getDiskCacheDir(app) + "/zzjj/update_$verCode.apk")

    @Test
    fun checkUpdateDownloadsAndVerifiesTheNewApk() {
        // Code 72 is above the default 71, so the check offers an update.
        setRelease(72, "")
        checkUpdateFromUserCentre()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("检测到新版本：5.5.72", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peek leaves the intent queued, so the next line can take it.
        assertTrue(idleUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(apk(72).isFile)
    }

    @Test
    fun updateWithWrongMd5IsRefused() {
        // A fixed checksum that this test treats as not matching the served file.
        setRelease(73, "0123456789abcdef0123456789abcdef")
        checkUpdateFromUserCentre()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val notifications = app.getSystemService(NotificationManager::class.java)
        // This waits up to five seconds for either outcome: the file appearing, or a notification
        // whose title or text reports failure. Its result is not used, because the asserts below
        // decide.
        idleUntil(5000) { apk(73).exists() || shadowOf(notifications).allNotifications.any { "失败" in shadowOf(it).contentTitle.toString() + shadowOf(it).contentText } }
        assertFalse(apk(73).exists())
        // Only an install intent counts against the test; any other started activity is ignored.
        assertNull(shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun noNewerVersionSaysSo() {
        checkUpdateFromUserCentre()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals("没有发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun shareReachesTheTargetAppWithTitleAndLink() {
        // Registers an installed package with this name so the share target counts as present on
        // the device.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent().putExtra("post_data_url", base + "news/1.html")).setup().get()
        var result = ""
        UmShare(activity, "标题", "描述", base + "news/1.html", R.drawable.share).Share(SHARE_MEDIA.WEIXIN, object : UmShare.UmShareShareInterface {
            override fun shareCallback() { result = "ok" }
            override fun onShareFailed(s: String) { result = "failed" }
        })
        // The callback sets result, so an empty string means no callback has fired yet.
        assertTrue(idleUntil { result.isNotEmpty() })
        assertEquals("ok", result)
        val chooser = shadowOf(activity).nextStartedActivity
        // The started intent is a chooser, and the actual ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(base + "news/1.html"))
        // The title may land in either the subject or the text, so both are searched together.
        assertTrue((send.getStringExtra(Intent.EXTRA_SUBJECT) + send.getStringExtra(Intent.EXTRA_TEXT)).contains("标题"))
    }

    @Test
    fun wechatPayResultReachesTheBridgeEvent() {
        val owner = object : LifecycleOwner {
            // The owner is held at RESUMED, so the bus delivers to the observer straight away.
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override val lifecycle: Lifecycle get() = registry
        }
        val got = ArrayList<Int>()
        AppEventBus.observe("M_WCPAY", Message::class.java, owner) { got.add(it.what) }
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        activity.onResp(PayResp().apply { errCode = -2; errStr = "cancelled" })
        idleUntil(1000) { got.isNotEmpty() }
        // A cancel code of -2 in the response arrives on the bus as a message with what = -1.
        assertEquals(listOf(-1), got)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paymentCodeShortcutOpensTheNewsDetail() {
        // a user the server knows (the user centre checks the session when it opens)
        AppTestSupport.signIn("13900001001", "pass1001")
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        // Lets the session check and the screen load run for two seconds before tapping.
        idleUntil(2000) { false }
        assertTrue(clickText(centre.window.decorView, "生成快捷方式"))
        // `single` fails if there is not exactly one dynamic shortcut with this id.
        val shortcut = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single { it.id == "st_payment" }
        val opened = Robolectric.buildActivity(NewsDetailActivity::class.java, shortcut.intent).setup().get()
        assertTrue(opened.intent.getStringExtra("post_data_url")!!.contains("paymentCode"))
    }

    @Test
    fun analyticsRecordTheVisitAfterConsent() {
        (app as MyApplication).initUmengInfo()
        // The user id is stored as a number and is expected back as the string "5002" in the
        // event.
        UserInfo(app).setInfo(UserInfoDataBean().apply { id = 5002; user_token = "t5002" })
        // Clearing the events first means only the visit below is looked at.
        SHWAnalytics.EVENTS.clear()
        // The screen goes through its whole lifecycle; the visit event must be recorded by the end
        // of it.
        Robolectric.buildActivity(UserCenterActivity::class.java).setup().pause().stop().destroy()
        val comeIn = SHWAnalytics.EVENTS.first { it.type == "comeIn" }
        assertEquals("5002", comeIn.params["userId"])
    }
}
