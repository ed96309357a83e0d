/*
 * Checks the D-pad centre key on a video card in a user's space: held long enough, it tries to add
 * the card to watch later and keeps the page, while a short press, or a long one with the
 * long_press_add_watch_later preference off, opens the video detail page. Setup caches one video
 * for user 9 in AuthorArchiveCache so the space shows a card without a request, opens that space
 * and leaves touch mode. Teardown clears the cache and the detail setting, both of which outlive
 * the activity.
 */
package C5

import android.os.Looper
import android.view.KeyEvent
import androidx.test.platform.app.InstrumentationRegistry
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.AuthorArchiveCache
import com.xx.blbl.ui.fragment.detail.UserSpaceFragment
import com.xx.blbl.ui.fragment.detail.VideoDetailFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WatchLaterLongPressTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        VideoNavigator.settingsLazy.value.showVideoDetail = true
        // One cached video gives the list exactly one child, which press focuses.
        AuthorArchiveCache.putCache("9", listOf(VideoModel(aid = 1, bvid = "BV1", title = "A")), 1, false)
        VideoNavigator.openUserSpace(activity, "9", "U", "")
        shadowOf(Looper.getMainLooper()).idle()
        // A TV is in non-touch mode, where the card takes focus and the keys
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After
    fun reset() {
        VideoNavigator.settingsLazy.value.showVideoDetail = false
        AuthorArchiveCache.clearAll()
    }

    private fun press(holdMs: Long) {
        // The first child is the only card; focus must be on it before the key goes down.
        activity.findViewById<RecyclerView>(R.id.recyclerviewPage).getChildAt(0).requestFocus()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        // idleFor advances the looper clock by the hold time, so callbacks posted with a delay on
        // key down run before the key comes up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun topPage() = activity.supportFragmentManager.fragments.last()

    @Test
    fun holdingCentreAddsTheCardToWatchLaterAndSwallowsTheClick() {
        press(1600)
        // Signed out: the request fails with "No cookies"
        assertEquals("请先登录后再添加", ShadowToast.getTextOfLatestToast())
        // No detail page was pushed, so the long press kept the click from happening.
        assertEquals(UserSpaceFragment::class.java, topPage().javaClass)
    }

    @Test
    fun aShortPressOrTheSettingOffOpensTheVideo() {
        press(500)
        // No toast at all means no watch-later request was attempted.
        assertNull(ShadowToast.getLatestToast())
        assertEquals(VideoDetailFragment::class.java, topPage().javaClass)

        activity.onBackPressedDispatcher.onBackPressed()
        // commit writes synchronously, so the new value is in place for the next press.
        activity.getSharedPreferences("BLBL", 0).edit().putBoolean("long_press_add_watch_later", false).commit()
        press(1600)
        assertNull(ShadowToast.getLatestToast())
        assertEquals(VideoDetailFragment::class.java, topPage().javaClass)
    }
}
