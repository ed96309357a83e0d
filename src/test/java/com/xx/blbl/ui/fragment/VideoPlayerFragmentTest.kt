package com.xx.blbl.ui.fragment

import android.os.Bundle
import android.os.Looper
import androidx.media3.common.Player
import apiserver.ApiServer
import com.xx.blbl.R
import com.xx.blbl.launch.PlayerStandIns
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPlayerFragmentTest {
    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = ApiServer.start(File("stubs/apiserver"))
        PlayerStandIns.installDecoders()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun playsTheStandInsVideoFromTheGivenProgress() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = VideoPlayerFragment()
        page.arguments = Bundle().apply {
            putSerializable("model", VideoModel(aid = 101))
            putLong("progress", 1000L)
        }
        activity.showFragment(page, "videoPlayer")
        shadowOf(Looper.getMainLooper()).idle()
        val player = page.player!!
        PlayerStandIns.giveSurface(player)
        var startedAt = -1L
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && startedAt < 0) startedAt = player.currentPosition
            }
        })
        var steps = 0
        while (player.playbackState != Player.STATE_ENDED && steps++ < 2000) PlayerStandIns.run(10)

        val c = page.playbackController
        // The page list gave the first page (at its end the season's next episode may follow); the
        // detail, owner, related list and watching count came in
        assertTrue(c.videoModel!!.cid in listOf(1011L, 1021L))
        assertNull(player.playerError)
        assertTrue("started at $startedAt", startedAt in 1000L..1100L)
        assertEquals(Player.STATE_ENDED, player.playbackState)
        assertTrue(page.relatedAdapter!!.items.isNotEmpty())
        val status = activity.findViewById<android.widget.TextView>(R.id.textPlayerStatus).text.toString()
        assertTrue(status, status.contains("人在看"))
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.textPlayerInfo).text.contains("演示UP主"))
    }
}
