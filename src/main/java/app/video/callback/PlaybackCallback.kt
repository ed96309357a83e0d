/*
 * Handles the answers of playback requests for a PlaybackController, picking the work by kind. It
 * stores play addresses, pages and subtitle content on the controller and then tells the fragment;
 * fragmentRef.get() may give null, and each fragment call is then skipped. Failures of kinds 0, 1
 * and 4 report a load error and, unless settings are silent, show a toast, while a failed subtitle
 * clears its content.
 */
package app.video.callback

import android.widget.Toast
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.video.VideoPvModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse
import util.ToastHelper

/** Kinds: 0 live address, 1 play address, 3 subtitle content, 4 page list, 5 live danmaku. */
class PlaybackCallback(val controller: PlaybackController, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?) {
        val fragment = controller.fragmentRef.get()
        when (kind) {
            0 -> {
                val full = result as BaseResponse<*>?
                val data = full?.data as PlayInfoModel?
                if (data == null) {
                    fragment?.onVideoLoadError(full?.message.toString())
                    return
                }
                // A live room has whole-stream addresses only
                controller.playInfo = data
                // Track lists are cleared so nothing from an earlier DASH answer stays beside the
                // whole-stream segments.
                controller.videoTracks = null
                controller.audioTracks = null
                controller.segments = data.durl
                fragment?.setUgcMode(false)
                fragment?.updatePlayInfo(data)
                // The room's chat socket brings its live danmaku
                controller.videoModel?.let { video ->
                    controller.networkManager.getLiveChatRoom(video.aid, VideoSourceCallback(controller, video, 0))
                }
            }

            1 -> {
                val full = result as BaseResponse<*>?
                val data = full?.data as PlayInfoModel?
                if (data != null) {
                    controller.playInfo = data
                    controller.onPlayInfoLoaded(data)
                } else {
                    // A success without data takes the failure path, so the answer's message
                    // becomes the load error.
                    onFailure(Exception(full?.message.toString()))
                }
            }

            3 -> controller.subtitleContent = result as List<*>?

            4 -> {
                val full = result as BaseResponse<*>?
                @Suppress("UNCHECKED_CAST")
                val pages = full?.data as List<VideoPvModel>?
                controller.videoPvList = pages
                val video = controller.videoModel ?: return
                // A video opened without a page plays the start page, else the first
                if (video.cid == 0L) {
                    // With episodeIndex 2 and three pages, the third page's cid is taken; with two
                    // pages getOrNull gives null and the first page is used; with no pages cid
                    // stays 0.
                    video.cid = (pages?.getOrNull(controller.episodeIndex) ?: pages?.firstOrNull())?.cid ?: 0L
                }
                // A cid still at 0 means there is no page to play, so loading stops with the
                // answer's message.
                if (video.cid == 0L) {
                    fragment?.onVideoLoadError(full?.message.toString())
                    return
                }
                // The play-address request goes out only once a cid is known.
                controller.requestPgcPlayInfo()
            }

            // The single answer reaches the fragment as a one-item list.
            5 -> fragment?.onDanmakuLoaded(listOf(result))
        }
    }

    override fun onFailure(error: Throwable?) {
        when (kind) {
            // A failure of kind 5 falls through and does nothing.
            0, 1, 4 -> {
                controller.fragmentRef.get()?.onVideoLoadError(error?.message.toString())
                val context = controller.context
                if (context != null && !controller.playerSettings.silent) {
                    ToastHelper.show(Toast.LENGTH_SHORT, context, error?.message.toString())
                }
            }

            3 -> controller.subtitleContent = null
        }
    }
}
