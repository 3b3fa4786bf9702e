package com.jalrimex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalrimex.AppTestSupport.clickText
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.ask.AskDetailAct
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.activity.user.UserFragmentActivity
import com.jalrimex.activity.user.UserLoginActivity
import com.jalrimex.activity.webview.PostInterceptJavascriptInterface
import com.jalrimex.activity.webview.WebViewActivity
import com.jalrimex.activity.wxapi.WXPayEntryActivity
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.BaseUrl
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity
import com.jalrimex.newarch.ui.user.UserCenterActivity
import com.jalrimex.newarch.ui.webview.CommonWebViewActivity
import com.jalrimex.newarch.ui.webview.ZzjjJsBridge
import com.jalrimex.newarch.ui.welcome.WelcomeActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.net.URL

/** Web pages in both web views, the pages' bridge ("api"), payments from a page, and zzjj:// links. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WebTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    private fun <T : View> find(v: View, cls: Class<T>): T? {
        // Depth-first; returns the first view of the class, checking the view itself before its
        // children.
        if (cls.isInstance(v)) return cls.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cls)?.let { return it }
        return null
    }

    /** Taps the list row or button that shows the text (its nearest clickable ancestor). */
    private fun tap(root: View, text: String) {
        fun label(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) label(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = label(root)
        // Climbs from the label to the nearest view with a click listener, so tapping a row's text
        // clicks the row. When nothing matches, the !! fails the test.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        assertTrue("tap $text", v!!.performClick())
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Pops the next started intent and asserts its target before building that activity
        // visible. Intents must be consumed in the order they were started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().visible().get()
    }

    private fun webView(a: Activity) = find(a.window.decorView, WebView::class.java)!!

    /** The main screen's "我的" button: the legacy user centre. */
    private fun legacyUserCentre(): UserFragmentActivity {
        // Waits until BaseDataConfig reports loaded before the main screen is built.
        assertTrue("config", idleUntil { BaseDataConfig.getInstance(RuntimeEnvironment.getApplication()).isLoaded })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The search is limited to the second child of the bottom button group, so only that
        // button's "我的" label is tapped.
        tap(main.findViewById<LinearLayout>(R.id.group_rbtns).getChildAt(1), "我的")
        return next(main, UserFragmentActivity::class.java)
    }

    /** The about page from the main screen: "我的", then "关于我们", in the X5 web view with the app's header, cookie and agent. */
    @Test
    fun aboutPageOpensWithTheAppsHeaderCookieAndAgent() {
        val user = legacyUserCentre()
        tap(user.window.decorView, "关于我们")
        val web = next(user, WebViewActivity::class.java)
        assertEquals("关于我们", web.supportActionBar!!.title)
        val view = shadowOf(webView(web))
        assertEquals(BaseUrl.ABOUT_URL, view.lastLoadedUrl)
        // With no user signed in, the header carries uId 0, an empty token and version 5.5.5. The
        // same value is set as the "zzjj-header" cookie for the page's URL.
        assertTrue(view.lastAdditionalHttpHeaders["zzjj-header"]!!.startsWith("uId=0,uToken=,appVersion=5.5.5"))
        assertTrue(webView(web).settings.userAgentString.endsWith(" zzjj.app/5.5.5"))
        assertTrue(CookieManager.getInstance().getCookie(BaseUrl.ABOUT_URL).contains("zzjj-header=uId=0"))
        // Fetches the address straight from the server to confirm it serves the about page.
        assertTrue(URL(BaseUrl.ABOUT_URL).readText().contains("<h1>关于我们</h1>"))
    }

    /** The mall page in the app's own web view, from the user centre, as CommonUtils opens it for "me". */
    private fun mall(): CommonWebViewActivity {
        val center = Robolectric.buildActivity(UserCenterActivity::class.java).setup().visible().get()
        // clickText runs inside idleUntil, so it is retried until the menu item appears.
        assertTrue(idleUntil { clickText(center.window.decorView, "掌九积分商城") })
        val mall = next(center, CommonWebViewActivity::class.java)
        assertTrue(idleUntil { shadowOf(webView(mall)).lastLoadedUrl == BaseUrl.ZZJJ_MALL })
        return mall
    }

    /** The bridge as the mall page calls it: in the app's web view and in the X5 one (main screen, "我的", the mall). */
    @Test
    fun pageBridgeOpensNewsAndLogin() {
        val news = BaseUrl.HOST + "static/event.html"
        val mall = mall()
        // The page-facing object is registered under the name "api"; in this view it is a
        // ZzjjJsBridge.
        val api = shadowOf(webView(mall)).getJavascriptInterface("api") as ZzjjJsBridge
        api.openNews("{\"type\":\"normal\",\"url\":\"$news\"}")
        assertEquals(news, next(mall, NewsDetailActivity::class.java).intent.getStringExtra("post_data_url"))
        api.openLogin()
        val login = shadowOf(mall).nextStartedActivityForResult
        assertEquals(UserCenterActivity::class.java.name, login.intent.component!!.className)
        assertEquals("JUST_LOGIN", login.intent.getStringExtra("intent_type"))
        // The login is started for a result with request code 4003, in JUST_LOGIN mode on the new
        // user centre.
        assertEquals(4003, login.requestCode)
        assertTrue(api.getAppInfo().startsWith("{\"appversion\":\"5.5.5\""))
        // the page's message shows; a channel it switches to goes back to the caller
        api.showMsg("{\"status\":1,\"info\":\"兑换成功\"}")
        assertTrue(idleUntil { texts(mall.window.decorView).contains("兑换成功") })
        api.switchChannel("3")
        assertEquals("3", shadowOf(mall).resultIntent.getStringExtra("channel_id"))
        // switchChannel sets result code 9002 with the channel id in "channel_id" and finishes the
        // mall screen.
        assertTrue(shadowOf(mall).resultCode == 9002 && mall.isFinishing)

        val user = legacyUserCentre()
        tap(user.window.decorView, "掌九积分商城")
        val x5 = next(user, WebViewActivity::class.java)
        assertEquals(BaseUrl.ZZJJ_MALL, shadowOf(webView(x5)).lastLoadedUrl)
        // The X5 view registers a different class under the same name, and its openLogin opens the
        // legacy login screen.
        val legacy = shadowOf(webView(x5)).getJavascriptInterface("api") as PostInterceptJavascriptInterface
        legacy.openNews("{\"type\":\"news\",\"id\":1,\"url\":\"$news\"}")
        assertEquals(news, next(x5, NewsDetailActivity::class.java).intent.getStringExtra("post_data_url"))
        legacy.openLogin()
        assertEquals(UserLoginActivity::class.java.name, shadowOf(x5).nextStartedActivityForResult.intent.component!!.className)
    }

    /** A payment from the page comes back unpaid: Alipay's error callback, no WeChat to pay with, and WeChat's cancel reply. */
    @Test
    fun paymentsComeBackUnpaid() {
        val mall = mall()
        val view = shadowOf(webView(mall))
        val api = view.getJavascriptInterface("api") as ZzjjJsBridge
        api.alipay("app_id=2021000000000000&method=alipay.trade.app.pay")
        // The app's view gets the error through evaluateJavascript. The X5 view below gets the
        // same script through loadUrl, which is why lastLoadedUrl is checked there.
        assertTrue(idleUntil { view.lastEvaluatedJavascript == "javascript:alipayError('用户中途取消')" })

        // the mall in the X5 web view, as the legacy user centre opens it
        val x5 = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("web_type", 3).putExtra("web_url", BaseUrl.ZZJJ_MALL)).setup().get()
        val page = shadowOf(webView(x5))
        val legacy = page.getJavascriptInterface("api") as PostInterceptJavascriptInterface
        legacy.alipay("app_id=2021000000000000&method=alipay.trade.app.pay")
        assertTrue(idleUntil { page.lastLoadedUrl == "javascript:alipayError('用户中途取消')" })

        // An order with each field the pay call reads. No WeChat is installed, so the app's bridge
        // shows the upgrade toast; the legacy bridge's call is not checked directly.
        val order = "{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"p\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\",\"return_url\":\"r\"}"
        api.wechatpay(order)
        assertEquals("您没有安装微信或者版本过低，请升级。", ShadowToast.getTextOfLatestToast())
        legacy.wechatpay(order)

        // WeChat's reply to the app's pay entry: a payment the user cancelled
        val content = "weixin://pay"
        // Builds the reply WeChat would send to the pay entry: a PayResp with ERR_USER_CANCEL in
        // the bundle, plus the message content, SDK version, package and a checksum computed from
        // those three. The entry finishes, and both pages receive wechatError, the app's view with
        // code -2.
        val reply = Intent(mall, WXPayEntryActivity::class.java)
            .putExtras(Bundle().also { PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"))
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, reply).setup().get()
        assertTrue(entry.isFinishing)
        assertTrue(idleUntil { view.lastEvaluatedJavascript == "javascript:wechatError('错误代码：-2')" })
        assertTrue(page.lastLoadedUrl.startsWith("javascript:wechatError("))
    }

    private fun deepLink(link: String): MainActivity {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // The consent dialog may not show; when none appears within 3 s, the test goes on without
        // clicking.
        if (idleUntil(3000) { ShadowDialog.getLatestDialog() != null }) clickText(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        return next(welcome, MainActivity::class.java)
    }

    /** zzjj://<type>/<url> from the launcher: the main screen, then what the link names. */
    @Test
    fun deepLinkOpensItsNewsItem() {
        val news = BaseUrl.HOST + "static/event.html"
        // A "normal" link opens NewsDetailActivity with the URL after the type; a "problem" link
        // opens AskDetailAct, which loads item 101's text.
        val main = deepLink("zzjj://normal/$news")
        assertEquals(news, next(main, NewsDetailActivity::class.java).intent.getStringExtra("post_data_url"))
        val ask = next(deepLink("zzjj://problem/101"), AskDetailAct::class.java)
        assertTrue(idleUntil { texts(ask.window.decorView).contains("浔阳江头的夜市几点开始营业？周末想带家人去逛逛。") })
        // an ordinary launch after those still ends its splash on the main screen
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue(idleUntil { welcome.isFinishing })
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity?.component?.className)
    }

    /** An unknown type opens nothing past the main screen; a zzjj link inside a page opens like one from outside. */
    @Test
    fun unknownLinkTypeStaysOnMainAndPageLinksOpenTheirTarget() {
        val main = deepLink("zzjj://nosuch/x")
        // An unknown type stops at the main screen, which starts nothing.
        assertNull(shadowOf(main).nextStartedActivity)

        val mall = mall()
        val link = "zzjj://normal/" + BaseUrl.HOST + "static/event.html"
        // A request made by hand for the main frame with a user gesture. shouldOverrideUrlLoading
        // returning true means the client handles the link itself instead of loading it, and the
        // news screen is queued.
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView(mall)).webViewClient.shouldOverrideUrlLoading(webView(mall), request))
        assertEquals(BaseUrl.HOST + "static/event.html", next(mall, NewsDetailActivity::class.java).intent.getStringExtra("post_data_url"))
    }

    /** A sign-in the page asks for: refused user info, the login, then the page reloads and gets the id and token; other sites get a refusal. */
    @Test
    fun pageSignInReloadsThePageAndUserInfoStaysOnTheAppsSites() {
        val mall = mall()
        val view = shadowOf(webView(mall))
        // Finishing a page injects script that mentions zzjjAppOnLogin, which the page uses to
        // learn about sign-in.
        view.webViewClient.onPageFinished(webView(mall), BaseUrl.ZZJJ_MALL)
        assertTrue(view.lastEvaluatedJavascript.contains("zzjjAppOnLogin"))
        val api = view.getJavascriptInterface("api") as ZzjjJsBridge
        // Signed out, getUserInfo returns a JSON refusal with code 404 instead of user data.
        assertEquals("{\"code\":404,\"message\":\"未登录\"}", api.getUserInfo("pay"))
        api.openComment()
        // openComment without a user asks for sign-in through the user centre in JUST_LOGIN mode.
        // peek leaves the intent queued for signInOnScreens.
        assertEquals("JUST_LOGIN", shadowOf(mall).peekNextStartedActivityForResult().intent.getStringExtra("intent_type"))
        AppTestSupport.signInOnScreens(mall, "13812345678")
        // After the sign-in completes, the page is reloaded exactly once.
        assertTrue(idleUntil { view.reloadInvocations == 1 })
        val user = UserInfo(RuntimeEnvironment.getApplication()).info
        assertTrue(api.getUserInfo("pay").contains("\"user_id\":\"${user.id}\""))
        // The app info ends with the user's id and token in exactly this format, including the
        // space after the comma.
        assertTrue(api.getAppInfo().endsWith("\"userinfo\":{\"id\":${user.id}, \"token\":\"${user.user_token}\"}}"))
        // A bridge whose callback reports an address outside the app's sites. getUserInfo refuses
        // it with code 403, and the app info carries id 0 and an empty token.
        val other = ZzjjJsBridge(mall, object : ZzjjJsBridge.Callback {
            override fun getCurrentUrl() = "https://elsewhere.example/pay"
            override fun executeJs(js: String) {}
            override fun openComment(newsTitle: String, opType: String) {}
            override fun onSettingUpdated(bean: com.jalrimex.activity.bean.NewsWebViewSettingBean) {}
            override fun showPopupTip(status: Int, info: String) {}
            override fun switchChannel(channelData: String) {}
        })
        assertEquals("{\"code\":403,\"message\":\"域名未授权\"}", other.getUserInfo("pay"))
        // nor the id and token in the app's information, in either web view
        val none = "\"userinfo\":{\"id\":0, \"token\":\"\"}}"
        assertTrue(other.getAppInfo().endsWith(none))
        val x5 = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("web_type", 3).putExtra("web_url", "https://elsewhere.example/pay")).setup().get()
        // The X5 bridge also keeps the user out of the app info when its page is outside the app's
        // sites.
        assertTrue((shadowOf(webView(x5)).getJavascriptInterface("api") as PostInterceptJavascriptInterface).getAppInfo().endsWith(none))
    }

    /** A long press on a page image offers to save it and, when it holds a QR code, to open the code's link. */
    @Test
    fun imageLongPressSavesItOrOpensItsQrCode() {
        val center = Robolectric.buildActivity(UserCenterActivity::class.java).setup().visible().get()
        assertTrue(idleUntil { clickText(center.window.decorView, "关于我们") })
        val about = next(center, CommonWebViewActivity::class.java)
        val view = shadowOf(webView(about))
        assertEquals(BaseUrl.ABOUT_URL, view.lastLoadedUrl)
        // Makes the next long press report an image hit at the server's QR image address.
        view.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, BaseUrl.HOST + "static/qr_app.png"))
        assertTrue(view.onLongClickListener.onLongClick(webView(about)))
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() != null })
        val items = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView
        // Two choices are listed. The first saves the image with a toast naming the location; the
        // second, after a new long press, opens the link read from the image in
        // NewsDetailActivity.
        assertEquals(listOf("保存图片", "识别图中二维码"), (0 until items.count).map { items.adapter.getItem(it).toString() })
        items.performItemClick(null, 0, 0)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已经保存到"))
        view.onLongClickListener.onLongClick(webView(about))
        // Waits until the second dialog is showing before its second item is clicked.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog().isShowing })
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("https://m.examplenews.cn/app/download.html", next(about, NewsDetailActivity::class.java).intent.getStringExtra("post_data_url"))
    }

    /** The page's file chooser: the picked image goes back to the page; a chooser left open is answered with nothing when another opens. */
    @Test
    fun fileChooserAnswersThePage() {
        val mall = mall()
        val chrome = shadowOf(webView(mall)).webChromeClient
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val answers = ArrayList<List<Uri>?>()
        // Two chooser requests in a row: the second answers the first's callback with null, so the
        // list then holds one null. The picked result later reaches the second callback.
        repeat(2) { assertTrue(chrome.onShowFileChooser(webView(mall), { answers.add(it?.toList()) }, params)) }
        assertEquals(listOf(null), answers)
        val pick = shadowOf(mall).nextStartedActivityForResult
        // The picker is started for a result with request code 999.
        assertEquals(999, pick.requestCode)
        shadowOf(mall).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/images/1")))
        // A RESULT_OK with data goes back to the open callback as a one-element list of that URI.
        assertEquals(listOf(null, listOf(Uri.parse("content://media/images/1"))), answers)
    }
}
