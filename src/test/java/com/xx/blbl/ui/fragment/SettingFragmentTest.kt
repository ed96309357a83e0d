/*
 * Drives MainActivity's settings screen through Robolectric. Categories are switched by clicking
 * their buttons, and rows are clicked to open single-choice dialogs or a panel. Values are checked
 * both in the row text and in the BLBL shared preferences. start() builds the activity and waits
 * for the rows loaded in the background. waitFor advances the main looper in 20 ms steps against a
 * five-second real-time limit.
 */
package com.xx.blbl.ui.fragment

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.audio.AudioLimiterConfig
import com.xx.blbl.model.ZoneInfoModel
import com.xx.blbl.ui.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These are getters, not stored values, so they follow the new activity after start() runs
     * again or a theme change recreates it.
     */
    private val activity get() = controller.get()
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.container) as SettingFragment
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerviewSettings)

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("BLBL", Context.MODE_PRIVATE)

    /** Starts MainActivity and waits for loadSettingRows, which runs off the main thread. */
    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Six device-info items mean the background loading has finished.
        waitFor { fragment.deviceInfoItems.size >= 6 }
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        // On timeout this returns without failing, and the assertion that follows reports the
        // problem.
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun row(position: Int): View {
        list.scrollToPosition(position)
        val (w, h) = list.width to list.height
        // scrollToPosition only asks for a layout. Measuring and laying out at the current size
        // makes the RecyclerView bind the target row, so its view holder can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + w, list.top + h)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun info(position: Int) = row(position).findViewById<TextView>(R.id.textSettingInfo).text.toString()

    /** Clicks a row and, when it opens a single-choice dialog, returns that dialog. */
    private fun openRow(position: Int): AlertDialog? {
        // The dialog that was latest before the click is remembered, so an old dialog is not
        // mistaken for a new one. If the click opens no AlertDialog, or the dialog is already
        // closed, the result is null.
        val before = ShadowDialog.getLatestDialog()
        row(position).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== before && it.isShowing }
    }

    private fun choose(dialog: AlertDialog, option: Int) {
        // Clicks the item in the dialog's list the same way a tap would, then lets the result run
        // on the main looper.
        dialog.listView.performItemClick(null, option, option.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun categoriesShowTheirListsWithSavedValues() {
        // Both keys are set to 7. The Dm speed row shows 7, while 7 is an unknown theme index.
        prefs().edit().putInt("dmSpeed", 7).putInt("theme", 7).commit()
        start()
        assertEquals(9, list.adapter!!.itemCount)
        // An unknown stored theme index starts the default theme and leaves the row's text
        assertEquals("黑色", info(5))
        click(R.id.buttonCategoryPlayer)
        // The player category has 19 rows, and the about category hides the list and shows its own
        // view.
        assertEquals(19, list.adapter!!.itemCount)
        click(R.id.buttonCategoryDm)
        assertEquals("7", info(4))
        click(R.id.buttonCategoryAbout)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.viewAbout).visibility)
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun theLastOptionOfEveryRowSavesAndShowsAgainAfterARestart() {
        start()
        // Some rows are skipped. Common row 0 clears the cache, common row 5 recreates the
        // activity, and player row 18 opens the limiter panel instead of a dialog.
        val skipped = mapOf(R.id.buttonCategoryCommon to setOf(0, 5), R.id.buttonCategoryPlayer to setOf(18))
        val shown = HashMap<Int, List<String>>()
        for (category in listOf(R.id.buttonCategoryCommon, R.id.buttonCategoryPlayer, R.id.buttonCategoryDm)) {
            click(category)
            for (position in 0 until list.adapter!!.itemCount) {
                if (position in skipped[category].orEmpty()) continue
                // Rows that open no dialog are passed over.
                val dialog = openRow(position) ?: continue
                val option = dialog.listView.count - 1
                val label = dialog.listView.adapter.getItem(option).toString()
                choose(dialog, option)
                assertFalse(dialog.isShowing)
                // The chosen label lands on the clicked row
                assertEquals("$position", label, info(position).removeSuffix("s"))
            }
            // The rows are recorded only after every change in the category, so the restart
            // compares whole lists.
            shown[category] = (0 until list.adapter!!.itemCount).map { info(it) }
        }
        // A second start() builds a new activity from the same preferences, and the getters now
        // point at it.
        start()
        for ((category, rows) in shown) {
            click(category)
            assertEquals(rows, (0 until list.adapter!!.itemCount).map { info(it) })
        }
    }

    @Test
    fun qualityAboveSixtyFourShowsTheVipTip() {
        start()
        click(R.id.buttonCategoryPlayer)
        choose(openRow(0)!!, 0)
        // The latest dialog here is the choice dialog that just closed, so "not showing" means no
        // tip followed option 0.
        assertNull((ShadowDialog.getLatestDialog() as AlertDialog).takeIf { it.isShowing })
        // Option 4 stores quality 120, which is above 64, and the VIP tip dialog opens.
        choose(openRow(0)!!, 4)
        assertEquals(120, prefs().getInt("defaultResolution", 0))
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(tip.isShowing)
        assertEquals(activity.getString(R.string.open_vip_to_select_4k_hdr_or_dolby_tip), tip.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun clearCacheEmptiesTheCacheAndShowsTheNewTotal() {
        val cacheDir = RuntimeEnvironment.getApplication().cacheDir
        // The 4096 bytes in cacheDir plus the 2048 bytes in file_cache make 6144 bytes, shown as
        // 6.0KB. The file cache manager counts only its own 2048.
        File(cacheDir, "image.bin").writeBytes(ByteArray(4096))
        File(cacheDir, "file_cache").mkdirs()
        File(cacheDir, "file_cache/video.bin").writeBytes(ByteArray(2048))
        // The file cache indexes its folder when it is made
        val manager = org.koin.core.context.GlobalContext.get().get<state.LoginState>().cacheHolder.manager
        start()
        waitFor { manager.totalBytes.get() == 2048L }
        assertEquals("6.0KB", info(0))
        row(0).performClick()
        // Clearing runs asynchronously, so the test waits on the data source and then reads the
        // row again.
        waitFor { fragment.dataSourceCommon[0].info == "0.0KB" }
        assertEquals("0.0KB", info(0))
        assertEquals(0L, manager.totalBytes.get())
        assertTrue(manager.fileTimes.isEmpty())
        assertFalse(File(cacheDir, "image.bin").exists())
    }

    @Test
    fun deviceInfoShowsItsRowsAndTheZoneInfo() {
        start()
        // The rows are shown before the zone request is sent
        click(R.id.buttonCategoryDeviceInfo)
        assertEquals("CPU", (list.adapter as adapter.SettingAdapter).items[0].title)
        assertEquals(6, list.adapter!!.itemCount)
        // The zone entries go straight into the fragment's LoginState. For the first entry, 30 + 5
        // gives 35 seconds against an expected 60. The second entry sets only eta 9 and gets the
        // other text.
        fragment.loginState.zoneInfo.value = listOf(ZoneInfoModel(3, "a", 30, 5, 60), ZoneInfoModel(4, "b", eta = 9))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("运行：35秒，预期60", "这是个bug，预期9"), (0..1).map { info(it) })
    }

    @Test
    fun volumeLimiterPanelSavesOnConfirmOnly() {
        prefs().edit().putInt(AudioLimiterConfig.KEY_PRESET, 9).commit()
        start()
        click(R.id.buttonCategoryPlayer)
        row(18).performClick()
        val panel = activity.findViewById<View>(R.id.container_audio_limiter)
        val strength = activity.findViewById<View>(R.id.row_audio_limiter_strength)
        val strengthText = activity.findViewById<TextView>(R.id.text_audio_limiter_strength_value)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, list.visibility)
        // A stored preset out of range reads as the standard one
        assertEquals("标准", strengthText.text)
        // A 20 ms looper advance lets the work posted by opening the panel run before any keys are
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        strength.requestFocus()
        // DPAD_RIGHT moves the strength one step up in the panel, from standard to strong. The
        // preference is written only on confirm.
        strength.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals("强力", strengthText.text)
        activity.findViewById<View>(R.id.button_audio_limiter_confirm).performClick()
        assertEquals(AudioLimiterConfig.PRESET_STRONG, AudioLimiterConfig.getPreset(activity))
        assertEquals("开 · 强力", info(18))

        row(18).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        strength.requestFocus()
        // DPAD_LEFT and then BACK drop the lowered value: the stored preset stays strong and the
        // list comes back.
        strength.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        strength.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(AudioLimiterConfig.PRESET_STRONG, AudioLimiterConfig.getPreset(activity))
        assertEquals(View.VISIBLE, list.visibility)
        // The panel is opened again, and switching category hides it.
        row(18).performClick()
        click(R.id.buttonCategoryDm)
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun themeChoiceRecreatesInTheSavedTheme() {
        start()
        val old = activity
        // Option 0 saves theme 0 and recreates the activity. The old instance is destroyed, and
        // the new one has to load its rows before the theme row shows the new name.
        choose(openRow(5)!!, 0)
        assertTrue(old.isDestroyed)
        assertEquals(0, prefs().getInt("theme", 1))
        assertEquals(0, activity.themeDelegate.themeIndex)
        waitFor { fragment.deviceInfoItems.size >= 6 }
        assertEquals("白色", info(5))
    }
}
