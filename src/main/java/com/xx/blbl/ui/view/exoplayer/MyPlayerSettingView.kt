package com.xx.blbl.ui.view.exoplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The player's settings view (speed, quality, codec, subtitles). */
class MyPlayerSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var onPlayerSettingInnerChange: OnPlayerSettingInnerChange? = null

    fun getCurrentSpeed(): Float = TODO("player view")

    fun setCurrentSpeed(speed: Float): Unit = TODO("player view")

    interface OnPlayerSettingInnerChange {
        fun onPlaybackSpeedChange(speed: Float)
    }
}
