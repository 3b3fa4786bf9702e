/*
 * Drives the app's news screens under Robolectric against a test server that the companion starts
 * once per class, checking what Android views and Compose semantics show and which intents each
 * tap starts. Compose content is reached by walking the unmerged semantics tree of every attached
 * compose root after a forced measure and layout. Lazy lists are moved with the ScrollToIndex
 * action, and gestures are built from synthetic touch events sent to a root view. Most tests first
 * wait for the config singleton to load and then build MainActivity. started() pops the next
 * started intent from an activity's shadow, so successive calls consume intents in the order they
 * were started.
 */
package com.jalrimex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalrimex.AppTestSupport.clickText
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.activity.news.ListFragmentPage
import com.jalrimex.activity.news.NewsFragmentPage
import com.jalrimex.activity.news.SearchResultListActivity
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.utils.SlideWithImgViewConvertor
import com.jalrimex.layout.BannerViewWithImage
import com.jalrimex.layout.GridImage
import com.jalrimex.newarch.data.remote.dto.TemplateDto
import com.jalrimex.newarch.ui.album.AlbumPagerActivity
import com.jalrimex.newarch.ui.channel.ChannelActivity
import com.jalrimex.newarch.ui.news.NewsListViewModel
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity
import com.jalrimex.newarch.ui.search.SearchActivity
import com.jalrimex.newarch.ui.template.model.ContainerNode
import com.jalrimex.newarch.ui.template.model.Dimension
import com.jalrimex.newarch.ui.template.model.EdgeInsets
import com.jalrimex.newarch.ui.template.model.ImageNode
import com.jalrimex.newarch.ui.template.model.LayoutSpec
import com.jalrimex.newarch.ui.template.model.MicroSlideNode
import com.jalrimex.newarch.ui.template.model.SlideNode
import com.jalrimex.newarch.ui.template.model.TableNode
import com.jalrimex.newarch.ui.template.model.TextNode
import com.jalrimex.newarch.ui.template.model.TextSlideNode
import com.jalrimex.newarch.ui.template.model.VideoNode
import com.jalrimex.newarch.ui.template.parser.TemplateParser
import com.jalrimex.newarch.ui.video.VideoNewsListActivity
import com.jalrimex.newarch.ui.webview.CommonWebViewActivity
import com.tencent.smtt.sdk.WebView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Reading news by channel: channel pages, templates, channel management and search. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NewsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    /**
     * Read on each access instead of cached, because Robolectric gives every test a new
     * application instance.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** The main screen after the start's config fetch (the config singleton outlives each test's app). */
    private fun start(): ActivityController<MainActivity> {
        // The test polls isLoaded after getInstance, so no activity is built until the load
        // finishes; if idleUntil returns false, the assertion fails the test.
        val config = BaseDataConfig.getInstance(app, true)
        assertTrue("config loaded", idleUntil { config.isLoaded })
        // The controller is returned instead of the activity, so a caller can later drive
        // lifecycle steps such as pause and resume.
        return Robolectric.buildActivity(MainActivity::class.java).setup().visible()
    }

    private fun startMain() = start().get()

    /**
     * first() throws NoSuchElementException if no NewsFragmentPage has been added to the main
     * activity yet.
     */
    private fun newsTab(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<NewsFragmentPage>().first()

    /**
     * Every child of the strip is cast to TextView, so a child of any other type makes this throw;
     * the resulting list keeps the on-screen order of the channels.
     */
    private fun strip(main: MainActivity) = main.findViewById<LinearLayout>(R.id.toptab_layout).children.map { it as TextView }.toList()

    private fun openChannel(main: MainActivity, name: String) {
        // The channel is matched by its whole text and clicked; first() throws if no tab has that
        // name.
        strip(main).first { it.text == name }.performClick()
        // A condition that never holds makes idleUntil wait for its whole 500 timeout, so work
        // queued by the click runs before the caller checks anything.
        idleUntil(500) { false }
    }

    /** The Compose nodes under the view, once laid out (Robolectric draws no frames, which lay out lazy lists). */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(root: View): List<SemanticsNode> {
        // Nodes are collected in depth-first pre-order: walk adds each node before its children.
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        fun find(v: View) {
            // Only attached roots are read; measureAndLayoutForTest forces the layout that
            // composes lazy-list items, and the unmerged tree keeps each Text node separate so a
            // single string can be matched.
            if (v is RootForTest && v.isAttachedToWindow) {
                v.measureAndLayoutForTest()
                walk(v.semanticsOwner.unmergedRootSemanticsNode)
            }
            // The recursion continues below compose roots as well, so compose views nested deeper
            // in the hierarchy are collected too.
            if (v is ViewGroup) v.children.forEach { find(it) }
        }
        find(root)
        return out
    }

    /**
     * A node matches only when one of its Text entries equals the string exactly, so text that
     * merely contains it does not match; the first match in pre-order is returned, or null.
     */
    private fun node(root: View, text: String) =
        nodes(root).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /**
     * Polls for up to 60000, rebuilding the node list on every poll so newly loaded items are
     * seen.
     */
    private fun shows(root: View, text: String) = idleUntil(60000) { node(root, text) != null }

    /** Scrolls the shown page's list to the item, as a fling would; false while the list has no such item. */
    private fun scroll(root: View, index: Int): Boolean {
        // The first node that scrolls vertically, starts at the window's left edge and offers
        // ScrollToIndex is taken; first() throws if there is none.
        val list = nodes(root).first {
            it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null && it.boundsInWindow.left == 0f &&
                it.config.getOrNull(SemanticsActions.ScrollToIndex) != null
        }
        // For an index outside the list, the action throws and runCatching turns that into false;
        // the action's own Boolean result is not used.
        if (runCatching { list.config[SemanticsActions.ScrollToIndex].action!!(index) }.isFailure) return false
        idleUntil(500) { false }
        return true
    }

    /** A finger on the window: down at the text's centre, held, moved by (dx, dy), lifted. */
    private fun drag(root: View, text: String, dx: Float, dy: Float, holdMs: Long = 0) {
        // The !! fails the test if the text is not shown; t is the down time shared by every event
        // of the gesture, while each event takes the current uptime as its event time.
        val c = node(root, text)!!.boundsInWindow.center
        val t = SystemClock.uptimeMillis()
        // f is the fraction of the move: 0 at the down point and 1 at the end; with dx = 120 and f
        // = 0.5, the finger is 60 px right of the centre.
        fun send(action: Int, f: Float) =
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, c.x + dx * f, c.y + dy * f, 0))
        send(MotionEvent.ACTION_DOWN, 0f)
        // a long press times out on a real-time delay, resumed on the main looper
        repeat(10) {
            // With holdMs = 1500, each of the ten rounds sleeps 160 ms of real time and idles the
            // looper by 152 ms, about 1.5 s in total; with the default 0, each round still sleeps
            // 10 ms and idles 2 ms.
            Thread.sleep(holdMs / 10 + 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs / 10 + 2))
        }
        // Twenty moves, each one twentieth further along, with 16 ms of looper time between them,
        // so the offset is reached step by step.
        for (i in 1..20) {
            send(MotionEvent.ACTION_MOVE, i / 20f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        // The up event lands at the full offset.
        send(MotionEvent.ACTION_UP, 1f)
        idleUntil(500) { false }
    }

    private fun started(activity: Activity, cls: Class<*>): Intent {
        // nextStartedActivity removes the intent from the shadow's queue, so a second call returns
        // the one started after it; if nothing was started, the access to component throws.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return next
    }

    @Test
    fun newsTabShowsEachChannelAsAPage() {
        val main = startMain()
        // The comparison is on the whole list, so the test checks the order of the five channels
        // as well as their names.
        assertTrue(idleUntil { strip(main).map { it.text } == listOf("推荐", "本地", "区县", "视频", "服务") })
        // Only the direct children of the container are checked for the float button.
        assertTrue("float button", main.findViewById<ViewGroup>(R.id.container).children.any { it is GridImage })
        val root = newsTab(main).requireView()
        // a channel's list: page 1, page 2 once scrolled to its end, page 1 again after a pull
        val first = "城区新增三条公交线路 下周一起运营"
        // ViewModelProvider returns the model already stored under this key in the fragment's
        // store, or creates a new one; the checks below pass only if the shown channel page uses
        // this key.
        val model = ViewModelProvider(newsTab(main))["news_list_1", NewsListViewModel::class.java]
        assertTrue(shows(root, first))
        // Page 1 holds 10 items; scrolling to index 9, its last, makes the list load more, and a
        // size of 16 means a second page of 6 was appended.
        assertEquals(10, model.uiState.value.news.size)
        scroll(root, 9)
        assertTrue(idleUntil { model.uiState.value.news.size == 16 } && scroll(root, 15))
        assertTrue(shows(root, "秋季森林防火宣传进社区"))
        scroll(root, 0)
        // Scrolled to the top first, a 900 px downward drag starting on the first headline acts as
        // the pull, after which the list is back to page 1's 10 items.
        drag(root, first, 0f, 900f)
        assertTrue("pulled to refresh", idleUntil { model.uiState.value.news.size == 10 })
        // a tap opens the item's article and marks it read
        assertTrue(clickText(root, first))
        val article = started(main, NewsDetailActivity::class.java)
        assertTrue(article.getStringExtra("post_data_url")!!.endsWith("/news/103.html"))
        // The read mark is kept in a preferences file under the article's id, 103 here, the same
        // id that appears in the article URL.
        assertTrue(app.getSharedPreferences("read_news_setting", 0).getBoolean("103", false))
        // the article's page: its body and the settings it hands the app
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, article).setup().get()
        // The article loads into a platform WebView, whose shadow records the last URL it loaded;
        // that URL is null until loading starts.
        fun page() = detail.window.decorView.allViews.firstOrNull { it is android.webkit.WebView }?.let { shadowOf(it as android.webkit.WebView).lastLoadedUrl }
        assertTrue(idleUntil { page() != null })
        // The loaded URL is fetched again from the test server, and the HTML is checked for the
        // article body and for the api.setNewsSetting call.
        val html = java.net.URL(page()).readText()
        assertTrue(html.contains("三条新线路下周一起运营") && html.contains("api.setNewsSetting"))
        // a parent channel shows a child's list and picks another child
        openChannel(main, "区县")
        assertTrue(shows(root, "城区：老街改造后重新开街"))
        assertTrue(clickText(root, "您现在处于“城区”子频道，点击切换。隐藏后刷新重现！"))
        // Tapping the hint opens a dialog; the other child channel is then tapped inside the
        // dialog's own decor view.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "县域"))
        assertTrue(shows(root, "县域：晚稻迎来丰收"))
        // a link channel is its web page
        openChannel(main, "服务")
        // This WebView is the SDK class imported above, not android.webkit.WebView, so the tree
        // walk collects views of that type.
        val web = ArrayList<WebView>()
        fun find(v: View) {
            if (v is WebView) web.add(v)
            if (v is ViewGroup) v.children.forEach { find(it) }
        }
        find(root)
        assertTrue(web.any { it.url.orEmpty().endsWith("/static/city.html") })
        // a URL list tab
        main.findViewById<TabLayout>(R.id.maintablayout).getTabAt(3)!!.select()
        val list = main.supportFragmentManager.fragments.filterIsInstance<ListFragmentPage>().first().requireView()
        assertTrue(shows(list, "本地：长江流域禁渔执法检查开展"))
    }

    @Test
    fun itemsRenderThroughTheirTemplatesAndOpenWhatTheirTypeNames() {
        val main = startMain()
        val root = newsTab(main).requireView()
        val first = "城区新增三条公交线路 下周一起运营"
        assertTrue(shows(root, first))
        // slide captions; text items bind title and page_title
        assertTrue(node(root, "江岸披绿装") != null)
        assertTrue(node(root, "市图书馆") != null)
        // Each scroll index assumes the server's item order, moving the album item, the table, the
        // micro slide and the video into the composed range in turn.
        scroll(root, 5)
        assertTrue(clickText(root, "图集：湖畔初秋 芦花飞雪"))
        assertTrue(started(main, AlbumPagerActivity::class.java).getStringExtra("album_url")!!.endsWith("/api/album/106"))
        scroll(root, 7)
        // shows waits for the first cell to appear, then the second cell is read at once.
        assertTrue("table cells", shows(root, "办事指南") && node(root, "我要爆料") != null)
        assertTrue(clickText(root, "办事指南"))
        assertTrue(started(main, CommonWebViewActivity::class.java).getStringExtra("web_url")!!.endsWith("/static/city.html"))
        scroll(root, 10)
        assertTrue("micro slide", shows(root, "专题推荐"))
        scroll(root, 14)
        assertTrue("video", shows(root, "航拍长江：大江东去") && node(root, "03:25") != null)
        // Tapping the video item's duration label opens the video list instead of an article.
        assertTrue(clickText(root, "03:25"))
        assertTrue(started(main, VideoNewsListActivity::class.java)
            .getStringExtra("video_list_url")!!.endsWith("/api/video/list"))
    }

    @Test
    fun legacyListsRenderThroughTheConvertors() {
        // The result is not used; the call leaves the config loaded before the search activity is
        // built.
        startMain()
        // The activity gets its keyword and its list name from extras.
        val intent = Intent(app, SearchResultListActivity::class.java).putExtra("filter", "长江").putExtra("news_list_name", "搜索")
        val search = Robolectric.buildActivity(SearchResultListActivity::class.java, intent).setup().visible().get()
        val root = search.window.decorView
        assertTrue(idleUntil { texts(root).containsAll(listOf("长江岸线生态修复工程全面完工", "长江江豚监测数量连续三年回升")) })
        // A headline without the keyword must not appear, so only matching items are listed.
        assertFalse(texts(root).contains("城区新增三条公交线路 下周一起运营"))
        // a tap on a row opens its article
        val rows = search.findViewById<RecyclerView>(R.id.pulllistview)
        // Rows are the RecyclerView's child views, which exist only for rows currently laid out;
        // the row is found by its texts.
        rows.children.first { texts(it).contains("长江江豚监测数量连续三年回升") }.performClick()
        assertTrue(started(search, NewsDetailActivity::class.java).getStringExtra("post_data_url")!!.endsWith("/news/105.html"))
    }

    /** The legacy slide-with-image template: each banner's titles keep its own style; an image without a width fills the row. */
    @Test
    fun slideWithImageKeepsItsOwnStyleAndSizesItsImage() {
        // A bare activity hosts a vertical LinearLayout, so each banner's size depends only on the
        // page's width.
        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val page = LinearLayout(host).apply { orientation = LinearLayout.VERTICAL }
        host.setContentView(page)
        // The data carries two titles, so every banner gets two pages.
        val data = com.google.gson.JsonParser.parseString("""{"id":"-1","data":[{"title":"一"},{"title":"二"}]}""").asJsonObject
        // Every banner uses the same host, page and data, and only its setting differs; each view
        // is added to the page as it is built.
        fun banner(setting: String) = SlideWithImgViewConvertor(host, page, data)
            .jsonToView(com.google.gson.JsonParser.parseString(setting).asJsonObject).also { page.addView(it) }
        // The margin "10  20", with two spaces, gives top 10 and left 20, and the height "1/2" is
        // half the page width: on this 360dp xhdpi screen, a 720 px page gives 360.
        val filled = banner("""{"image_margin":"10  20","image_height":"1/2"}""")
        val blue = banner("""{"title_color":"#0000FF","image_width":"1/4","image_margin":"8"}""")
        val unsized = banner("""{"image_margin":"10px"}""")
        // Idling lets the layout pass run, so page.measuredWidth is known before it is compared.
        idleUntil(500) { false }
        val image = filled.mStaticImg.layoutParams as LinearLayout.LayoutParams
        assertEquals(listOf(LinearLayout.LayoutParams.MATCH_PARENT, page.measuredWidth / 2, 20, 10),
            listOf(image.width, image.height, image.leftMargin, image.topMargin))
        // The first TextView in the banner's view tree is taken as its title.
        fun titleColor(b: BannerViewWithImage) = b.mBanner.allViews.filterIsInstance<TextView>().first().currentTextColor
        // Without a title_color the title stays black, and the blue setting of the next banner
        // does not change the one built before it.
        assertEquals(listOf(Color.BLACK, Color.BLUE), listOf(titleColor(filled), titleColor(blue)))
        // With neither a width nor a height, the width is WRAP_CONTENT; the first banner, which
        // sets a height, got MATCH_PARENT.
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, unsized.mStaticImg.layoutParams.width)
    }

    @Test
    fun channelManagementAddsRemovesAndReordersChannelsAndKeepsThem() {
        // The controller is kept so that the main activity can be paused and resumed after the
        // channels change.
        val controller = start()
        var main = controller.get()
        assertTrue(idleUntil { strip(main).size == 5 })
        main.findViewById<View>(R.id.cart_manger).performClick()
        // The intent popped from the main activity's shadow is the one used to build the manage
        // screen.
        val manage = Robolectric.buildActivity(ChannelActivity::class.java, started(main, ChannelActivity::class.java)).setup().visible().get()
        val root = manage.window.decorView
        assertTrue(shows(root, "本地"))
        // A 1500 hold followed by a 120 px drag to the right moves that channel one place along;
        // in the order expected below, it comes after the channel that used to follow it.
        drag(root, "本地", 120f, 0f, holdMs = 1500)
        // The taps come after the drag; afterwards, the channel tapped first is gone from the
        // strip, while the one tapped twice is still there and last.
        for (name in listOf("服务", "视频", "视频")) assertTrue(shows(root, name) && clickText(root, name))
        manage.onBackPressedDispatcher.onBackPressed()
        assertTrue(manage.isFinishing)
        // The strip is checked after the main activity is paused and resumed, not while the manage
        // screen is open.
        controller.pause().resume()
        val order = listOf("推荐", "区县", "本地", "视频")
        assertTrue(strip(main).map { it.text }.toString(), idleUntil { strip(main).map { it.text } == order })
        // a new start keeps the choice
        main = startMain()
        assertTrue(idleUntil { strip(main).map { it.text } == order })
        // back to the server's channels for the other tests
        main.findViewById<View>(R.id.cart_manger).performClick()
        val again = Robolectric.buildActivity(ChannelActivity::class.java, started(main, ChannelActivity::class.java)).setup().visible().get()
        // The reset button on a second manage screen restores the channel list; back then closes
        // that screen.
        assertTrue(clickText(again.window.decorView, "重置"))
        again.onBackPressedDispatcher.onBackPressed()
    }

    @Test
    fun searchFromTheToolbarFindsMatchingNewsPaged() {
        val main = startMain()
        main.findViewById<View>(R.id.toolbar_ic_search).performClick()
        val open = started(main, SearchActivity::class.java)
        val search = Robolectric.buildActivity(SearchActivity::class.java, open).setup().visible().get()
        val root = search.window.decorView
        // This prompt is shown before any search has run.
        assertTrue(shows(root, "请输入搜索条件进行搜索.."))
        fun type(keyword: String) {
            // The field is found by its EditableText property; SetText replaces the whole text
            // with the keyword.
            val field = nodes(root).first { it.config.getOrNull(SemanticsProperties.EditableText) != null }
            field.config[SemanticsActions.SetText].action!!(AnnotatedString(keyword))
            idleUntil(200) { false }
            // The field is looked up again after the text update, because the tree is rebuilt on
            // every call, and its IME action submits the search.
            nodes(root).first { it.config.getOrNull(SemanticsProperties.EditableText) != null }
                .config[SemanticsActions.OnImeAction].action!!()
        }
        type("长江")
        val hit = "长江岸线生态修复工程全面完工"
        assertTrue(shows(root, hit))
        assertNull(node(root, "城区新增三条公交线路 下周一起运营"))
        // Index 9 is page 1's last item; idleUntil keeps retrying scroll(10) until page 2 has
        // added that index.
        scroll(root, 9)
        assertTrue("page 2", idleUntil { scroll(root, 10) } && shows(root, "视频：长江日出"))
        assertTrue(clickText(root, "视频：长江日出"))
        started(search, VideoNewsListActivity::class.java)
        // an empty keyword clears the results and asks for one again
        type("")
        assertTrue(shows(root, "请输入搜索条件进行搜索.."))
        assertNull(node(root, "视频：长江日出"))
    }

    @Test
    fun channelListEndsAndUnknownChannelFails() {
        val main = startMain()
        val models = ViewModelProvider(newsTab(main))
        // A model under a new key, not shown on screen, is driven directly; loadNews("2") loads
        // channel 2's list.
        val local = models["rules_2", NewsListViewModel::class.java]
        local.loadNews("2")
        assertTrue(idleUntil { local.uiState.value.news.size == 4 })
        // Channel 2 has 4 items and reports no more, so loadMore leaves isLoadingMore false, as
        // read straight after the call with no idling.
        assertFalse(local.uiState.value.hasMore)
        local.loadMore()
        assertFalse(local.uiState.value.isLoadingMore)
        val unknown = models["rules_99", NewsListViewModel::class.java]
        // Channel 99 is unknown to the server; the error state's message carries the HTTP status
        // 404.
        unknown.loadNews("99")
        assertTrue(idleUntil { unknown.uiState.value.isError })
        assertTrue(unknown.uiState.value.errorMessage.orEmpty().contains("404"))
    }

    @Test
    fun parserBuildsEachNodeKindWithItsDefaults() {
        // The JSON is decoded into a TemplateDto and passed to parseInternal, which returns null
        // for templates it cannot build.
        fun parse(json: String) = TemplateParser.parseInternal(Json.decodeFromString(TemplateDto.serializer(), json))
        // The view's children include an unknown type and a bare number; only the text and image
        // children are kept, as the size of 2 below shows.
        val view = parse("""{"name":"v","type":"view","view":{"type":"view","direction":"v","margin":"4 8","backgroundcolor":"#fff","view":[
            {"type":"text","name":"title","titlelabel":1,"line":"2","textalign":"center","right":1},
            {"type":"img","name":"img","width":"50%","height":"16/9","radius":"4"},
            {"type":"unknown"}, 3]}}""") as ContainerNode
        assertEquals(LayoutSpec.Direction.Vertical, view.layout.direction)
        // The margin "4 8" yields EdgeInsets(4f, 8f, 4f, 8f), the two values repeated.
        assertEquals(EdgeInsets(4f, 8f, 4f, 8f), view.layout.margin)
        assertEquals(2, view.children.size)
        val text = view.children[0] as TextNode
        assertEquals(TextNode(text.layout, "title", 18f, 1f, 2, "#000000", TextNode.TextAlign.CENTER, true), text)
        // right 1 sets alignRight, and weight comes out as 1f even though the JSON names no
        // weight.
        assertTrue(text.layout.alignRight && text.layout.weight == 1f)
        val img = view.children[1] as ImageNode
        // "50%" becomes Percent(0.5f), and "16/9" becomes Ratio(16f, 9f) with the numerator first.
        assertEquals(Dimension.Percent(0.5f), img.layout.width)
        assertEquals(Dimension.Ratio(16f, 9f), img.layout.height)
        // defaults of a bare node: match width, wrap height, no weight, no margin
        val bare = TemplateParser.parseNode(Json.decodeFromString(JsonObject.serializer(), """{"type":"text","line":"0","width":"x/0"}""")) as TextNode
        assertEquals(LayoutSpec(Dimension.Match, Dimension.Wrap, 0f, EdgeInsets.ZERO, LayoutSpec.Direction.Horizontal, false, false), bare.layout)
        assertNull(bare.maxLines)
        assertNull(bare.bindKey)
        // the other kinds come from settings, under the dto's name and type
        val slide = parse("""{"name":"s","type":"Slide","setting":{"type":"table","scale":"16:9","showpoint":0,"autoscrolltime":0}}""") as SlideNode
        // The slide's scale "16:9" becomes Ratio(9f, 16f), the reverse of the image's "16/9".
        assertEquals(Dimension.Ratio(9f, 16f), slide.layout.height)
        // showpoint 0 hides the indicator, while autoscrolltime 0 still leaves autoScroll on, with
        // a time of 1.
        assertTrue(!slide.showIndicator && slide.autoScroll && !slide.showTitle && slide.autoScrollTime == 1)
        val table = parse("""{"name":"t","type":"table","setting":{"column":0}}""") as TableNode
        // column 0 falls back to 4 columns.
        assertTrue(table.column == 4 && table.showTitle && table.titleFont == 13 && table.newsTitleColor == "#000000")
        val video = parse("""{"name":"vd","type":"video","setting":{"duration_background_position":2,"duration_background_radius":-1}}""") as VideoNode
        // duration_background_position 2 maps to TOP_END and radius -1 to 30; a video with no
        // setting gets BOTTOM_END.
        assertTrue(video.durationPosition == VideoNode.DurationPosition.TOP_END && video.durationBackgroundRadius == 30 && video.showTitle)
        assertEquals(VideoNode.DurationPosition.BOTTOM_END, (parse("""{"name":"vd2","type":"video"}""") as VideoNode).durationPosition)
        val micro = parse("""{"name":"m","type":"micro_slide"}""") as MicroSlideNode
        assertTrue(micro.titleFont == 18 && micro.titleBackgroundAlpha == 80 && micro.titlePadding == EdgeInsets(4f, 4f, 4f, 4f))
        val textSlide = parse("""{"name":"ts","type":"text_slide","setting":{"image_align":"right","title_text_y_align":"top"}}""") as TextSlideNode
        assertTrue(textSlide.imageAlign == TextSlideNode.ImageAlign.RIGHT && textSlide.titleTextYAlign == TextSlideNode.VerticalAlign.TOP && textSlide.showImage)
        // malformed templates give no node
        assertNull(parse("""{"name":"a","type":"view"}"""))
        assertNull(parse("""{"name":"b"}"""))
        assertNull(parse("""{"name":"c","type":"chart"}"""))
        assertNull(TemplateParser.parse(TemplateDto(type = "view")))
    }
}
