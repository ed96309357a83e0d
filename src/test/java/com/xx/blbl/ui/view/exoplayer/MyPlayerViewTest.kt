/*
 * Tests MyPlayerView's controller, overflow settings, taps and danmaku layer on a MainActivity,
 * with the view attached by LaunchScreen.attachPlayerView. setUp turns touch mode off, so key
 * focus can be checked, and replaces settingChangeListener with a proxy that records each call in
 * reports. idle() moves the main looper's clock ahead, so controller timeouts and animations play
 * out in milliseconds of looper time. row() waits 50 ms for the settings list to lay out before it
 * reads a row's holder, and clickRow() clicks that row and drains the looper.
 */
package com.xx.blbl.ui.view.exoplayer

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.xx.blbl.launch.LaunchScreen
import com.xx.blbl.model.player.VideoCodecEnum
import com.xx.blbl.ui.MainActivity
import danmaku.model.DanmakuItem
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The player view on MainActivity, attached as the start command's `playerview` does. */
@RunWith(RobolectricTestRunner::class)
class MyPlayerViewTest {
    private lateinit var activity: MainActivity
    private lateinit var view: MyPlayerView
    private val reports = mutableListOf<String>()
    /**
     * These getters read the view's current controlView and settingView on each use.
     */
    private val controls get() = view.controlView
    private val settings get() = view.settingView!!

