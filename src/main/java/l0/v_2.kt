package l0

import app.video.callback.PlaybackController
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetResultCallback

/** Kind 5: an interactive video's choices answer. */
class v_2(val kind: Int, val controller: PlaybackController, val model: VideoModel) : NetResultCallback {
    override fun onResponse(result: Any?): Unit = TODO("player page")

    override fun onFailure(error: Throwable?): Unit = TODO("player page")
}
