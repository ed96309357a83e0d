/*
 * Tests NormalEntryResumeHelper against a local ApiServer: start must show the player page at once
 * and later set the model's progress from history, and resolveProgress must take the first entry
 * whose own bvid or nested history bvid equals the model's, turning seconds into milliseconds.
 */
package C5

import android.os.Looper
import apiserver.ApiServer
import com.xx.blbl.model.video.HistoryModel
import com.xx.blbl.model.video.HistoryVideoModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.HistoryListResponse
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.LoginState

@RunWith(RobolectricTestRunner::class)
class NormalEntryResumeTest {
    /**
     * loggedIn is a val, so the test writes it through reflection.
     */
    private fun signIn(on: Boolean) {
        // VideoNavigator keeps the first LoginState it saw, which may be an earlier test's
        LoginState::class.java.getField("loggedIn").apply { isAccessible = true }.setBoolean(VideoNavigator.settingsLazy.value, on)
    }

    @Test
    fun theSignedInPlayerOpensAtOnceThenTakesTheHistoryPosition() {
        val server = ApiServer.start(File("stubs/apiserver"))
        System.setProperty("blbl.cookie", "SESSDATA=x; bili_jct=c1; DedeUserID=7")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            signIn(true)
            val model = VideoModel(aid = 101, bvid = "BV1xx411c7mp", cid = 1011)
            NormalEntryResumeHelper.start(activity, model, null)
            // Runs the queued fragment transaction before the top fragment is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(VideoPlayerFragment::class.java, activity.supportFragmentManager.fragments.last().javaClass)
            val end = System.currentTimeMillis() + 5000
            // History arrives asynchronously, so the loop sleeps and drains the main looper until
            // progress is set or five seconds pass.
            while (model.progress == 0L && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // The stand-in's history has 1 s for this video
            assertEquals(1000L, model.progress)
        } finally {
            // Reset in finally so later tests in this process start signed out with no cookie.
            signIn(false)
            System.clearProperty("blbl.cookie")
            server.stop()
        }
    }

    @Test
    fun theFirstEntryMatchingEitherBvidDecides() {
        val model = VideoModel(bvid = "BV1")
        fun resolve(vararg list: HistoryVideoModel) =
            NormalEntryResumeHelper.resolveProgress(BaseResponse(data = HistoryListResponse(arrayListOf(*list))), model)
        // BV2 does not match; the second entry has no own bvid but its history bvid is BV1, so 95
        // s gives 95000 ms.
        assertEquals(95000L, resolve(HistoryVideoModel("BV2", progress = 5), HistoryVideoModel(progress = 95, history = HistoryModel(bvid = "BV1"))))
        // The first BV1 entry decides even though its progress is 0.
        assertEquals(0L, resolve(HistoryVideoModel("BV1", progress = 0), HistoryVideoModel("BV1", progress = 95)))
        assertEquals(0L, NormalEntryResumeHelper.resolveProgress(BaseResponse<Any>(code = -101, message = "not signed in"), model))
    }
}
