/*
 * Robolectric tests of the live-event screen, which is opened the way a news item of type zhibo
 * opens it, against the test server that AppTestSupport starts once for the class. Every test
 * reads and edits the server's first "lives" entry through live, and later loads by the screen are
 * expected to show those edits. The @Before step resets both scores, and the auto-refresh test
 * removes its added post in finally, so the tests do not depend on their order. openLive waits for
 * the first page of ten posts; later steps wait with idleUntil.
 */
package com.jalrimex

import androidx.appcompat.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.jalrimex.AppTestSupport.idleUntil
import com.jalrimex.AppTestSupport.texts
import com.jalrimex.activity.R
import com.jalrimex.activity.news.zhibo.VodPlayActivity
import com.jalrimex.activity.news.zhibo.ZhiboActivity
import com.jalrimex.base.CommonUtils
import com.jalrimex.layout.RefreshLayout
import com.jalrimex.layout.VideoPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Live coverage: the posts of an event, its refresh, the score and the videos. */
@RunWith(RobolectricTestRunner::class)
class ZhiboTest {
    /**
     * Runs once before any test; base and live dereference AppTestSupport.server with !!, so they
     * need the server started here first.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppTestSupport.startServer()
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val base get() = AppTestSupport.server!!.baseUrl()
    /**
     * A getter, so each read returns the current first entry of "lives"; the tests edit this
     * object in place.
     */
    private val live get() = AppTestSupport.server!!.data().root().getAsJsonArray("lives")[0].asJsonObject

    /**
     * managerEditsTheScore writes "3" into the shared data, so without this reset the "0 : 0"
     * check would depend on test order.
     */
    @Before
    fun scoreless() {
        live.addProperty("team1_fra", "0")
        live.addProperty("team2_fra", "0")
    }

