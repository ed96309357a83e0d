package com.xx.blbl.ui

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.xx.blbl.R
import com.xx.blbl.ui.fragment.HistoryFragment
import com.xx.blbl.ui.fragment.SettingFragment
import util.PreferenceHelper
import util.ToastHelper

/**
 * The launcher activity. Its tabs are the settings page (first) and the watch history; other pages
 * are put on top of them with showFragment, hide the tab bar, and leave with back.
 */
class MainActivity : AppCompatActivity() {

    val themeDelegate = ThemeDelegate(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(themeDelegate.themeRes())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        TAB_IDS.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { selectTab(index) } }
        supportFragmentManager.addOnBackStackChangedListener {
            findViewById<View>(R.id.layoutTabs).visibility =
                if (supportFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
            // Only the top page takes the D-pad focus; the pages it covers give none
            val pages = supportFragmentManager.fragments.filter { it.id == R.id.container }.mapNotNull { it.view as? ViewGroup }
            pages.forEach {
                it.descendantFocusability =
                    if (it == pages.last()) ViewGroup.FOCUS_BEFORE_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
            if (currentFocus == null) pages.lastOrNull()?.requestFocus()
        }
        if (savedInstanceState == null) {
            selectTab(0)
        }
    }

    /** Shows the top-level page of the tab: 0 the settings page, 1 the watch history. */
    fun selectTab(index: Int) {
        val manager = supportFragmentManager
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (manager.findFragmentByTag(TAB_TAGS[index]) == null) {
            val page = if (index == 0) SettingFragment() else HistoryFragment()
            manager.beginTransaction().replace(R.id.container, page, TAB_TAGS[index]).commit()
        }
        TAB_IDS.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == index }
    }

    /** Adds a page on top of the current one, on the back stack. */
    fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    private var lastRootBack = 0L

    /**
     * Back leaves the page on top; on the first tab's page it asks for a second press within
     * 2 s before it leaves the app, so a back sent before selectTab (the theme choice) keeps it open.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val now = SystemClock.uptimeMillis()
        if (supportFragmentManager.backStackEntryCount > 0 || now - lastRootBack < 2000) {
            super.onBackPressed()
        } else {
            lastRootBack = now
            ToastHelper.show(Toast.LENGTH_SHORT, this, getString(R.string.press_back_again_to_exit))
        }
    }

    /** The saved "theme" preference and the theme resource it picks. */
    class ThemeDelegate(val activity: AppCompatActivity) {
        var themeIndex: Int = -1
            get() {
                if (field < 0) {
                    field = PreferenceHelper.getInt(activity.applicationContext, "theme", 1)
                }
                return field
            }

        // An unknown stored index falls back to the default theme
        fun themeRes(): Int = THEMES.getOrElse(themeIndex) { THEMES[1] }
    }

    companion object {
        private val TAB_TAGS = arrayOf("setting", "history")
        private val TAB_IDS = intArrayOf(R.id.tabSetting, R.id.tabHistory)
        private val THEMES = intArrayOf(R.style.Theme_Blbl_Light, R.style.Theme_Blbl_Dark)
    }
}
