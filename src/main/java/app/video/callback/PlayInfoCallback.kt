package app.video.callback

import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse

/** Kind 2: player info asked again after a failed answer; a second failure means no subtitles. */
class PlayInfoCallback(val presenter: PlaybackController, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?) {
        val full = result as BaseResponse<*>?
        if (full != null && full.code == 0) {
            VideoDetailCallback(presenter, 3).onResponse(full)
        } else {
            presenter.fragmentRef.get()?.onContentReady(false)
        }
    }

    override fun onFailure(error: Throwable?) {
        presenter.fragmentRef.get()?.onContentReady(false)
    }
}
