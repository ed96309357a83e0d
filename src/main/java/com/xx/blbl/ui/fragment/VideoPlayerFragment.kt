package com.xx.blbl.ui.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import adapter.VideoCardAdapter
import androidx.media3.exoplayer.ExoPlayer
import app.video.callback.PlaybackController
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.subtitle.SubtitleInfoModel
import com.xx.blbl.model.video.quality.AudioQuality
import com.xx.blbl.ui.BaseFragment
import com.xx.blbl.ui.view.exoplayer.MyPlayerView

/**
 * The player page: plays what its PlaybackController picks for the video in its arguments.
 */
class VideoPlayerFragment : BaseFragment() {

    lateinit var playbackController: PlaybackController

    @JvmField
    var player: ExoPlayer? = null

    @JvmField
    var playerView: MyPlayerView? = null

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    var isAlive = false
    var isExiting = false
    var relatedAdapter: VideoCardAdapter? = null
    var controller: PageMessenger? = null
    var interactionController: InteractionController? = null
    var controllerView: View? = null
    var danmakuView: View? = null

    override fun getLayoutId(): Int = TODO("player page")

    override fun setupViews(view: View): Unit = TODO("player page")

    /** Tears the page's player down. */
    fun a0(): Unit = TODO("player page")

    fun isPlayerReady(): Boolean = TODO("player page")

    fun updatePlayInfo(playInfo: PlayInfoModel): Unit = TODO("player page")

    fun setUgcMode(ugc: Boolean): Unit = TODO("player page")

    fun onAudioQualitySelected(quality: AudioQuality): Unit = TODO("player page")

    fun onVideoLoadError(message: String): Unit = TODO("player page")

    fun onDanmakuLoaded(list: List<Any?>): Unit = TODO("player page")

    fun onSubtitles(list: ArrayList<SubtitleInfoModel>): Unit = TODO("player page")

    fun onContentReady(hasSubtitles: Boolean): Unit = TODO("player page")

    fun onSeriesLoaded(hasSeries: Boolean): Unit = TODO("player page")

    fun showVideoInfo(): Unit = TODO("player page")

    fun showSeasonInfo(): Unit = TODO("player page")

    fun onSessionReady(): Unit = TODO("player page")

    fun onPartChanged(): Unit = TODO("player page")

    fun onVideoChanged(manual: Boolean): Unit = TODO("player page")

    fun reloadSource(): Unit = TODO("player page")

    fun setPanelVisible(visible: Boolean): Unit = TODO("player page")

    fun updatePlayState(state: Int): Unit = TODO("player page")

    /** Posts page messages (5: interaction loading). */
    class PageMessenger {
        fun send(what: Int, delayMs: Long): Unit = TODO("player page")
    }

    /** The choices of an interactive video. */
    class InteractionController {
        fun clearInteraction(): Unit = TODO("player page")
    }

    companion object {
        @JvmStatic
        fun showSeriesPanel(fragment: VideoPlayerFragment): Unit = TODO("player page")

        @JvmStatic
        fun showPlaylistPanel(fragment: VideoPlayerFragment): Unit = TODO("player page")

        @JvmStatic
        fun setAudioQuality(fragment: VideoPlayerFragment, index: Int): Unit = TODO("player page")

        @JvmStatic
        fun setResolution(fragment: VideoPlayerFragment, index: Int): Unit = TODO("player page")

        @JvmStatic
        fun setVideoCodec(fragment: VideoPlayerFragment, index: Int): Unit = TODO("player page")
    }
}
