package com.xx.blbl.ui.fragment

import android.content.DialogInterface

/** Kind 3: the player's action dialog closed. */
class DialogDismissHandler(val fragment: VideoPlayerFragment, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?): Unit = TODO("player page")
}
