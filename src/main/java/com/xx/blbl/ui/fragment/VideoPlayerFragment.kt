/*
 * Runs one playback session. setupViews reads the video, an optional list and retry hints from the
 * arguments. It then builds a PlaybackController and the helpers that share this page, builds the
 * ExoPlayer, wires the player view and asks the controller to resolve a source. The controller
 * answers through public callbacks such as updatePlayInfo, onDanmakuLoaded, onSubtitles and
 * showSeasonInfo, which turn its state into a media source and on-screen text. A 500 ms tick keeps
 * progress, subtitles and the debug line current. isAlive gates late callbacks after
 * releasePlayer, and pendingStartPosition carries the seek target across source changes; values of
 * 1 or less mean nothing is pending.
 */
package com.xx.blbl.ui.fragment

import C5.NormalEntryResumeHelper
import C5.PlaybackErrorRetryArgs
import C5.PlaybackErrorRetryExitRunnable
import C5.WatchLaterLongPressKeyListener
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import adapter.VideoCardAdapter
import adapter.VideoCardViewHolder
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.source.ConcatenatingMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.callback.PlaybackController
import com.xx.blbl.R
import com.xx.blbl.model.live.LiveQuality
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.VideoCodecEnum
import com.xx.blbl.model.subtitle.SubtitleInfoModel
import com.xx.blbl.model.subtitle.SubtitleLineModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.quality.AudioQuality
import com.xx.blbl.model.video.quality.VideoQuality
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.BaseFragment
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.view.exoplayer.DanmakuLayerView
import com.xx.blbl.ui.view.exoplayer.MyPlayerSettingView
import com.xx.blbl.ui.view.exoplayer.MyPlayerView
import danmaku.model.DanmakuItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The player page: plays what its PlaybackController picks for the video in its arguments.
 */
class VideoPlayerFragment : BaseFragment() {

    /**
     * Set only in setupViews; releasePlayer checks isInitialized before touching it.
     */
    lateinit var playbackController: PlaybackController

    /**
     * Null before setupViews and after releasePlayer; the uses here go through ?. or an early
     * return.
     */
    @JvmField
    var player: ExoPlayer? = null

    @JvmField
    var playerView: MyPlayerView? = null

    /**
     * Runs the tick, the page messages and the error retry; releasePlayer removes only the tick,
     * so PageMessenger's posts check isAlive themselves.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True from setupViews until releasePlayer; late callbacks check it before touching views.
     */
    var isAlive = false
    var isExiting = false
    /**
     * Built in setupViews and shown by showPlaylistPanel; its cards get their click and key
     * handling from the panel's attach listener, not from the adapter.
     */
    var relatedAdapter: VideoCardAdapter? = null
    var messenger: PageMessenger? = null
    var interactionController: InteractionController? = null
    var controllerView: View? = null
    var playStateView: View? = null

    /**
     * Receives the player view's setting changes and the menu, next and previous keys.
     */
    lateinit var settingsListener: PlayerSettingsListener

    // Set while a new video's source is being resolved and no play address has come yet
    var awaitingSource = false
    /**
     * Kept across onDanmakuLoaded calls: a full danmaku list replaces its contents, and chat lines
     * are appended.
     */
    val danmakuItems = ArrayList<DanmakuItem>()
    // The codec of the playing DASH track, null for whole-file segments
    var playingCodec: VideoCodecEnum? = null
    /**
     * When false and contentType is 2, the page treats the stream as live and shows live quality
     * instead of video quality.
     */
    var isUgc = true
    // 0 none, 1 related list (playlist), 2 series (episodes, season or pages)
    var panelKind = 0

    private var textTitle: TextView? = null
    private var textInfo: TextView? = null
    private var textStatus: TextView? = null
    private var textSubtitle: TextView? = null
    private var textDebug: TextView? = null
    private var bottomProgress: ProgressBar? = null
    private var panel: View? = null
    private var textPanelTitle: TextView? = null
    private var recyclerPanel: RecyclerView? = null
    /**
     * One instance for the whole page; showSeriesPanel refreshes it before showing it.
     */
    private val seriesAdapter = SeriesAdapter(this)
    // Menu, next and previous reach the page from whichever of its views has focus
    private val keys = View.OnKeyListener { _, keyCode, event -> event.action == KeyEvent.ACTION_DOWN && onKey(keyCode) }

