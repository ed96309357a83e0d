package app.video.callback

import com.xx.blbl.network.NetResultCallback

/** Kind 2: player info asked again after a failed answer. */
class PlayInfoCallback(val presenter: PlaybackController, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?): Unit = TODO("player page")

    override fun onFailure(error: Throwable?): Unit = TODO("player page")
}
