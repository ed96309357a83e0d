package playback

import app.video.callback.PlaybackController
import com.xx.blbl.network.NetResultCallback

/** Kind 0: the live address answer after a live quality change. */
class LiveUrlCallback(val controller: PlaybackController, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?): Unit = TODO("player page")

    override fun onFailure(error: Throwable?): Unit = TODO("player page")
}
