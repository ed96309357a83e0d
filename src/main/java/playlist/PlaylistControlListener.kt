package playlist

import android.view.View

/** The player's playlist and remote keys. */
interface PlaylistControlListener {
    fun onClick(view: View, position: Int)

    fun onMenuDown()

    fun onNext()

    fun onPrevious()
}
