/*
 * Drives the app's question-and-answer screens under Robolectric against a local test server,
 * signing in through the app as the fixture users. Each test reaches a screen the way a user
 * would. askTab opens MainActivity, clicks the tab by its label and waits for the page fragment.
 * next checks the class of the activity the previous screen started, then builds it from that
 * intent. waitRow, row and all find laid-out views by type or text, pull fakes a drag-to-refresh,
 * and image writes a small PNG for uploads. Some checks depend on server state the same test
 * changed earlier, such as a question that is posted and then found in the own list.
 */
package com.jalrimex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.ask.AskAuthorAct
import com.jalrimex.activity.ask.AskDetailAct
import com.jalrimex.activity.ask.AskExpertAct
import com.jalrimex.activity.ask.AskFollowFragment
import com.jalrimex.activity.ask.AskFragmentPage
import com.jalrimex.activity.ask.AskHotFragment
import com.jalrimex.activity.ask.AskMineFragment
import com.jalrimex.activity.ask.AskNewAct
import com.jalrimex.activity.ask.AskSearchAct
import com.jalrimex.activity.ask.bean.Problem
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.activity.user.UserLoginActivity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseDataConfig
import me.iwf.photopicker.PhotoPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The Q&A tab and its screens against the server stand-in (ask.json: users 2001 小周, 2002 老陈, 2003 李律师 (expert), 2004 阿芳). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AskTest {
    /**
     * The server starts once before any test in the class, so every test in the class talks to the
     * same server and sees what earlier tests left there.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    /**
     * A getter, so each read returns the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by askTab. Tests that read intents started from the main screen must call askTab first.
     */
    private lateinit var main: MainActivity

    /** Signs in through the app as one of the users.json authors (2001-2004). */
    private fun signIn(id: Int) = AppTestSupport.signIn("1360000$id", "pass$id")

    /** The main screen as the launcher opens it, on its Q&A tab. */
    private fun askTab(): AskFragmentPage {
        // MainActivity is built only after the base configuration has loaded. idleUntil returns
        // false when the wait runs out, which fails the assert.
        assertTrue(idleUntil { BaseDataConfig.getInstance(app).isLoaded })
        main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val tabs = main.findViewById<TabLayout>(R.id.maintablayout)
        // The tab is found by the first text of its custom view, not by a fixed index, and its
        // view is clicked as a finger would. first throws if no tab has that label.
        tabs.getTabAt((0 until tabs.tabCount).first { texts(tabs.getTabAt(it)!!.customView!!).first() == "问答" })!!.view.performClick()
        lateinit var page: AskFragmentPage
        // The page fragment attaches after the click, so this polls until one exists with its view
        // created, and keeps it in page along the way.
        assertTrue(idleUntil { main.supportFragmentManager.fragments.filterIsInstance<AskFragmentPage>().firstOrNull()?.also { page = it }?.view != null })
        return page
    }

    /**
     * Every child list uses the same id, so the fragment type T picks which list is meant.
     * requireView throws if that fragment has no view yet.
     */
    private inline fun <reified T : Fragment> AskFragmentPage.list(): ListView =
        childFragmentManager.fragments.filterIsInstance<T>().first().requireView().findViewById(R.id.pulllistview)

    /**
     * Takes the intent the screen started and checks it names the expected class. It then builds
     * that activity from the same intent, so its extras carry over.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /**
     * Depth-first walk that collects every view of the given type, the root included, in child
     * order.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        fun walk(v: View) {
            if (type.isInstance(v)) out.add(type.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The laid-out row of the list that shows the text. */
    private fun row(list: ListView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }

    private fun waitRow(list: ListView, text: String): View {
        // scrolls down a row at a time until the row shows
        assertTrue("row '$text'", idleUntil {
            // The || false.also form scrolls only while the row is missing and still returns
            // false, so idleUntil keeps polling. Each miss moves the first visible position down
            // by one, for example from 3 to 4, until the last item is visible. Only laid-out
            // children are searched, and the list never scrolls back up.
            row(list, text) != null || false.also { if (list.lastVisiblePosition < list.count - 1) list.setSelection(list.firstVisiblePosition + 1) }
        })
        // The row is looked up again because the view found inside the lambda is not kept.
        return row(list, text)!!
    }

    /** A finger pulling the list down from its top. */
    private fun pull(list: ListView) {
        // The gesture is a pull from the first row, so the list is moved there. The 300 ms wait
        // with a never-true condition just lets the layout settle.
        list.setSelection(0)
        idleUntil(300) { false }
        // Touches go to the list's parent, the layout that holds the refresh spinner.
        val layout = list.parent as View
        val t = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        // Ten moves, 10 ms apart, drag the finger from y=10 down to y=810, an 800 px pull.
        for (i in 1..10) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10f + i * 80, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 810f, 0))
        // Robolectric runs the spinner's animation but not the View.onAnimationEnd of a drawn frame, which starts the refresh
        val c = all(layout, ImageView::class.java).first { it.javaClass.simpleName == "CircleImageView" }
        // onAnimationEnd is protected on View, so it is called through reflection on the spinner
        // image, which is found by the simple name of its class.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(c)
    }

    /**
     * Polls the latest toast, so an earlier toast with the same text would pass at once.
     */
    private fun toast(text: String) = assertTrue("toast '$text'", idleUntil { ShadowToast.getTextOfLatestToast() == text })

    /**
     * Writes a solid-colour 64 by 48 PNG under the given name in the cache directory, replacing
     * any file already there.
     */
    private fun image(name: String): File {
        val file = File(app.cacheDir, name)
        val b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        b.eraseColor(0xff3366cc.toInt())
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun browseTheFollowedHotAndOwnLists() {
        // Signed in as 2001, whose own questions the own list is expected to show.
        signIn(2001)
        val page = askTab()
        val hot = page.list<AskHotFragment>()
        val top = waitRow(hot, "浔阳江头的夜市几点开始营业？周末想带家人去逛逛。")
        assertTrue(texts(top).containsAll(listOf("老陈", "热门", "1评")))
        // The first load holds exactly ten items. The more-than-ten and back-to-ten checks below
        // are measured against that page size.
        assertEquals(10, hot.adapter.count)
        // pulled up at its end, the list loads the next page; pulled down, it starts again from the first
        AppTestSupport.pullUpAtEnd(hot)
        assertTrue(idleUntil { hot.adapter.count > 10 })
        // After the pull the count drops back to exactly ten, which shows the refresh replaced the
        // extra page rather than adding to it.
        pull(hot)
        assertTrue(idleUntil { hot.adapter.count == 10 })

        // The followed list for user 2001 holds the expert's question and questions by other
        // authors.
        val follow = page.list<AskFollowFragment>()
        assertTrue(texts(waitRow(follow, "劳动合同到期不续签，单位需要支付经济补偿吗？欢迎咨询。")).contains("李律师"))
        assertTrue(texts(follow).containsAll(listOf("老陈", "阿芳")))

        val mine = page.list<AskMineFragment>()
        assertTrue(idleUntil { texts(mine).contains("小周") })
    }

    @Test
    fun mineAsksASignedOutPersonToSignIn() {
        // Signing out before the tab opens makes the own list show its sign-in tip instead of
        // rows.
        UserInfo(app).loginOut()
        val page = askTab()
        val tip = page.childFragmentManager.fragments.filterIsInstance<AskMineFragment>().first().requireView()
            .findViewById<TextView>(R.id.pull_loading_tip)
        assertTrue(idleUntil { tip.text == "尚未登录，请点击登录后重试。" })
        tip.performClick()
        // Tapping the tip starts the sign-in screen. Only the intent is checked and the screen is
        // not opened.
        assertEquals(UserLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // signed in from a question's page (its 关注) as its author 老陈, Mine loads again with their questions
        waitRow(page.list<AskHotFragment>(), "中考体育项目今年有变化吗？家长们都在打听消息。").performClick()
        val detail = next(main, AskDetailAct::class.java)
        assertTrue(idleUntil { texts(detail.findViewById(R.id.pulllistview)).contains("关注") })
        // Following while signed out leads to sign-in. signInOnScreens completes it on the screens
        // started from the detail page, as user 2002.
        detail.findViewById<View>(R.id.btn_follow).performClick()
        AppTestSupport.signInOnScreens(detail, "13600002002")
        // Once the sign-in is seen, the own list hides its tip and loads that author's questions.
        assertTrue(idleUntil { tip.visibility == View.GONE })
        assertTrue(idleUntil { texts(page.list<AskMineFragment>()).contains("中考体育项目今年有变化吗？家长们都在打听消息。") })
    }

    @Test
    fun askAQuestionWithPhotosFromThePickerAndTheCamera() {
        AppTestSupport.forgetFileProviderRoots()
        signIn(2001)
        // Both permissions are granted first. The refusal test below shows that without them the
        // form is not wired.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val page = askTab()
        page.requireView().findViewById<View>(R.id.iv_add).performClick()
        val ask = next(main, AskNewAct::class.java)
        ask.findViewById<View>(R.id.radio_expert).performClick()
        ask.findViewById<EditText>(R.id.ask_content).setText("请问八里湖的荷花什么时候开得最好？")
        // The grid starts with a single add cell at position 0. Each added photo pushes that cell
        // one place on, so after two photos the count is 3.
        val grid = ask.findViewById<GridView>(R.id.noScrollgridview)

        // a photo from the picker
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        // Robolectric does not run the round trip itself. The picker is built from the intent the
        // ask screen started, its chooser gets a file URI back, and the picker's result is then
        // passed back to the ask screen.
        val pickerStart = shadowOf(ask).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, pickerStart.intent).setup().get()
        val chooser = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image("lotus.png"))))
        shadowOf(ask).receiveResult(pickerStart.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Gives the ask screen time to add the picked photo before the grid is tapped again.
        idleUntil(300) { false }

        // a photo from the camera, which the chooser offers beside the picker
        grid.performItemClick(grid.getChildAt(1), 1, 1)
        val pickerStart2 = shadowOf(ask).nextStartedActivityForResult
        val picker2 = Robolectric.buildActivity(PhotoPickerActivity::class.java, pickerStart2.intent).setup().get()
        val chooser2 = shadowOf(picker2).nextStartedActivityForResult
        // The first of the chooser's initial intents is the camera capture.
        val camera = chooser2.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // the camera writes its picture where it was asked to (the file provider's cache-path "cache")
        image("shot.png").copyTo(File(app.cacheDir, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!.removePrefix("/cache/")), true)
        // The camera reply comes with a null data intent, so the picture's only source is the file
        // written to the output URI above.
        shadowOf(picker2).receiveResult(chooser2.intent, Activity.RESULT_OK, null)
        shadowOf(ask).receiveResult(pickerStart2.intent, shadowOf(picker2).resultCode, shadowOf(picker2).resultIntent)
        assertTrue(idleUntil { grid.adapter.count == 3 })

        ask.findViewById<View>(R.id.ask_submit_btn).performClick()
        toast("提问成功")
        // A successful submit finishes the ask screen.
        assertTrue(ask.isFinishing)

        // under "mine", after a pull, with its two photos
        val mine = page.list<AskMineFragment>()
        // The own list loaded before the question was posted, so a pull is needed to fetch it.
        pull(mine)
        val row = waitRow(mine, "请问八里湖的荷花什么时候开得最好？")
        // Both uploaded photos show as two cells in the row's image grid.
        assertTrue(idleUntil { row.findViewById<ViewGroup>(R.id.gv_image).childCount == 2 })
        assertTrue(texts(row).contains("推荐"))
    }

    @Test
    fun tooShortOrSignedOutQuestionsAreRefused() {
        // Signed out, so that the second submit, which passes the length check, is refused by the
        // sign-in check.
        UserInfo(app).loginOut()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val ask = Robolectric.buildActivity(AskNewAct::class.java).setup().visible().get()
        val text = ask.findViewById<EditText>(R.id.ask_content)
        text.setText("荷花几时开")
        // The submit label counts the characters still needed. Five are typed, so five remain
        // before the ten-character minimum.
        assertEquals("还需5个字才能提交", ask.findViewById<TextView>(R.id.ask_submit_btn).text)
        // The toolbar's clickable submit item is found by walking the decor view for its label. It
        // applies the same length check.
        all(ask.window.decorView, TextView::class.java).first { it.text == "提交" && it.isClickable }.performClick()
        toast("提问内容不得少于10个字")

        text.setText("请问八里湖的荷花什么时候开？")
        ask.findViewById<View>(R.id.ask_submit_btn).performClick()
        toast("请先登录")
        // A question refused because the user is signed out leaves the screen open.
        assertFalse(ask.isFinishing)

        // with the camera and storage refused the form is not wired, and the toolbar's submit says why
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // A new screen built after the denial reads the permissions during setup.
        val refused = Robolectric.buildActivity(AskNewAct::class.java).setup().visible().get()
        refused.findViewById<EditText>(R.id.ask_content).setText("请问八里湖的荷花什么时候开？")
        all(refused.window.decorView, TextView::class.java).first { it.text == "提交" && it.isClickable }.performClick()
        toast("请先授予相机和存储权限")
    }

    @Test
    fun searchFindsQuestionsByKeyword() {
        // Signed out: the search below needs no account.
        UserInfo(app).loginOut()
        val page = askTab()
        page.requireView().findViewById<View>(R.id.iv_search).performClick()
        val search = next(main, AskSearchAct::class.java)
        val box = all(search.window.decorView, SearchView::class.java).first()
        val list = search.findViewById<ListView>(R.id.pulllistview)
        // setQuery with submit set to true runs the search the way the keyboard's search key
        // would.
        box.setQuery("夜市", true)
        waitRow(list, "浔阳江头的夜市几点开始营业？周末想带家人去逛逛。")
        // Exactly one question matches the keyword.
        assertEquals(1, list.adapter.count)
        box.setQuery("没有这样的问题", true)
        // A query with no match empties the list and shows the not-found tip.
        assertTrue(idleUntil { list.adapter.count == 0 && search.findViewById<TextView>(R.id.pull_loading_tip).text == "没有搜索到提问，请重试" })
    }

    @Test
    fun answerAQuestionAndShareIt() {
        signIn(2001)
        val hot = askTab().list<AskHotFragment>()
        waitRow(hot, "中考体育项目今年有变化吗？家长们都在打听消息。").performClick()
        val detail = next(main, AskDetailAct::class.java)
        val list = detail.findViewById<ListView>(R.id.pulllistview)
        assertTrue(idleUntil { texts(list).containsAll(listOf("老陈", "中考体育项目今年有变化吗？家长们都在打听消息。", "关注")) })
        val comment = detail.findViewById<EditText>(R.id.et_comment)
        comment.requestFocus()
        comment.setText("今年增加了球类项目。")
        detail.findViewById<View>(R.id.btn_submit).performClick()
        toast("回复成功")
        // The new reply shows with the signed-in user's name in its row.
        assertTrue(idleUntil { row(list, "今年增加了球类项目。")?.let { texts(it).contains("小周") } == true })

        // With that package installed, the share button starts a system chooser. The send intent
        // it wraps carries the question's text.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        detail.findViewById<View>(R.id.btn_shared).performClick()
        val share = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("中考体育项目今年有变化吗？"))
    }

    @Test
    fun anExpertAnswersAQuestionPutToThem() {
        signIn(2001)
        val hot = askTab().list<AskHotFragment>()
        waitRow(hot, "劳动合同到期不续签，单位需要支付经济补偿吗？欢迎咨询。").performClick()
        // peekNextStartedActivity leaves the intent in the queue for next. The copy is kept to
        // reopen the same expert page later as the expert.
        val intent = shadowOf(main).peekNextStartedActivity()
        val expert = next(main, AskExpertAct::class.java)
        val comment = expert.findViewById<EditText>(R.id.et_comment)
        comment.requestFocus()
        comment.setText("试用期被辞退有补偿吗？")
        expert.findViewById<View>(R.id.btn_submit).performClick()
        val list = expert.findViewById<ListView>(R.id.pulllistview)
        // The question put to the expert appears in its row with the label that no reply has come
        // yet.
        assertTrue(idleUntil { row(list, "试用期被辞退有补偿吗？")?.let { texts(it).contains("题主还没有回复") } == true })

        signIn(2003)
        // Signed in as the expert 2003 and built from the same intent, the page offers the reply
        // flow.
        val own = Robolectric.buildActivity(AskExpertAct::class.java, intent).setup().visible().get()
        val ownList = own.findViewById<ListView>(R.id.pulllistview)
        val asked = waitRow(ownList, "试用期被辞退有补偿吗？")
        // performItemClick needs the adapter position: the row's index among the laid-out children
        // plus the first visible position. For example, child 2 with position 5 at the top gives
        // 7.
        ownList.performItemClick(asked, ownList.indexOfChild(asked) + ownList.firstVisiblePosition, 0)
        val answer = own.findViewById<EditText>(R.id.et_comment)
        // Selecting a question switches the input's hint to the reply prompt, so the text typed
        // next answers that question.
        assertEquals("输入内容回复该问题", answer.hint)
        answer.setText("试用期内也要看辞退理由，可以申请仲裁。")
        own.findViewById<View>(R.id.btn_submit).performClick()
        // The expert's answer shows in the same row as the question.
        assertTrue(idleUntil { row(ownList, "试用期被辞退有补偿吗？")?.let { texts(it).contains("试用期内也要看辞退理由，可以申请仲裁。") } == true })
    }

    @Test
    fun followAndUnfollowAnAuthor() {
        signIn(2001)
        val hot = askTab().list<AskHotFragment>()
        // Tapping the author's head image in the row opens the author's page.
        waitRow(hot, "中考体育项目今年有变化吗？家长们都在打听消息。").findViewById<View>(R.id.iv_author_head_img).performClick()
        // Kept so the author page can be opened a second time from the same intent.
        val intent = shadowOf(main).peekNextStartedActivity()
        val author = next(main, AskAuthorAct::class.java)
        val list = author.findViewById<ListView>(R.id.pulllistview)
        waitRow(list, "庐山景区现在需要提前预约门票吗？听说节假日人很多。")
        assertEquals("老陈的主页", author.supportActionBar!!.title)
        val follow = author.findViewById<TextView>(R.id.tv_is_follow)
        // The label starts as the follow action for a user who does not follow this author.
        assertEquals("关注", follow.text)
        follow.performClick()
        assertTrue(idleUntil { follow.text == "已关注" })

        // the server keeps it: the page opened again shows it
        val again = Robolectric.buildActivity(AskAuthorAct::class.java, intent).setup().visible().get()
        val followAgain = again.findViewById<TextView>(R.id.tv_is_follow)
        assertTrue(idleUntil { followAgain.text == "已关注" })
        followAgain.performClick()
        // Unfollowing leaves the author unfollowed for later tests in the class.
        assertTrue(idleUntil { followAgain.text == "关注" })
    }

    @Test
    fun hideAndShowAQuestionFromTheHotList() {
        // Signed in as 2004, whose question's row carries the visibility label.
        signIn(2004)
        val hot = askTab().list<AskHotFragment>()
        val question = "琵琶亭附近有没有适合老人散步的公园推荐一下？"
        val label = waitRow(hot, question).findViewById<TextView>(R.id.tv_only)
        assertEquals("仅自己可见", label.text)
        label.performClick()
        toast("已设为仅自己可见")
        // The label shows the option the next tap will set. After hiding the question it offers
        // visibility to everyone.
        assertEquals("所有人可见", label.text)

        signIn(2001)
        pull(hot)
        // Reads the contents from the adapter, not from laid-out rows, so questions off screen
        // count too.
        val shown = { (0 until hot.adapter.count).map { (hot.adapter.getItem(it) as Problem).content } }
        // Another user's refreshed list contains a different question but not the hidden one.
        assertTrue(idleUntil { shown().contains("老城区的燃气改造什么时候能完成？楼下一直在施工。") && !shown().contains(question) })

        signIn(2004)
        pull(hot)
        // The author still sees the hidden question and can make it visible again.
        val back = waitRow(hot, question).findViewById<TextView>(R.id.tv_only)
        assertEquals("所有人可见", back.text)
        back.performClick()
        toast("已设为所有人可见")
    }
}
