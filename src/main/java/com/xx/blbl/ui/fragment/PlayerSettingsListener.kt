/*
 * Routes the player's setting menus, control buttons and playlist clicks to the fragment and its
 * playbackController. Resolution, audio and codec changes go to static helpers on
 * VideoPlayerFragment. Subtitle and live-quality changes update controller fields before loading.
 * Button ids open dialogs or panels, or exit. Menu and previous-item handling branch on the
 * controller's contentType (0 or 1), and other values do nothing there.
 */
package com.xx.blbl.ui.fragment

import android.content.Context
import android.view.View
import playback.LiveUrlCallback
import playlist.PlaylistControlListener
import com.xx.blbl.AppController
import com.xx.blbl.R
import com.xx.blbl.model.live.LiveQuality
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.view.exoplayer.OnVideoSettingChangeListener
import com.xx.blbl.ui.view.exoplayer.PlayerCommentPanel
import dialog.ActionStatusCallback
import dialog.CollectionStatusCallback
import dialog.VideoActionDialog
import dialog.VideoInfoDialog

class PlayerSettingsListener(val fragment: VideoPlayerFragment) :
    OnVideoSettingChangeListener, PlaylistControlListener {

    override fun onAspectRatioChange(aspectRatioIndex: Int) {
        val f = fragment
        if (!f.isAlive) return
        f.playerView?.setResizeMode(aspectRatioIndex)
    }

    override fun onAudioChange(audioIndex: Int) {
        VideoPlayerFragment.setAudioQuality(fragment, audioIndex)
    }

    /**
     * Ids -1 to 5 are handled and any other id is ignored: -1 opens an info dialog, 0 and 1 open
     * the series and playlist panels, 2 opens the action dialog, 3 shows a panel, 4 exits and 5
     * opens comments.
     */
    override fun onButtonClick(buttonId: Int) {
        val f = fragment
        when (buttonId) {
            -1 -> {
                if (!f.isAlive) return
                val video = f.playbackController.videoModel ?: return
                f.context?.let { context ->
                    val dlg = VideoInfoDialog(context)
                    dlg.show()
                    dlg.setVideo(video)
                }
            }
            0 -> VideoPlayerFragment.showSeriesPanel(f)
            1 -> VideoPlayerFragment.showPlaylistPanel(f)
            2 -> {
                if (!f.isAlive) return
                // Playback is paused before the context checks, so it stays paused even when no
                // dialog opens, which happens unless the context is a MainActivity that is not
                // finishing.
                f.player?.pause()
                val context = f.context ?: return
                if (context !is MainActivity || context.isFinishing) return
                val dlg = VideoActionDialog(context)
                dlg.show()
                val video = f.playbackController.videoModel
                // The like, collection and coin queries run only when a video is loaded; the
                // dialog is already shown, and results go to callbacks that hold it.
                if (video != null) {
                    dlg.videoModel = video
                    dlg.networkManager.hasLike(video.aid, video.bvid,
                        ActionStatusCallback(dlg, 1))
                    dlg.videoModel?.let { vm ->
                        dlg.networkManager.hasCollection(vm.aid, vm.bvid,
                            CollectionStatusCallback(dlg, 0))
                    }
                    dlg.videoModel?.let { vm ->
                        dlg.networkManager.hasGiveCoin(vm.aid, vm.bvid,
                            ActionStatusCallback(dlg, 0))
                    }
                }
                dlg.setOnDismissListener(DialogDismissHandler(f, 3))
            }
            3 -> f.setPanelVisible(true)
            4 -> {
                // The exit flag is set before the back press is dispatched.
                f.isExiting = true
                f.activity?.onBackPressed()
            }
            5 -> {
                // 评论
                if (!f.isAlive) return
                // A missing enablePlayerComments key counts as enabled.
                val prefs = AppController.appContext.getSharedPreferences("BLBL", Context.MODE_PRIVATE)
                val enabled = prefs.getBoolean("enablePlayerComments", true)
                if (enabled) {
                    val playerView = f.playerView ?: return
                    val panel = playerView.findViewById<View>(R.id.commentPanel)
                    if (panel is PlayerCommentPanel) {
                        val video = f.playbackController.videoModel
                        // The controller is hidden only when a video exists; otherwise the panel
                        // opens with aid 0 and a null bvid.
                        if (video != null) {
                            playerView.hideController()
                            panel.showForVideo(video.aid, video.bvid)
                        } else {
                            panel.showForVideo(0L, null)
                        }
                    }
                }
            }
        }
    }

    override fun onPlaySpeedChange(speed: Float) {}

    override fun onResolutionChange(resolutionIndex: Int) {
        VideoPlayerFragment.setResolution(fragment, resolutionIndex)
    }

    override fun onSubtitleChange(subtitleIndex: Int) {
        val controller = fragment.playbackController
        controller.subtitleIndex = subtitleIndex
        controller.loadSubtitle()
    }

    override fun onVideoCodecChange(videoCodecIndex: Int) {
        VideoPlayerFragment.setVideoCodec(fragment, videoCodecIndex)
    }

    override fun onLiveQualityChange(liveQualityIndex: Int) {
        val f = fragment
        // 0 maps to Fluent, 1 to StandardDefinition, and any other value, such as 2 or -1, to
        // HighDefinition.
        val newQuality = when (liveQualityIndex) {
            0 -> LiveQuality.Fluent
            1 -> LiveQuality.StandardDefinition
            else -> LiveQuality.HighDefinition
        }
        val controller = f.playbackController
        // Picking the current quality again sends no request; a new quality is stored even with no
        // video loaded, in which case no live URL is fetched.
        if (newQuality != controller.liveQuality) {
            controller.liveQuality = newQuality
            controller.videoModel?.let { video ->
                controller.networkManager.getLiveUrl(
                    video.aid, controller.liveQuality.code,
                    LiveUrlCallback(controller, 0)
                )
            }
        }
    }

    override fun onClick(view: View, position: Int) {
        val controller = fragment.playbackController
        // A null playlist or a position outside its indices, e.g. 5 in a list of 5, changes
        // nothing; otherwise the chosen item becomes the current video, its source is resolved and
        // the panel closes.
        val playlist = controller.playlist ?: return
        if (position in playlist.indices) {
            controller.videoModel = playlist[position]
            controller.resolveSource()
            fragment.setPanelVisible(false)
        }
    }

    override fun onMenuDown() {
        val f = fragment
        val controller = f.playbackController
        // For contentType 0, the series panel opens only when a seriesModel exists, else the
        // playlist panel; 1 always opens the series panel.
        when (controller.contentType) {
            0 -> {
                if (controller.seriesModel != null) VideoPlayerFragment.showSeriesPanel(f)
                else VideoPlayerFragment.showPlaylistPanel(f)
            }
            1 -> VideoPlayerFragment.showSeriesPanel(f)
        }
    }

    override fun onNext() {
        // Passes true here, while the player's end-of-playback path passes false.
        fragment.playbackController.playNext(true)
    }

    override fun onPrevious() {
        val controller = fragment.playbackController
        // The target is episodeIndex - 1, so episodeIndex 3 selects item 2, while 0 gives -1,
        // which every branch rejects; episodeIndex itself is not changed here.
        when (controller.contentType) {
            0 -> {
                val series = controller.seriesModel
                // Only the first section's episodes are used for series navigation.
                if (series?.sections != null && series.sections!!.isNotEmpty() &&
                    series.sections!![0].episodes != null && series.sections!![0].episodes!!.isNotEmpty()) {
                    if (controller.episodeIndex - 1 < series.sections!![0].episodes!!.size &&
                        controller.episodeIndex - 1 >= 0) {
                        val list = series.sections!![0].episodes!!
                        // The existing videoModel is changed in place, then play info is
                        // requested, and the method returns without trying videoPvList.
                        controller.videoModel?.cid = list[controller.episodeIndex - 1].cid
                        controller.videoModel?.bvid = list[controller.episodeIndex - 1].bvid
                        controller.videoModel?.aid = list[controller.episodeIndex - 1].aid
                        controller.videoModel?.title = list[controller.episodeIndex - 1].title
                        controller.requestPgcPlayInfo()
                        return
                    }
                }
                // Reached when the series has no usable first section or the index falls outside
                // it; only cid is copied, and after the play info request the fragment behind
                // fragmentRef, if still present, reloads its source.
                val pv = controller.videoPvList
                if (!pv.isNullOrEmpty() && controller.episodeIndex - 1 < pv.size &&
                    controller.episodeIndex - 1 >= 0) {
                    controller.videoModel?.cid = pv[controller.episodeIndex - 1].cid
                    controller.requestPgcPlayInfo()
                    controller.fragmentRef.get()?.reloadSource()
                }
            }
            1 -> {
                val eps = controller.episodes
                if (!eps.isNullOrEmpty() && controller.episodeIndex - 1 < eps.size &&
                    controller.episodeIndex - 1 >= 0) {
                    // Here epid comes from the episode's id, and no source reload follows the play
                    // info request.
                    controller.videoModel?.cid = eps[controller.episodeIndex - 1].cid
                    controller.videoModel?.bvid = eps[controller.episodeIndex - 1].bvid
                    controller.videoModel?.aid = eps[controller.episodeIndex - 1].aid
                    controller.videoModel?.epid = eps[controller.episodeIndex - 1].id
                    controller.requestPgcPlayInfo()
                }
            }
        }
    }
}
