package app.video.callback

import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse

/** Kind 5: an interactive video's choices answer; ends the loading that the player info started. */
class InteractionInfoCallback(val kind: Int, val controller: PlaybackController, val model: VideoModel) : NetResultCallback {
    override fun onResponse(result: Any?) {
        controller.finishLoading()
        // An answer for a video that is no longer playing is dropped
        if (controller.videoModel !== model) return
        controller.fragmentRef.get()?.interactionController?.show((result as BaseResponse<*>?)?.data)
    }

    override fun onFailure(error: Throwable?) {
        controller.finishLoading()
        controller.fragmentRef.get()?.interactionController?.show(null)
    }
}
