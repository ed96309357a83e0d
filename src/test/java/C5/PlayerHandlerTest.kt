/*
 * Tests three PlayerHandler variants chosen by constructor argument: one wrapping a Handler, one
 * wrapping a coroutine dispatcher, and one wrapping an l0.f_2 built on a MediaCodec. Each test
 * sends messages on the main looper and drains it with idle before asserting.
 */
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
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec

@RunWith(RobolectricTestRunner::class)
class PlayerHandlerTest {
    private val main = Looper.getMainLooper()
    private fun idle() = shadowOf(main).idle()
    /**
     * Sets fields a, b, d and e of an l0.e to the index, size, 500 and flags; the codec test later
     * reads size 3 and time 500 back from the output.
     */
    private fun params(index: Int, size: Int, flags: Int = 0) = l0.e().apply { a = index; b = size; d = 500L; e = flags }

    @Test
    fun kind0ForwardsAndSwallowsBadToken() {
        val seen = mutableListOf<Int>()
        val handler = PlayerHandler(object : Handler(main) {
            override fun handleMessage(msg: Message) {
                seen += msg.what
                // The BadTokenException thrown for message 2 must not stop message 1 from being
                // delivered afterward.
                if (msg.what == 2) throw WindowManager.BadTokenException()
            }
        })
        handler.sendEmptyMessage(2)
        handler.sendEmptyMessage(1)
        idle()
        assertEquals(listOf(2, 1), seen)
    }

    @Test
    fun kind1HandsMessage3SessionIdToSubscribersOnTheDispatcher() {
        val ids = mutableListOf<String>()
        val subscriber: (String) -> Unit = { ids += it }
        O_2.subscribers += subscriber
        // The executor logs "dispatched" before running each task, so the expected list shows that
        // each id went through the dispatcher.
        val handler = PlayerHandler(Executor { ids += "dispatched"; it.run() }.asCoroutineDispatcher())
        handler.sendMessage(handler.obtainMessage(3).apply { data.putString("SessionUpdateExtra", "s1") })
        handler.sendEmptyMessage(3)
        handler.sendEmptyMessage(7)
        idle()
        // Removed before asserting so the subscriber does not see messages in later tests.
        O_2.subscribers -= subscriber
        // Message 3 with the extra gives "s1", message 3 without it gives an empty string, and
        // message 7 reaches no subscriber.
        assertEquals(listOf("dispatched", "s1", "dispatched", ""), ids)
    }

    @Test
    fun kind2QueuesIntoTheCodecOpensOnMessage3AndRecyclesParams() {
        // A shadow-registered codec copies each queued input to its output
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(16, 16) { input, output -> output.put(input) })
        val codec = MediaCodec.createDecoderByType("audio/raw")
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 44100, 1), null, null, 0)
        codec.start()
        val enqueuer = l0.f_2(codec)
        val handler = PlayerHandler(enqueuer, main)
        val index = codec.dequeueInputBuffer(0)
        codec.getInputBuffer(index)!!.put(byteArrayOf(1, 2, 3))
        val queued = params(index, 3)
        handler.obtainMessage(1, queued).sendToTarget()
        handler.sendEmptyMessage(3)
        idle()
        val info = MediaCodec.BufferInfo()
        // The first dequeue can return a status code rather than a buffer index, so it is tried a
        // second time.
        if (codec.dequeueOutputBuffer(info, 0) < 0) codec.dequeueOutputBuffer(info, 0)
        assertEquals(3 to 500L, info.size to info.presentationTimeUs)
        assertNull(enqueuer.d.get())
        assertTrue(enqueuer.e.block(0))
        assertTrue(queued in l0.f_2.pool)
    }

    @Test
    fun kind2KeepsOnlyTheFirstError() {
        // Each call builds a fresh l0.f_2 on a codec named "none", sends one message and then
        // message 9, so the stored error in d shows which failure came first.
        fun send(what: Int, obj: Any?) = l0.f_2(MediaCodec.createByCodecName("none")).also {
            val handler = PlayerHandler(it, main)
            handler.obtainMessage(what, obj).sendToTarget()
            handler.sendEmptyMessage(9)
            idle()
        }
        // Secure queueing refuses end of stream with decode-only; parameters refuse a session id that is no Int
        val badFlags = params(0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM or MediaCodec.BUFFER_FLAG_DECODE_ONLY)
        assertTrue(send(2, badFlags).d.get() is MediaCodec.InvalidBufferFlagsException)
        val badSession = Bundle().apply { putString(MediaFormat.KEY_AUDIO_SESSION_ID, "x") }
        assertTrue(send(4, badSession).d.get() is IllegalArgumentException)
        // With nothing failing earlier, the error from message 9 itself is kept, with the text
        // "9".
        assertEquals("9", send(9, null).d.get()!!.message)
    }
}
