/*
 * Tests how UserSpaceFragment pages its video list and uses AuthorArchiveCache, feeding answers
 * straight into onVideos rather than through a server. openSpace() opens the space of mid "9"
 * through VideoNavigator.openUserSpace, drains the main looper and takes the newest fragment. The
 * cache keeps answered pages by mid, so a second openSpace() can fill a new fragment from it, and
 * @After clears it between tests.
 */
package com.xx.blbl.ui.fragment.detail

import C5.VideoNavigator
import android.os.Looper
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.UserVideoListResponse
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.AuthorArchiveCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserSpaceFragmentTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun reset() = AuthorArchiveCache.clearAll()

    private fun openSpace(): UserSpaceFragment {
        VideoNavigator.openUserSpace(activity, "9", "U", "")
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails if the newest fragment is not the user space just opened.
        return activity.supportFragmentManager.fragments.last() as UserSpaceFragment
    }

    /**
     * Example: videos(1, 2) gives aids 1 and 2 with bvids BV1 and BV2.
     */
    private fun videos(from: Int, count: Int) = ArrayList((from until from + count).map { VideoModel(aid = it.toLong(), bvid = "BV$it") })

    @Test
    fun answeredPagesAreCachedAndAReopenedSpaceShowsThemWithoutARequest() {
        val space = openSpace()
        space.onVideos("9", 1, BaseResponse(data = UserVideoListResponse(videos(0, 2), 1, true)))
        // The next page repeats one video: the cache keeps one copy
        space.onVideos("9", 2, BaseResponse(data = UserVideoListResponse(videos(1, 2), 2, false)))
        // BV0, BV1 and BV2: the repeated BV1 is shown only once.
        assertEquals(3, space.holder.adapter!!.items.size)

        activity.onBackPressedDispatcher.onBackPressed()
        val reopened = openSpace()
        assertEquals(listOf("BV0", "BV1", "BV2"), reopened.holder.adapter!!.items.map { it.bvid })
        // Page 3 is one past the last answered page 2, and hasMore is false from that answer.
        assertEquals(listOf(3, false), listOf(reopened.holder.page, reopened.holder.hasMore))
    }

    @Test
    fun aFailedAnswerLeavesTheSpaceEmptyAndUncached() {
        val space = openSpace()
        space.onVideos("9", 1, BaseResponse<UserVideoListResponse>(code = -404, message = "gone"))
        assertEquals(0, space.holder.adapter!!.items.size)
        // Nothing is cached for mid 9 after the failed answer.
        assertEquals(null, AuthorArchiveCache.getCachedList("9"))
    }
}
