package C5

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import com.google.firebase.sessions.O_2
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec

@RunWith(RobolectricTestRunner::class)
class PlayerHandlerTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun kind0ForwardsAndSwallowsBadToken() {
        val seen = mutableListOf<Int>()
        val target = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                seen += msg.what
                if (msg.what == 2) throw WindowManager.BadTokenException("gone")
            }
        }
        val handler = PlayerHandler(target)
        handler.sendEmptyMessage(2)
        handler.sendEmptyMessage(1)
        idle()
        assertEquals(listOf(2, 1), seen)
    }

    @Test
    fun kind1HandsMessage3SessionIdToSubscribersOnTheDispatcher() {
        val ids = mutableListOf<String>()
        var dispatched = 0
        val subscriber: (String) -> Unit = { ids += it }
        O_2.subscribers += subscriber
        try {
            val handler = PlayerHandler(Executor { dispatched++; it.run() }.asCoroutineDispatcher())
            handler.sendMessage(Message.obtain(handler, 3).apply { data = Bundle().apply { putString("SessionUpdateExtra", "s1") } })
            handler.sendEmptyMessage(3)
            handler.sendEmptyMessage(7)
            idle()
            assertEquals(listOf("s1", ""), ids)
            assertEquals(2, dispatched)
        } finally {
            O_2.subscribers -= subscriber
        }
    }

    private fun params(index: Int, size: Int, time: Long) = l0.e().apply { a = index; b = size; d = time }

    @Test
    fun kind2QueuesIntoTheCodecOpensOnMessage3AndRecyclesParams() {
        // A shadow-registered codec copies each queued input to its output
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(16, 16) { input, output -> output.put(input) })
        val codec = MediaCodec.createDecoderByType("audio/raw")
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 44100, 1), null, null, 0)
        codec.start()
        val enqueuer = l0.f_2(codec)
        val handler = PlayerHandler(enqueuer, Looper.getMainLooper())
        val index = codec.dequeueInputBuffer(0)
        codec.getInputBuffer(index)!!.put(byteArrayOf(1, 2, 3))
        val queued = params(index, 3, 500L)
        handler.obtainMessage(1, queued).sendToTarget()
        handler.sendEmptyMessage(3)
        idle()

        val info = MediaCodec.BufferInfo()
        var out = codec.dequeueOutputBuffer(info, 0)
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) out = codec.dequeueOutputBuffer(info, 0)
        assertEquals(3, info.size)
        assertEquals(500L, info.presentationTimeUs)
        assertEquals(2, codec.getOutputBuffer(out)!!.get(1).toInt())
        assertEquals(null, enqueuer.d.get())
        assertTrue(enqueuer.e.block(0))
        assertTrue(l0.f_2.pool.contains(queued))
    }

    @Test
    fun kind2KeepsOnlyTheFirstError() {
        val codec = MediaCodec.createByCodecName("unregistered")
        fun send(what: Int, obj: Any?) = l0.f_2(codec).also {
            val handler = PlayerHandler(it, Looper.getMainLooper())
            handler.obtainMessage(what, obj).sendToTarget()
            handler.obtainMessage(1, params(99, 1, 0L)).sendToTarget()
            handler.sendEmptyMessage(9)
            idle()
        }
        // Secure queueing refuses end of stream with decode-only; parameters refuse a session id that is no Int
        val badFlags = params(0, 0, 0L).apply { e = MediaCodec.BUFFER_FLAG_END_OF_STREAM or MediaCodec.BUFFER_FLAG_DECODE_ONLY }
        assertTrue(send(2, badFlags).d.get() is MediaCodec.InvalidBufferFlagsException)
        val badSession = Bundle().apply { putString(MediaFormat.KEY_AUDIO_SESSION_ID, "x") }
        assertTrue(send(4, badSession).d.get() is IllegalArgumentException)
        assertEquals("9", send(9, null).d.get()!!.message)
    }
}
