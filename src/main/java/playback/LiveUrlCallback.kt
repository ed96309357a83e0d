package playback

import app.video.callback.PlaybackCallback
import app.video.callback.PlaybackController
import com.xx.blbl.network.NetResultCallback

/** Kind 0: the live address answer after a live quality change; plays it like the first one. */
class LiveUrlCallback(val controller: PlaybackController, val kind: Int) : NetResultCallback {
    private val liveAddress = PlaybackCallback(controller, 0)

    override fun onResponse(result: Any?) = liveAddress.onResponse(result)

    override fun onFailure(error: Throwable?) = liveAddress.onFailure(error)
}