    /** Opens the event the way a zhibo news item does. */
    private fun openLive(): ZhiboActivity {
        CommonUtils.openActivity("zhibo", base + "api/live/1", app)
        // openActivity only fires an intent; the intent is taken from the application's shadow and
        // built below.
        val intent = shadowOf(app).nextStartedActivity
        // As on a device, the first frame (which makes the options menu) comes before the server's answer.
        val activity = synchronized(AppTestSupport.server!!.data()) {
            Robolectric.buildActivity(ZhiboActivity::class.java, intent).setup().visible().get()
                .also { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        }
        // Waits for ten rows with the refresh indicator stopped. The data holds twelve posts (the
        // auto-refresh test's remove(12) drops a thirteenth), so the first page is not the whole
        // list.
        assertTrue(idleUntil { rows(activity) == 10 && !activity.findViewById<RefreshLayout>(R.id.pulllist).isRefreshing })
        return activity
    }

    private fun rows(activity: ZhiboActivity) = activity.findViewById<ListView>(R.id.pulllistview).adapter.count

    /**
     * Renders row 0 and joins all of its texts with "|", so contains() matches any field of the
     * post.
     */
    private fun firstPost(activity: ZhiboActivity): String =
        texts(activity.findViewById<ListView>(R.id.pulllistview).adapter.getView(0, null, null)).joinToString("|")

    @Test
    fun followsTheEventAndLoadsOlderPosts() {
        val activity = openLive()
        assertTrue(firstPost(activity).contains("现场观众热情高涨。"))
        assertEquals("0 : 0", activity.findViewById<TextView>(R.id.fra_text).text.toString())
        AppTestSupport.pullUpAtEnd(activity.findViewById(R.id.pulllistview))
        // Pulling up at the list's end loads the older posts: ten plus the two remaining gives
        // twelve.
        assertTrue(idleUntil { rows(activity) == 12 })

        // a post's audio plays from its voice icon, which runs its animation meanwhile
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "static/voice1.mp3"), ShadowMediaPlayer.MediaInfo(5000, 0))
        val list = activity.findViewById<ListView>(R.id.pulllistview)
        // Builds each row's view and picks the row whose texts include that sentence, then takes
        // its voice icon.
        val voice = (0 until rows(activity)).map { list.adapter.getView(it, null, list) }.first { texts(it).contains("浔阳队率先得分。") }.findViewById<View>(R.id.voice)
        voice.performClick()
        assertEquals("开始播放音频", ShadowToast.getTextOfLatestToast())
        assertTrue(idleUntil { (voice.background as AnimationDrawable).isRunning })
    }

    @Test
    fun autoRefreshBringsANewerPost() {
        val activity = openLive()
        // A deep copy, so setting the new id and text leaves the first post unchanged.
        val post = live.getAsJsonArray("posts")[0].asJsonObject.deepCopy()
        post.addProperty("reply_id", 13)
        post.addProperty("reply_content", "第二节过半，浔阳队领先。")
        live.getAsJsonArray("posts").add(post)
        try {
            // Advances the main looper by forty seconds, so any timed refresh scheduled within
            // that span runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
            // The newer post joins the ten shown rows at the top, making eleven.
            assertTrue(idleUntil { rows(activity) == 11 })
            assertTrue(firstPost(activity).contains("第二节过半，浔阳队领先。"))
        } finally {
            // Index 12 is the appended thirteenth post. Removing it in finally restores twelve
            // posts even when an assertion fails.
            live.getAsJsonArray("posts").remove(12)
        }
    }

    @Test
    fun managerEditsTheScore() {
        AppTestSupport.signIn("13300005101", "pass5101")
        val activity = openLive()
        val edit = activity.findViewById<View>(R.id.btn_edit_fra_team1)
        assertEquals(View.VISIBLE, edit.visibility)
        edit.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Depth-first search of the dialog's view tree for its first EditText.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText("3")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The server's data changes only when the dialog's answer reaches it.
        assertTrue(idleUntil { live.get("team1_fra").asString == "3" })
        // Reloads the screen; team 2 is still "0" from the reset, hence "3 : 0".
        activity.LoadData(0)
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.fra_text).text.toString() == "3 : 0" })
    }

    @Test
    fun staffWithoutManageRightsGetNoScoreButtons() {
        AppTestSupport.signIn("13300005102", "pass5102")
        val activity = openLive()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_edit_fra_team1).visibility)
    }

    @Test
    fun playsTheLiveVideoAndOpensTheReplays() {
        for (name in listOf("live1.mp4", "record1.mp4", "record2.mp4")) {
            // Gives ShadowMediaPlayer a sixty-second duration for each file, so it can prepare
            // them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "static/" + name), ShadowMediaPlayer.MediaInfo(60000, 0))
        }
        val activity = openLive()
        val player = activity.findViewById<VideoPlayerView>(R.id.layout_Vedio)
        // Calls the TextureView callback directly, so the player gets a surface and starts.
        player.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)
        // mPlayer is private, so it is read through reflection.
        val mediaPlayer = VideoPlayerView::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }
        assertTrue(idleUntil { (mediaPlayer.get(player) as android.media.MediaPlayer?)?.isPlaying == true })
        assertEquals(DataSource.toDataSource(base + "static/live1.mp4"), shadowOf(mediaPlayer.get(player) as android.media.MediaPlayer).dataSource)
        activity.findViewById<View>(R.id.tv_vod).performClick()
        val replays = shadowOf(activity).nextStartedActivity
        assertEquals(VodPlayActivity::class.java.name, replays.component!!.className)
        val vod = Robolectric.buildActivity(VodPlayActivity::class.java, replays).setup().visible().get()
        val list = vod.findViewById<ListView>(R.id.pulllistview)
        // The adapter may still be null before the replay list loads; two replays are expected.
        assertTrue(idleUntil { list.adapter != null && list.adapter.count == 2 })
        assertTrue(texts(list.adapter.getView(1, null, list)).contains("下半场回放"))
    }
}
