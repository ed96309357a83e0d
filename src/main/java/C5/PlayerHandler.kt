/*
 * Handles Android Message objects in one of three ways, fixed by which constructor built the
 * handler: the constructor sets kind and stores the matching object in target, and handleMessage
 * casts target back according to kind. In kind 2, message codes 1 through 4 drive buffer and
 * parameter calls on enqueuer.a. Failures there are recorded in the shared reference enqueuer.d
 * instead of being thrown on the handler thread.
 */
package C5

import android.media.MediaCodec
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import com.google.firebase.sessions.O_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler with three behaviours chosen by [kind]:
 * 0 forwards to another handler, 1 handles session updates,
 * 2 queues input buffers into a codec.
 */
class PlayerHandler : Handler {
    @JvmField
    val kind: Int

    /**
     * Holds a Handler, a CoroutineContext or an l0.f_2, matching kind; the unchecked casts in
     * handleMessage depend on the two fields staying paired.
     */
    @JvmField
    val target: Any

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one.
     */
    constructor(handler: Handler) : super() {
        kind = 0
        target = handler
    }

    /**
     * Messages arrive on the main thread, and the work is moved onto the given context by
     * launching a coroutine.
     */
    constructor(backgroundDispatcher: CoroutineContext) : super(Looper.getMainLooper()) {
        kind = 1
        target = backgroundDispatcher
    }

    constructor(enqueuer: l0.f_2, looper: Looper) : super(looper) {
        kind = 2
        target = enqueuer
    }

    override fun handleMessage(message: Message) {
        when (kind) {
            0 -> {
                // Calls the other handler's handleMessage directly on this handler's thread rather
                // than posting to it; a BadTokenException raised there is dropped.
                try {
                    (target as Handler).handleMessage(message)
                } catch (ignored: WindowManager.BadTokenException) {
                }
            }
            1 -> {
                if (message.what == 3) {
                    // A missing data Bundle or a missing key gives an empty string, so the
                    // coroutine still launches.
                    val sessionUpdate = message.data?.getString("SessionUpdateExtra") ?: ""
                    CoroutineScope(target as CoroutineContext).launch { O_2(sessionUpdate, null).invoke(this) }
                } else {
                    super.handleMessage(message)
                }
            }
            else -> {
                val enqueuer = target as l0.f_2
                var params: l0.e? = null
                // Only the first error is kept in the pending reference
                when (message.what) {
                    1 -> {
                        val queued = message.obj as l0.e
                        params = queued
                        val index = queued.a
                        val size = queued.b
                        val presentationTimeUs = queued.d
                        val flags = queued.e
                        try {
                            enqueuer.a.queueInputBuffer(index, 0, size, presentationTimeUs, flags)
                        } catch (error: RuntimeException) {
                            val pending = enqueuer.d
                            // The loop retries only while the reference still reads null, so a
                            // later error is discarded once one is stored.
                            while (!pending.compareAndSet(null, error) && pending.get() == null) {
                            }
                        }
                    }
                    2 -> {
                        val queued = message.obj as l0.e
                        params = queued
                        val index = queued.a
                        val cryptoInfo: MediaCodec.CryptoInfo = queued.c
                        val presentationTimeUs = queued.d
                        val flags = queued.e
                        try {
                            // The lock is reached through the class, not the instance, so secure
                            // queuing from every instance runs one at a time.
                            synchronized(l0.f_2.h) {
                                enqueuer.a.queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags)
                            }
                        } catch (error: RuntimeException) {
                            val pending = enqueuer.d
                            while (!pending.compareAndSet(null, error) && pending.get() == null) {
                            }
                        }
                    }
                    // This code carries no object, so params stays null and the call after the
                    // switch is skipped.
                    3 -> enqueuer.e.open()
                    4 -> {
                        val parameters = message.obj as Bundle
                        try {
                            enqueuer.a.setParameters(parameters)
                        } catch (error: RuntimeException) {
                            val pending = enqueuer.d
                            while (!pending.compareAndSet(null, error) && pending.get() == null) {
                            }
                        }
                    }
                    else -> {
                        val pending = enqueuer.d
                        // An unknown code becomes the message text; for example, what 7 is stored
                        // as an IllegalStateException with message 7.
                        val error = IllegalStateException(message.what.toString())
                        while (!pending.compareAndSet(null, error) && pending.get() == null) {
                        }
                    }
                }
                // Runs for codes 1 and 2 even when queuing failed, because those errors are caught
                // above.
                if (params != null) {
                    l0.f_2.f(params)
                }
            }
        }
    }
}
