/*
 * Opens article, album, video and subject screens with intents made by CommonUtils.openActivity,
 * as the app's router makes them. The tests cover favouriting, commenting, sharing and sign-in
 * prompts against the test server. Compose screens are driven through the semantics tree:
 * clickDesc climbs from a described node to its nearest clickable ancestor, and type sets text on
 * the first editable node. The article's WebView does not render the page, so openArticle fetches
 * its URL with the same headers, pulls out the setting object and calls the JavaScript bridge
 * directly. Every test starts signed out in both the legacy store and the repository.
 */
package com.jalrimex

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.jalrimex.AppTestSupport.clickText
import com.jalrimex.AppTestSupport.nodes
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.libs.photoview.PhotoView
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.MyApplication
import com.jalrimex.newarch.di.UserRepositoryEntryPoint
import com.jalrimex.newarch.ui.album.AlbumPagerActivity
import com.jalrimex.newarch.ui.subject.OtherNewsListActivity
import com.jalrimex.newarch.ui.video.VideoNewsListActivity
import com.google.gson.Gson
import com.jalrimex.activity.bean.OpenAcitivtyEntity
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity
import com.jalrimex.newarch.ui.user.UserCenterActivity
import com.jalrimex.newarch.ui.webview.ZzjjJsBridge
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Article pages, albums, videos and subject lists, opened the way the router opens them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DetailTest {
    /**
     * Started once for the class, so every test talks to the same server.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    /**
     * Read once for each test instance, and JUnit creates a new instance for each test.
     */
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * Resolved through the Hilt entry point on each access.
     */
    private val users get() = EntryPointAccessors.fromApplication(app, UserRepositoryEntryPoint::class.java).userRepository()

    /** The legacy store outlives a test's application, so each test starts signed out. */
    @Before
    fun signedOut() {
        UserInfo(app).loginOut()
        // The repository's session is cleared as well, so both places that keep a sign-in agree
        // the user is signed out.
        runBlocking { users.logout() }
    }

    /** Signs in through the app as users.json's 9001. */
    private fun login() = AppTestSupport.signIn("13900009001", "pass9001")

    /** The router's intent for a type and url. */
    private fun route(type: String, path: String): Intent {
        // The started intent is taken back from the shadow instead of being launched, so each test
        // builds the target activity itself.
        CommonUtils.openActivity(type, BaseUrl.HOST + path, app)
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Depth-first search that returns the first match, the root included, or null when nothing
     * matches.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? {
        if (cls.isInstance(v)) return cls.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cls)?.let { return it }
        return null
    }


    /** Taps the control an icon with this description belongs to. */
    private fun clickDesc(root: View, desc: String): Boolean {
        // The description can sit on an icon inside a button, so the search climbs parents until
        // one has a click action, and returns that action's own result.
        for (n in nodes(root)) {
            if (n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(desc) != true) continue
            var c: SemanticsNode? = n
            while (c != null) {
                c.config.getOrNull(SemanticsActions.OnClick)?.action?.let { return it() }
                c = c.parent
            }
        }
        // False when no node has the description or none of its ancestors can be clicked. Callers
        // assert on the result.
        return false
    }

    /** Focuses the first text field and types the text into it. */
    private fun type(root: View, text: String) {
        // first throws if the screen has no editable node.
        val field = nodes(root).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Focus is requested only if the node offers a focus action.
        field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    }

    /**
     * AppTestSupport.idleUntil that also applies state written outside composition: Compose's global
     * snapshot observer runs on the first test's main looper only, as its started flag is static.
     */
    private fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean) =
        AppTestSupport.idleUntil(timeoutMs) { Snapshot.sendApplyNotifications(); condition() }

    /**
     * Null until a toast has shown. The latest toast stays, so each check waits for its own text.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** What the WebView loaded, fetched with the headers it sent. */
    private fun page(wv: WebView): String {
        // Sends the WebView's last request again over a plain URL connection, with the same extra
        // headers, and returns the body.
        val c = URL(shadowOf(wv).lastLoadedUrl).openConnection()
        shadowOf(wv).lastAdditionalHttpHeaders.forEach { (k, v) -> c.setRequestProperty(k, v) }
        return c.getInputStream().use { String(it.readBytes()) }
    }

    /** Opens an article and makes its page's call to the bridge: api.setNewsSetting(JSON.stringify(setting)). */
    private fun openArticle(path: String): NewsDetailActivity {
        val a = Robolectric.buildActivity(NewsDetailActivity::class.java, route("normal", path)).setup().visible().get()
        lateinit var wv: WebView
        // Waits until a WebView exists and has loaded a URL, and keeps it in wv.
        assertTrue(idleUntil { find(a.window.decorView, WebView::class.java)?.also { wv = it }?.let { shadowOf(it).lastLoadedUrl } != null })
        // The lazy match takes the braced object just before ';api'. For example, 'var setting =
        // {"a":1};api.setNewsSetting(...)' yields '{"a":1}'. The !! fails if the page has no such
        // line.
        val setting = Regex("var setting = (\\{.*?\\});api").find(page(wv))!!.groupValues[1]
        (shadowOf(wv).getJavascriptInterface("api") as ZzjjJsBridge).setNewsSetting(setting)
        // The comment bar's placeholder appears once the bridge has the setting.
        assertTrue(idleUntil { texts(a.window.decorView).contains("写评论...") })
        return a
    }

    @Test
    fun articleIsFavouritedCommentedAndShared() {
        val user = login()
        val a = openArticle("news/4101.html")
        val root = a.window.decorView
        val wv = find(root, WebView::class.java)!!
        // The header starts with the user's id and current token, so the page was requested as
        // that user.
        assertTrue(shadowOf(wv).lastAdditionalHttpHeaders["zzjj-header"]!!.startsWith("uId=9001,uToken=${user.user_token}"))

        assertTrue(clickDesc(root, "收藏"))
        // After a successful favourite, the control's description becomes the cancel form, and
        // clicking it undoes the favourite.
        assertTrue(idleUntil { toast() == "收藏成功" && clickDesc(root, "取消收藏") })
        // An exact one-item list is compared here, unlike the contains test in clickDesc, so the
        // cancel form does not match.
        assertTrue(idleUntil { toast() == "已取消收藏" && nodes(root).any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("收藏") } })

        type(root, "岸线越来越美")
        // clickText is retried until the send label is found and tapped.
        assertTrue(idleUntil { clickText(root, "发送") })
        assertTrue(idleUntil { toast() == "评论成功" })
        assertTrue(idleUntil { clickDesc(root, "评论") })
        // The comment control opens another NewsDetailActivity, the comments page.
        val comments = shadowOf(a).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, comments.component!!.className)
        val commentsPage = Robolectric.buildActivity(NewsDetailActivity::class.java, comments).setup().get()
        lateinit var cwv: WebView
        assertTrue(idleUntil { find(commentsPage.window.decorView, WebView::class.java)?.also { cwv = it }?.let { shadowOf(it).lastLoadedUrl } != null })
        // The comment just sent is in the comments page the server returns.
        assertTrue(page(cwv).contains("岸线越来越美"))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(clickDesc(root, "分享"))
        val chooser = shadowOf(a).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text ends with the article's path.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/4101.html"))
        // the share is credited to the signed-in reader through the page's share callback
        assertTrue(idleUntil { toast()?.startsWith("分享成功，已分享") == true })
    }

    @Test
    fun albumPagesSavesCommentsAndShowsASingleImage() {
        login()
        val a = Robolectric.buildActivity(AlbumPagerActivity::class.java, route("album", "api/album/4201")).setup().visible().get()
        val root = a.window.decorView
        assertTrue(idleUntil { texts(root).containsAll(listOf("1/3", "清晨的湖面")) })
        // Moving the pager to index 1 shows the second of three images and its caption.
        find(root, ViewPager::class.java)!!.currentItem = 1
        assertTrue(idleUntil { texts(root).containsAll(listOf("2/3", "湖畔新绿")) })

        assertTrue(clickDesc(root, "Download"))
        assertTrue(idleUntil { toast()?.startsWith("图片已经保存到") == true })
        // The text after the toast's prefix is the path of the saved file.
        val saved = File(toast()!!.removePrefix("图片已经保存到"))
        assertEquals(File(CommonUtils.getDiskCacheDir(a) + "/zzjj/pic_download/"), saved.parentFile)
        assertTrue(saved.name.endsWith(".png"))
        // The saved bytes equal the server's second album image, the one shown at index 1.
        assertTrue(saved.readBytes().contentEquals(URL(BaseUrl.HOST + "static/album_2.png").readBytes()))

        type(root, "好看")
        assertTrue(clickText(root, "Comment"))
        assertTrue(idleUntil { toast() == "评论成功" })

        // An image in a page opens alone (album_id -1): no counter, and a tap closes it.
        val article = openArticle("news/4101.html")
        val wv = find(article.window.decorView, WebView::class.java)!!
        (shadowOf(wv).getJavascriptInterface("api") as ZzjjJsBridge).openImg(BaseUrl.HOST + "static/album_1.png")
        // The bridge's openImg started the single-image pager from the article.
        val single = Robolectric.buildActivity(AlbumPagerActivity::class.java, shadowOf(article).nextStartedActivity).setup().visible().get()
        assertTrue(idleUntil { single.pagers.value.size == 1 })
        assertTrue(texts(single.window.decorView).none { it.contains("/") })
        val photo = find(single.window.decorView, PhotoView::class.java)!!
        // 64 is the width of the served image, so a drawable of that width means it has loaded.
        assertTrue(idleUntil { photo.drawable?.intrinsicWidth == 64 })
        val t = SystemClock.uptimeMillis()
        // A down and an up at the centre, 50 ms apart, make a tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.width / 2f, photo.height / 2f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, photo.width / 2f, photo.height / 2f, 0))
        assertTrue(idleUntil { single.isFinishing })

        // an address the server doesn't serve: its message shows
        Robolectric.buildActivity(AlbumPagerActivity::class.java, route("album", "albums/106")).setup()
        // The error toast carries the server's message for the path.
        assertTrue(idleUntil { toast() == "出现问题：not found: albums/106" })
    }

    @Test
    fun videoListPlaysFavouritesAndShares() {
        login()
        // The device's decoder knows every video as 65 seconds long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(65000, 0) }
        val a = Robolectric.buildActivity(VideoNewsListActivity::class.java, route("video", "api/video/list")).setup().visible().get()
        val root = a.window.decorView
        // Scrolled to the top once loaded: after an earlier test in the same JVM, this LazyColumn (which reads its
        // item count only while measuring) measures again only when asked to.
        assertTrue(idleUntil { a.videos.value.isNotEmpty() })
        // Every node with a scroll-to-index action is sent to index 0.
        nodes(root).forEach { it.config.getOrNull(SemanticsActions.ScrollToIndex)?.action?.invoke(0) }
        assertTrue(idleUntil { texts(root).containsAll(listOf("2024-04-28 10:00", "2024-04-26 18:20")) })
        // pulled down, the list loads its first page again
        val firstPage = a.videos.value
        val t = SystemClock.uptimeMillis()
        // A drag from y=300 to y=900 in 60 px steps pulls the list down from the top.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 300f, 0))
        for (i in 1..10) root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300f, 300f + i * 60, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300f, 900f, 0))
        // The first page comes back again, so the check compares identity, not equality: a new
        // list with refreshing off means the reload finished.
        assertTrue(idleUntil { a.videos.value !== firstPage && !a.refreshing.value })
        assertEquals(firstPage.map { it.video }, a.videos.value.map { it.video })
        val player = find(root, JCVideoPlayerStandard::class.java)!!
        assertEquals(BaseUrl.HOST + "static/video_4301.mp4", player.url)
        player.startButton.performClick()
        // Not on Wi-Fi, the player asks first.
        (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.performClick()
        assertTrue(idleUntil { player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING })

        assertTrue(clickDesc(root, "收藏"))
        assertTrue(idleUntil { toast() == "收藏成功" })
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(clickDesc(root, "分享"))
        // The video's share text ends with its article path.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/4301.html"))

        // an address that answers with no list: a refresh and a load-more each end (not shown: a spinning indicator never idles)
        val none = Robolectric.buildActivity(VideoNewsListActivity::class.java, route("video", "static/event.html")).create().get()
        none.onRefresh()
        assertTrue(idleUntil { !none.refreshing.value })
        none.onLoadMore()
        // The status is 0 right after the call and becomes 2 once the load-more has ended.
        assertEquals(0, none.footerStatus.intValue)
        assertTrue(idleUntil { none.footerStatus.intValue == 2 })
        // nor does a load-more that finds no server
        val down = Robolectric.buildActivity(VideoNewsListActivity::class.java,
            Intent(app, VideoNewsListActivity::class.java).putExtra("video_list_url", "http://127.0.0.1:1/api/video/list")).create().get()
        // Nothing listens on port 1 of localhost, so the request fails.
        down.onLoadMore()
        assertTrue(idleUntil { down.footerStatus.intValue == 2 })
    }

    /** The router's intent for a list item (as the list views read it with Gson), passed on as the system passes it. */
    private fun routeItem(json: String): Intent {
        // The /SERVER/ marker in the JSON is replaced with the test server's host before Gson
        // reads it.
        CommonUtils.openActivity(Gson().fromJson(json.replace("/SERVER/", BaseUrl.HOST), OpenAcitivtyEntity::class.java), app)
        // The intent is written to a parcel and read back, so the test receives its extras in the
        // form the system delivers them.
        val p = Parcel.obtain()
        shadowOf(app).nextStartedActivity.writeToParcel(p, 0)
        p.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(p).also { p.recycle() }
    }

    @Test
    fun subjectShowsHeaderAndNewsAutoOpensCommentsAndShares() {
        val a = Robolectric.buildActivity(OtherNewsListActivity::class.java, routeItem(
            """{"type":"subject","url":"/SERVER/api/subject/4401","page_title":"美丽岸线专题",
               "subject_auto_open_news":{"id":"4102","type":"normal","url":"/SERVER/news/4102.html"}}""")).setup().visible().get()
        // The subject page opens its auto-open article by itself when it loads.
        val auto = shadowOf(a).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, auto.component!!.className)
        assertEquals(BaseUrl.HOST + "news/4102.html", auto.getStringExtra("post_data_url"))
        val root = a.window.decorView
        assertTrue(idleUntil { texts(root).containsAll(listOf("美丽岸线专题", "长江岸线生态修复工程完工", "春日湖光", "航拍庐山云海")) })
        assertTrue(clickText(root, "春日湖光"))
        // Tapping an album item routes to the album with its URL.
        assertEquals(BaseUrl.HOST + "api/album/4201", shadowOf(app).nextStartedActivity.getStringExtra("album_url"))

        login()
        type(root, "专题很用心")
        assertTrue(clickText(root, "提交"))
        assertTrue(idleUntil { toast() == "评论成功" })
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(clickDesc(root, "分享"))
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The subject's share text ends with a news path built from the subject's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/4401.html"))
    }

    @Test
    fun recommendedListAsksForLoginFirst() {
        val a = Robolectric.buildActivity(OtherNewsListActivity::class.java,
            routeItem("""{"type":"reco","url":"/SERVER/api/subject/4401"}""")).setup().visible().get()
        // The recommended list first starts the user centre in its just-login mode.
        val login = shadowOf(a).peekNextStartedActivity()
        assertEquals(UserCenterActivity::class.java.name, login.component!!.className)
        assertEquals("JUST_LOGIN", login.getStringExtra("intent_type"))
        // After a second of idling the news list is still empty: nothing is loaded while the user
        // is signed out.
        idleUntil(1000) { false }
        assertTrue(a.viewModel.uiState.value.news.isEmpty())

        AppTestSupport.signInOnScreens(a, "13900009001")
        assertTrue(idleUntil { texts(a.window.decorView).contains("长江岸线生态修复工程完工") })
    }

    @Test
    fun favouriteAndCommentRefusals() {
        // Not signed in: the favourite opens the sign-in and sends nothing.
        var a = openArticle("news/4102.html")
        assertTrue(clickDesc(a.window.decorView, "收藏"))
        assertEquals(UserCenterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // signed in there, the page reloads as the signed-in user
        AppTestSupport.signInOnScreens(a, "13812345678")
        // Exactly one reload follows the sign-in.
        assertTrue(idleUntil { shadowOf(find(a.window.decorView, WebView::class.java)!!).reloadInvocations == 1 })

        // A session the server no longer knows (a sign-in elsewhere replaced its token): its answer is shown
        // and the favourite stays off.
        login()
        // A second sign-in to the same account replaces the token this app holds.
        AppTestSupport.signInElsewhere("13900009001", "pass9001")
        a = openArticle("news/4102.html")
        val root = a.window.decorView
        assertTrue(clickDesc(root, "收藏"))
        assertTrue(idleUntil { toast() == "请先登录" })
        // No cancel form appears, so the favourite was not applied.
        assertTrue(nodes(root).none { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("取消收藏") })

        // An empty comment is refused before sending; a blank one by the server.
        type(root, "")
        assertTrue(idleUntil { clickText(root, "发送") })
        // Checked without polling: the empty comment is answered at once, before any request.
        assertEquals("请填写评论内容。", toast())
        // Signed in again with a current token, so the blank comment reaches the server.
        login()
        type(root, "   ")
        assertTrue(idleUntil { clickText(root, "发送") })
        assertTrue(idleUntil { toast() == "评论内容不能为空" })
    }
}