    // Every 500 ms: the pending start position, the model's progress, the subtitle line, the bottom bar and the debug line
    private val tick = object : Runnable {
        override fun run() {
            val p = player ?: return
            val c = playbackController
            // A start position still pending once the duration is known is applied here and then
            // cleared to 1, so 95000 seeks to 95 s just once.
            if (c.pendingStartPosition > 1 && p.duration != C.TIME_UNSET) {
                p.seekTo(c.pendingStartPosition)
                c.pendingStartPosition = 1
            }
            // Progress is written back only while ready, so positions during buffering or idle are
            // not saved to the model.
            if (p.playbackState == Player.STATE_READY) c.videoModel?.progress = p.currentPosition
            showSubtitleAt(p.currentPosition)
            showProgressAndDebug(p)
            // Reposts itself; the loop ends when releasePlayer removes it or when the player is
            // null.
            mainHandler.postDelayed(this, 500)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_player

    override fun setupViews(view: View) {
        // Marks the page live before any callback can arrive.
        isAlive = true
        val args = arguments
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val model = args?.getSerializable("model") as VideoModel? ?: VideoModel()
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val list = args?.getSerializable("list") as List<VideoModel>?

        textTitle = view.findViewById(R.id.textPlayerTitle)
        textInfo = view.findViewById(R.id.textPlayerInfo)
        textStatus = view.findViewById(R.id.textPlayerStatus)
        textSubtitle = view.findViewById(R.id.textSubtitle)
        textDebug = view.findViewById(R.id.textPlayerDebug)
        playStateView = view.findViewById(R.id.textPlayState)
        panel = view.findViewById(R.id.panelSide)
        textPanelTitle = view.findViewById(R.id.textPanelTitle)
        relatedAdapter = VideoCardAdapter()
        // Cards are wired as they attach because showPanel swaps the adapter between the related
        // list and the series rows.
        recyclerPanel = view.findViewById<RecyclerView>(R.id.recyclerPanel).apply {
            layoutManager = LinearLayoutManager(context)
            // A card click plays that entry of the playlist
            addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(child: View) {
                    // A card keeps its watch-later hold after the page's keys
                    val hold = (getChildViewHolder(child) as? VideoCardViewHolder)?.let(::WatchLaterLongPressKeyListener)
                    child.setOnKeyListener { v, code, e -> keys.onKey(v, code, e) || hold?.onKey(v, code, e) == true }
                    child.setOnClickListener { v ->
                        val position = getChildAdapterPosition(v)
                        // Any panel other than the playlist passes the position to the series
                        // adapter.
                        if (panelKind != 1) seriesAdapter.play(position)
                        // A playlist card: the page then waits for its address like for any new video
                        else if (position in playbackController.playlist.orEmpty().indices) {
                            // settingsListener picks the entry; onVideoChanged then clears the old
                            // parts and series and takes the new start position.
                            settingsListener.onClick(v, position)
                            onVideoChanged(true)
                        }
                    }
                }

                override fun onChildViewDetachedFromWindow(child: View) {}
            })
        }

        val c = PlaybackController(this)
        playbackController = c
        c.context = context
        c.videoModel = model
        c.queue = list?.let { ArrayList(it) }
        c.loadSettings()
        // Starts at episode 0 when the argument is missing.
        c.episodeIndex = args?.getInt("startEpisode", 0) ?: 0
        // A progress argument wins over the model's own progress; updatePlayInfo or the tick
        // applies it later.
        c.pendingStartPosition = args?.getLong("progress", model.progress) ?: model.progress
        // The retry arguments are applied after loadSettings, so they are the last to set these
        // fields.
        if (args?.containsKey("retryQualityCode") == true) {
            // A code that no VideoQuality has leaves both qualities unchanged.
            VideoQuality.entries.firstOrNull { it.code == args.getInt("retryQualityCode") }?.let {
                c.videoQuality = it
                c.preferredVideoQuality = it
            }
        }
        if (args?.containsKey("retryQualityIndex") == true) c.vipType = args.getInt("retryQualityIndex")

        messenger = PageMessenger(this)
        interactionController = InteractionController(this)
        settingsListener = PlayerSettingsListener(this)
        // Two listeners are attached: PlayerEventListener for events, and a second one that posts
        // the retry runnable on error, only while a MainActivity hosts the page.
        player = buildPlayer(requireContext()).also {
            it.addListener(PlayerEventListener(this))
            // A player error reopens the page after PlayerEventListener's error toast
            it.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    val page = this@VideoPlayerFragment
                    (activity as? MainActivity)?.let { a -> mainHandler.post(PlaybackErrorRetryExitRunnable(page, a, PlaybackErrorRetryArgs.build(page))) }
                }
            })
            // Only a positive speed is applied; 0 or less keeps the player's default.
            if (c.playbackSpeed > 0f) it.setPlaybackSpeed(c.playbackSpeed)
        }
        playerView = view.findViewById<MyPlayerView>(R.id.playerView).also {
            it.player = player
            it.settingChangeListener = settingsListener
            it.keyListener = keys
            // Posted, so the focus request runs after the view is laid out.
            view.post { it.requestFocus() }
            // Both settings calls read the controller, so they must come after loadSettings.
            applyDmSettings(it.dmLayer)
            applyPlayerSettings(it)
        }

        showVideoInfo()
        // Set so that showSeasonInfo requests a season's address just once; updatePlayInfo clears
        // it.
        awaitingSource = true
        c.resolveSource()
        // The first tick runs after 500 ms and then reposts itself.
        mainHandler.postDelayed(tick, 500)
    }

    /** The player settings on the page: the control bar's optional buttons, the subtitle size and the debug line. */
    private fun applyPlayerSettings(view: MyPlayerView) {
        val c = playbackController
        // Each optional button is hidden when its setting is off, but its click is still wired.
        fun button(id: Int, shown: Boolean, onClick: (TextView) -> Unit) = view.findViewById<TextView>(id).apply {
            visibility = if (shown) View.VISIBLE else View.GONE
            setOnClickListener { onClick(this) }
        }
        // The step is ffSeekSecond in milliseconds, so 10 gives a 10000 ms jump back or forward.
        button(R.id.buttonRewind, c.showFfRe) { seekBy(-c.ffSeekSecond * 1000L) }
        button(R.id.buttonForward, c.showFfRe) { seekBy(c.ffSeekSecond * 1000L) }
        button(R.id.buttonPrevious, c.showNextPrevious) { settingsListener.onPrevious() }
        button(R.id.buttonNext, c.showNextPrevious) { settingsListener.onNext() }
        // Sets the label from the layer's current visibility; it runs once at setup and after each
        // toggle.
        val dmText = { b: TextView -> b.setText(if (view.dmLayer.visibility == View.VISIBLE) R.string.player_danmaku_on else R.string.player_danmaku_off) }
        button(R.id.buttonDanmaku, c.showDmSwitch) {
            view.dmLayer.visibility = if (view.dmLayer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            dmText(it)
        }.also(dmText)
        bottomProgress = view.findViewById(R.id.bottomProgress)
        // The subtitle size is applied in pixels.
        textSubtitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.subtitleTextSize)
        textDebug?.visibility = if (c.showDebug) View.VISIBLE else View.GONE
    }

    /** Moves the play position by [deltaMs], within the video; the danmaku follow. */
    private fun seekBy(deltaMs: Long) {
        val p = player ?: return
        // Clamped between 0 and the duration, or only at 0 when the duration is unknown; 5000
        // minus 10000 gives 0.
        val position = (p.currentPosition + deltaMs).coerceIn(0L, p.duration.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE)
        p.seekTo(position)
        // The danmaku layer moves with the player so that both stay at the same time.
        playerView?.seekDmTo(position)
    }

    /** The bottom bar (with the controls hidden) at the play position, and the debug line: codec, size, quality and audio. */
    private fun showProgressAndDebug(p: ExoPlayer) {
        val c = playbackController
        bottomProgress?.apply {
            // Shown only with the setting on and the control view known to be hidden; a missing
            // control view compares as not false, so the bar stays hidden.
            visibility = if (c.showBottomProgressBar && playerView?.controlView?.layoutManager?.isShown == false) View.VISIBLE else View.GONE
            // Duration and position are cut to Int milliseconds; an unknown duration gives a max
            // of 0.
            max = p.duration.takeIf { it != C.TIME_UNSET }?.toInt() ?: 0
            progress = p.currentPosition.toInt()
        }
        val format = p.videoFormat
        if (c.showDebug && format != null) {
            // A live stream shows its live quality name; everything else shows the video quality.
            val quality = if (!isUgc && c.contentType == 2) c.liveQuality.showName else c.videoQuality.showName
            textDebug?.text = getString(R.string.player_debug, format.codecs ?: format.sampleMimeType, format.width, format.height,
                quality, c.audioQuality.showName)
        }
    }

    private fun buildPlayer(context: Context): ExoPlayer {
        // The audio sink runs the volume limiter when NormalEntryResumeHelper can make one
        val renderers = object : DefaultRenderersFactory(context) {
            // The processor list is empty when no limiter is returned, and the sink then runs
            // without extra processors.
            override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink =
                DefaultAudioSink.Builder(context)
                    .setAudioProcessors(listOfNotNull(NormalEntryResumeHelper.newAudioLimiterProcessor(context)).toTypedArray())
                    .build()
        }
        return ExoPlayer.Builder(context, renderers).build()
    }

    /**
     * Returns true for the keys it handles; back is taken only while the side panel is open, so
     * otherwise it reaches the activity.
     */
    private fun onKey(keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> settingsListener.onMenuDown()
            KeyEvent.KEYCODE_MEDIA_NEXT -> settingsListener.onNext()
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> settingsListener.onPrevious()
            KeyEvent.KEYCODE_BACK -> if (panel?.visibility == View.VISIBLE) setPanelVisible(false) else return false
            else -> return false
        }
        return true
    }

    override fun onDestroyView() {
        // The player and the chat socket are released before super, along with the view.
        releasePlayer()
        super.onDestroyView()
    }

    /** Tears the page's player down. */
    fun releasePlayer() {
        // Cleared first, so posted messages and controller callbacks see the page as gone.
        isAlive = false
        mainHandler.removeCallbacks(tick)
        player?.release()
        player = null
        // Guarded because playbackController is lateinit and is set only in setupViews.
        if (this::playbackController.isInitialized) {
            playbackController.webSocket?.release()
            playbackController.webSocket = null
        }
    }

    fun isPlayerReady(): Boolean = player?.playbackState == Player.STATE_READY

    private fun mediaSource(url: String): MediaSource {
        // Every http request carries the app's User-Agent; DefaultDataSource also serves non-http
        // URIs.
        val http = DefaultHttpDataSource.Factory().setUserAgent(NetworkManager.USER_AGENT)
        return ProgressiveMediaSource.Factory(DefaultDataSource.Factory(requireContext(), http))
            .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
    }

    /** Plays the picked DASH video with its audio, or else the whole-file segments. */
    fun updatePlayInfo(playInfo: PlayInfoModel) {
        // Answers that arrive after releasePlayer are dropped.
        if (!isAlive) return
        awaitingSource = false
        val c = playbackController
        // Uses the qualities the answer accepts or, when accept_quality is null, those that have a
        // DASH track with that code.
        c.videoQualityList = ArrayList(VideoQuality.entries.filter { q ->
            playInfo.accept_quality?.contains(q.code) ?: (c.videoTracks?.any { it.id == q.code } == true)
        })
        c.audioQualityList = ArrayList(AudioQuality.entries.filter { q -> c.audioTracks?.any { it.id == q.code } == true })
        // episodeIndex is brought to the playing cid before the URL is picked.
        findEpisodeIndex()
        val videoUrl = c.selectVideoUrl()
        // Matches the picked URL to a track's first playable URL, then the track's codecs prefix
        // to a VideoCodecEnum value; no match leaves it null.
        playingCodec = c.videoTracks?.firstOrNull { it.playableURLs().firstOrNull() == videoUrl }
            ?.let { track -> VideoCodecEnum.entries.firstOrNull { track.codecs.startsWith(it.value) } }
        val live = !isUgc && c.contentType == 2
        playerView?.settingView?.apply {
            resolutions = if (live) emptyList() else c.videoQualityList.map { it.showName }
            audios = c.audioQualityList.map { it.showName }
            liveQualities = if (live) LiveQuality.entries.map { it.showName } else emptyList()
            // indexOf gives -1 when the current quality is not in the list.
            select(MyPlayerSettingView.GROUP_RESOLUTION, c.videoQualityList.indexOf(c.videoQuality))
            select(MyPlayerSettingView.GROUP_LIVE_QUALITY, c.liveQuality.ordinal)
        }
        // A non-empty DASH URL plays merged with its audio, if there is any; otherwise the
        // whole-file segments are used.
        val source = if (videoUrl.isNotEmpty()) {
            val audioUrl = c.pickAudioUrl()
            if (audioUrl.isNullOrEmpty()) mediaSource(videoUrl) else MergingMediaSource(mediaSource(videoUrl), mediaSource(audioUrl))
        } else {
            // Segments are sorted by order, and any without a url are dropped.
            val parts = c.segments.orEmpty().sortedBy { it.order }.mapNotNull { it.url?.let(::mediaSource) }
            when (parts.size) {
                0 -> null
                1 -> parts[0]
                else -> @Suppress("DEPRECATION") ConcatenatingMediaSource(*parts.toTypedArray())
            }
        }
        if (source == null) {
            onVideoLoadError(getString(R.string.player_no_address))
            return
        }
        // Only a pending position above 1 is used as the start; it is then cleared so that the
        // tick does not seek a second time.
        val start = if (c.pendingStartPosition > 1) c.pendingStartPosition else 0L
        c.pendingStartPosition = 1
        player?.apply {
            setMediaSource(source, start)
            prepare()
            play()
        }
        showStatus()
    }

    fun setUgcMode(ugc: Boolean) {
        isUgc = ugc
        showStatus()
    }

    fun onAudioQualitySelected(quality: AudioQuality) {
        // The settings view marks the quality at its list index, or -1 if it is absent.
        playerView?.settingView?.select(MyPlayerSettingView.GROUP_AUDIO, playbackController.audioQualityList.indexOf(quality))
        showStatus()
    }

    fun onVideoLoadError(message: String) {
        textStatus?.text = message
    }

    /**
     * A cid's danmaku list replaces the items, with the layer (just reset) put at the playing
     * position; chat lines of a live room join them at the danmaku layer's current time.
     */
    fun onDanmakuLoaded(list: List<Any?>) {
        val view = playerView ?: return
        // all is true for an empty list, so an empty answer also clears the items.
        if (list.all { it is DanmakuItem }) {
            danmakuItems.clear()
            // The layer is restarted and moved to the player's position only while the player is
            // playing.
            player?.takeIf { it.isPlaying }?.let { view.startDm(); view.seekDmTo(it.currentPosition) }
        }
        val now = view.dmLayer.position
        // Entries that are not DanmakuItem become items from their text, timed at the layer's
        // position.
        list.mapTo(danmakuItems) { it as? DanmakuItem ?: DanmakuItem(it.toString(), now) }
        view.setDmItems(danmakuItems)
    }

    /** The danmaku settings on the layer: shown or not, look, scroll time, which items show and their colour. */
    private fun applyDmSettings(layer: DanmakuLayerView) {
        val c = playbackController
        layer.visibility = if (c.dmSwitch) View.VISIBLE else View.GONE
        layer.config.alpha = c.dmAlpha
        // Sizes 30 to 60; the settings' default, 40, is the layer's own size
        layer.config.textSizeScale = c.dmTextSize / 40f
        layer.config.screenPart = c.dmScreenArea.part
        // Speeds 1 to 9, larger is faster; the middle one, 5, keeps the layer's own time
        layer.scrollMs = DanmakuLayerView.SHOW_MS * 5 / c.dmSpeed
        layer.colorful = c.allowVipColorfulDm
        // Weight level 12 (关) hides none
        layer.filter = {
            (it.mode != DanmakuItem.MODE_TOP || c.dmAllowTop) && (it.mode != DanmakuItem.MODE_BOTTOM || c.dmAllowBottom) &&
                (c.dmFilterWeight >= 12 || it.weight >= c.dmFilterWeight)
        }
    }

    /**
     * Only the language names go to the settings view; a null name shows as empty.
     */
    fun onSubtitles(list: ArrayList<SubtitleInfoModel>) {
        playerView?.settingView?.subtitles = list.map { it.lan_doc.orEmpty() }
    }

    /**
     * Without subtitles, the choice list and the current line are cleared; otherwise nothing
     * changes here.
     */
    fun onContentReady(hasSubtitles: Boolean) {
        if (!hasSubtitles) {
            playerView?.settingView?.subtitles = emptyList()
            textSubtitle?.text = ""
        }
    }

    /**
     * Only an open playlist panel gets its title reset.
     */
    fun onSeriesLoaded(hasSeries: Boolean) {
        if (panelKind == 1) textPanelTitle?.text = getString(R.string.player_related)
    }

    /** Title, owner, counts and date of the playing video. */
    fun showVideoInfo() {
        val video = playbackController.videoModel ?: return
        textTitle?.text = video.title.orEmpty()
        // pubdate is in seconds and is multiplied by 1000 for Date; 0 or less shows no date.
        val date = if (video.pubdate > 0) SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(video.pubdate * 1000)) else ""
        // Owner and date are joined with ·, and whichever is missing is skipped.
        textInfo?.text = listOfNotNull(video.owner?.name, date.ifEmpty { null }).joinToString(" · ")
    }

    /** The season's title with the playing episode; a season still waiting for its address gets it requested. */
    fun showSeasonInfo() {
        val c = playbackController
        showVideoInfo()
        // getOrNull keeps an out-of-range episodeIndex from throwing.
        val episode = c.episodes?.getOrNull(c.episodeIndex)
        if (c.contentType == 1 && episode != null) textInfo?.text = episode.title.orEmpty()
        // Cleared before the request, so a season's address is asked for at most once per wait.
        if (c.contentType == 1 && awaitingSource) {
            awaitingSource = false
            c.requestPgcPlayInfo()
        }
    }

    fun onSessionReady() {
        showStatus()
    }

    fun onPartChanged() {
        findEpisodeIndex()
        // The part title of the current page, when pages are known.
        val part = playbackController.videoPvList?.getOrNull(playbackController.episodeIndex)?.part
        textTitle?.text = listOfNotNull(playbackController.videoModel?.title, part).joinToString(" · ")
    }

    fun onVideoChanged(manual: Boolean) {
        awaitingSource = true
        // Cleared so that findEpisodeIndex and the series panel do not use the previous video's
        // lists.
        playbackController.videoPvList = null
        playbackController.seriesModel = null
        playbackController.episodeIndex = 0
        // The new video starts from its saved progress; 1 or less plays it from the beginning.
        playbackController.pendingStartPosition = playbackController.videoModel?.progress ?: 0L
        playerView?.settingView?.subtitles = emptyList()
        textSubtitle?.text = ""
        interactionController?.clearInteraction()
        showVideoInfo()
    }

    /** Stops the old part until the new address comes. */
    fun reloadSource() {
        // Stops rather than releases, so the same player takes the next source.
        player?.stop()
        textSubtitle?.text = ""
        onPartChanged()
    }

    fun setPanelVisible(visible: Boolean) {
        panel?.visibility = if (visible) View.VISIBLE else View.GONE
        // Focus follows the panel: into its list when shown, back to the player when hidden.
        if (visible) recyclerPanel?.requestFocus() else playerView?.requestFocus()
    }

    /**
     * State 3 is Player.STATE_READY and shows as playing; every other value shows as paused.
     */
    fun updatePlayState(state: Int) {
        (playStateView as? TextView)?.setText(if (state == 3) R.string.player_playing else R.string.player_paused)
    }

    /** Quality, codec, audio and watching count. */
    fun showStatus() {
        val c = playbackController
        // sessionId fills player_watching, and that part is left out when sessionId is empty.
        val watching = if (c.sessionId.isEmpty()) null else getString(R.string.player_watching, c.sessionId)
        // A live stream shows only its live quality; other content shows video quality, the codec
        // if known, and audio quality.
        val quality = if (!isUgc && c.contentType == 2) listOf(c.liveQuality.showName)
        else listOfNotNull(c.videoQuality.showName, playingCodec?.showName, c.audioQuality.showName)
        textStatus?.text = (quality + listOfNotNull(watching)).joinToString(" · ")
    }

    private fun showSubtitleAt(positionMs: Long) {
        // Subtitle times are in seconds, so 12500 ms becomes 12.5; a line covers its from time but
        // not its to time.
        val seconds = positionMs / 1000.0
        val line = playbackController.subtitleContent?.firstOrNull {
            it is SubtitleLineModel && seconds >= it.from && seconds < it.to
        } as SubtitleLineModel?
        textSubtitle?.text = line?.content.orEmpty()
    }

    /** The playing cid's place in the episodes, the season's first section or the pages. */
    fun findEpisodeIndex() {
        val c = playbackController
        val cid = c.videoModel?.cid ?: return
        // Episodes for content type 1, else the series' first section, else the pages; no list or
        // no match keeps the old index.
        val index = when {
            c.contentType == 1 -> c.episodes?.indexOfFirst { it.cid == cid }
            !c.seriesModel?.sections.isNullOrEmpty() -> c.seriesModel?.sections?.get(0)?.episodes?.indexOfFirst { it.cid == cid }
            else -> c.videoPvList?.indexOfFirst { it.cid == cid }
        } ?: -1
        if (index >= 0) c.episodeIndex = index
    }

    /**
     * panelKind is set before the adapter is swapped, so card clicks are routed by the new kind.
     */
    private fun showPanel(kind: Int, title: Int, adapter: RecyclerView.Adapter<*>) {
        panelKind = kind
        textPanelTitle?.setText(title)
        recyclerPanel?.adapter = adapter
        setPanelVisible(true)
    }

    /** Posts page messages (5: interaction loading). */
    class PageMessenger(val fragment: VideoPlayerFragment) {
        /**
         * Only message 5 does anything, and only if the page is still alive when the message runs.
         */
        fun send(what: Int, delayMs: Long) {
            fragment.mainHandler.postDelayed({
                if (what == 5 && fragment.isAlive) fragment.textStatus?.setText(R.string.player_interaction_loading)
            }, delayMs)
        }
    }

    /** The choices of an interactive video: the last interaction answer. */
    class InteractionController(val fragment: VideoPlayerFragment) {
        var info: Any? = null

        /** Keeps the answer and ends the loading line. */
        fun show(answer: Any?) {
            info = answer
            if (fragment.isAlive) fragment.showStatus()
        }

        fun clearInteraction() {
            info = null
        }
    }

    /** The series panel's rows: episodes, the season's first section, or the pages. */
    class SeriesAdapter(val fragment: VideoPlayerFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Uses the same order as play: episodes for content type 1, then the series' first
         * section, then the pages.
         */
        fun titles(): List<String> {
            val c = fragment.playbackController
            return c.episodes?.takeIf { c.contentType == 1 }?.map { it.title.orEmpty() }
                ?: c.seriesModel?.sections?.firstOrNull()?.episodes?.map { it.title.orEmpty() }
                ?: c.videoPvList?.map { it.part.orEmpty() }
                ?: emptyList()
        }

        /**
         * The titles are rebuilt on every call, so the count and the rows follow the controller's
         * current lists.
         */
        override fun getItemCount() = titles().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_player_series, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = titles()[position]
            // The row of the playing episode is marked as selected.
            holder.itemView.isSelected = position == fragment.playbackController.episodeIndex
        }

        /** Plays the row's episode or page. */
        fun play(position: Int) {
            val c = fragment.playbackController
            // Changes the current video model in place instead of making a new one.
            val video = c.videoModel ?: return
            val episode = c.episodes?.takeIf { c.contentType == 1 }?.getOrNull(position)
            val seasonEpisode = c.seriesModel?.sections?.firstOrNull()?.episodes?.getOrNull(position)
            if (episode != null) {
                video.cid = episode.cid
                video.bvid = episode.bvid
                video.aid = episode.aid
                video.epid = episode.id
            } else if (seasonEpisode != null) {
                video.cid = seasonEpisode.cid
                video.bvid = seasonEpisode.bvid
                video.aid = seasonEpisode.aid
                video.title = seasonEpisode.title
            } else {
                // A page changes only cid; a position with no row returns with nothing changed.
                video.cid = c.videoPvList?.getOrNull(position)?.cid ?: return
            }
            c.episodeIndex = position
            // 0 means no start is pending, so the chosen part plays from its beginning.
            c.pendingStartPosition = 0
            // The address request goes out before reloadSource stops the old part and updates the
            // title.
            c.requestPgcPlayInfo()
            fragment.reloadSource()
            fragment.setPanelVisible(false)
        }
    }

    companion object {
        @JvmStatic
        fun showSeriesPanel(fragment: VideoPlayerFragment) {
            if (!fragment.isAlive) return
            // Refreshed because titles() reads lists that may have changed since the panel was
            // last shown.
            fragment.seriesAdapter.notifyDataSetChanged()
            fragment.showPanel(2, R.string.player_series, fragment.seriesAdapter)
        }

        @JvmStatic
        fun showPlaylistPanel(fragment: VideoPlayerFragment) {
            if (!fragment.isAlive) return
            // Nothing opens until setupViews has built the related adapter.
            val adapter = fragment.relatedAdapter ?: return
            fragment.showPanel(1, R.string.player_related, adapter)
        }

        /** Plays the chosen audio track from the current position. */
        @JvmStatic
        fun setAudioQuality(fragment: VideoPlayerFragment, index: Int) {
            val c = fragment.playbackController
            val quality = c.audioQualityList.getOrNull(index) ?: return
            c.preferredAudio = quality
            c.audioQuality = quality
            // The audio is picked from the play info already held, so no new request is made.
            replay(fragment)
        }

        /** Asks for the address of the chosen quality and plays it from the current position. */
        @JvmStatic
        fun setResolution(fragment: VideoPlayerFragment, index: Int) {
            val c = fragment.playbackController
            val quality = c.videoQualityList.getOrNull(index) ?: return
            c.videoQuality = quality
            c.preferredVideoQuality = quality
            // The new address will start where the current one is playing now.
            c.pendingStartPosition = fragment.player?.currentPosition ?: 0L
            c.requestPgcPlayInfo()
        }

        /** Plays the chosen codec's track from the current position. */
        @JvmStatic
        fun setVideoCodec(fragment: VideoPlayerFragment, index: Int) {
            val c = fragment.playbackController
            val codec = VideoCodecEnum.entries.getOrNull(index) ?: return
            c.preferredCodec = codec
            c.videoCodec = codec
            fragment.playerView?.selectVideoCodec(codec)
            replay(fragment)
        }

        private fun replay(fragment: VideoPlayerFragment) {
            // There is nothing to replay until the first play info has come.
            val info = fragment.playbackController.playInfo ?: return
            fragment.playbackController.pendingStartPosition = fragment.player?.currentPosition ?: 0L
            fragment.updatePlayInfo(info)
        }
    }
}
