/*
 * Handles a choice in one of the settings dialogs: index names the setting being edited, and n is
 * the row the user picked. Each branch turns n into a stored value, writes it under its key in the
 * BLBL shared preferences, shows options[n] in the settings list at the position given by
 * updateSettingInfo's first two arguments, and then dismisses the dialog. A few branches also
 * change login state or the activity theme so that the new value applies at once. options must
 * match the dialog's rows, because several branches parse options[n] as the value itself.
 */
package com.xx.blbl.ui.fragment

import android.content.Context
import android.content.DialogInterface
import com.xx.blbl.AppController
import com.xx.blbl.R
import com.xx.blbl.model.dm.DmScreenArea
import com.xx.blbl.model.video.quality.VideoQuality
import com.xx.blbl.ui.MainActivity
import dialog.DialogHelper

/**
 * index must be the number that onClick's branches give to the setting this dialog edits. An
 * unknown index falls through to the seek-seconds branch.
 */
class SettingChoiceListener(
    val fragment: SettingFragment,
    val options: Array<String>,
    val index: Int
) : DialogInterface.OnClickListener {

    /**
     * Takes the same arguments in a different order and forwards them to the primary constructor.
     */
    constructor(options: Array<String>, fragment: SettingFragment, index: Int) : this(fragment, options, index)

    /**
     * Every branch writes with apply, so the preference is set in memory at once and saved to disk
     * in the background.
     */
    override fun onClick(di: DialogInterface, n: Int) {
        when (index) {
            0 -> {
                // Row numbers map to fixed limits. For example, row 3 stores 50, and row 0 or any
                // row above 4 stores 0.
                val cacheLimit = when (n) {
                    1 -> 10
                    2 -> 30
                    3 -> 50
                    4 -> 100
                    else -> 0
                }
                fragment.updateSettingInfo(0, 1, options[n])
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("cacheLimit", cacheLimit).apply()
                di.dismiss()
            }

            // The start page is stored as the raw row index, so the dialog's row order defines the
            // stored meaning.
            1 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("defaultStartPage", n).apply()
                fragment.updateSettingInfo(0, 3, options[n])
                di.dismiss()
            }

            2 -> {
                val tempValue = options[n]
                // The login state is set as well as the preference, so the new level takes effect
                // without re-reading preferences.
                fragment.loginState.imageQualityLevel = n
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("imageQualityLevel", n).apply()
                fragment.updateSettingInfo(0, 4, tempValue)
                di.dismiss()
            }

            // The theme is saved and applied only when the fragment's context is a MainActivity.
            // The label is updated either way.
            3 -> {
                val tempValue = options[n]
                if (fragment.context is MainActivity) {
                    (fragment.context as MainActivity).onBackPressed()
                    (fragment.context as MainActivity).selectTab(0)
                    val themeDelegate = (fragment.context as MainActivity).themeDelegate
                    // Picking the theme that is already active skips the save and the recreate, so
                    // the activity is not rebuilt for nothing.
                    if (n != themeDelegate.themeIndex) {
                        themeDelegate.themeIndex = n
                        AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                            .putInt("theme", n).apply()
                        themeDelegate.activity.recreate()
                    }
                }
                fragment.updateSettingInfo(0, 5, tempValue)
                di.dismiss()
            }

            // For this and the other yes/no settings, row 0 stores true and any other row stores
            // false.
            4 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("fullscreenEnable", n == 0).apply()
                fragment.updateSettingInfo(0, 6, options[n])
                di.dismiss()
            }

            5 -> {
                // This switch is stored as an int, with row 0 giving 1 and other rows giving 0,
                // not as a boolean.
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("dmSwitch", if (n == 0) 1 else 0).apply()
                fragment.updateSettingInfo(2, 0, options[n])
                di.dismiss()
            }

            // The label is parsed as a float, so every option in this dialog must be numeric or
            // toFloat throws.
            6 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putFloat("dmAlpha", options[n].toFloat()).apply()
                fragment.updateSettingInfo(2, 1, options[n])
                di.dismiss()
            }

            // The label is parsed as an int, so a non-integer option throws NumberFormatException.
            7 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("dmTextSize", options[n].toInt()).apply()
                fragment.updateSettingInfo(2, 2, options[n])
                di.dismiss()
            }

            8 -> {
                // Rows 0 to 5 map to the screen-area values in order, and any other row falls back
                // to Half.
                val screenArea = when (n) {
                    0 -> DmScreenArea.OneEighth.area
                    1 -> DmScreenArea.OneSixth.area
                    2 -> DmScreenArea.Quarter.area
                    3 -> DmScreenArea.Half.area
                    4 -> DmScreenArea.ThreeQuarter.area
                    5 -> DmScreenArea.Full.area
                    else -> DmScreenArea.Half.area
                }
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("dmScreenArea", screenArea).apply()
                fragment.updateSettingInfo(2, 3, options[n])
                di.dismiss()
            }

            // As with text size, the speed is parsed from the label, so the options must be
            // integers.
            9 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("dmSpeed", options[n].toInt()).apply()
                fragment.updateSettingInfo(2, 4, options[n])
                di.dismiss()
            }

            10 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("dmAllowTop", n == 0).apply()
                fragment.updateSettingInfo(2, 5, options[n])
                di.dismiss()
            }

            11 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("dmAllowBottom", n == 0).apply()
                fragment.updateSettingInfo(2, 6, options[n])
                di.dismiss()
            }

            12 -> {
                // Rows 0 to 9 store their label parsed as an int. Row 10 or any later row stores
                // 12 without parsing, so that row's label may be non-numeric. For example, n = 10
                // stores 12.
                val dmWeight = if (n < 10) options[n].toInt() else 12
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("dmFilterWeight", dmWeight).apply()
                fragment.updateSettingInfo(2, 7, options[n])
                di.dismiss()
            }

            13 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("allowVipColorfulDm", n == 0).apply()
                fragment.updateSettingInfo(2, 8, options[n])
                di.dismiss()
            }

            14 -> {
                // Rows 0 to 7 map to quality codes in order, and any other row falls back to the
                // 1080P code.
                val quality = when (n) {
                    0 -> VideoQuality.Q720P.code
                    1 -> VideoQuality.Q1080P.code
                    2 -> VideoQuality.Q1080PLUS.code
                    3 -> VideoQuality.Q1080P60.code
                    4 -> VideoQuality.Q4K.code
                    5 -> VideoQuality.HDR.code
                    6 -> VideoQuality.Dolby.code
                    7 -> VideoQuality.Q8K.code
                    else -> VideoQuality.Q1080P.code
                }
                // A code above 64 shows the VIP tip to a non-VIP user. The choice is still saved
                // and shown, so the tip warns but does not block.
                if (quality > 64) {
                    if (!fragment.loginState.isVip) {
                        if (fragment.activity != null) {
                            // The activity is read into a local so the null check and the
                            // isFinishing check apply to one value, and no dialog is shown on a
                            // finishing activity.
                            val activity = fragment.activity
                            if (activity != null && !activity.isFinishing) {
                                DialogHelper.showMessage(
                                    0,
                                    fragment.requireContext(),
                                    fragment.getString(R.string.open_vip_to_select_4k_hdr_or_dolby_tip)
                                )
                            }
                        }
                    }
                }
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("defaultResolution", quality).apply()
                fragment.updateSettingInfo(1, 0, options[n])
                di.dismiss()
            }

            15 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("showFfRe", n == 0).apply()
                fragment.updateSettingInfo(1, 5, options[n])
                di.dismiss()
            }

            16 -> {
                // The codec is stored as the raw row index, so reordering the dialog's options
                // changes what stored values mean.
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("videoCodec", n).apply()
                fragment.updateSettingInfo(1, 6, options[n])
                di.dismiss()
            }

            17 -> {
                // Stored as an int, with row 0 giving 1 and other rows giving 0, like the danmaku
                // switch.
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("showSubtitle", if (n == 0) 1 else 0).apply()
                fragment.updateSettingInfo(1, 7, options[n])
                di.dismiss()
            }

            18 -> {
                // The subtitle size is parsed from the label, so a non-integer option throws.
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("subtitleTextSize", options[n].toInt())
                    .apply()
                fragment.updateSettingInfo(1, 8, options[n])
                di.dismiss()
            }

            19 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("showDebug", n == 0).apply()
                fragment.updateSettingInfo(1, 9, options[n])
                di.dismiss()
            }

            20 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("showVideoDetail", n == 0).apply()
                // The login state is kept in step with the preference, as for imageQualityLevel and
                // simpleKeyPress.
                fragment.loginState.showVideoDetail = n == 0
                fragment.updateSettingInfo(1, 10, options[n])
                di.dismiss()
            }

            21 -> {
                // The play speed is parsed from the label as a float. For example, a label of
                // "1.5" stores 1.5.
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putFloat("defaultPlaySpeed", options[n].toFloat()).apply()
                fragment.updateSettingInfo(1, 2, options[n])
                di.dismiss()
            }

            22 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("showBottomProgressBar", n == 0).apply()
                fragment.updateSettingInfo(1, 11, options[n])
                di.dismiss()
            }

            23 -> {
                // Login state is changed before the preference is written, so code that reads it
                // sees the new value at once.
                fragment.loginState.simpleKeyPress = n == 0
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("simpleKeyPress", n == 0)
                    .apply()
                fragment.updateSettingInfo(1, 12, options[n])
                di.dismiss()
            }

            24 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("exitPlayerAfterPlay", n == 0).apply()
                fragment.updateSettingInfo(1, 4, options[n])
                di.dismiss()
            }

            25 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("giveCoinNumber", n + 1).apply()
                fragment.updateSettingInfo(1, 13, options[n])
                di.dismiss()
            }

            26 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("showNextPrevious", n == 0).apply()
                fragment.updateSettingInfo(1, 14, options[n])
                di.dismiss()
            }

            27 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("showDmSwitch", n == 0).apply()
                fragment.updateSettingInfo(1, 15, options[n])
                di.dismiss()
            }

            28 -> {
                // This and the next setting appear at positions (0, 7) and (0, 8), which are the
                // same position group as the cache and theme settings.
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("enablePlayerComments", n == 0).apply()
                fragment.updateSettingInfo(0, 7, options[n])
                di.dismiss()
            }

            29 -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putBoolean("long_press_add_watch_later", n == 0)
                    .apply()
                fragment.updateSettingInfo(0, 8, options[n])
                di.dismiss()
            }

            else -> {
                AppController.getContext().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit()
                    .putInt("ffSeekSecond", options[n].toInt())
                    .apply()
                // The label gets an "s" suffix, so an option "10" is stored as 10 and shown as
                // "10s".
                fragment.updateSettingInfo(1, 16, "${options[n]}s")
                di.dismiss()
            }
        }
    }
}