    @Before
    fun setUp() {
        // Touch mode is turned off before the activity is built, so views can take focus from keys
        // and the isFocused checks hold.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        view = LaunchScreen.attachPlayerView(activity)
        // A dynamic proxy implements OnVideoSettingChangeListener: each call is recorded as
        // name(args) and returns null, so tests compare the exact calls the view made.
        view.settingChangeListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OnVideoSettingChangeListener::class.java)) { _, m, args ->
            reports += "${m.name}(${args.joinToString()})"
            null
        } as OnVideoSettingChangeListener
        // Runs whatever the activity setup and the attach posted before each test begins.
        idle(0)
    }

    /**
     * idleFor advances the main looper's clock and runs each task due within that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun key(code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(0)
    }

    /** A settings row, once the list has laid out its last change (a frame later). */
    private fun row(position: Int): SubSettingViewHolder {
        // 50 ms lets the list lay out its latest change before a holder is looked up.
        idle(50)
        // The settings view's first child is the RecyclerView of rows; the cast fails if the row
        // at that position is not laid out.
        return (settings.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) as SubSettingViewHolder
    }

    private fun clickRow(position: Int) {
        row(position).itemView.performClick()
        idle(0)
    }

    @Test
    fun controlsShowOnOkAndHideOnBackOrAfterTheTimeout() {
        // DPAD_LEFT while the controls are hidden leaves them hidden.
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(View.GONE, controls.visibility)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, controls.visibility)
        // OK shows the controls with the play/pause button focused.
        assertTrue(controls.playPauseButton.isFocused)
        // A key restarts the timeout
        idle(4000)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        idle(4000)
        // Visible 4000 ms after the last key and gone after 5000 ms plus the animation, so the
        // timeout lies between the two.
        assertEquals(View.VISIBLE, controls.visibility)
        idle(1000 + MyPlayerControlViewLayoutManager.ANIMATION_MS + 50)
        assertEquals(View.GONE, controls.visibility)
        // Focus returns to the player view once the controls hide.
        assertTrue(view.isFocused)

        key(KeyEvent.KEYCODE_DPAD_CENTER)
        key(KeyEvent.KEYCODE_BACK)
        idle(MyPlayerControlViewLayoutManager.ANIMATION_MS + 50)
        assertEquals(View.GONE, controls.visibility)
        // BACK hides the shown controls, and the activity does not finish.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun overflowSettingsOpenPickASpeedAndCloseStepByStepOnBack() {
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        controls.settingsButton.performClick()
        idle(MyPlayerControlViewLayoutManager.ANIMATION_MS)
        assertEquals(View.VISIBLE, controls.settingsPane.visibility)
        // Row 0 is the speed row, showing the current 1.0x.
        assertEquals("播放速度  1.0x", row(0).textView.text.toString())
        assertTrue(row(0).itemView.isFocused)
        // The bars stay while the settings are open
        idle(6000)
        assertEquals(View.VISIBLE, controls.visibility)

        // Row 0 opens the speed options, where row 2 is expected to be checked and focused as the
        // current 1.0x.
        clickRow(0)
        assertEquals(View.VISIBLE, row(2).checkView.visibility)
        assertTrue(row(2).itemView.isFocused)
        // Row 4 is 1.5x: it reaches the player, the settings view and the listener, once, as
        // onPlaySpeedChange(1.5).
        clickRow(4)
        assertEquals(1.5f, view.player!!.playbackParameters.speed)
        assertEquals(1.5f, settings.getCurrentSpeed())
        assertEquals(listOf("onPlaySpeedChange(1.5)"), reports)
        idle(MyPlayerControlViewLayoutManager.ANIMATION_MS + 50)
        // A pick closes the pane after its animation and returns focus to the settings button.
        assertEquals(View.GONE, controls.settingsPane.visibility)
        assertTrue(controls.settingsButton.isFocused)

        // Back leaves the options, then the pane, then the bars
        controls.settingsButton.performClick()
        // Row 1 opens an option group, so BACK has three levels to close.
        clickRow(1)
        key(KeyEvent.KEYCODE_BACK)
        // -1 means no option group is open while the pane stays.
        assertEquals(-1, settings.openGroup)
        assertTrue(controls.layoutManager.isOverflowShown)
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(controls.layoutManager.isOverflowShown)
        assertTrue(controls.layoutManager.isShown)
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(controls.layoutManager.isShown)
    }

    @Test
    fun settingsShowWhatThePageSelectedAndReportPicksByIndex() {
        settings.subtitles = listOf("中文", "English")
        // With subtitles hidden the controller selects the index one past the list
        view.selectSubtitle(2)
        view.selectVideoCodec(VideoCodecEnum.HEVC)
        view.showController()
        controls.settingsButton.performClick()
        idle(0)
        // The rows show what the page selected: HEVC, and 关闭 for the subtitle index one past the
        // list.
        assertEquals("视频编码  HEVC", row(2).textView.text.toString())
        assertEquals("字幕  关闭", row(3).textView.text.toString())
        clickRow(3)
        clickRow(0)
        controls.settingsButton.performClick()
        clickRow(1)
        clickRow(0)
        // Only picks made in the rows reach the listener: row 3 then 0 picks subtitle 0, and row 1
        // then 0 picks aspect ratio 0; the select calls before report nothing.
        assertEquals(listOf("onSubtitleChange(0)", "onAspectRatioChange(0)"), reports)
    }

    @Test
    fun doubleTapPlaysOrPausesAndATapTogglesTheControls() {
        val player = view.player!!
        repeat(2) { LaunchScreen.tap(view) }
        idle(400)
        // A double tap starts playback, and the 400 ms wait shows it is not also taken as a single
        // tap that shows the controls.
        assertTrue(player.playWhenReady)
        assertEquals(View.GONE, controls.visibility)
        repeat(2) { LaunchScreen.tap(view) }
        // The second double tap pauses with no wait before the check.
        assertFalse(player.playWhenReady)

        LaunchScreen.tap(view)
        idle(400)
        // A single tap shows the controls once the 400 ms wait has passed.
        assertEquals(View.VISIBLE, controls.visibility)
        LaunchScreen.tap(view)
        idle(400 + MyPlayerControlViewLayoutManager.ANIMATION_MS)
        // The next single tap hides them again once the hide animation ends.
        assertEquals(View.GONE, controls.visibility)
    }

    @Test
    fun danmakuLayerStartsPausesAndSeeksWithItsItems() {
        val layer = view.dmLayer
        view.initDmPlayer()
        // The layer starts with no items.
        assertTrue(layer.visibleItems().isEmpty())
        view.setDmItems(listOf(DanmakuItem("c", 9000), DanmakuItem("a", 0), DanmakuItem("b", 3000)))
        fun shown() = layer.visibleItems().map { it.text }
        // Items are given out of time order; at position 0 only "a" is shown.
        assertEquals(listOf("a"), shown())
        view.startDm()
        idle(3500)
        // After 3500 ms of play, b (at 3000 ms) has appeared and a is still on screen.
        assertEquals(listOf("a", "b"), shown())
        view.pauseDm()
        idle(5000)
        // While paused, the layer's position stays at 3500 ms through 5000 ms of looper time.
        assertEquals(3500L, layer.position)
        view.seekDmTo(12000)
        // Seeking to 12000 shows only c (at 9000 ms); a and b are gone.
        assertEquals(listOf("c"), shown())

        // The retry path sets the speed through the settings view's inner listener
        settings.setCurrentSpeed(2f)
        // The inner listener applies the speed to the player and, as the position below shows, to
        // the layer.
        settings.onPlayerSettingInnerChange!!.onPlaybackSpeedChange(2f)
        assertEquals(2f, view.player!!.playbackParameters.speed)
        view.startDm()
        idle(1000)
        // At speed 2, one second of looper time moves the layer 2000 ms: 12000 + 2000 = 14000.
        assertEquals(14000L, layer.position)
    }
}
