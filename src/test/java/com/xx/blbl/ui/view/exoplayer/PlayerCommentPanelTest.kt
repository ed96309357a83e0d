/*
 * Tests PlayerCommentPanel inside VideoPlayerFragment on MainActivity, fed by ApiServer's reply
 * routes over HTTP. open() shows the player page for an aid, finds the panel and clicks
 * buttonComments. shown() then polls for up to 3 s of wall-clock time, sleeping and advancing the
 * looper 20 ms at a time, until neither loading line is on screen. texts() gathers the text of
 * every shown TextView in layout order, and find() finds a TextView by its exact text, shown or
 * not.
 */
package com.xx.blbl.ui.view.exoplayer

import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerCommentPanelTest {
    private lateinit var server: ApiServer
    private lateinit var activity: MainActivity
    private lateinit var panel: PlayerCommentPanel

    @Before
    fun start() {
        // Started before the activity is built; ApiServer.start sets blbl.baseUrl and the trust
        // store for this JVM.
        server = ApiServer.start(File("stubs/apiserver"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun open(aid: Long): VideoPlayerFragment {
        val page = VideoPlayerFragment()
        // Only the model is passed; there is no progress argument here.
        page.arguments = Bundle().apply { putSerializable("model", VideoModel(aid = aid)) }
        activity.showFragment(page, "videoPlayer")
        shadowOf(Looper.getMainLooper()).idle()
        panel = activity.findViewById(R.id.commentPanel)
        activity.findViewById<View>(R.id.buttonComments).performClick()
        return page
    }

    /** The texts the panel shows, once its answer has come (or after 3 s). */
    private fun shown(): List<String> {
        // The limit is wall-clock time, because answers arrive over HTTP on other threads.
        val end = System.currentTimeMillis() + 3000
        var texts: List<String>
        do {
            // The sleep gives network threads real time, and idleFor then runs what they posted to
            // the main thread.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            texts = texts(panel)
        } while (("评论加载中..." in texts || "回复加载中..." in texts) && System.currentTimeMillis() < end)
        return texts
    }

    private fun texts(v: View): List<String> = when {
        // A view that is not shown, or sits inside a hidden parent, adds no text.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unlike texts(), hidden views are searched too, and the match must be the whole text.
     */
    private fun find(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { v.text == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun back() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // No idle here: callers run the looper through shown() or idleFor.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun hotAndNewestTabsRepliesThenBackTwiceCloses() {
        val page = open(101)
        var texts = shown()
        assertTrue(panel.isShowing)
        // Hot orders the roots by likes, newest by time
        assertEquals(listOf("最赞的评论", "第一条评论", "最新的评论"), texts.filter { it.endsWith("评论") && it != "评论" })
        find(panel, "最新")!!.performClick()
        texts = shown()
        assertEquals(listOf("最新的评论", "最赞的评论", "第一条评论"), texts.filter { it.endsWith("评论") && it != "评论" })
        assertTrue("更早的留言" in texts)

        (find(panel, "最赞的评论")!!.parent as View).performClick()
        texts = shown()
        // The reply view starts with the 评论回复 title, hides the tabs and lists the replies, which
        // ApiServer gives in ctime order.
        assertEquals("评论回复", texts[0])
        assertFalse("最新" in texts)
        assertTrue(texts.containsAll(listOf("同意", "+1")))

        back()
        texts = shown()
        // The first BACK returns to the list with the 最新 tab still selected and its order
        // unchanged.
        assertTrue(find(panel, "最新")!!.isSelected)
        assertEquals("最新的评论", texts.first { it.endsWith("评论") && it != "评论" })
        back()
        // The second BACK closes the panel once its animation ends within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(panel.isShowing)
        // The page stays open
        assertSame(page, activity.supportFragmentManager.findFragmentByTag("videoPlayer"))
    }

    @Test
    fun noAidErrorCodeAndEmptyListShowOneLineAndTheSettingTurnsTheButtonOff() {
        open(0)
        // An aid of 0 gives the no-aid line.
        assertTrue("当前视频没有可用 aid，无法读取评论" in shown())
        panel.showForVideo(999, null)
        // An unknown aid gets ApiServer's -404 answer, whose message 啥都木有 is shown as the one
        // line.
        assertTrue("啥都木有" in shown())
        panel.showForVideo(105, "BV1xx411c7mg")
        // Video 105 is expected to have no root comments, which shows 暂无评论.
        assertTrue("暂无评论" in shown())

        panel.hidePanel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.getSharedPreferences("BLBL", 0).edit().putBoolean("enablePlayerComments", false).commit()
        activity.findViewById<View>(R.id.buttonComments).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With enablePlayerComments false, the comments button no longer opens the panel.
        assertFalse(panel.isShowing)
    }
}
