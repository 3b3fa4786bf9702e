/*
 * Exercises the politics tab and its screens under Robolectric against the test server, reading
 * question rows from list adapters, typing into EditTexts and handing activity results back by
 * hand. Screens are chained by popping each started intent with next() and building the activity
 * it names with open(). MediaStand is registered as the media store provider, so the camera path
 * finds a row whose file the test overwrites with a photo. Some tests sign a citizen in or out
 * first, and they read and alter the local seed tables directly through db.
 */
package com.jalrimex

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.PoliticsAgencies
import com.jalrimex.activity.bean.PoliticsArea
import com.jalrimex.activity.bean.PoliticsEntity
import com.jalrimex.activity.bean.PoliticsType
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.activity.politics.PoliticsFragmentPage
import com.jalrimex.activity.politics.PoliticsDetailAct
import com.jalrimex.activity.politics.PoliticsQuestionAct
import com.jalrimex.activity.politics.PoliticsRuleAct
import com.jalrimex.activity.politics.PoliticsSortAct
import com.jalrimex.activity.politics.SelectForumDeptActivity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.DBDaoConfig
import com.jalrimex.layout.SendEtTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.xutils.db.sqlite.WhereBuilder
import org.xutils.x
import java.io.File
import java.io.FileOutputStream

/** The device's media store, where the camera saves a photo: one image, kept in a file. */
class MediaStand : ContentProvider() {
    /**
     * Insert and query both point to this one cache file, so the URI returned by insert leads
     * through query to this path.
     */
    private val file get() = File(context!!.cacheDir, "camera.jpg")
    override fun onCreate() = true
    /**
     * The values are ignored; the given URI comes back with id 1 appended.
     */
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1)
    /**
     * Every argument is ignored; the single row holds the file's path in the DATA column, which a
     * caller reads with moveToFirst and then getString(0).
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file.path)) }
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Updates and deletes report zero affected rows.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/** The politics tab: browsing, asking, a question's page and replies, the department, own and search lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PoliticsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    /**
     * Read on every access, because Robolectric gives each test a new application.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Built again from the current application's dao config each time it is read.
     */
    private val db get() = x.getDb(DBDaoConfig.GetDaoConfig(app))

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().visible().get()

    /**
     * Pops the next started intent; if nothing was started, the value is null and open() then
     * throws on component.
     */
    private fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /** The main screen on its politics tab, as the splash leaves it and a tap on the tab makes it. */
    private fun politicsTab(): PoliticsFragmentPage {
        // No activity is built until the config singleton reports it has loaded.
        assertTrue(idleUntil { BaseDataConfig.getInstance(app).isLoaded })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val tabs = main.findViewById<TabLayout>(R.id.maintablayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { "问政" in texts(it.customView!!) }.view.performClick()
        // single() fails if there is no politics page or more than one.
        val page = main.supportFragmentManager.fragments.filterIsInstance<PoliticsFragmentPage>().single()
        // Returns only once the first page's 10 questions are in the adapter.
        assertTrue("first page", idleUntil { questions(page.requireView()).size == 10 })
        return page
    }

    private fun list(root: View) = root.findViewById<ListView>(R.id.pulllistview)

    /**
     * Titles are read from the adapter instead of the views, so rows scrolled off screen count
     * too; items that are not PoliticsEntity are skipped.
     */
    private fun questions(root: View) = list(root).let { lv ->
        (0 until lv.adapter.count).mapNotNull { (lv.adapter.getItem(it) as? PoliticsEntity)?.title }
    }

    /** Taps the list row that shows the text. */
    private fun clickRow(root: View, text: String) {
        // Pages without the pulllistview id fall back to the pull_listview id.
        val lv = list(root) ?: root.findViewById(R.id.pull_listview)
        // Only laid-out child views are searched, so the row must be on screen; row() is evaluated
        // again on each use.
        val row = { (0 until lv.childCount).firstOrNull { text in texts(lv.getChildAt(it)) } }
        assertTrue("row $text", idleUntil { row() != null })
        // The child index plus firstVisiblePosition gives the adapter position: child 2 with the
        // first visible row at 5 is position 7.
        val p = lv.firstVisiblePosition + row()!!
        lv.performItemClick(lv.getChildAt(row()!!), p, lv.getItemIdAtPosition(p))
    }

    private fun drag(v: View, from: Float, to: Float) {
        // Event times are synthetic, 10 ms apart, with the up at t + 300, and the looper is not
        // idled between events; x stays at 100 while y moves from the start to the end point.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, from, 0))
        for (i in 1..20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, from + (to - from) * i / 20, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100f, to, 0))
    }

    /**
     * Sets the text directly, so no key events or input method are involved.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Signs in through the app as one of the users.json citizens (3001, 3002). */
    private fun signIn(id: Int) = AppTestSupport.signIn("1350000$id", "pass$id")

    @Test
    fun tabPagesQuestionsRefreshesAndKeepsTheSeed() {
        val page = politicsTab()
        val root = page.requireView()
        // The page's buttons and a first-page question and agency show once the list has loaded.
        assertTrue(texts(root).containsAll(listOf("我要提问", "办理进度", "问题搜索", "公交站台缺少遮雨棚", "市交通运输局")))
        // the seed lists in their tables
        assertTrue(idleUntil { db.selector(PoliticsType::class.java).count() == 4L })
        assertEquals(2, db.findAll(PoliticsArea::class.java).size)
        assertEquals(listOf("市交通运输局", "市城市管理局", "市教育局"),
            db.selector(PoliticsAgencies::class.java).where("area_id", "=", "1").findAll().map { it.name })
        // pulled up at the end, the next page follows
        list(root).setSelection(list(root).adapter.count - 1)
        idleUntil(500) { false }
        drag(root.findViewById(R.id.pulllist), 500f, 100f)
        assertTrue("second page", idleUntil { questions(root).size > 10 && "校车线路调整建议" in questions(root) })
        // pulled down at the top, the first page again
        list(root).setSelection(0)
        idleUntil(500) { false }
        // Back at the top, a downward drag from y 10 to 600 starts a refresh.
        drag(root.findViewById(R.id.pulllist), 10f, 600f)
        // Robolectric runs no view animations: end the spinner's as a frame would
        val pull = root.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.pulllist)
        assertTrue(pull.isRefreshing)
        (0 until pull.childCount).map { pull.getChildAt(it) }.filter { it.animation != null }.forEach {
            // onAnimationEnd is a protected View method, reached by reflection on each child that
            // still holds an animation, so its end-of-animation handling runs.
            View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(it)
        }
        assertTrue("reloaded", idleUntil { questions(root).size == 10 })
    }

    @Test
    fun askingSendsTitleCategoryPhotoAndFindsItUnderMyQuestions() {
        // The citizen is signed in before the tab is built, and the camera and storage permissions
        // are granted up front so the photo steps meet no permission prompt.
        signIn(3001)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val page = politicsTab()
        page.requireView().findViewById<View>(R.id.ask_tab_asking).performClick()
        val form = open<PoliticsQuestionAct>(next(page.requireActivity()))
        // The nanoTime suffix, always below 10000, makes the title vary between runs.
        val title = "路口积水" + System.nanoTime() % 10000
        type(form, R.id.title_et, title)
        type(form, R.id.content_et, "下雨后路口积水很深")
        type(form, R.id.name_et, "张三")
        type(form, R.id.phone_et, "13800000000")
        // the category from its picker
        form.findViewById<View>(R.id.types_layout).performClick()
        val pick = next(form)
        val sort = open<Activity>(pick)
        assertTrue(texts(sort.window.decorView).containsAll(listOf("交通出行", "城市管理", "教育")))
        clickRow(sort.window.decorView, "城市管理")
        // The picker's result is not delivered automatically, so its result code and intent are
        // handed to the form with receiveResult.
        shadowOf(form).receiveResult(pick, shadowOf(sort).resultCode, shadowOf(sort).resultIntent)
        assertTrue("城市管理" in texts(form.window.decorView))
        // a photo from the gallery
        form.findViewById<View>(R.id.upload_img).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val gallery = next(form)
        assertEquals(Intent.ACTION_PICK, gallery.action)
        val photo = File(app.cacheDir, "photo.jpg")
        // A 64x48 JPEG is written to the cache and returned to the form as the picked photo's file
        // URI.
        FileOutputStream(photo).use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // tapped again, the photo can be removed; then one from the camera, through the media store
        form.findViewById<View>(R.id.upload_img).performClick()
        // With a photo already set, tapping again opens a delete confirmation instead of the
        // choice list.
        val remove = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("确定要删除照片吗？" in texts(remove.window!!.decorView))
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { !remove.isShowing })
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The camera path needs mounted storage and a provider under the media store's authority;
        // MediaStand is registered there.
        Robolectric.setupContentProvider(MediaStand::class.java, MediaStore.AUTHORITY)
        form.findViewById<View>(R.id.upload_img).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val camera = next(form)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The form's EXTRA_OUTPUT URI is queried through MediaStand for its file path, and the
        // photo is copied over that file as a camera would write it.
        val saved = app.contentResolver.query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, null, null, null, null)!!
        photo.copyTo(File(saved.apply { moveToFirst() }.getString(0)), true)
        // The camera result carries no data, so only the file written at the output URI can give
        // the form its photo.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null)

        form.findViewById<View>(R.id.buttom_submit_btn).performClick()
        assertTrue("sent", idleUntil { form.isFinishing })
        assertEquals("提交成功，请耐心等待回复", ShadowToast.getTextOfLatestToast())

        page.requireView().findViewById<View>(R.id.ask_tab_progress).performClick()
        val mine = open<Activity>(next(page.requireActivity()))
        // Under my questions, the signed-in citizen sees exactly one question: the one just sent.
        assertTrue(idleUntil { questions(mine.window.decorView) == listOf(title) })
        assertTrue(texts(mine.window.decorView).containsAll(listOf(title, "城市管理", "未回复", "等待受理")))
        clickRow(mine.window.decorView, title)
        val detail = open<Activity>(next(mine))
        assertTrue(idleUntil { title in texts(detail.window.decorView) })
        // The image view on the detail page is visible, so the photo went out with the question.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.image).visibility)
    }

    @Test
    fun emptyFieldsAreRefusedInTheFormsOrder() {
        // The form is built with no intent and no sign-in; each submit shows a toast for the first
        // empty field in the form's order.
        val form = Robolectric.buildActivity(PoliticsQuestionAct::class.java).setup().visible().get()
        val submit = form.findViewById<View>(R.id.buttom_submit_btn)
        fun refusal(): String {
            submit.performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("请填写标题", refusal())
        type(form, R.id.title_et, "标题")
        assertEquals("请选择类别", refusal())
        // The category is set by writing the value view's text directly, without using the picker.
        form.findViewById<TextView>(R.id.types_value).text = "1"
        assertEquals("请填写真实姓名", refusal())
        type(form, R.id.name_et, "张三")
        assertEquals("请填写联系电话", refusal())
        // A one-digit phone number gets past this check, so only emptiness is tested here.
        type(form, R.id.phone_et, "1")
        assertEquals("请填写内容", refusal())
        assertFalse(form.isFinishing)
        // the rules page shows the rules with its two buttons
        val rules = Robolectric.buildActivity(PoliticsRuleAct::class.java).setup().get()
        assertTrue(texts(rules.window.decorView).containsAll(listOf("同意", "不同意")))
    }

    @Test
    fun seedIsFetchedOnceByTheFormAndThenReused() {
        // Emptying the types table makes the first form fetch the seed again.
        db.delete(PoliticsType::class.java)
        Robolectric.buildActivity(PoliticsQuestionAct::class.java).setup()
        assertTrue(idleUntil { db.selector(PoliticsType::class.java).count() == 4L })
        // Removing id 4 leaves 3 rows; because the table is no longer empty, a second form does
        // not refill it, and the count is still 3 after 1000 of idling.
        db.delete(PoliticsType::class.java, WhereBuilder.b("id", "=", "4"))
        // kept rows stand: a second form does not fetch again, and the picker lists the table
        Robolectric.buildActivity(PoliticsQuestionAct::class.java).setup()
        // The picker opened with the type parameter lists what is in the table, so the deleted
        // row's name is absent.
        val sort = Robolectric.buildActivity(PoliticsSortAct::class.java,
            Intent().putExtra("intent_name", PoliticsQuestionAct.PARM_TYPE)).setup().visible().get()
        idleUntil(1000) { false }
        assertEquals(3, db.selector(PoliticsType::class.java).count())
        assertFalse("社区事务" in texts(sort.window.decorView))
    }

    @Test
    fun detailShowsTheAnswerAndRepliesAndTakesAReply() {
        // A different citizen, 3002, signs in for this reply.
        signIn(3002)
        val page = politicsTab()
        clickRow(page.requireView(), "公交站台缺少遮雨棚")
        val detail = open<Activity>(next(page.requireActivity()))
        val screen = detail.window.decorView
        assertTrue(idleUntil { "公交站台缺少遮雨棚" in texts(screen) })
        assertTrue(texts(screen).containsAll(listOf("交通出行", "市交通运输局", "已列入今年站台改造计划，预计六月完工。", "受理完成", "部门回复", "希望尽快建好，谢谢")))
        // a reply from the reply box
        detail.findViewById<View>(R.id.comment_btn).performClick()
        val box = detail.findViewById<SendEtTextView>(R.id.quickReplyLayout)
        assertEquals(View.VISIBLE, box.visibility)
        box.setEtContent("短")
        box.postReplyIb.performClick()
        // A reply of one character is refused with a toast and nothing new appears.
        assertEquals("字数必须大于5", ShadowToast.getTextOfLatestToast())
        box.setEtContent("感谢部门的答复，期待完工")
        box.postReplyIb.performClick()
        // After a successful reply, the new text shows, together with the replier's display name.
        assertTrue(idleUntil { "感谢部门的答复，期待完工" in texts(screen) })
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast())
        assertTrue("热心市民" in texts(screen))
    }

    @Test
    fun signedOutReplyOpensTheLogin() {
        // Signed out first, the detail opens directly for question id 2, which is passed in the
        // extra.
        UserInfo(app).loginOut()
        val detail = Robolectric.buildActivity(PoliticsDetailAct::class.java,
            Intent().putExtra("politics", "2")).setup().visible().get()
        assertTrue(idleUntil { "小区门口路灯不亮" in texts(detail.window.decorView) })
        detail.findViewById<View>(R.id.comment_btn).performClick()
        // Signed out, the reply button starts the login activity, and the reply box stays
        // INVISIBLE.
        assertEquals("com.jalrimex.activity.user.UserLoginActivity", next(detail).component!!.className)
        assertEquals(View.INVISIBLE, detail.findViewById<View>(R.id.quickReplyLayout).visibility)
    }

    @Test
    fun miniProgramOpensTheQuestionFromItsUrl() {
        val module = com.dalrilio.unimpmodule.UniMpModule()
        // The module's mUniSDKInstance field, declared on UniModule, is filled by reflection with
        // an instance wrapping a bare activity before openNews is called.
        io.dcloud.feature.uniapp.common.UniModule::class.java.getDeclaredField("mUniSDKInstance").apply { isAccessible = true }
            .set(module, io.dcloud.feature.uniapp.UniSDKInstance(Robolectric.buildActivity(Activity::class.java).setup().get()))
        // The URL is the politics problem URL for id 3, with 1 as the second argument.
        module.openNews(com.alibaba.fastjson.JSONObject().fluentPut("type", "politics").fluentPut("url", BaseUrl.getPoliticsProblemUrl("3", 1)))
        // The started intent is read from the application's shadow, not from an activity's.
        val detail = open<Activity>(shadowOf(app).nextStartedActivity ?: error("nothing started"))
        assertTrue(idleUntil { "学校门口接送车辆拥堵" in texts(detail.window.decorView) })
    }

    @Test
    fun departmentAndSearchListTheirQuestionsAndMineIsEmptySignedOut() {
        UserInfo(app).loginOut()
        val page = politicsTab()
        // a department's questions: area, then agency (from the seed the tab stored)
        val areas = Robolectric.buildActivity(SelectForumDeptActivity::class.java, Intent().putExtra("select_forum_mode", 1)).setup().visible().get()
        clickRow(areas.window.decorView, "市直部门")
        val agencies = open<Activity>(next(areas))
        clickRow(agencies.window.decorView, "市教育局")
        val dept = open<Activity>(next(agencies))
        // The department's list holds its own questions, and a question from another department is
        // absent.
        assertTrue(idleUntil { "学校门口接送车辆拥堵" in questions(dept.window.decorView) })
        assertTrue(questions(dept.window.decorView).containsAll(listOf("幼儿园报名咨询", "校车线路调整建议")))
        assertFalse("河边护栏破损" in questions(dept.window.decorView))
        // search by a word of the text
        page.requireView().findViewById<View>(R.id.ask_tab_search).performClick()
        val search = open<Activity>(next(page.requireActivity()))
        val box = search.window.decorView.findViewById<SearchView>(R.id.search_text)
        // setQuery with submit set to true runs the search at once; the single match is the
        // question whose text contains the word.
        box.setQuery("护栏", true)
        assertTrue(idleUntil { questions(search.window.decorView) == listOf("河边护栏破损") })
        // A keyword with no match shows the empty-result message.
        box.setQuery("没有这样的问题", true)
        assertTrue(idleUntil { "没有搜索到问题" in texts(search.window.decorView) })
        // signed out, "my questions" is empty
        page.requireView().findViewById<View>(R.id.ask_tab_progress).performClick()
        val mine = open<Activity>(next(page.requireActivity()))
        // Signed out, my questions shows the message for a user with no submitted questions.
        assertTrue(idleUntil { "您尚未提交问题" in texts(mine.window.decorView) })
    }
}
