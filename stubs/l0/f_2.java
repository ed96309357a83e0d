package l0;

import android.media.MediaCodec;

import androidx.media3.common.util.ConditionVariable;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for media's asynchronous codec input enqueuer: the codec, the first error, the
 * condition a flush waits on, and a pool of parameter objects.
 */
public final class f_2 {
    public static final Object h = new Object();
    private static final ArrayDeque<e> POOL = new ArrayDeque<>();

    public final MediaCodec a;
    public final AtomicReference<RuntimeException> d = new AtomicReference<>();
    public final ConditionVariable e = new ConditionVariable();

    public f_2(MediaCodec codec) {
        this.a = codec;
    }

    /** Takes a parameter object from the pool. */
    public static e g() {
        synchronized (POOL) {
            return POOL.isEmpty() ? new e() : POOL.pop();
        }
    }

    /** Returns a parameter object to the pool. */
    public static void f(e params) {
        synchronized (POOL) {
            POOL.push(params);
        }
    }

    public static int poolSize() {
        synchronized (POOL) {
            return POOL.size();
        }
    }
}
