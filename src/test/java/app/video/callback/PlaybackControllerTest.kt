/*
 * Tests PlaybackController, taken from a VideoPlayerFragment shown in MainActivity, in three
 * areas: how resolveSource sets contentType from a model's ids and address, how selectVideoUrl and
 * pickAudioUrl choose a track address from quality, codec and audio preference, and how playNext
 * behaves under the continuationPlayType preference and exitAfterPlay. Each test sets the
 * controller's fields directly and then calls one method, so every assertion depends on the fields
 * set just before it. Preferences go into the BLBL store with commit before the controller reads
 * them.
 */
package app.video.callback

import android.os.Bundle
import android.os.Looper
import com.xx.blbl.model.episode.EpisodeModel
import com.xx.blbl.model.player.DashMediaModel
import com.xx.blbl.model.player.VideoCodecEnum
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.VideoPvModel
import com.xx.blbl.model.video.quality.AudioQuality
import com.xx.blbl.model.video.quality.VideoQuality
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The controller's rules on a player page whose requests go nowhere (the tests' closed port). */
@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val page = VideoPlayerFragment().apply { arguments = Bundle().apply { putSerializable("model", VideoModel()) } }
    private val c: PlaybackController

    /**
     * Showing the page and idling runs the fragment transaction, so the page has started before
     * its playbackController is read into c.
     */
    init {
        activity.showFragment(page, "videoPlayer")
        shadowOf(Looper.getMainLooper()).idle()
        c = page.playbackController
    }

    private fun track(id: Int, codecs: String, url: String?) = DashMediaModel(id, codecs, url)

    @Test
    fun theAddressOrTheIdsPickUgcSeasonOrLive() {
        // Sets the model, resolves it and reads contentType back: 0 for an ordinary video, 1 for a
        // season episode, 2 for a live room, as asserted below.
        fun typeOf(model: VideoModel): Int = c.run { videoModel = model; resolveSource(); contentType }
        val episode = VideoModel(redirect_url = "https://www.example.com/bangumi/play/ep456")
        assertEquals(1, typeOf(episode))
        // Resolving also parses the episode id from the ep456 path into the model.
        assertEquals(456L, episode.epid)
        assertEquals(2, typeOf(VideoModel(aid = 7, redirect_url = "https://live.example.com/7")))
        // A season id wins over a live address: the same live URL gives 1 once sid is set.
        assertEquals(1, typeOf(VideoModel(sid = 3, redirect_url = "https://live.example.com/7")))
        val ugc = VideoModel(aid = 101, redirect_url = "not an address")
        assertEquals(0, typeOf(ugc))
        // For an ordinary video the bvid is filled from aid 101, and converting it back gives 101.
        assertEquals(101L, util.BvidConverter.bv2av(ugc.bvid!!).toLong())
    }

    @Test
    fun theVideoTrackFollowsDolbyThenTheCodecsAndTheAudioItsPreference() {
        c.videoTracks = listOf(track(80, "avc1", "a"), track(80, "hvc1", "h"), track(126, "dvh1", "d"))
        c.preferredCodec = VideoCodecEnum.HEVC
        c.videoCodec = VideoCodecEnum.HVC1
        c.videoQuality = VideoQuality.Q1080P
        // At 1080P (id 80) the HVC1 track's address is chosen over the AVC one with the same id.
        assertEquals("h", c.selectVideoUrl())
        c.videoQuality = VideoQuality.Dolby
        assertEquals("d", c.selectVideoUrl())
        // Choosing Dolby picks the id-126 dvh1 track and switches the preferred codec to
        // HEVCDolbyVision.
        assertEquals(VideoCodecEnum.HEVCDolbyVision, c.preferredCodec)
        // The first matching track ends the search even without an address
        c.videoTracks = listOf(track(80, "avc1", null), track(64, "avc1", "b"))
        c.preferredCodec = VideoCodecEnum.AVC
        c.videoQuality = VideoQuality.Q1080P
        // The id-80 track matches but has no address, so the result is empty rather than the 64
        // track's b.
        assertEquals("", c.selectVideoUrl())

        c.audioTracks = arrayListOf(track(30216, "mp4a", "low"), track(30250, "ec-3", "atmos"), track(30280, "mp4a", "high"))
        c.preferredAudio = AudioQuality.Q64K
        assertEquals("low", c.pickAudioUrl())
        c.preferredCodec = VideoCodecEnum.HEVCDolbyVision
        // With Dolby Vision as the codec the ec-3 track wins, and the audio preference itself
        // stays at 64K.
        assertEquals("atmos", c.pickAudioUrl())
        assertEquals(AudioQuality.Q64K, c.preferredAudio)
        c.preferredCodec = VideoCodecEnum.AVC
        c.preferredAudio = AudioQuality.HiRes
        assertEquals("high", c.pickAudioUrl())
        // HiRes has no track here, so the highest present, 30280, is used and the preference drops
        // to Q192K.
        assertEquals(AudioQuality.Q192K, c.preferredAudio)
        // The saved audio track is the preference
        activity.getSharedPreferences("BLBL", 0).edit().putInt("defaultAudioTrack", 30216).commit()
        c.loadSettings()
        // loadSettings maps the saved track id 30216 back to Q64K.
        assertEquals(AudioQuality.Q64K, c.preferredAudio)
        // The highest track without an address gives way to the next
        c.preferredAudio = AudioQuality.HiRes
        c.audioTracks = arrayListOf(track(30216, "mp4a", "low"), track(30280, "mp4a", null))
        assertEquals("low", c.pickAudioUrl())
    }

    @Test
    fun theEndOfPlaybackFollowsTheContinuationSettingAndExitAfterPlay() {
        val prefs = activity.getSharedPreferences("BLBL", 0)
        val queued = VideoModel(aid = 9)
        c.videoModel = VideoModel(aid = 1, cid = 12)
        c.videoPvList = listOf(VideoPvModel(cid = 11), VideoPvModel(cid = 12))
        c.episodeIndex = 1
        c.queue = mutableListOf(queued)
        // Only the episode's pages: the end stops on the last page, a manual next takes the queue
        prefs.edit().putInt("continuationPlayType", 2).commit()
        // At episodeIndex 1, the last of two pages, an automatic next leaves aid 1 in place.
        c.playNext(false)
        assertEquals(1L, c.videoModel!!.aid)
        // A manual next takes the queued video and sets the queue to null.
        c.playNext(true)
        assertEquals(queued, c.videoModel)
        assertNull(c.queue)
        // Continuation off: the end leaves the page only when exit after play is set
        prefs.edit().putInt("continuationPlayType", 3).commit()
        c.playNext(false)
        assertFalse(page.isExiting)
        c.exitAfterPlay = true
        // A season's next episode plays on, even with exit after play
        c.contentType = 1
        // Two episodes with index 0: the next one played is epid 2.
        c.episodes = mutableListOf(EpisodeModel(id = 1), EpisodeModel(id = 2))
        c.episodeIndex = 0
        c.playNext(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.isExiting)
        assertEquals(2L, c.videoModel!!.epid)
        // Now on the last episode, the automatic end with exitAfterPlay set makes the page exit,
        // and after idling the back stack is empty.
        c.playNext(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isExiting)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }
}
