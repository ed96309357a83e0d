/*
 * Drives one player screen's content loading: resolveSource decides from the current VideoModel
 * whether it is UGC, PGC or live, sends the matching request, and fills in a missing aid or bvid.
 * When play info arrives, onPlayInfoLoaded stores the DASH video and audio tracks and any
 * segments, then requests detail, player info, watcher count and the danmaku list. selectVideoUrl
 * and pickAudioUrl pick the stream URLs from those tracks using the user's preferred codec and
 * qualities, which loadSettings reads from preferences. playNext walks series episodes, video
 * parts, the queue and the playlist to choose what plays next. Every UI call goes through a weak
 * reference to the fragment.
 */
package app.video.callback

import android.content.Context
import android.text.TextUtils

import com.xx.blbl.AppController
import com.xx.blbl.model.ContinuationPlayEnum
import com.xx.blbl.model.dm.DmScreenArea
import com.xx.blbl.model.episode.EpisodeModel
import com.xx.blbl.model.live.LiveQuality
import com.xx.blbl.model.player.DashMediaModel
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.VideoCodecEnum
import com.xx.blbl.model.player.VideoSegmentModel
import com.xx.blbl.model.series.UgcSeriesModel
import com.xx.blbl.model.subtitle.SubtitleInfoModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.VideoPvModel
import com.xx.blbl.model.video.quality.AudioQuality
import com.xx.blbl.model.video.quality.FnvalGenerator
import com.xx.blbl.model.video.quality.VideoQuality
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.chat.WebSocketEcho
import com.xx.blbl.ui.fragment.VideoPlayerFragment

import java.lang.ref.WeakReference
import java.net.URL

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext

import settings.PlayerSettings
import util.BvidConverter
import util.PreferenceHelper

/**
 * Video playback controller.
 * Resolves the content source, requests play addresses and subtitles, and moves on to the next video.
 */
