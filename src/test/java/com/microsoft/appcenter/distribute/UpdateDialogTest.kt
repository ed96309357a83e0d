/*
 * Tests the click listener that Distribute returns from b_2, in modes 0 and 1, against Robolectric
 * activities. click builds a Distribute, fills it with a dialog, the activity, the application and
 * a package info for this app at version 1, and sends a click from either that same dialog or a
 * different one. The AppCenter preferences are seeded with a failed-setup hash and message to show
 * which mode removes or writes them.
 */
package com.microsoft.appcenter.distribute

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import com.xx.blbl.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    /** Refuses browser intents, as a locked-down device may. */
    class RefusingActivity : Activity() {
        override fun startActivity(intent: Intent) {
            if (intent.hasCategory(Intent.CATEGORY_BROWSABLE)) throw SecurityException()
            super.startActivity(intent)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("AppCenter", Context.MODE_PRIVATE)
    private val hashKey = "Distribute.update_setup_failed_package_hash"
    private val messageKey = "Distribute.tester_app_update_setup_failed_message"
    /**
     * Each call makes a new object, so a dialog from here never equals the one already stored in
     * the Distribute.
     */
    private fun dialog() = object : DialogInterface { override fun cancel() {}; override fun dismiss() {} }

    private fun click(activity: Activity?, mode: Int, current: Boolean) = Distribute().apply {
        M = dialog(); p = activity; d_2 = app; f = PackageInfo().apply { packageName = app.packageName; versionName = "1" }
        // current decides whether the click comes from the stored dialog or from an unrelated one.
        b_2(this, mode).onClick(if (current) M else dialog(), 0)
    }

    @Test
    fun currentDialogOpensTheInstallAddressOrStoresTheReleaseHash() {
        prefs.edit().putString(hashKey, "h").putString(messageKey, "m").commit()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        click(activity, 0, true)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to O6.a_2.b(), opened.action to opened.dataString)
        // Opening the address also removes both stored keys.
        assertEquals(setOf<String>(), prefs.all.keys)
        val distribute = click(activity, 1, true)
        // Mode 1 stores a hash derived from the package info instead of opening anything.
        assertEquals(Y6.b_2.d(distribute.f), prefs.getString(hashKey, null))
    }

    @Test
    fun refusedBrowserFallsBackToAPlainViewIntent() {
        val activity = Robolectric.buildActivity(RefusingActivity::class.java).get()
        click(activity, 0, true)
        val opened = shadowOf(activity).nextStartedActivity
        // The retry after SecurityException carries the same address but no categories, so
        // BROWSABLE is gone.
        assertEquals(O6.a_2.b() to null, opened.dataString to opened.categories)
    }

    @Test
    fun anotherDialogCurrentOnlyShowsTheDisabledToast() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        click(activity, 0, false)
        // A click from a dialog other than the stored one starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        // With no activity held, the toast uses the service's context
        click(null, 1, false)
        assertTrue(prefs.all.isEmpty())
        val toast = app.getString(R.string.appcenter_distribute_dialog_actioned_on_disabled_toast)
        // Both clicks showed the disabled toast, including the one with no activity held.
        assertEquals(2 to toast, ShadowToast.shownToastCount() to ShadowToast.getTextOfLatestToast())
    }
}
