/*
 * Handles two responses tied to one VideoModel. Kind 0 reads chat room connection data and opens a
 * live danmaku socket for the video. Any other kind reads season details, which fill in the
 * presenter's video model, episodes and season type. That branch ends with showSeasonInfo and
 * finishLoading after any response, and a failure also calls finishLoading. Kind 0 failures are
 * ignored.
 */
package app.video.callback

import android.text.TextUtils
import android.widget.Toast
import com.xx.blbl.model.series.EpisodesDetailModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.chat.WebSocketEcho
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.ChatRoomWrapper
import com.xx.blbl.ui.MainActivity
import util.ToastHelper

class VideoSourceCallback(
    val presenter: PlaybackController,
    val video: VideoModel,
    val kind: Int,
) : NetResultCallback {
    private fun handleError(e: Throwable?) {
    }

    override fun onResponse(result: Any?) {
        when (kind) {
            0 -> {
                val wrapper = (result as BaseResponse<*>?)?.data as ChatRoomWrapper?
                if (wrapper != null) {
                    val token = wrapper.token
                    val hostList = wrapper.host_list
                    var host = ""
                    if (!hostList.isNullOrEmpty()) {
                        val chatHost = hostList[0]
                        host = "wss://${chatHost.host}:${chatHost.wss_port}/sub"
                    }
                    // A socket is built only when both host and token are non-empty; the old
                    // socket is released and cleared before the new one takes the live danmaku
                    // listener.
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(token)) {
                        presenter.webSocket?.release(); presenter.webSocket = null
                        presenter.webSocket = WebSocketEcho.build(
                            host,
                            token,
                            video.aid,
                            presenter.playerSettings.userId
                        )
                        presenter.webSocket?.setOnDmListener(presenter.liveDanmakuCallback)
                    }
                }
            }

            else -> {
                val response = result as Base2Response<*>?
                if (response == null || response.code != 0) {
                    val context = presenter.context
                    if (context is MainActivity && !context.isFinishing) {
                        ToastHelper.show(Toast.LENGTH_SHORT, context, response?.message.toString())
                    }
                }
                // The details are still applied after an error toast, as long as a result is
                // present.
                val detail = response?.result as EpisodesDetailModel?
                if (detail != null) {
                    presenter.videoModel?.sid = detail.season_id
                    detail.title?.let { title -> presenter.videoModel?.title = title }
                    val episodes = detail.episodes
                    if (!episodes.isNullOrEmpty()) {
                        presenter.episodes = episodes
                        var episode = episodes.first()
                        // A video without its own ids takes them from the selected episode
                        if (TextUtils.isEmpty(video.bvid) && video.aid == 0L) {
                            val index = presenter.episodeIndex
                            // Index 0 or an out-of-range index keeps the first episode; e.g.
                            // episodeIndex 5 with three episodes uses episodes[0].
                            if (index > 0 && index < episodes.size) {
                                episode = episodes[presenter.episodeIndex]
                            }
                            presenter.videoModel?.bvid = episode.bvid
                            presenter.videoModel?.aid = episode.aid
                            presenter.videoModel?.cid = episode.cid
                        }
                    }
                    // The season type is set whenever details exist, even with no episodes.
                    presenter.seasonType = detail.type
                }
                presenter.fragmentRef.get()?.showSeasonInfo()
                presenter.finishLoading()
            }
        }
    }

    override fun onFailure(error: Throwable?) {
        when (kind) {
            0 -> { }
            else -> {
                val context = presenter.context
                if (context is MainActivity && !context.isFinishing) {
                    ToastHelper.show(Toast.LENGTH_SHORT, context, error.toString())
                }
                presenter.finishLoading()
            }
        }
    }
}
