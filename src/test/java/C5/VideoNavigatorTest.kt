/*
 * Drives MainActivity under Robolectric through the ways a video is opened from history: the
 * history tab, the detail page, the uploader's space and its follower and following lists, then
 * season, malformed and live addresses handed straight to VideoNavigator. Each test starts a local
 * API server from stubs/apiserver and turns the video-detail setting on, and the teardown turns it
 * off again. The helpers read the topmost fragment only after the main looper has run, because
 * fragment transactions are posted. Server answers arrive on other threads, so until polls with
 * real sleeps between looper runs.
 */
package C5

import android.os.Looper
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.HistoryModel
import com.xx.blbl.model.video.HistoryVideoModel
import com.xx.blbl.model.video.OwnerModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.detail.VideoDetailModel
import com.xx.blbl.model.video.detail.VideoViewModel
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.HistoryListResponse
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.HistoryFragment
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import com.xx.blbl.ui.fragment.detail.SeriesDetailFragment
import com.xx.blbl.ui.fragment.detail.UserSpaceFragment
import com.xx.blbl.ui.fragment.detail.VideoDetailFragment
import com.xx.blbl.ui.fragment.user.FollowingFollowerFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoNavigatorTest {
    private lateinit var activity: MainActivity
    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = ApiServer.start(File("stubs/apiserver"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With this on, clicking a history row opens VideoDetailFragment, as the first test
        // asserts.
        VideoNavigator.settingsLazy.value.showVideoDetail = true
    }

    @After
    fun reset() {
        server.stop()
        // The flag sits on VideoNavigator's settings, not on the activity, so leaving it on would
        // carry into later tests.
        VideoNavigator.settingsLazy.value.showVideoDetail = false
    }

    /**
     * Idles first so pending fragment transactions are committed; the last fragment in the
     * manager's list is the one most recently shown.
     */
    private fun top(): Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.last()
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /** Runs the main looper until [check] holds (the stand-in answers on other threads). */
    private fun until(check: () -> Boolean) {
        // Gives up after 10 s of wall time, and the final assertTrue then fails with the check
        // still false.
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(check())
    }

    /**
     * Throws if the row at position is not laid out yet, since findViewHolderForAdapterPosition
     * then returns null; callers idle the looper first.
     */
    private fun Fragment.clickRow(position: Int) = requireView().findViewById<RecyclerView>(R.id.recyclerviewPage)
        .findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun historyLeadsToTheDetailPageTheUploaderAndTheFollowingLists() {
        activity.findViewById<View>(R.id.tabHistory).performClick()
        val history = top() as HistoryFragment
        // Signed out, the stand-in's answer names it
        until { history.text(R.id.textPageInfo) == "账号未登录" }
        // The oid 11, cid 22 and progress 30 here are expected to reach the detail model as aid
        // 11, cid 22 and progress 30000, seconds turned into milliseconds.
        val first = HistoryVideoModel("BV1", "First", "https://www.example.com/video/BV1", 30, HistoryModel(oid = 11, cid = 22))
        // Fed in directly as a two-entry answer, replacing the signed-out state; the idle that
        // follows lays out the rows before clickRow.
        history.onResponse(BaseResponse(data = HistoryListResponse(arrayListOf(first, HistoryVideoModel("BV2", "Second")))))
        shadowOf(Looper.getMainLooper()).idle()
        history.clickRow(0)

        val detail = top() as VideoDetailFragment
        // The bottom tabs are hidden while the detail page is on top and shown again once the
        // whole stack is popped at the end.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutTabs).visibility)
        assertEquals("First", detail.text(R.id.textPageTitle))
        val model = detail.requireArguments().getSerializable("model") as VideoModel
        assertEquals(listOf(11L, 22L, 30000L), listOf(model.aid, model.cid, model.progress))
        // The detail page keeps the whole history list, not just the clicked entry.
        assertEquals(listOf("BV1", "BV2"), detail.adapter.items.map { it.bvid })
        // The history entry names no uploader: the detail answer does
        detail.onDetail(model, false, VideoDetailModel(VideoViewModel(owner = OwnerModel("7", "Up", "face.png"))))
        assertTrue(detail.text(R.id.textPageInfo).contains("Up"))

        detail.click(R.id.buttonUploader)
        val space = top() as UserSpaceFragment
        assertEquals("Up", space.text(R.id.textPageTitle))
        assertTrue(space.text(R.id.textPageInfo).contains("7"))
        space.click(R.id.buttonFollowers)
        val followers = top() as FollowingFollowerFragment
        assertEquals("7 的粉丝", followers.text(R.id.textPageTitle))
        // The server's followers list is empty, so the page shows its empty-list text.
        until { followers.text(R.id.textPageInfo) == "列表为空" }
        // Back returns to the user space so its following button can be clicked.
        activity.onBackPressedDispatcher.onBackPressed()
        space.click(R.id.buttonFollowing)
        val following = top() as FollowingFollowerFragment
        // The server's following list holds these two users in this order; clicking row 0 opens
        // that user's space with the name as its title.
        until { following.users.map { it.uname } == listOf("演示UP主", "演示番剧出品") }
        following.clickRow(0)
        assertEquals("演示UP主", top().text(R.id.textPageTitle))

        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a null name every entry is
        // popped and the tabs come back.
        activity.supportFragmentManager.popBackStack(null, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutTabs).visibility)
    }

    @Test
    fun historyUrlsPickSeasonDetailOrPlayer() {
        val list = arrayListOf<HistoryVideoModel>()
        // The ss33 bangumi address opens SeriesDetailFragment, whose info text carries the season
        // id 33.
        VideoNavigator.openHistoryItemWithList(activity, HistoryVideoModel("BV3", "Season", "https://www.example.com/bangumi/play/ss33"), list)
        val season = top() as SeriesDetailFragment
        assertEquals("Season", season.text(R.id.textPageTitle))
        assertTrue(season.text(R.id.textPageInfo).contains("33"))

        // A malformed address still opens the video
        VideoNavigator.openHistoryItemWithList(activity, HistoryVideoModel("BV4", "Bad", "not a url"), list)
        // The bvid still identifies the video when the address cannot be parsed.
        assertEquals("BV4", ((top() as VideoDetailFragment).requireArguments().getSerializable("model") as VideoModel).bvid)

        // A live host skips the detail page even with the setting on
        VideoNavigator.openHistoryItem(activity, HistoryVideoModel("BV5", "Live", "https://live.example.com/5", 9))
        val player = top() as VideoPlayerFragment
        // The history progress of 9 reaches the player as 9000 ms.
        assertEquals(9000L, player.requireArguments().getLong("progress"))
    }
}
