/*
 * Robolectric tests with native graphics on a fixed screen size that cover the news tip form, QR
 * scanning, the services grid, promotion-code binding and exchanging points for awards, all
 * against the shared test server. The Compose tip form is driven through its semantics tree: a
 * node is found by label, then its parents are climbed to the first one that can take text or a
 * click. Scanning grants the camera permission, starts the preview, and feeds the camera a built
 * NV21 frame holding a QR code. Promotion and award tests sign in as users with points and open
 * the screens from the promotion page's toolbar menu.
 */
package com.jalrimex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.Camera
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.nodes
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.apply.ApplyFragmentPage
import com.jalrimex.activity.apply.qrcode.QrcodeMainActivity
import com.jalrimex.activity.user.AwardInfoAct
import com.jalrimex.activity.user.MyAwardAct
import com.jalrimex.activity.user.UserPromotionAct
import com.jalrimex.activity.webview.PromoteWebViewAct
import com.jalrimex.activity.webview.WebViewActivity
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.BaseUrl
import com.jalrimex.newarch.ui.baoliao.BaoliaoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import android.app.AlertDialog as PlatformAlertDialog

/** News tips, QR scanning, the services grid, the promotion and awards paid with points. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TipQrAwardTest {
    /**
     * Starts the server once for the class, and all tests share its data.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    /** A device without a camera. */
    @Implements(Camera::class)
    class NoCamera {
        companion object {
            @JvmStatic
            @Implementation
            fun open(): Camera? = null
        }
    }

    /** Signs in through the app as one of the users.json users with points (4001-4004). */
    private fun signIn(id: Int) = AppTestSupport.signIn("1340000$id", "pass$id")


    /**
     * Text must equal one whole entry, and a content description must equal one entry of its list.
     * A substring does not match.
     */
    private fun shows(n: SemanticsNode, text: String) =
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true

    /** Types into the Compose text field labelled so, as a person would. */
    private fun type(root: View, label: String, text: String) {
        // The label is often on a child node that cannot be edited, so the walk climbs parents
        // until it finds one with SetText. The `!!` throws if it passes the root without finding
        // one.
        var n: SemanticsNode? = nodes(root).first { shows(it, label) }
        while (n!!.config.getOrNull(SemanticsActions.SetText) == null) n = n.parent
        n.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        // Lets the form recompose with the new text before the next step.
        idleUntil { true }
    }

    /** Taps the Compose node that shows the text or description (or the first that matches). */
    private fun tap(root: View, match: (SemanticsNode) -> Boolean) {
        var n: SemanticsNode? = nodes(root).first(match)
        // This is the same climb as in type, but to the nearest node that has a click action.
        while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n.config[SemanticsActions.OnClick].action!!()
        idleUntil { true }
    }

    /**
     * True when the node or any node under it has text, editable text or a description. The photo
     * test uses it to find the one clickable with no label at all.
     */
    private fun labelled(n: SemanticsNode): Boolean = n.config.contains(SemanticsProperties.Text) ||
        n.config.contains(SemanticsProperties.EditableText) ||
        n.config.contains(SemanticsProperties.ContentDescription) || n.children.any { labelled(it) }

    private fun expectToast(text: String) {
        // Waits for the toast, then asserts, so a timeout fails with the text that was actually
        // shown.
        idleUntil { ShadowToast.getTextOfLatestToast() == text }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    private fun clickMenu(activity: Activity, id: Int) {
        // Idles first so the toolbar menu is inflated. performIdentifierAction is false when no
        // item handled the id.
        idleUntil { true }
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0))
    }

    @Test
    fun aTipWithAPhotoIsSent() {
        val tip = Robolectric.buildActivity(BaoliaoActivity::class.java, Intent()).setup().visible().get()
        val root = tip.window.decorView
        type(root, "姓名", "李明")
        type(root, "联系方式", "13800138000")
        type(root, "爆料内容（不少于15字）", "八里湖大道今早两车追尾，车流排到了湖边路口。")
        val photo = File(tip.cacheDir, "scene.png")
        photo.outputStream().use {
            // Writes a small solid-colour 64x48 PNG to stand in for the chosen photo.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3070C0.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The photo picker is the clickable whose subtree carries no label, which sets it apart
        // from labelled buttons and fields.
        tap(root) { it.config.contains(SemanticsActions.OnClick) && !labelled(it) }
        val pick = shadowOf(tip).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answers the pick with the file's URI, as a gallery would, and the form then holds one
        // image.
        shadowOf(tip).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(1, tip.images.size)
        tap(root) { shows(it, "\u63d0\u4ea4") }
        // The success toast reports the number of images sent, which is 1 here.
        expectToast("爆料成功，收到图片1张")
        assertTrue(tip.isFinishing)
    }

    @Test
    fun aTipIsRefusedUntilNameContactAndFifteenCharactersAreGiven() {
        val tip = Robolectric.buildActivity(BaoliaoActivity::class.java, Intent()).setup().visible().get()
        val root = tip.window.decorView
        // tap idles after clicking, so each toast can be read at once.
        val submit = { tap(root) { shows(it, "\u63d0\u4ea4") } }
        submit()
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        type(root, "姓名", "李明")
        submit()
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast())
        type(root, "联系方式", "13800138000")
        // This text is 14 characters long, one short of the 15 the form requires.
        type(root, "爆料内容（不少于15字）", "十四个字的爆料内容还差一个字")
        submit()
        assertEquals("爆料内容不得少于15字", ShadowToast.getTextOfLatestToast())
        // After three refusals, the screen is still open and nothing is being submitted.
        assertTrue(!tip.isFinishing && !tip.submitting.value)
    }

    /** Starts the scanner, brings its preview surface up and feeds the camera one frame showing the QR code of text. */
    private fun scan(text: String): QrcodeMainActivity {
        // The permission is granted before setup so the scanner can open the camera as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(QrcodeMainActivity::class.java, Intent()).setup().get()
        val frame = scanner.findViewById<FrameLayout>(R.id.cameraPreview)
        // The preview surface is the last child added to the frame.
        val preview = frame.getChildAt(frame.childCount - 1) as SurfaceView
        val camera = ReflectionHelpers.getField<Camera>(scanner, "mCamera")
        val size = camera.parameters.previewSize
        // Fires the holder's surfaceChanged callback with the camera's preview size, as a real
        // surface would.
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(ImageFormat.NV21, size.width, size.height)
        // The QR code is a square whose side is the preview height.
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height)
        // NV21 holds width*height luma bytes, then half as many interleaved chroma bytes. For a
        // 640x480 preview that is 307200 + 153600 = 460800 bytes. Luma -1 (0xFF) is white, and
        // chroma -128 (0x80) carries no colour.
        val nv21 = ByteArray(size.width * size.height * 3 / 2) { i -> if (i < size.width * size.height) -1 else -128 }
        // Centres the code horizontally; vertically it already fills every row.
        val left = (size.width - qr.width) / 2
        // Each dark module sets its luma byte in row y to 0, which is black.
        for (y in 0 until qr.height) for (x in 0 until qr.width) if (qr[x, y]) nv21[y * size.width + left + x] = 0
        shadowOf(camera).invokePreviewCallback(nv21)
        idleUntil { true }
        return scanner
    }

    @Test
    fun scanningAWebAddressOpensItsPage() {
        val url = BaseUrl.HOST + "static/event.html"
        val scanner = scan(url)
        val page = shadowOf(scanner).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(url, page.getStringExtra("web_url"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        // The layout's WebView hands back a platform WebView here, so the shadow can report the
        // last URL it loaded.
        val view = web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView
        assertEquals(url, shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun scannedTextThatIsNoWebAddress() {
        val plain = scan("九江长江大桥")
        // Plain text starts nothing and only shows the tip.
        assertNull(shadowOf(plain).nextStartedActivity)
        assertEquals("请扫描包含合法URL的二维码", plain.findViewById<TextView>(R.id.qrcode_tips).text.toString())
        // text that is no address at all: the same tip, and the camera scans on
        val spaced = scan("九江 长江大桥")
        assertEquals("请扫描包含合法URL的二维码", spaced.findViewById<TextView>(R.id.qrcode_tips).text.toString())
        // The camera is still held, so scanning can go on after the tip.
        assertNotNull(ReflectionHelpers.getField<Camera>(spaced, "mCamera"))
        // a zzjj:// link opens the screen it names
        val link = scan("zzjj://baoliao/new")
        // The link opens the newer tip screen, not the one in the apply package.
        assertEquals(BaoliaoActivity::class.java.name, shadowOf(link).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(shadows = [NoCamera::class])
    fun withoutACameraTheScannerSaysSo() {
        val scanner = Robolectric.buildActivity(QrcodeMainActivity::class.java, Intent()).setup().get()
        // With Camera.open returning null, the no-camera notice is shown.
        assertEquals(View.VISIBLE, scanner.findViewById<View>(R.id.no_camera_tips).visibility)
        // the torch button has no camera to switch and does nothing
        scanner.findViewById<View>(R.id.flash_btn).performClick()
    }

    @Test
    fun theServicesGridOpensWhatEachServiceNames() {
        val app = RuntimeEnvironment.getApplication()
        // The grid is filled from this config, so the test waits until it has loaded.
        assertTrue(idleUntil { BaseDataConfig.getInstance(app).isLoaded })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment at once, so its views can be looked up on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ApplyFragmentPage()).commitNow()
        val grid = host.findViewById<GridView>(R.id.apply_gridview)
        idleUntil { grid.childCount == 3 }
        assertEquals(listOf("二维码", "爆料", "便民服务"), texts(grid))
        // Each click is paired with the activity it started, in grid order.
        val opened = (0 until 3).map {
            grid.performItemClick(grid.getChildAt(it), it, it.toLong())
            shadowOf(host).nextStartedActivity
        }
        // The second entry opens the tip screen from the apply package, which is a different class
        // from the newer one.
        assertEquals(listOf(QrcodeMainActivity::class.java.name, com.jalrimex.activity.apply.BaoliaoActivity::class.java.name,
            WebViewActivity::class.java.name), opened.map { it.component!!.className })
        assertEquals(BaseUrl.HOST + "static/city.html", opened[2].getStringExtra("web_url"))
    }

    /**
     * Opens the promotion web page with type 1. Its toolbar holds the promote and exchange menu
     * items.
     */
    private fun promotionPage(): PromoteWebViewAct = Robolectric.buildActivity(PromoteWebViewAct::class.java, Intent()
        .putExtra("web_type", 1).putExtra("web_url", BaseUrl.HOST + "Extension/index").putExtra("web_title", "推荐有礼"))
        .setup().visible().get()

    @Test
    fun aPromotionCodeIsBoundWithASignedRequest() {
        signIn(4003)
        val web = promotionPage()
        clickMenu(web, R.id.action_promote)
        // The screen is built from the intent the menu started, so it gets the same extras.
        val promote = Robolectric.buildActivity(UserPromotionAct::class.java, shadowOf(web).nextStartedActivity).setup().get()
        val submit = promote.findViewById<Button>(R.id.promote_submit)
        // Submit stays disabled until the screen has loaded the user's state.
        assertTrue(idleUntil { submit.isEnabled })
        promote.findViewById<TextView>(R.id.promotion_code).text = "4004"
        submit.performClick()
        val info = promote.findViewById<TextView>(R.id.promote_info)
        idleUntil { info.text.isNotEmpty() }
        assertEquals("绑定成功，推荐人：4004", info.text.toString())
        // bound once: the screen now shows whose code it is
        val again = Robolectric.buildActivity(UserPromotionAct::class.java).setup().get()
        val bound = again.findViewById<TextView>(R.id.tv_promotion_duplicate)
        assertTrue(idleUntil { bound.text.contains(":4004") })
    }

    private fun exchange(awards: AwardInfoAct, name: String) {
        val list = awards.findViewById<RecyclerView>(R.id.award_recycler_view)
        // Waits until the list shows the award, since items arrive after loading.
        assertTrue(idleUntil { texts(list).contains(name) })
        // Only children the RecyclerView has attached are searched, so the award must be among the
        // rows on screen.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_award_title).text == name }
        row.findViewById<Button>(R.id.btn_award).performClick()
        (ShadowDialog.getLatestDialog() as PlatformAlertDialog).getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun anAwardIsExchangedForPointsAndListedAsTheUsers() {
        signIn(4001)
        val web = promotionPage()
        clickMenu(web, R.id.action_exchange)
        val awards = Robolectric.buildActivity(AwardInfoAct::class.java, shadowOf(web).nextStartedActivity).setup().visible().get()
        exchange(awards, "定制雨伞")
        // The toast reports the points left after the exchange.
        expectToast("兑换成功，剩余积分700")
        clickMenu(awards, R.id.action_mygift)
        // The list of the user's awards opens from the awards screen's menu and must now include
        // the exchanged item.
        val mine = Robolectric.buildActivity(MyAwardAct::class.java, shadowOf(awards).nextStartedActivity).setup().visible().get()
        val list = mine.findViewById<RecyclerView>(R.id.award_recycler_view)
        assertTrue(idleUntil { texts(list).contains("定制雨伞") })
    }

    @Test
    fun anExchangeWithTooFewPointsIsRefused() {
        signIn(4002)
        val awards = Robolectric.buildActivity(AwardInfoAct::class.java).setup().visible().get()
        exchange(awards, "定制雨伞")
        // User 4002's balance is too low, and the refusal states the current points.
        expectToast("积分不足，当前积分20")
    }
}
