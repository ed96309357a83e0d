package l0;

import android.media.MediaCodec;

import androidx.media3.common.util.ConditionVariable;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for media's asynchronous codec input enqueuer: the codec, the first error, the
 * condition a flush waits on, and the pool its parameter objects return to.
 */
public final class f_2 {
    public static final Object h = new Object();
    /** The recycled parameter objects. */
    public static final ArrayDeque<e> pool = new ArrayDeque<>();

    public final MediaCodec a;
    public final AtomicReference<RuntimeException> d = new AtomicReference<>();
    public final ConditionVariable e = new ConditionVariable();

    public f_2(MediaCodec codec) {
        this.a = codec;
    }

    /** Returns a parameter object to the pool. */
    public static void f(e params) {
        synchronized (pool) {
            pool.push(params);
        }
    }
}
