package app.video.callback

import com.xx.blbl.network.NetResultCallback

/** Kinds: 0 live address, 1 play address, 3 subtitle content, 4 page list, 5 live danmaku. */
class PlaybackCallback(val controller: PlaybackController, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?): Unit = TODO("player page")

    override fun onFailure(error: Throwable?): Unit = TODO("player page")
}
