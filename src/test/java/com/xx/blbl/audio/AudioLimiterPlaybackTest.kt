/*
 * Plays a loud WAV through VideoPlayerFragment and checks, on the samples Robolectric's AudioTrack
 * receives, that the audio limiter caps peaks while enabled and passes audio unchanged once it is
 * disabled and the player flushes. A local API server from stubs/apiserver serves the media,
 * PlayerStandIns install the decoders and run the player, and a ShadowAudioTrack listener appends
 * each written buffer to one byte stream under a lock, since writes come from the player's thread.
 * Teardown removes the listener and stops the server.
 */
package com.xx.blbl.audio

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Bundle
import android.os.Looper
import apiserver.ApiServer
import com.xx.blbl.launch.PlayerStandIns
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class AudioLimiterPlaybackTest {
    private val server = ApiServer.start(File("stubs/apiserver"))
    private val written = ByteArrayOutputStream()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, _: AudioFormat ->
        synchronized(written) { written.write(data) }
    }

    @After
    fun stop() {
        ShadowAudioTrack.removeAudioDataListener(listener)
        server.stop()
    }

    /** The 16-bit samples the audio track gets next, at least [count] of them. */
    private fun nextSamples(count: Int): ShortArray {
        // Clears earlier output so only samples written from now on are returned.
        synchronized(written) { written.reset() }
        var steps = 0
        // Runs the player 10 ms at a time, at most 500 steps, until count two-byte samples have
        // arrived; if fewer arrive, whatever was written is returned.
        while (synchronized(written) { written.size() } < count * 2 && steps++ < 500) PlayerStandIns.run(10)
        val bytes = synchronized(written) { written.toByteArray() }
        // Decodes the bytes as little-endian 16-bit PCM; an odd trailing byte is dropped.
        return ShortArray(bytes.size / 2).also { ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }
    }

    @Test
    fun theSinkLimitsTheLoudWavWhileOnAndAFlushTurnsItOff() {
        val wav = File("stubs/apiserver/media/audio.wav").readBytes()
        // Finds the data chunk id, skips it and its 4-byte size, and reads 16000 bytes as 8000
        // reference samples.
        val pcm = ShortArray(8000).also { ByteBuffer.wrap(wav, String(wav, Charsets.ISO_8859_1).indexOf("data") + 8, 16000).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Threshold -12 dB (8231), ratio 100, no makeup gain
        AudioLimiterConfig.save(activity, true, AudioLimiterConfig.PRESET_CUSTOM, -12, 1000, 10, 3, 250)
        ShadowAudioTrack.addAudioDataListener(listener)
        // Decoders go in before the page is shown, so the player created for it uses them.
        PlayerStandIns.installDecoders()
        val page = VideoPlayerFragment()
        page.arguments = Bundle().apply { putSerializable("model", VideoModel(aid = 101)) }
        activity.showFragment(page, "videoPlayer")
        shadowOf(Looper.getMainLooper()).idle()
        PlayerStandIns.giveSurface(page.player)

        val limited = nextSamples(2000)
        // The source peaks at 31130, far above the threshold, so a limited peak of 8000 to 9500
        // shows the limiter acting.
        assertEquals(31130, pcm.maxOf { it.toInt() })
        // After its 3 ms attack has settled, the loud sine peaks near the threshold
        val peak = limited.drop(400).maxOf { Math.abs(it.toInt()) }
        assertTrue("peak $peak", peak in 8000..9500)

        // Off now: the seek's flush reads it, and the samples then pass unchanged
        AudioLimiterConfig.save(activity, false, AudioLimiterConfig.PRESET_CUSTOM, -12, 1000, 10, 3, 250)
        page.player!!.seekTo(0)
        val plain = nextSamples(2000)
        // The seek restarts at 0, so the output must equal the start of the reference samples,
        // sample for sample.
        assertEquals(pcm.take(plain.size), plain.toList())
    }
}
