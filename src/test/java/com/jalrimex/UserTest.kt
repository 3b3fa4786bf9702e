/*
 * Exercises sign-in, the session and the user-centre screens under Robolectric against the shared
 * server, reading Compose screens through their semantics trees and legacy screens through their
 * views. The server prints captcha and SMS codes to stdout; logged() copies that output into a
 * buffer while an action runs, and logged(regex) pulls the newest code back out. openLogin leads
 * the sign-in tests from the user centre to the login screen, waits for the captcha and fills in
 * the phone and consent. Session tests seed users in the legacy xUtils database or through the
 * server, then check that UserInfo and LegacyDb's dao agree after start-up checks and logout.
 */
package com.jalrimex

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalrimex.AppTestSupport.clickText
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.signIn
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.apply.qrcode.QrcodeMainActivity
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.activity.user.UserFragmentActivity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.DBDaoConfig
import com.jalrimex.newarch.data.local.LegacyDb
import com.jalrimex.newarch.ui.baoliao.BaoliaoActivity
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity
import com.jalrimex.newarch.ui.user.CollsNewsListActivity
import com.jalrimex.newarch.ui.user.UserCenterActivity
import com.jalrimex.newarch.ui.user.UserLoginActivity
import com.jalrimex.newarch.ui.webview.CommonWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.xutils.x
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream

