package com.xx.blbl.ui.fragment

import android.os.Bundle
import androidx.media3.common.Player
import app.video.callback.PlaybackCallback
import app.video.callback.VideoDetailCallback
import com.xx.blbl.launch.PlayerStandIns
import com.xx.blbl.model.player.DashMediaModel
import com.xx.blbl.model.player.DashModel
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.VideoPvModel
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoPlayerFragmentTest {

    @Test
    fun playsThePickedDashAddressFromTheGivenProgress() {
        PlayerStandIns.installDecoders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = VideoPlayerFragment()
        page.arguments = Bundle().apply {
            putSerializable("model", VideoModel(aid = 7, bvid = "BV1xx", title = "clip"))
            putLong("progress", 1000L)
        }
        activity.showFragment(page, "videoPlayer")
        PlayerStandIns.run(50)
        PlayerStandIns.giveSurface(page.player)
        val c = page.playbackController
        PlaybackCallback(c, 4).onResponse(BaseResponse(0, "", listOf(VideoPvModel(cid = 70))))
        val dash = DashModel(
            video = listOf(DashMediaModel(80, "avc1.64001e", "file:///tmp/m/v.mp4")),
            audio = listOf(DashMediaModel(30280, "mp4a", "file:///tmp/m/a.wav")),
        )
        VideoDetailCallback(c, 2).onResponse(BaseResponse(0, "", PlayInfoModel(80, listOf(80), dash)))
        val player = page.player!!
        var startedAt = -1L
        var firstFrame = false
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && startedAt < 0) startedAt = player.currentPosition
            }

            override fun onRenderedFirstFrame() {
                firstFrame = true
            }
        })
        PlayerStandIns.run(50)
        var steps = 0
        while (player.playbackState != Player.STATE_ENDED && steps++ < 2000) PlayerStandIns.run(10)
        assertEquals(70L, c.videoModel!!.cid)
        assertEquals(null, player.playerError)
        assertTrue(firstFrame)
        // Played from the given progress to the end of the 2 s clip
        assertTrue(startedAt in 1000L..1100L)
        assertEquals(Player.STATE_ENDED, player.playbackState)
    }
}
