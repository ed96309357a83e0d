/*
 * Launches MainActivity and checks that its first screen is the settings page, with the common
 * category selected and nine rows. The rows are built on a background thread. The test therefore
 * polls the fragment's deviceInfoItems for six entries within five seconds, then drains the main
 * looper once so the refresh posted back to it has run.
 */
package com.xx.blbl.ui

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.ui.fragment.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheSettingsPageWithItsRows() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // loadSettingRows runs off the main thread, then refreshes the list on it
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SettingFragment
        val deadline = System.currentTimeMillis() + 5000
        // This loop only sleeps and does not run the looper, so anything posted back waits for the
        // single idle() below.
        while (fragment.deviceInfoItems.size < 6 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recyclerviewSettings)
        assertEquals(9, list.adapter!!.itemCount)
        assertTrue(activity.findViewById<android.view.View>(R.id.buttonCategoryCommon).isSelected)
        // Position 5 of the common list is the theme row.
        val firstRow = list.findViewHolderForAdapterPosition(5)!!.itemView
        assertEquals("主题", firstRow.findViewById<TextView>(R.id.textSettingTitle).text.toString())
        // The theme row shows the saved theme, the default dark one
        assertEquals("黑色", firstRow.findViewById<TextView>(R.id.textSettingInfo).text.toString())
        // The first common row reads 0.0KB on a fresh start.
        assertEquals("0.0KB", fragment.dataSourceCommon[0].info)
    }
}