/** Sign-in, the session, the user centre and favourites, against the server stand-in (users.json). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UserTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty buffer. Output
     * is captured only while a logged action runs.
     */
    private val log = ByteArrayOutputStream()

    @Before
    fun ownDataFolder() {
        // each test's application has its own data folder; the legacy store's config keeps the first one it saw
        DBDaoConfig::class.java.getDeclaredField("daoConfig").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the action with the server's log (stdout) also copied into [log]. */
    private fun <T> logged(action: () -> T): T {
        val out = System.out
        // Every byte goes to the real stdout and to the buffer. The lock guards the buffer because
        // server threads write while the test thread reads it with logged(regex). The PrintStream
        // flushes automatically.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) {
                out.write(b)
                synchronized(log) { log.write(b) }
            }
        }, true))
        try {
            return action()
        } finally {
            // Restored in finally, so output after the action, even after a failed one, is no
            // longer captured.
            System.setOut(out)
        }
    }

    private fun logged(regex: String): String? =
        synchronized(log) { Regex(regex).findAll(log.toString()).lastOrNull()?.groupValues?.get(1) }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(a: Activity): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        fun find(v: View) {
            if (v is RootForTest) v.measureAndLayoutForTest().also { walk(v.semanticsOwner.unmergedRootSemanticsNode) }
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        find(a.window.decorView)
        return out
    }

    /** Types into the i-th text field of a Compose screen. */
    private fun type(a: Activity, i: Int, text: String) {
        // Counts only nodes that accept SetText, in tree order. The tests use index 0 for the
        // phone, 1 for the captcha and 2 for the SMS code.
        nodes(a).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[i]
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }

    /** What the screen shows; Compose lays out lazy lists when it draws, which nothing does here, so this lays them out first. */
    private fun screen(a: Activity) = nodes(a).let { texts(a.window.decorView) }

    private fun start(cls: Class<out Activity>, intent: Intent = Intent(app, cls)): Activity =
        Robolectric.buildActivity(cls, intent).setup().visible().get()

    private fun next(a: Activity): Intent {
        // Waits until an intent is queued, then pops it. A later call returns the next one, so
        // calls must follow the order the screen starts activities in.
        assertTrue(idleUntil { shadowOf(a).peekNextStartedActivity() != null })
        return shadowOf(a).nextStartedActivity
    }

    /** Opens the sign-in from the start the app gives it: the user centre in JUST_LOGIN mode, whose one-click login falls back. */
    private fun openLogin(): Pair<Activity, Activity> {
        val center = start(UserCenterActivity::class.java,
            Intent(app, UserCenterActivity::class.java).putExtra("intent_type", "JUST_LOGIN"))
        val intent = next(center)
        assertEquals(UserLoginActivity::class.java.name, intent.component!!.className)
        // The login screen is built inside logged so the captcha line the server prints while the
        // screen fetches the image is captured. The wait needs both the logged code and the image
        // node.
        val login = logged {
            start(UserLoginActivity::class.java, intent).also { a ->
                assertTrue(idleUntil { captcha() != null && nodes(a).any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("图形验证码") } })
            }
        }
        type(login, 0, "13812345678")
        // The first node with a toggleable state is the consent checkbox; clicking it ticks it so
        // the login can proceed.
        nodes(login).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        return center to login
    }

    /**
     * For example, a line "captcha abc: x7Kq" yields "x7Kq"; the regex captures the word after
     * "captcha <id>:".
     */
    private fun captcha() = logged("captcha \\w+: (\\w+)")

    private fun sendSms(login: Activity) = logged {
        // Toasts are reset first, so the wait below sees only the toast caused by this click.
        ShadowToast.reset()
        assertTrue(clickText(login.window.decorView, "随机验证码"))
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() != null })
    }

    @Test
    fun signInWithCaptchaAndSmsCode() {
        val (center, login) = openLogin()
        // Typed in lower case, and the sign-in still succeeds, so the captcha check does not
        // depend on case.
        type(login, 1, captcha()!!.lowercase())
        sendSms(login)
        assertEquals("验证码已发送，5分钟内有效", ShadowToast.getTextOfLatestToast())
        type(login, 2, logged("SMS code for 13812345678: (\\d{6})")!!)
        assertTrue(clickText(login.window.decorView, "登录"))
        assertTrue(idleUntil { login.isFinishing })
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The centre waits for the result of the login it started. A cancel result makes it
        // finish, while the signed-in user stays stored.
        shadowOf(center).receiveResult(shadowOf(center).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(center.isFinishing)
        assertTrue(UserInfo(app).info.id >= 1000)
        // Server-made accounts get ids from 1000 up and a name from the phone's last four digits:
        // 13812345678 gives "用户5678".
        assertTrue(idleUntil { screen(start(UserCenterActivity::class.java)).contains("用户5678") })
    }

    @Test
    fun wrongCaptchaOrSmsCodeShowsTheServersMessage() {
        val (_, login) = openLogin()
        // "????" cannot match any captcha, so the send fails with the server's message as a toast.
        type(login, 1, "????")
        sendSms(login)
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast())
        // the send button waits out its minute: a new visit to the page
        val (_, again) = openLogin()
        type(again, 1, captcha()!!)
        sendSms(again)
        val code = logged("SMS code for 13812345678: (\\d{6})")!!
        // A code that surely differs from the sent one: one more than it, wrapped to six digits.
        // For example, 999999 becomes "000000".
        type(again, 2, ((code.toInt() + 1) % 1000000).toString().padStart(6, '0'))
        assertTrue(clickText(again.window.decorView, "登录"))
        assertTrue(idleUntil { screen(again).contains("验证码错误或已过期") })
        assertFalse(UserInfo(app).isLogin)
        // the tip closes by itself on a 2 s wall-clock timer; one still open at a test's end stalls the next test's frames
        idleUntil(3000) { false }
    }

    @Test
    fun sessionIsCarriedOverCheckedAtStartAndClearedOnLogout() {
        // an earlier version signed in and left its user (with a live session) in the xUtils database only
        val token = Regex("\"user_token\":\"(\\w+)\"").find(AppTestSupport.signInElsewhere("13900001001", "pass1001"))!!.groupValues[1]
        // The user gets a live token from signInElsewhere and is written only to the xUtils table;
        // the dao read below shows LegacyDb sees that row.
        x.getDb(DBDaoConfig.GetDaoConfig(app)).save(UserInfoDataBean().apply {
            id = 1001; nickname = "湖畔小记者"; user_token = token
        })
        val dao = LegacyDb.of(app).userDao()
        assertEquals("湖畔小记者", dao.getUser()?.nickname)
        val center = start(UserCenterActivity::class.java)
        assertTrue(idleUntil { screen(center).contains("湖畔小记者") })

        // The logout control is the first clickable leaf node without a content description; its
        // confirmation dialog is accepted with "确定".
        nodes(center).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && n.children.isEmpty()
                && n.config.getOrNull(SemanticsProperties.ContentDescription) == null
        }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() != null })
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定"))
        // Both the screen and the stored row must lose the user before the session counts as
        // cleared.
        assertTrue(idleUntil { !screen(center).contains("湖畔小记者") && dao.getUser() == null })
        assertFalse(UserInfo(app).isLogin)
    }

    @Test
    fun tokenCheckRefusedAtStartSignsOut() {
        val login = start(com.jalrimex.activity.user.UserLoginActivity::class.java)
        // The legacy login screen is plain views, so fields are filled through their ids and the
        // privacy box is ticked before submit.
        login.findViewById<EditText>(R.id.login_tel).setText("13700001002")
        login.findViewById<EditText>(R.id.login_password).setText("pass1002")
        login.findViewById<View>(R.id.ckx_privacy).performClick()
        login.findViewById<View>(R.id.login_submit).performClick()
        assertTrue(idleUntil { login.isFinishing })
        val dao = LegacyDb.of(app).userDao()
        assertTrue(idleUntil { dao.getUser()?.id == 1002 })
        // a sign-in elsewhere replaces the session's token
        AppTestSupport.signInElsewhere("13700001002", "pass1002")

        val center = start(UserCenterActivity::class.java)
        // Starting the user centre checks the stored token; the server refuses the replaced one,
        // and the user is removed from UserInfo and the dao.
        assertTrue(idleUntil { !UserInfo(app).isLogin && dao.getUser() == null })
        assertFalse(screen(center).contains("浔阳新闻迷"))
    }

    @Test
    fun userCentreShowsUserWeatherSignInAndMenu() {
        signIn("13800001000", "pass1000")
        val center = start(UserCenterActivity::class.java)
        // The name, level, weather text and temperature range come from the server's data for this
        // account.
        assertTrue(idleUntil { screen(center).containsAll(listOf("江城读者", "热心读者", "多云", "8℃~16℃", "42")) })
        assertTrue(clickText(center.window.decorView, "签到领金币"))
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "签到成功，积分+5" })
        assertTrue(clickText(center.window.decorView, "签到领金币"))
        // A second tap on the same day gets the already-signed-in toast instead of points.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "今天已经签到过了，明天再来吧" })

        val privacy = configUrl("key_privacy")
        val agreement = configUrl("key_user_agreement")
        // Each menu title must start its activity. The expected URL is looked up in "web_url"
        // first and then "url", so either extra satisfies the check. Rows with a null URL check
        // only the activity class.
        for ((title, cls, url) in listOf(
            Triple("用户中心", CommonWebViewActivity::class.java, BaseUrl.HOST + "Web/User/index.html"),
            Triple("扫一扫", QrcodeMainActivity::class.java, null),
            Triple("掌九积分商城", CommonWebViewActivity::class.java, BaseUrl.ZZJJ_MALL),
            Triple("我的收藏", CollsNewsListActivity::class.java, BaseUrl.MY_FAVOURITE_URL),
            Triple("我要爆料", BaoliaoActivity::class.java, null),
            Triple("关于我们", CommonWebViewActivity::class.java, BaseUrl.ABOUT_URL),
            Triple("隐私政策", CommonWebViewActivity::class.java, privacy),
            Triple("用户协议", CommonWebViewActivity::class.java, agreement),
        )) {
            assertTrue(title, clickText(center.window.decorView, title))
            val i = next(center)
            assertEquals(title, cls.name, i.component!!.className)
            if (url != null) assertEquals(title, url, i.getStringExtra("web_url") ?: i.getStringExtra("url"))
        }
        assertTrue(clickText(center.window.decorView, "生成快捷方式"))
        // The shortcut is looked up by id among the dynamic shortcuts, so it counts only when it
        // was added dynamically.
        assertTrue(idleUntil { app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.any { it.id == "st_payment" } })
    }

    private fun configUrl(key: String): String =
        com.google.gson.JsonParser.parseString(BaseDataConfig.getInstance(app).getInfo(key)).asJsonObject["url"].asString

    @Test
    fun legacyUserCentreFromTheMainScreensMeButton() {
        signIn("13800001000", "pass1000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Waits for the two bottom buttons before tapping the second one, which leads to
        // UserFragmentActivity.
        assertTrue(idleUntil { main.findViewById<LinearLayout>(R.id.group_rbtns).childCount == 2 })
        main.findViewById<LinearLayout>(R.id.group_rbtns).getChildAt(1).performClick()
        val user = start(UserFragmentActivity::class.java, next(main))
        assertTrue(idleUntil { screen(user).containsAll(listOf("江城读者", "热心读者", "多云", "8℃~16℃")) })
        val list = user.findViewById<ListView>(R.id.user_listview)
        // Only rows laid out in the ListView are searched; the favourites row must be among the
        // visible children.
        val coll = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("我的收藏") }
        coll.performClick()
        val i = next(user)
        assertEquals(com.jalrimex.activity.user.CollsNewsListActivity::class.java.name, i.component!!.className)
        assertEquals(BaseUrl.MY_FAVOURITE_URL, i.getStringExtra("url"))
    }

    @Test
    fun favouritesAreListedByPageAndOpenTheirNews() {
        signIn("13800001000", "pass1000")
        val colls = start(CollsNewsListActivity::class.java,
            Intent(app, CollsNewsListActivity::class.java).putExtra("url", BaseUrl.MY_FAVOURITE_URL).putExtra("news_list_name", "我的收藏"))
        assertTrue(idleUntil { screen(colls).contains("长江岸线生态修复工程全面完工") })
        val list = nodes(colls).first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
        // Scrolling to index 9 near the end of the first page triggers the next page. Inside the
        // wait, scrolling to 11 is retried; runCatching ignores the failure while that index does
        // not exist yet. The semantics node is looked up again each time because it can be
        // replaced after new rows arrive.
        list.config[SemanticsActions.ScrollToIndex].action!!.invoke(9)
        assertTrue("second page", idleUntil {
            runCatching {
                nodes(colls).first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
                    .config[SemanticsActions.ScrollToIndex].action!!.invoke(11)
            }
            screen(colls).contains("本地：长江大桥夜景灯光焕新")
        })
        assertTrue(clickText(colls.window.decorView, "本地：长江大桥夜景灯光焕新"))
        val news = next(colls)
        assertEquals(NewsDetailActivity::class.java.name, news.component!!.className)
        // The news detail gets the item's page address in "post_data_url".
        assertEquals(BaseUrl.HOST + "news/201.html", news.getStringExtra("post_data_url"))
    }

    /** The legacy favourites list: a page asked for again while on its way comes once; a refresh the server refuses keeps the rows. */
    @Test
    fun legacyFavouritesLoadEachPageOnceAndKeepTheirRows() {
        signIn("13800001000", "pass1000")
        val legacy = com.jalrimex.activity.user.CollsNewsListActivity::class.java
        val colls = start(legacy, Intent(app, legacy).putExtra("url", BaseUrl.MY_FAVOURITE_URL).putExtra("news_list_name", "我的收藏"))
        val rows = colls.findViewById<RecyclerView>(R.id.pulllistview)
        // Eleven rows make up the first page; scrolling to the last one, index 10, puts the list
        // at its end.
        assertTrue(idleUntil { rows.adapter?.itemCount == 11 })
        rows.scrollToPosition(10)
        idleUntil(300) { false }
        // the list stops at its end twice before the next page comes
        val listeners = ReflectionHelpers.getField<List<RecyclerView.OnScrollListener>>(rows, "mScrollListeners")
        // Calls the list's own scroll listeners directly, twice with the idle state, standing in
        // for two stops at the end. Together with the next two checks, exactly one row is added:
        // at least 12 soon, and never more than 12 within a second.
        repeat(2) { listeners.forEach { it.onScrollStateChanged(rows, RecyclerView.SCROLL_STATE_IDLE) } }
        assertTrue(idleUntil { rows.adapter!!.itemCount >= 12 })
        assertFalse(idleUntil(1000) { rows.adapter!!.itemCount > 12 })
        // signed in elsewhere, this session ends: a pull to refresh keeps the rows
        AppTestSupport.signInElsewhere("13800001000", "pass1000")
        // Triggers the refresh listener directly. The server refuses the replaced session, and the
        // count must stay at 12 for two seconds.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(colls.findViewById(R.id.pulllist), "mListener").onRefresh()
        assertFalse(idleUntil(2000) { rows.adapter!!.itemCount != 12 })
    }

    @Test
    fun favouritesNeedASignedInUser() {
        val colls = start(CollsNewsListActivity::class.java,
            Intent(app, CollsNewsListActivity::class.java).putExtra("url", BaseUrl.MY_FAVOURITE_URL))
        // With no signed-in user, the list shows its empty-state text.
        assertTrue(idleUntil { screen(colls).contains("还没有收藏任何新闻") })
    }
}