class PlaybackController(
    fragment: VideoPlayerFragment
) : KoinComponent {

    // Quality list
    val qualityOptions: ArrayList<Any> = ArrayList()

    // Video quality list
    var videoQualityList: ArrayList<VideoQuality> = ArrayList()

    // Audio quality list
    var audioQualityList: ArrayList<AudioQuality> = ArrayList()

    // Current video quality
    @JvmField
    var videoQuality: VideoQuality = VideoQuality.Q1080P

    // Current audio quality
    var audioQuality: AudioQuality = AudioQuality.Q192K

    // Video encoding
    var videoCodec: VideoCodecEnum = VideoCodecEnum.HEVC

    // Live quality
    var liveQuality: LiveQuality = LiveQuality.HighDefinition

    // Player settings
    val playerSettings: PlayerSettings = get()

    // Content source type: 0=UGC, 1=PGC, 2=Live
    var contentType = 0

    // Source type
    var sourceType = 1

    // VIP type
    @JvmField
    var vipType = 0

    /**
     * Weak so the controller does not keep a closed fragment alive; every UI call uses get()?., so
     * it is skipped once the fragment is gone.
     */
    val fragmentRef = WeakReference(fragment)

    // The page's context, set when the page opens
    var context: Context? = null

    // Playback control
    var playlist: MutableList<VideoModel>? = null
    /**
     * Videos still waiting to play; playNext takes the head and keeps the rest as the new queue.
     */
    @JvmField
    var queue: MutableList<VideoModel>? = null
    @JvmField
    var videoModel: VideoModel? = null
    /**
     * Parts of the current UGC video; playNext moves to the entry at episodeIndex + 1.
     */
    var videoPvList: List<VideoPvModel>? = null
    var videoTracks: List<DashMediaModel>? = null
    var audioTracks: ArrayList<DashMediaModel>? = null
    var segments: ArrayList<VideoSegmentModel>? = null
    var subtitles: List<SubtitleInfoModel>? = null
    /**
     * Index into subtitles; loadSubtitle clears subtitleContent when it is out of range.
     */
    var subtitleIndex = 0
    /**
     * onPlayInfoLoaded sets this to false before it requests player info again.
     */
    var infoLoaded = false
    /**
     * playNext does nothing while this is true; finishLoading clears it.
     */
    var isLoading = false

    // Playback settings
    var autoPlayNext = true
    var exitAfterPlay = false
    var showDebug = true
    var showSubtitle = false
    var showFfRe = false
    var showNextPrevious = false
    @JvmField
    var playbackSpeed = 1.0f
    var showBottomProgressBar = false
    var showDmSwitch = false

    // DASH playback related
    var playInfo: PlayInfoModel? = null
    var hasDolby = false
    var preferredCodec: VideoCodecEnum = VideoCodecEnum.AVC
    /**
     * Starts as the default audioQuality (Q192K) and is overwritten by loadSettings and by the
     * highest-quality fallback in pickAudioUrl.
     */
    var preferredAudio: AudioQuality = audioQuality
    var dmFilterWeight = 12

    var bufferedCount = 0

    var ffSeekSecond = 10

    /**
     * The quality sent in play-info requests, separate from videoQuality so that loadSettings can
     * reset it.
     */
    var preferredVideoQuality = videoQuality

    // Interactive video command
    var interactionEdgeId: Long = 0L
    var webSocket: WebSocketEcho? = null

    var contentId = 0L
    var cachedList: List<*>? = null
    var dmSwitch = true
    var sessionId = ""
    /**
     * Taken once, when the controller is built.
     */
    val startTimeMillis = System.currentTimeMillis()

    // Subtitle configuration
    var subtitleContent: List<*>? = null
    var subtitleTextSize = 45.0f

    // Interactive video related
    var graphVersion: String = ""

    // Series and episode related
    var seriesModel: UgcSeriesModel? = null
    var episodes: MutableList<EpisodeModel>? = null
    /**
     * Position of the playing item in episodes, series episodes or videoPvList; playNext reads the
     * entry at episodeIndex + 1.
     */
    var episodeIndex = 0

    var allowVipColorfulDm = false

    // Danmaku look and rules, from the danmaku settings
    var dmAlpha = 1f
    var dmTextSize = 40
    var dmScreenArea = DmScreenArea.Half
    var dmSpeed = 4
    var dmAllowTop = false
    var dmAllowBottom = false

    // The cid whose danmaku list was asked for last
    var danmakuCid = 0L

    @JvmField
    var errorCount = 0

    // Pending start position in ms for the player; 1 once it has been applied by a seek
    @JvmField
    var pendingStartPosition = 0L

    // Type of the loaded season, from the episodes answer
    var seasonType = 0

    // Network manager, created on first use
    val networkManager: NetworkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Resolved through the Koin instance returned by getKoin, so Koin must be started before
        // first use; playerSettings has the same need when the controller is built.
        get<NetworkManager>()
    }

    /**
     * Built once with the controller and bound to it.
     */
    val liveDanmakuCallback = PlaybackCallback(this, 5)

    // ============================
    // Data Loading
    // ============================

    fun onPlayInfoLoaded(playInfo: PlayInfoModel) {
        // Runs when play info arrives: it stores the tracks, tells the fragment, then starts the
        // follow-up requests.
        videoTracks = playInfo.dash?.video

        // Plain, Dolby and FLAC audio go into one list so pickAudioUrl can search them all; FLAC
        // adds a single track.
        val audioList = ArrayList<DashMediaModel>()
        playInfo.dash?.audio?.let { audioList.addAll(it) }
        playInfo.dash?.dolby?.audio?.let { audioList.addAll(it) }
        playInfo.dash?.flac?.audio?.let { audioList.add(it) }
        audioTracks = audioList

        // An empty or missing durl leaves the earlier segments in place.
        playInfo.durl?.takeIf { it.isNotEmpty() }?.let { segments = it }

        fragmentRef.get()?.updatePlayInfo(playInfo)

        // Only contentType 0 puts the fragment in UGC mode; PGC and live both turn it off.
        if (contentType == 0) {
            fragmentRef.get()?.setUgcMode(true)
        } else {
            fragmentRef.get()?.setUgcMode(false)
        }

        // Each follow-up request passes its own tag to VideoDetailCallback; all of them use the
        // model's aid and bvid, and all but the detail request also pass the cid.
        videoModel?.let { networkManager.getVideoDetail(it.aid, it.bvid, VideoDetailCallback(this, 4)) }
        infoLoaded = false
        videoModel?.let { networkManager.getPlayerInfoWbi(it.aid, it.bvid, it.cid, VideoDetailCallback(this, 3)) }
        videoModel?.let { networkManager.getWatchingNumber(it.aid, it.bvid, it.cid, VideoDetailCallback(this, 5)) }
        // A new cid's danmaku list; the same cid in another quality keeps its items
        videoModel?.takeIf { it.cid != danmakuCid }?.let {
            danmakuCid = it.cid
            networkManager.getDanmakuList(it.cid, VideoDetailCallback(this, 0))
        }
    }

    // ============================
    // Settings
    // ============================

    fun loadSettings() {
        // Reads every stored preference into fields; later requests and URL choices use those
        // fields.
        val app = AppController.appContext()
        // Get showDm switch
        dmSwitch = PreferenceHelper.getInt(app, "dmSwitch", 1) == 1

        // Get player settings
        val settings = playerSettings
        // Continuation by recommendation, current list or episode all allow the queue and playlist
        // steps in playNext; any other mode turns them off.
        autoPlayNext = settings.continuationPlay == ContinuationPlayEnum.Recommend.order ||
                settings.continuationPlay == ContinuationPlayEnum.CurrentList.order ||
                settings.continuationPlay == ContinuationPlayEnum.PlayEpisode.order
        exitAfterPlay = PreferenceHelper.getBoolean(app, "exitPlayerAfterPlay", false)
        showDebug = PreferenceHelper.getBoolean(app, "showDebug", false)
        showSubtitle = PreferenceHelper.getInt(app, "showSubtitle", 0) == 1
        showFfRe = PreferenceHelper.getBoolean(app, "showFfRe", false)
        showNextPrevious = PreferenceHelper.getBoolean(app, "showNextPrevious", false)
        playbackSpeed = PreferenceHelper.getFloat(app, "defaultPlaySpeed")
        showBottomProgressBar = PreferenceHelper.getBoolean(app, "showBottomProgressBar", false)
        showDmSwitch = PreferenceHelper.getBoolean(app, "showDmSwitch", false)
        dmFilterWeight = PreferenceHelper.getInt(app, "dmFilterWeight", 12)
        allowVipColorfulDm = PreferenceHelper.getBoolean(app, "allowVipColorfulDm", false)
        ffSeekSecond = PreferenceHelper.getInt(app, "ffSeekSecond", 10)
        dmAlpha = PreferenceHelper.getFloat(app, "dmAlpha")
        dmTextSize = PreferenceHelper.getInt(app, "dmTextSize", 40)
        val area = PreferenceHelper.getInt(app, "dmScreenArea", DmScreenArea.Half.area)
        // A stored area that matches no DmScreenArea falls back to Half.
        dmScreenArea = DmScreenArea.entries.firstOrNull { it.area == area } ?: DmScreenArea.Half
        dmSpeed = PreferenceHelper.getInt(app, "dmSpeed", 4)
        dmAllowTop = PreferenceHelper.getBoolean(app, "dmAllowTop", false)
        dmAllowBottom = PreferenceHelper.getBoolean(app, "dmAllowBottom", false)

        // If no codec has the stored code, both preferredCodec and videoCodec keep their earlier
        // values.
        val storedCodecCode = PreferenceHelper.getInt(app, "videoCodec", 1)
        for (codec in VideoCodecEnum.entries) {
            if (codec.code == storedCodecCode) {
                preferredCodec = codec
                videoCodec = codec
            }
        }

        // Same rule for resolution: with no matching code, videoQuality stays as it was.
        val storedResolutionCode = PreferenceHelper.getInt(app, "defaultResolution", 80)

        for (quality in VideoQuality.entries) {
            if (quality.code == storedResolutionCode) {
                videoQuality = quality
            }
        }

        // The codec is sent to the player only when it is ready; otherwise only the fields change.
        fragmentRef.get()?.let { fragment ->
            if (fragment.isPlayerReady()) {
                fragment.playerView?.selectVideoCodec(preferredCodec)
            }
        }

        // With no matching audio code, audioQuality keeps its value, and preferredAudio then
        // copies it.
        val storedAudioCode = PreferenceHelper.getInt(app, "defaultAudioTrack", 30280)

        for (audioQuality in AudioQuality.entries) {
            if (audioQuality.code == storedAudioCode) {
                this.audioQuality = audioQuality
            }
        }
        preferredAudio = audioQuality

        // Resets the requested quality to the stored default, which drops any quality chosen
        // during playback.
        preferredVideoQuality = videoQuality

        val storedSubtitleTextSize = PreferenceHelper.getInt(app, "subtitleTextSize", 45)

        // Scales the size to the screen width against 1920: 45 at width 1280 gives 45 * 1280 /
        // 1920 = 30, and at 3840 it gives 90.
        subtitleTextSize = storedSubtitleTextSize * (settings.screenWidth / 1920.0f)
    }

    // ============================
    // Playback Address
    // ============================

    fun pickAudioUrl(): String? {
        // Returns null when there are no tracks. Each return inside let leaves the whole method,
        // so the first rule that finds a playable track decides.
        return audioTracks?.let { tracks ->
            if (tracks.isEmpty()) {
                return null
            }

            // Dolby Vision video prefers Dolby Atmos audio
            if (preferredCodec == VideoCodecEnum.HEVCDolbyVision) {
                for (asset in tracks) {
                    if (asset.id == AudioQuality.DolbyAtoms.code && asset.playableURLs().isNotEmpty()) {
                        fragmentRef.get()?.onAudioQualitySelected(AudioQuality.DolbyAtoms)
                        audioQuality = AudioQuality.DolbyAtoms
                        return asset.playableURLs()[0]
                    }
                }
            }

            // HVC1 video gets the same Dolby Atmos preference as Dolby Vision.
            if (preferredCodec == VideoCodecEnum.HVC1) {
                for (asset in tracks) {
                    if (asset.id == AudioQuality.DolbyAtoms.code && asset.playableURLs().isNotEmpty()) {
                        fragmentRef.get()?.onAudioQualitySelected(AudioQuality.DolbyAtoms)
                        audioQuality = AudioQuality.DolbyAtoms
                        return asset.playableURLs()[0]
                    }
                }
            }

            // Try to find the preferred audio quality
            for (asset in tracks) {
                // Unlike the Dolby rules, a match here leaves both quality fields unchanged and
                // only informs the fragment.
                if (asset.id == preferredAudio.code && asset.playableURLs().isNotEmpty()) {
                    fragmentRef.get()?.onAudioQualitySelected(preferredAudio)
                    return asset.playableURLs()[0]
                }
            }

            // Fallback to the highest quality audio
            val maxAudio = tracks.filter { it.playableURLs().isNotEmpty() }.maxByOrNull { it.id } ?: return null
            // The id is mapped back to an AudioQuality to update both fields; an id with no
            // matching entry changes nothing, but its URL is still returned.
            for (audioQuality in AudioQuality.entries) {
                if (audioQuality.code == maxAudio.id) {
                    preferredAudio = audioQuality
                    this.audioQuality = preferredAudio
                    fragmentRef.get()?.onAudioQualitySelected(preferredAudio)
                }
            }

            return maxAudio.playableURLs()[0]
        }
    }

    /**
     * PGC requests need an epid or sid; without both it sends the WBI request instead.
     */
    fun requestPgcPlayInfo() {
        val model = videoModel ?: return
        if (model.epid == 0L && model.sid == 0L) {
            requestWbiPlayInfo()
        } else {
            // The quality rule is the same in requestWbiPlayInfo and requestPlayUrl: a non-VIP
            // user whose preferred quality code is above 80 requests Q8K, and everyone else
            // requests their preferred quality.
            val quality = if (vipType == 0 && preferredVideoQuality.code > 80)
                VideoQuality.Q8K
            else
                preferredVideoQuality

            videoModel?.let {
                networkManager.getVideoPlayPgcInfo(
                    it.aid,
                    it.bvid,
                    it.epid,
                    it.cid,
                    quality.code,
                    FnvalGenerator.getFnval(quality),
                    FnvalGenerator.getFourk(quality),
                    VideoDetailCallback(this, 1)
                )
            }
        }
    }

    /**
     * Requests play info by aid, bvid and cid only; the answer goes to VideoDetailCallback with a
     * tag different from the PGC request's.
     */
    fun requestWbiPlayInfo() {
        val model = videoModel ?: return
        val quality = if (vipType == 0 && preferredVideoQuality.code > 80)
            VideoQuality.Q8K
        else
            preferredVideoQuality

        networkManager.getVideoPlayInfoWbi(
            model.aid,
            model.bvid,
            model.cid,
            quality.code,
            FnvalGenerator.getFnval(quality),
            FnvalGenerator.getFourk(quality),
            VideoDetailCallback(this, 2)
        )
    }

    /**
     * Returns an empty string, not null, when there is no usable URL. Codec matching compares the
     * start of the track's codecs string with the codec value.
     */
    fun selectVideoUrl(): String {
        val tracks = videoTracks ?: return ""
        if (tracks.isEmpty()) {
            return ""
        }

        // Active Dolby video
        if (videoQuality == VideoQuality.Dolby) {
            tracks.forEach { asset ->
                if (asset.codecs.startsWith(VideoCodecEnum.HEVCDolbyVision.value)) {
                    // The first matching track decides: without a playable URL the method returns
                    // empty and does not try later tracks.
                    if (asset.playableURLs().isEmpty()) {
                        return ""
                    }
                    preferredCodec = VideoCodecEnum.HEVCDolbyVision
                    return asset.playableURLs()[0]
                }
            }

            tracks.forEach { asset ->
                if (asset.codecs.startsWith(VideoCodecEnum.HVC1.value)) {
                    if (asset.playableURLs().isEmpty()) {
                        return ""
                    }
                    preferredCodec = VideoCodecEnum.HVC1
                    return asset.playableURLs()[0]
                }
            }
        }

        // Try to use the streaming source specified by the user
        tracks.forEach { asset ->
            if (asset.codecs.startsWith(preferredCodec.value)) {
                if (asset.playableURLs().isEmpty()) {
                    return ""
                }
                return asset.playableURLs()[0]
            }
        }

        // Try to use the streaming source set by the playback settings
        tracks.forEach { asset ->
            if (asset.codecs.startsWith(videoCodec.value)) {
                if (asset.playableURLs().isEmpty()) {
                    return ""
                }
                return asset.playableURLs()[0]
            }
        }

        if (tracks[0].playableURLs().isEmpty()) {
            return ""
        }
        return tracks[0].playableURLs()[0]
    }

    /**
     * Missing subtitles leave subtitleContent as it is; a valid index with a URL requests the file
     * and keeps the old content until the answer arrives.
     */
    fun loadSubtitle() {
        val subtitles = subtitles ?: return

        if (subtitleIndex >= 0 && subtitleIndex < subtitles.size) {
            if (!subtitles[subtitleIndex].subtitle_url.isNullOrEmpty()) {
                networkManager.getSubtitle(
                    subtitles[subtitleIndex].subtitle_url,
                    PlaybackCallback(this, 3)
                )
                return
            }
        }

        // Reached for an index out of range or an entry with no URL, so old subtitle text is not
        // shown.
        subtitleContent = null
    }

    /**
     * Decides the content type, sends the first request for it, then fills a missing aid or bvid.
     */
    fun resolveSource() {
        // Resets to UGC so the type from the previous video does not carry over.
        contentType = 0

        videoModel?.let { model ->
            if (!model.redirect_url.isNullOrEmpty()) {
                try {
                    val url = URL(model.redirect_url)
                    // Example: a path ending in "/ss12" or "/ep34" marks PGC; only when the last
                    // segment starts with neither is a host beginning with "live" treated as live.
                    val segments = url.path.split("/")
                    val lastSegment = segments.last()
                    when {
                        lastSegment.startsWith("ss") || lastSegment.startsWith("ep") -> contentType = 1
                        url.host.startsWith("live") -> contentType = 2
                    }
                } catch (e: Exception) {
                    // A malformed redirect URL is only printed, and the type stays UGC unless epid
                    // or sid is set.
                    e.printStackTrace()
                }
            }

            // A nonzero epid or sid forces PGC whatever the URL says.
            if (model.epid != 0L || model.sid != 0L) {
                contentType = 1
            }
        }

        when (contentType) {
            0 -> {
                videoModel?.let {
                    networkManager.getVideoPv(it.aid, it.bvid, PlaybackCallback(this, 4))
                }
                com.bumptech.glide.c_2.g("playUgc", videoModel?.title.toString())
            }

            1 -> {
                videoModel?.let { model ->
                    try {
                        if (model.epid == 0L && model.sid == 0L) {
                            // Fills sid or epid from the redirect URL; zero ids are sent as null.
                            parseRedirectIds(model)
                        }
                        networkManager.getVideoEpisodes(
                            if (model.sid == 0L) null else model.sid,
                            if (model.epid == 0L) null else model.epid,
                            VideoSourceCallback(this, model, 1)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // If building the PGC request fails, the UGC parts request is sent
                        // instead.
                        videoModel?.let {
                            networkManager.getVideoPv(it.aid, it.bvid, PlaybackCallback(this, 4))
                        }
                    }
                }
                com.bumptech.glide.c_2.g("playPgc", videoModel?.title.toString())
            }

            2 -> {
                videoModel?.let {
                    // Live uses the aid as the room id, with the current live quality code.
                    networkManager.getLiveUrl(it.aid, liveQuality.code, PlaybackCallback(this, 0))
                }
                com.bumptech.glide.c_2.g("playLive", videoModel?.title.toString())
            }
        }

        // Clears the previous video's subtitle text whichever branch ran.
        subtitleContent = null

        // A bvid-only model gets its aid from the bvid; the block below does the reverse for an
        // aid-only model, so later requests have both ids.
        if (videoModel?.bvid != null && videoModel?.aid == 0L && !TextUtils.isEmpty(videoModel?.bvid)) {
            videoModel?.aid = BvidConverter.bv2av(videoModel?.bvid!!).toLong()
        }
        videoModel?.let { model ->
            if (model.aid != 0L && TextUtils.isEmpty(model.bvid)) {
                model.bvid = BvidConverter.av2bv(model.aid)
            }
        }
    }

    // ============================
    // Playback Control
    // ============================

    fun playNext(isManual: Boolean) {
        // isManual skips the Disable check, so a user can still move on when auto-continue is off.
        val settings = playerSettings

        if (!isManual && settings.continuationPlay == ContinuationPlayEnum.Disable.order) {
            finishActivity()
            return
        }

        // While loading nothing happens, not even finishActivity.
        if (!isLoading) {
            when (contentType) {
                0 -> {
                    // UGC order: next episode in the first series section, then the next part,
                    // then the queue, then the playlist. Example: episodeIndex 2 with 4 episodes
                    // picks index 3.
                    val playSections = seriesModel?.sections
                    if (playSections?.isNotEmpty() == true) {
                        if (playSections[0].episodes?.isNotEmpty() == true) {
                            if (playSections[0].episodes!!.size > episodeIndex + 1) {
                                videoModel?.apply {
                                    cid = playSections[0].episodes!![episodeIndex + 1].cid
                                    bvid = playSections[0].episodes!![episodeIndex + 1].bvid
                                    aid = playSections[0].episodes!![episodeIndex + 1].aid
                                    title = playSections[0].episodes!![episodeIndex + 1].title
                                }
                                // requestPgcPlayInfo sends the request through the WBI path when
                                // the model has neither epid nor sid.
                                requestPgcPlayInfo()
                                return
                            }
                        }
                    }

                    val pvPlayList = videoPvList
                    if (pvPlayList?.isNotEmpty() == true && pvPlayList.size > episodeIndex + 1) {
                        // Only the cid changes for a new part; the fragment is told through
                        // onPartChanged.
                        videoModel?.cid = pvPlayList[episodeIndex + 1].cid
                        requestPgcPlayInfo()
                        fragmentRef.get()?.onPartChanged()
                        return
                    }

                    // In episode mode, auto play stops after the last part or episode instead of
                    // going on to the queue.
                    if (!isManual && settings.continuationPlay == ContinuationPlayEnum.PlayEpisode.order) {
                        finishActivity()
                        return
                    }

                    queue?.let { q ->
                        if (q.isNotEmpty() && autoPlayNext) {
                            videoModel = q[0]
                            resolveSource()
                            fragmentRef.get()?.onVideoChanged(false)
                            // Example: a queue of 3 becomes its last 2 items; a queue of 1 becomes
                            // null.
                            queue = if (q.size > 1) q.subList(1, q.size) else null
                            return
                        }
                    }

                    playlist?.let { p ->
                        if (p.isNotEmpty() && autoPlayNext) {
                            // Takes the first playlist entry; the playlist itself is not shortened
                            // here.
                            videoModel = p[0]
                            resolveSource()
                            fragmentRef.get()?.onVideoChanged(false)
                            return
                        }
                    }
                }

                1 -> {
                    // PGC moves to the next item of episodes and also sets its epid, so
                    // requestPgcPlayInfo takes the PGC path.
                    if (episodes?.isNotEmpty() == true && episodes!!.size > episodeIndex + 1) {
                        videoModel?.apply {
                            cid = episodes!![episodeIndex + 1].cid
                            bvid = episodes!![episodeIndex + 1].bvid
                            aid = episodes!![episodeIndex + 1].aid
                            epid = episodes!![episodeIndex + 1].id
                        }
                        requestPgcPlayInfo()
                        return
                    }
                }
            }

            // Reached when the PGC branch has no next episode and whenever the UGC branch finds
            // nothing to play. It only leaves the screen when exitAfterPlay is set.
            finishActivity()
        }
    }

    /**
     * Example: a path ending in "ep123" sets epid to 123. A segment that is not a number makes
     * toLong throw, which is printed here and not passed on.
     */
    fun parseRedirectIds(model: VideoModel) {
        try {
            val url = URL(model.redirect_url)
            val paths = url.path.split("/")
            val last = paths[paths.size - 1]
            if (last.startsWith("ss")) {
                videoModel?.sid = last.replace("ss", "").toLong()
            }
            if (last.startsWith("ep")) {
                videoModel?.epid = last.replace("ep", "").toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Ends the loading state that a source or interaction request started
    fun finishLoading() {
        isLoading = false
    }

    fun finishActivity() {
        // Does nothing unless exitAfterPlay is set; isExiting is raised before the back press.
        if (exitAfterPlay) {
            fragmentRef.get()?.apply {
                isExiting = true
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Every Koin lookup in this class, including playerSettings and networkManager, uses the
     * global Koin instance.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    companion object {
        @JvmStatic
        fun requestInteraction(controller: PlaybackController) {
            controller.videoModel?.let { model ->
                controller.networkManager.getInteractionVideoInfo(
                    model.aid,
                    model.bvid,
                    controller.graphVersion,
                    controller.interactionEdgeId,
                    InteractionInfoCallback(5, controller, model)
                )
            }
        }

        @JvmStatic
        fun requestPlayUrl(controller: PlaybackController) {
            controller.videoModel?.let { model ->
                val quality = if (controller.vipType == 0 && controller.preferredVideoQuality.code > 80)
                    VideoQuality.Q8K
                else
                    controller.preferredVideoQuality

                controller.networkManager.getVideoPlayInfo(
                    model.aid,
                    model.bvid,
                    model.cid,
                    quality.code,
                    FnvalGenerator.getFnval(quality),
                    FnvalGenerator.getFourk(quality),
                    PlaybackCallback(controller, 1)
                )
            }
        }
    }
}
