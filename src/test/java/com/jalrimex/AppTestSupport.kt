package com.jalrimex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.activity.user.base.UserLoginCallBack
import com.jalrimex.base.BaseUrl
import com.jalrimex.newarch.data.local.LegacyDb
import com.jalrimex.newarch.ui.user.UserCenterActivity
import com.jalrimex.newarch.ui.user.UserLoginActivity
import com.jalrimex.stub.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.BindException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/** What the tests share: the server stand-in on the port the build names, and ways to wait, read and click screens. */
object AppTestSupport {
    /** The server stand-in (one per test JVM: every test class runs in the same sandbox, see the graphics mode in app/pom.xml). */
    @JvmStatic
    var server: StubServer? = null
        private set

    /** Starts the server stand-in once per test JVM, on the port that api.server.host names. */
    @JvmStatic
    fun startServer() {
        if (server != null) return
        try {
            server = StubServer.start(Integer.getInteger("test.server.port", 18090))
        } catch (e: BindException) {
            // already serving from an earlier sandbox of this JVM
        }
    }

    /**
     * Forgets the file provider's roots: they are kept per process, and each test has its own data folder
     * (on a device the folder never changes).
     */
    @JvmStatic
    fun forgetFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, letting background requests finish. */
    @JvmStatic
    fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        resumeComposeDispatcher()
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /**
     * Compose's main dispatcher outlives a test: when the reset between tests dropped the message it
     * had posted, it waits for it forever (no effect, no recomposition), so that message is posted again.
     */
    private fun resumeComposeDispatcher() {
        val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        if (!field("scheduledTrampolineDispatch").getBoolean(d) || !shadowOf(Looper.getMainLooper()).isIdle) return
        val callback = field("dispatchCallback").get(d)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
        d.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
    }

    /** The texts a person sees in a view tree: TextViews and the text of Compose nodes. */
    @JvmStatic
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is RootForTest) composeNodes(v).forEach { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun composeNodes(root: RootForTest): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** Every Compose node under the view tree. */
    @JvmStatic
    fun nodes(root: View): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun find(v: View) {
            if (v is RootForTest) out.addAll(composeNodes(v))
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        find(root)
        return out
    }

    /** Clicks the Compose node that shows the text, the way a tap does (its nearest clickable ancestor). */
    @JvmStatic
    fun clickText(root: View, text: String): Boolean {
        for (n in nodes(root)) {
            if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } != true) continue
            var c: SemanticsNode? = n
            while (c != null) {
                val click = c.config.getOrNull(SemanticsActions.OnClick)
                if (click?.action != null) return click.action!!.invoke()
                c = c.parent
            }
        }
        return false
    }

    /** A sign-in elsewhere (another device): the server's answer; it replaces the user's session token. */
    @JvmStatic
    fun signInElsewhere(phone: String, password: String): String {
        val c = URL(BaseUrl.USER_LOGIN_URL_NEW).openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("phone=$phone&password=$password".toByteArray()) }
        check(c.responseCode == 200) { "sign-in elsewhere: ${c.responseCode}" }
        return c.inputStream.reader().readText()
    }

    /**
     * Signs in on the app's own screens, from the sign-in [opener] started (the user centre in JUST_LOGIN mode,
     * whose one-click login falls back to the sign-in screen): phone, agreement, then the captcha and the SMS
     * code the server logs. Each screen's result goes back to the one that opened it.
     */
    @JvmStatic
    fun signInOnScreens(opener: Activity, phone: String) {
        val log = StringBuffer()
        val out = System.out
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) = out.write(b).also { log.append(b.toChar()) }
        }, true))
        fun logged(regex: String) = Regex(regex).findAll(log).lastOrNull()?.groupValues?.get(1)
        try {
            val toCenter = shadowOf(opener).nextStartedActivityForResult
            val center = Robolectric.buildActivity(UserCenterActivity::class.java, toCenter.intent).setup().get()
            idleUntil { shadowOf(center).peekNextStartedActivityForResult() != null }
            val toLogin = shadowOf(center).nextStartedActivityForResult
            val login = Robolectric.buildActivity(UserLoginActivity::class.java, toLogin.intent).setup().visible().get()
            val root = login.window.decorView
            fun type(i: Int, text: String) = nodes(root).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[i]
                .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
            idleUntil { logged("captcha \\w+: (\\w+)") != null && nodes(root).any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("图形验证码") } }
            type(0, phone)
            nodes(root).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action!!()
            type(1, logged("captcha \\w+: (\\w+)")!!)
            clickText(root, "随机验证码")
            idleUntil { logged("SMS code for $phone: (\\d{6})") != null }
            type(2, logged("SMS code for $phone: (\\d{6})")!!)
            clickText(root, "登录")
            check(idleUntil { login.isFinishing }) { "signed in" }
            shadowOf(center).receiveResult(toLogin.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
            shadowOf(opener).receiveResult(toCenter.intent, shadowOf(center).resultCode, shadowOf(center).resultIntent)
        } finally {
            System.setOut(out)
        }
    }

    /** A finger pulling the list (a RefreshLayout's ListView) up at its end, which asks for more. */
    @JvmStatic
    fun pullUpAtEnd(list: android.widget.ListView) {
        list.setSelection(list.count - 1)
        idleUntil(300) { false }
        val layout = list.parent as View
        val t = android.os.SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100f, 800f, 0))
        for (i in 1..10) layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 100f, 800f - i * 60, 0))
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 100f, 200f, 0))
    }

    /**
     * Signs out whoever is signed in, then in through the app's own login (UserInfo.doLogin, as its login screens
     * do) with a users.json user's phone and password.
     */
    @JvmStatic
    fun signIn(phone: String, password: String): UserInfoDataBean {
        val app = RuntimeEnvironment.getApplication()
        UserInfo(app).loginOut()
        idleUntil { LegacyDb.of(app).userDao().getUser() == null }
        var user: UserInfoDataBean? = null
        UserInfo(app).doLogin(phone, password, object : UserLoginCallBack {
            override fun success(str: String) {}
            override fun success(userInfoDataBean: UserInfoDataBean) { user = userInfoDataBean }
            override fun failed(code: Int, message: String) {}
        })
        if (!idleUntil { user != null && LegacyDb.of(app).userDao().getUser()?.id == user!!.id }) throw AssertionError("sign-in as $phone")
        return user!!
    }

    /** Draws the view into a PNG file. */
    @JvmStatic
    fun savePng(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
