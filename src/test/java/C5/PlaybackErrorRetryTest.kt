/*
 * Drives the player page against a local ApiServer, with playback advanced in steps by the test,
 * to check the retry path. A failed play address puts a black shield over the content and tears
 * down and pops the page. A new page then opens whose arguments carry the attempt count and speed,
 * and the first rendered frame removes the shield. Two smaller tests cover a retry with no
 * arguments and one whose activity is finishing.
 */
package C5

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import apiserver.ApiServer
import com.xx.blbl.launch.PlayerStandIns
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PlaybackErrorRetryTest {
    private var server: ApiServer? = null

    @After
    fun stop() {
        server?.stop()
        // Hidden after each test so a shield left by one test is not found by the next.
        PlaybackRetryShield.hide()
    }

    /**
     * The shield is taken to be the last child of the content view when it has an opaque black
     * ColorDrawable background; null means it is gone.
     */
    private fun shield(activity: MainActivity) = activity.findViewById<ViewGroup>(android.R.id.content).let { content ->
        content.getChildAt(content.childCount - 1).takeIf { (it.background as? ColorDrawable)?.color == 0xFF000000.toInt() }
    }

    private fun page(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("videoPlayer") as VideoPlayerFragment?

    @Test
    fun aFailedAddressReopensThePageWithItsStateAndTheFirstFrameLiftsTheShield() {
        // The stand-in serves a copy of its data whose video file is missing at first: the address answers 404
        val dir = Files.createTempDirectory("blbl-api").toFile()
        // A copy is used so the video file can be deleted and later restored without touching the
        // stubs folder itself.
        File("stubs/apiserver").copyRecursively(dir)
        val video = File(dir, "media/video.mp4")
        val kept = video.readBytes()
        video.delete()
        server = ApiServer.start(dir)
        PlayerStandIns.installDecoders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val first = VideoPlayerFragment()
        first.arguments = Bundle().apply { putSerializable("model", VideoModel(aid = 101)) }
        activity.showFragment(first, "videoPlayer")
        shadowOf(Looper.getMainLooper()).idle()
        PlayerStandIns.giveSurface(first.player)
        // A non-default speed set before the failure lets the test check that it carries over into
        // the retried page.
        first.playerView!!.settingView!!.setCurrentSpeed(1.5f)
        var steps = 0
        // Steps playback in 10 ms slices, at most 1500 times, until the failing page is no longer
        // alive.
        while (first.isAlive && steps++ < 1500) PlayerStandIns.run(10)

        // Shield up, the odd first attempt's toast, the old page torn down and popped
        assertFalse(first.isAlive)
        assertNull(first.player)
        assertTrue(shield(activity)!!.isShown)
        assertEquals("正在重新刷新", ShadowToast.getTextOfLatestToast())
        assertNull(page(activity))

        // Restoring the bytes lets the retried page's address succeed.
        video.writeBytes(kept)
        PlayerStandIns.run(500)
        val next = page(activity)!!
        assertNotSame(first, next)
        val args = next.requireArguments()
        assertEquals(1, args.getInt("retryAttempt"))
        assertEquals(1.5f, args.getFloat("retrySpeed"))
        // The new page asks for the quality the old one played
        assertEquals(first.playbackController.videoQuality, next.playbackController.videoQuality)
        assertEquals(101L, next.playbackController.videoModel!!.aid)

        PlayerStandIns.giveSurface(next.player)
        steps = 0
        // The shield stays until the new page has a surface and renders, so the loop waits up to
        // 500 steps for it to go.
        while (shield(activity) != null && steps++ < 500) PlayerStandIns.run(10)
        assertNull(shield(activity))
        assertEquals(1.5f, next.player!!.playbackParameters.speed)
        assertNull(next.player!!.playerError)
    }

    @Test
    fun aRetryWithoutArgumentsOpensAPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A null argument bundle must still yield a live player page.
        PlaybackErrorRetryOpenRunnable(activity, null).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page(activity)!!.isAlive)
    }

    @Test
    fun aFinishingActivityOnlyLosesTheShield() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = VideoPlayerFragment()
        page.arguments = Bundle().apply { putSerializable("model", VideoModel(aid = 101)) }
        activity.showFragment(page, "videoPlayer")
        shadowOf(Looper.getMainLooper()).idle()
        PlaybackRetryShield.show(activity)
        activity.finish()
        // The activity is finished before the exit runnable runs, so the runnable must only remove
        // the shield, leaving the page, its fragment and the last toast as they were.
        PlaybackErrorRetryExitRunnable(page, activity, PlaybackErrorRetryArgs.build(page)).run()
        PlayerStandIns.run(600)
        assertNull(shield(activity))
        assertTrue(page.isAlive)
        assertSame(page, page(activity))
        assertNotEquals("正在重新刷新", ShadowToast.getTextOfLatestToast())
    }
}
