/*
 * Robolectric tests of the first launch, run against StubServer, which the companion starts once
 * before the class. The first test accepts the consent dialog, waits for the config, and taps the
 * splash's skip button. It then builds MainActivity from the intent the splash started, checks its
 * tab titles and the count of bottom buttons, prints its visible texts and saves a screenshot. The
 * second test declines consent and captures the resulting process exit through a temporary
 * SecurityManager.
 */
package com.jalrimex

import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.jalrimex.AppTestSupport.clickText
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.main.MainActivity
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.newarch.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The start: from the launcher, through the privacy consent and the splash, to the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    companion object {
        /** Before the application starts, which loads the config at once. */
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    @Test
    fun launcherReachesMainActivityWithTheServersTabs() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // idleUntil pumps the main looper until the condition holds, giving background loading
        // time to post the dialog.
        assertTrue("first start asks for consent", idleUntil { ShadowDialog.getLatestDialog() != null })
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "同意"))
        assertTrue("config loaded", idleUntil { BaseDataConfig.getInstance(welcome).isLoaded })
        // the splash shows the config's ad with its skip button
        assertTrue("skip button", idleUntil { clickText(welcome.window.decorView, "跳 过") })
        // The skip tap must have started MainActivity; nextStartedActivity also takes that intent
        // off the shadow's queue.
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // visible() attaches and shows the window, so views are laid out for the tab reads and the
        // screenshot.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        val tabs = main.findViewById<TabLayout>(R.id.maintablayout)
        // Each tab uses a custom view; its first visible text is taken as the title.
        val titles = (0 until tabs.tabCount).map { texts(tabs.getTabAt(it)!!.customView!!).first() }
        assertEquals(listOf("要闻", "问答", "问政", "专题"), titles)
        assertEquals(2, main.findViewById<LinearLayout>(R.id.group_rbtns).childCount)

        val screen = texts(main.window.decorView)
        println("MainActivity shows:\n  " + screen.joinToString("\n  "))
        AppTestSupport.savePng(main.window.decorView, File("target/start-screen.png"))
    }

    @Test
    fun decliningConsentLeavesTheApp() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() != null })
        val exits = ArrayList<Int>()
        // System.exit would end the test JVM. This manager records the status and throws from
        // checkExit to stop the exit, and its empty checkPermission refuses nothing else.
        val old = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("exit")
            }
        })
        // The decline click's exit surfaces here as the SecurityException, which is expected and
        // swallowed.
        try {
            clickText(ShadowDialog.getLatestDialog().window!!.decorView, "暂不使用")
        } catch (e: SecurityException) {
        } finally {
            // Restored in finally, so later tests run with the previous manager.
            System.setSecurityManager(old)
        }
        // Exactly one exit, with status 0, and no activity started after declining.
        assertEquals(listOf(0), exits)
        assertNull(shadowOf(welcome).nextStartedActivity)
        // Reads the saved flag with a default of false, so this passes only if declining wrote
        // true.
        assertTrue(com.jalrimex.base.utils.SpHelpUtils.getBoolean("SP_IS_FIRST_ENTER_APP", false))
    }
}
