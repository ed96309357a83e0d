package com.xx.blbl.ui.fragment

import android.content.DialogInterface

/** Kind 3: the player's action dialog closed; playback, paused when it opened, goes on. */
class DialogDismissHandler(val fragment: VideoPlayerFragment, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (kind == 3 && fragment.isAlive) fragment.player?.play()
    }
}
