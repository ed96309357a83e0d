package com.xx.blbl.ui.view.exoplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** The player's controls: bars, progress and the settings rows. */
class MyPlayerControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        @JvmStatic
        fun handleLayoutChange(view: MyPlayerControlView, v: View, left: Int, top: Int, right: Int, bottom: Int,
                               oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int): Unit = TODO("player view")

        @JvmStatic
        fun runPostedTask(view: MyPlayerControlView): Unit = TODO("player view")
    }
}
